// Stand-in for the GossipHub app's backend: the REST server the app reaches at CAsyncHttpClient's
// base URL + /api/... (34 endpoints, see Backend), plus the pictures its replies link to.
// JDK HttpServer on 127.0.0.1, state in memory only. Started in-process by tests on a free port,
// or alone: java -cp CLASSES:GSON_JAR server.GossipServer [port]   (default 8080, run from the
// repo root so that stubs/server/catalogue.json is found; -Dgossiphub.catalogue=FILE to change it).
package server;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class GossipServer {

	private final HttpServer mServer;
	private final Backend mBackend;

	/** port 0 = any free port (see getPort()). Reads the catalogue; call start() to serve. */
	public GossipServer(int port) {
		mBackend = new Backend(new Catalogue(System.getProperty("gossiphub.catalogue", "stubs/server/catalogue.json")));
		try {
			mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		mServer.createContext("/", this::serve);
	}

	public void start() {
		mServer.start();
	}

	public void stop() {
		mServer.stop(0);
	}

	public int getPort() {
		return mServer.getAddress().getPort();
	}

	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			Request r = new Request(ex, "127.0.0.1:" + getPort());
			if (r.path.startsWith("/api/")) {
				JsonObject reply;
				synchronized (mBackend) {
					reply = mBackend.handle(r);
				}
				send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] image;
				synchronized (mBackend) {
					image = mBackend.image(r.path);
				}
				if (image == null)
					send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, r.path.endsWith(".png") ? "image/png" : "image/jpeg", image);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
	}

	// ---- Facebook stand-in table (no Facebook service is reachable) ----
	// getFacebookFriends carries only fb_token (and the app's Authorization when signed in), so:
	// a token belongs to a Facebook user, Facebook users are friends, and an app user is tied to a
	// Facebook user either by linkUserToFacebook or by calling getFacebookFriends while signed in
	// with that user's fb_token. The reply lists the gossip of app users tied to the caller's friends.

	/** fbToken (what the app sends as fb_token) belongs to Facebook user fbUserId. */
	public void linkFacebook(String fbToken, String fbUserId) {
		synchronized (mBackend) {
			mBackend.linkFacebook(fbToken, fbUserId);
		}
	}

	/** Makes fbUserId and each of friendIds friends (both ways). */
	public void addFacebookFriends(String fbUserId, String... friendIds) {
		synchronized (mBackend) {
			mBackend.addFacebookFriends(fbUserId, friendIds);
		}
	}

	/** Ties the app user signed up with this e-mail to a Facebook user id. */
	public void linkUserToFacebook(String email, String fbUserId) {
		synchronized (mBackend) {
			mBackend.linkUserToFacebook(email, fbUserId);
		}
	}

	// ---- test-only helpers: states the HTTP API cannot reach ----

	/**
	 * Sets the server clock to this time (unix seconds); 0 returns to the system clock. Moving it
	 * TRIAL_DAYS (30) days past a sign-up ends that user's free trial (left_day 0); moving it 7 days
	 * past a post makes the gossip "expired".
	 */
	public void setClock(long unixSeconds) {
		synchronized (mBackend) {
			mBackend.setClock(unixSeconds);
		}
	}

	/** The server's current time in unix seconds (as sent in current_time). */
	public long now() {
		synchronized (mBackend) {
			return mBackend.now();
		}
	}

	/** Text of the last mail "sent" to this address (forgotPassword's temporary password), or null. */
	public String lastMail(String email) {
		synchronized (mBackend) {
			return mBackend.lastMail(email);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		GossipServer server = new GossipServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		server.start();
		System.out.println("GossipHub backend stand-in at " + server.getBaseUrl() + "/api/");
		Thread.currentThread().join();
	}
}
