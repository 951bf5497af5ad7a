// Stand-in for the GossipHub app's backend (its REST server): the shop catalogue and static lists,
// read from a data file (stubs/server/catalogue.json by default): sticker packs with their
// stickers, themes, title prefixes and report reasons. Image paths in it (/img/...) are served as
// solid-colour placeholder PNGs.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

class Catalogue {

	final List<JsonObject> packs = new ArrayList<JsonObject>();
	final List<JsonObject> themes = new ArrayList<JsonObject>();
	final JsonArray prefixes;
	final JsonArray reasons;
	/** Sticker id -> the SKU of its pack ("" = free), in catalogue order. */
	final Map<Integer, String> stickerSku = new LinkedHashMap<Integer, String>();
	final Map<Integer, JsonObject> stickers = new LinkedHashMap<Integer, JsonObject>();
	/** Every /img/ path the catalogue mentions. */
	final Set<String> images = new HashSet<String>();

	Catalogue(String file) {
		JsonObject root;
		try {
			root = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(file)), "UTF-8")).getAsJsonObject();
		} catch (IOException e) {
			throw new UncheckedIOException("catalogue " + file, e);
		}
		for (JsonElement e : root.getAsJsonArray("sticker_packs")) {
			JsonObject pack = e.getAsJsonObject();
			packs.add(pack);
			for (JsonElement s : pack.getAsJsonArray("stickers")) {
				int id = s.getAsJsonObject().get("id").getAsInt();
				stickers.put(id, s.getAsJsonObject());
				stickerSku.put(id, pack.get("alias_item").getAsString());
			}
		}
		for (JsonElement e : root.getAsJsonArray("themes"))
			themes.add(e.getAsJsonObject());
		prefixes = root.getAsJsonArray("title_prefixes");
		reasons = root.getAsJsonArray("report_reasons");
		collectImages(root);
	}

	private void collectImages(JsonElement e) {
		if (e.isJsonObject()) {
			for (Entry<String, JsonElement> x : e.getAsJsonObject().entrySet())
				collectImages(x.getValue());
		} else if (e.isJsonArray()) {
			for (JsonElement x : e.getAsJsonArray())
				collectImages(x);
		} else if (e.isJsonPrimitive() && e.getAsString().startsWith("/img/")) {
			images.add(e.getAsString());
		}
	}

	boolean isSku(String sku) {
		for (JsonObject o : packs)
			if (!sku.isEmpty() && o.get("alias_item").getAsString().equalsIgnoreCase(sku))
				return true;
		for (JsonObject o : themes)
			if (o.get("alias_item").getAsString().equalsIgnoreCase(sku))
				return true;
		return false;
	}

	boolean isReason(String id) {
		for (JsonElement e : reasons)
			if (e.getAsJsonObject().get("report_id").getAsString().equals(id))
				return true;
		return false;
	}

	/** A copy of a catalogue object for a reply: /img/ paths made absolute, "stickers" left out. */
	static JsonObject forReply(JsonObject o, String base) {
		JsonObject r = new JsonObject();
		for (Entry<String, JsonElement> x : o.entrySet()) {
			if (x.getKey().equals("stickers"))
				continue;
			JsonElement v = x.getValue();
			if (v.isJsonPrimitive() && v.getAsString().startsWith("/img/"))
				r.addProperty(x.getKey(), base + v.getAsString());
			else
				r.add(x.getKey(), v.deepCopy());
		}
		return r;
	}
}
