// Stand-in for the GossipHub app's backend (its REST server): one parsed HTTP request.
// The app sends JSON bodies (StringEntity, no charset, so UTF-8 or Latin-1), urlencoded forms or
// multipart forms (RequestParams with a file_image part). Values of all three are read through
// the same getters; free text the app URL-encodes itself is read with text().
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Request {

	private static final Pattern PART_NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");

	/** Path without repeated or trailing slashes, e.g. /api/user/login. */
	final String path;
	/** http://host:port as the client reached this server; absolute URLs in replies start with it. */
	final String base;
	/** Every Authorization header value (the app may send two, see api.md §0). */
	final List<String> tokens;
	/** Uploaded files by part name. */
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> mForm = new HashMap<String, String>();
	private JsonObject mJson = new JsonObject();

	/** Set by Backend: the caller and the token that identified them, or null. */
	Backend.User user;
	String token;

	Request(HttpExchange ex, String defaultHost) throws IOException {
		String p = ex.getRequestURI().getPath().replaceAll("/+", "/");
		path = p.length() > 1 && p.endsWith("/") ? p.substring(0, p.length() - 1) : p;
		String host = ex.getRequestHeaders().getFirst("Host");
		base = "http://" + (host == null || host.isEmpty() ? defaultHost : host);
		List<String> auth = ex.getRequestHeaders().get("Authorization");
		tokens = auth == null ? new ArrayList<String>() : auth;
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type.toLowerCase();
		if (type.startsWith("multipart/form-data")) {
			parseMultipart(body, ex.getRequestHeaders().getFirst("Content-Type"));
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(body, StandardCharsets.UTF_8));
		} else if (body.length > 0) {
			try {
				JsonElement e = JsonParser.parseString(decode(body));
				if (e.isJsonObject())
					mJson = e.getAsJsonObject();
			} catch (RuntimeException e) {
				// not JSON: treated as an empty body
			}
		}
		String query = ex.getRequestURI().getRawQuery();
		if (query != null)
			parseForm(query);
	}

	/** UTF-8 if the bytes are valid UTF-8, else Latin-1 (HttpClient's default for StringEntity). */
	private static String decode(byte[] body) {
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(body)).toString();
		} catch (CharacterCodingException e) {
			return new String(body, StandardCharsets.ISO_8859_1);
		}
	}

	private void parseForm(String s) {
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty())
				continue;
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			mForm.put(urlDecode(k), urlDecode(v));
		}
	}

	private void parseMultipart(byte[] body, String contentType) {
		String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2; // skip the CRLF (or "--" of the last delimiter)
			int next = indexOf(body, delim, start);
			int head = indexOf(body, blank, start);
			if (next < 0 || head < 0 || head > next)
				break;
			String headers = new String(body, start, head - start, StandardCharsets.ISO_8859_1);
			byte[] data = Arrays.copyOfRange(body, head + 4, Math.max(head + 4, next - 2));
			Matcher m = PART_NAME.matcher(headers);
			if (m.find()) {
				if (headers.contains("filename=")) {
					if (data.length > 0)
						files.put(m.group(1), data);
				} else {
					mForm.put(m.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** A value as a string, numbers included; "" when absent or null. */
	String str(String key) {
		JsonElement e = mJson.get(key);
		if (e != null && e.isJsonPrimitive())
			return e.getAsString();
		if (e != null && e.isJsonArray() && e.getAsJsonArray().size() > 0)
			return e.getAsJsonArray().get(0).getAsString();
		String v = mForm.get(key);
		return v == null ? "" : v;
	}

	/** Free text the app URL-encoded before sending (title, message, comment_content). */
	String text(String key) {
		return urlDecode(str(key));
	}

	int num(String key, int def) {
		try {
			return (int) Double.parseDouble(str(key).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** A number, or null when absent or not a number (e.g. latitude ""). */
	Double dbl(String key) {
		try {
			return Double.valueOf(str(key).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** A JSON array of strings or numbers (a single value counts as a one-element list). */
	List<String> list(String key) {
		List<String> l = new ArrayList<String>();
		JsonElement e = mJson.get(key);
		if (e != null && e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (JsonElement x : a)
				if (x.isJsonPrimitive())
					l.add(x.getAsString());
		} else if (!str(key).isEmpty()) {
			l.add(str(key));
		}
		return l;
	}
}
