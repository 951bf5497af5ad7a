// Stand-in for the GossipHub app's backend (its REST server): the state kept in memory and the work
// each /api/ endpoint does on it. Every reply is a JSON object with "status":"OK", or "ERROR" plus
// an "error" text; what it holds is computed from what earlier requests stored.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

class Backend {

	static final String PREMIUM_SKU = "com.ixnorex.gossiphub.premium";
	/** Free trial from sign-up; a free user with 0 days left is locked out by the app. */
	static final int TRIAL_DAYS = 30;
	/** A gossip stays published this long after it is posted, then it is "expired". */
	static final int GOSSIP_DAYS = 7;
	static final int MAX_FAVOURITES = 6;
	static final int PAGE_SIZE = 10;
	/** Distinct reporters that make a gossip "inapproriate", or an insulting comment hidden for all. */
	static final int REPORT_LIMIT = 3;
	static final long DAY = 24 * 3600;
	/** Points, each earned once per gossip, comment or tag (the profile's bonus table). */
	static final int PTS_COMMENT = 5, PTS_FOLLOW = 2, PTS_FAVOURITE = 5, PTS_LIKE = 2;
	static final int[] LEVEL_SCORES = { 0, 50, 150, 300, 500 };
	static final String[] LEVEL_NAMES = { "Newbie", "Chatterbox", "Insider", "Spy", "Gossip Guru" };
	private static final Pattern HASHTAG = Pattern.compile("#([A-Za-z0-9_-]+)");
	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	static class User {
		int id;
		String email, alias, password, tempPassword = "", image = "", fbId;
		long signUp;
		int score;
		final Map<String, String> purchases = new HashMap<String, String>(); // SKU -> transaction id
		final List<String> favourites = new ArrayList<String>();
		final Set<String> awarded = new HashSet<String>();
		final Map<String, String> device = new HashMap<String, String>();
	}

	static class Gossip {
		int id;
		User author;
		String title, message, image = "", language = "";
		List<String> tags;
		Double lat, lng;
		long posted, modified;
		boolean inappropriate;
		final Set<User> followers = new LinkedHashSet<User>();
		final Map<User, String> reports = new HashMap<User, String>(); // reporter -> reason id
		final List<Comment> comments = new ArrayList<Comment>(); // oldest first
		final Map<User, Set<Integer>> cleared = new HashMap<User, Set<Integer>>();
	}

	static class Comment {
		int id;
		Gossip gossip;
		User author;
		String text, sticker; // sticker: catalogue image path, "" for text
		long date;
		final Set<User> likes = new HashSet<User>();
		final Map<User, String> reports = new HashMap<User, String>(); // reporter -> hide/insulting
	}

	/** A refused request: becomes {"status":"ERROR","error":message}. */
	static class Fail extends RuntimeException {
		Fail(String message) {
			super(message);
		}
	}

	private final Catalogue mCatalogue;
	private final Map<String, User> mUsers = new HashMap<String, User>(); // by lower-case e-mail
	private final Map<String, User> mTokens = new HashMap<String, User>();
	private final List<Gossip> mGossips = new ArrayList<Gossip>(); // oldest first
	private final Map<Integer, Comment> mComments = new HashMap<Integer, Comment>();
	private final Map<String, byte[]> mFiles = new HashMap<String, byte[]>(); // uploads and placeholders by path
	private final Map<String, String> mFbTokens = new HashMap<String, String>(); // Facebook token -> user id
	private final Map<String, Set<String>> mFbFriends = new HashMap<String, Set<String>>();
	private final Map<String, String> mMails = new HashMap<String, String>(); // outbox: last mail per address
	private final SecureRandom mRandom = new SecureRandom();
	private int mLastId; // one counter for users, gossips, comments and uploads
	private long mClock; // unix seconds set by a test, 0 = system clock

	Backend(Catalogue catalogue) {
		mCatalogue = catalogue;
	}

	JsonObject handle(Request r) {
		for (String t : r.tokens) {
			if (mTokens.containsKey(t)) {
				r.user = mTokens.get(t);
				r.token = t;
				break;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("status", "OK");
		try {
			switch (r.path) {
			case "/api/user/signup": signUp(r, o); break;
			case "/api/user/login": login(r, o); break;
			case "/api/user/loginAuthorization": bundle(r, o, me(r), r.token); break;
			case "/api/user/forgotPassword": forgotPassword(r, o); break;
			case "/api/user/changePassword": changePassword(r, o); break;
			case "/api/user/updateAlias": updateAlias(r, o); break;
			case "/api/user/updateProfileImage": updateProfileImage(r, o); break;
			case "/api/user/removeProfileImage": removeProfileImage(r, o); break;
			case "/api/user/getScoreUser": score(r, o); break;
			case "/api/user/clearComment": clearComment(r, o); break;
			case "/api/user/updatePurchasedList": purchase(r, o); break;
			case "/api/user/getFacebookFriends": facebookFriends(r, o); break;
			case "/api/tags/getFavouriteTagList": favourites(r, o); break;
			case "/api/tags/searchTag": searchTag(r, o); break;
			case "/api/tags/addFavourite": addFavourite(r, o); break;
			case "/api/tags/removeFavourite": me(r).favourites.remove(tagOf(r)); break;
			case "/api/complaints/post": write(r, o, null); break;
			case "/api/complaints/edit": write(r, o, gossip(r)); break;
			case "/api/complaints/getPrefixTitleComplaint": o.add("prefix_title_list", mCatalogue.prefixes.deepCopy()); break;
			case "/api/complaints/getOneComplaint": oneGossip(r, o); break;
			case "/api/complaints/getComplaintListByTag": byTag(r, o); break;
			case "/api/complaints/getComplaintListAround": around(r, o); break;
			case "/api/complaints/getLastestComplaintList": latest(r, o); break;
			case "/api/complaints/getFollowingComplaintList": following(r, o); break;
			case "/api/complaints/getComplaintListInMygossip": mine(r, o); break;
			case "/api/complaints/follow": follow(r, o); break;
			case "/api/complaints/postcomment": postComment(r, o); break;
			case "/api/complaints/reportAbuse": reportGossip(r, o); break;
			case "/api/reportabuse/reportAbuseList": o.add("list_text_report", mCatalogue.reasons.deepCopy()); break;
			case "/api/comments/like": like(r, o); break;
			case "/api/comments/getCommentComplaint": o.add("comment_list", comments(r, gossip(r), false)); break;
			case "/api/comments/postSticker": postSticker(r, o); break;
			case "/api/comments/reportAbuse": reportComment(r, o); break;
			case "/api/sticker/stickerList": o.add("list_sticker", stickers(r, r.user)); break;
			default: throw new Fail("Unknown request " + r.path);
			}
		} catch (Fail f) {
			o = new JsonObject();
			o.addProperty("status", "ERROR");
			o.addProperty("error", f.getMessage());
		}
		return o;
	}

	// ---- users ----

	private void signUp(Request r, JsonObject o) {
		String alias = r.str("alias").trim(), email = r.str("email").trim(), password = r.str("password");
		if (alias.isEmpty())
			throw new Fail("Please enter your alias");
		if (!EMAIL.matcher(email).matches())
			throw new Fail("Please enter a valid e-mail address");
		if (password.isEmpty())
			throw new Fail("Please enter your password");
		if (mUsers.containsKey(email.toLowerCase()))
			throw new Fail("This e-mail address is already registered");
		User u = new User();
		u.id = ++mLastId;
		u.alias = alias;
		u.email = email;
		u.password = hash(password);
		u.signUp = now();
		mUsers.put(email.toLowerCase(), u);
		bundle(r, o, u, newToken(u));
	}

	private void login(Request r, JsonObject o) {
		User u = mUsers.get(r.str("email").trim().toLowerCase());
		String h = hash(r.str("password"));
		if (u == null || !(h.equals(u.password) || h.equals(u.tempPassword)))
			throw new Fail("Wrong e-mail address or password");
		if (h.equals(u.tempPassword)) { // the mailed password replaces the old one once used
			u.password = h;
			u.tempPassword = "";
		}
		bundle(r, o, u, newToken(u));
	}

	/** The session reply of login, signup and loginAuthorization. */
	private void bundle(Request r, JsonObject o, User u, String token) {
		r.user = u;
		for (String k : new String[] { "installation_id", "device_type", "device_token" })
			u.device.put(k, r.str(k));
		o.addProperty("Authorization", token);
		o.addProperty("current_time", String.valueOf(now()));
		o.add("user_info", userJson(r, u));
		JsonObject purchases = new JsonObject();
		purchases.add("themes", shopItems(r, u, mCatalogue.themes));
		purchases.add("sticker_packs", shopItems(r, u, mCatalogue.packs));
		o.add("purchase_list", purchases);
		// The splash builds the sticker keyboard from this alone, so it holds every sticker this user may use.
		JsonObject free = new JsonObject();
		free.add("list_sticker", stickers(r, u));
		o.add("free_stickers", free);
	}

	private void forgotPassword(Request r, JsonObject o) {
		User u = mUsers.get(r.str("email").trim().toLowerCase());
		if (u == null)
			throw new Fail("No account uses this e-mail address");
		String temp = String.format("%08d", mRandom.nextInt(100000000));
		u.tempPassword = hash(temp);
		mMails.put(u.email.toLowerCase(), "Your temporary GossipHub password is " + temp
				+ ". Log in with it, then change it in your profile.");
		o.addProperty("message", "A temporary password has been sent to " + u.email);
	}

	private void changePassword(Request r, JsonObject o) {
		User u = me(r);
		String old = hash(r.str("old_password"));
		if (!old.equals(u.password) && !old.equals(u.tempPassword))
			throw new Fail("Your current password is wrong");
		if (r.str("new_password").isEmpty())
			throw new Fail("Please fill in your new password");
		u.password = hash(r.str("new_password"));
		u.tempPassword = "";
		o.addProperty("Authorization", newToken(u));
		o.addProperty("message", "Your password has been changed");
	}

	private void updateAlias(Request r, JsonObject o) {
		User u = me(r);
		if (r.str("alias").trim().isEmpty())
			throw new Fail("Please fill in your alias");
		u.alias = r.str("alias").trim();
		o.addProperty("message", "Your alias is now " + u.alias);
	}

	private void updateProfileImage(Request r, JsonObject o) {
		User u = me(r);
		byte[] data = r.files.get("file_image");
		if (data == null)
			throw new Fail("Please send a picture");
		mFiles.remove(u.image);
		u.image = store(data);
		o.addProperty("image", url(r, u.image));
		o.addProperty("message", "Your profile picture has been updated");
	}

	private void removeProfileImage(Request r, JsonObject o) {
		User u = me(r);
		mFiles.remove(u.image);
		u.image = "";
		o.addProperty("image", "");
		o.addProperty("message", "Your profile picture has been removed");
	}

	private void score(Request r, JsonObject o) {
		User u = me(r);
		int level = level(u);
		o.addProperty("left_score", level < LEVEL_SCORES.length ? LEVEL_SCORES[level] - u.score : 0);
		o.addProperty("classic_score", u.score);
		o.addProperty("level", level);
		JsonArray bonus = new JsonArray();
		String[] titles = { "Comment any gossip", "Follow a post", "Add a favorite #", "Like a comment" };
		int[] points = { PTS_COMMENT, PTS_FOLLOW, PTS_FAVOURITE, PTS_LIKE };
		for (int i = 0; i < titles.length; i++) {
			JsonObject b = new JsonObject();
			b.addProperty("bonus_id", i + 1);
			b.addProperty("bonus_title", titles[i]);
			b.addProperty("bonus_score", points[i]);
			bonus.add(b);
		}
		o.add("list_bonus", bonus);
	}

	/** 1..5: the number of level thresholds the score has reached. */
	private static int level(User u) {
		int level = 0;
		while (level < LEVEL_SCORES.length && u.score >= LEVEL_SCORES[level])
			level++;
		return level;
	}

	private static void award(User u, String key, int points) {
		if (u.awarded.add(key))
			u.score += points;
	}

	private void purchase(Request r, JsonObject o) {
		User u = me(r);
		String sku = r.str("item_id").trim().toLowerCase();
		if (!sku.equals(PREMIUM_SKU) && !mCatalogue.isSku(sku))
			throw new Fail("Unknown item " + r.str("item_id"));
		u.purchases.put(sku, r.str("transaction_id"));
		o.addProperty("item_id", sku);
	}

	private boolean owns(User u, String sku) {
		return sku.isEmpty() || u != null && (u.purchases.containsKey(PREMIUM_SKU) || u.purchases.containsKey(sku.toLowerCase()));
	}

	/** Themes or sticker packs for sale (free packs are not), with this user's "paid"/"notyet". */
	private JsonArray shopItems(Request r, User u, List<JsonObject> items) {
		JsonArray a = new JsonArray();
		for (JsonObject item : items) {
			String sku = item.get("alias_item").getAsString();
			if (sku.isEmpty())
				continue;
			JsonObject x = Catalogue.forReply(item, r.base);
			x.addProperty("status", owns(u, sku) ? "paid" : "notyet");
			a.add(x);
		}
		return a;
	}

	/** The stickers this user may use, pack by pack (the app cuts them into packs of 6). */
	private JsonArray stickers(Request r, User u) {
		JsonArray a = new JsonArray();
		for (Map.Entry<Integer, String> e : mCatalogue.stickerSku.entrySet()) {
			if (!owns(u, e.getValue()))
				continue;
			JsonObject s = mCatalogue.stickers.get(e.getKey());
			JsonObject x = new JsonObject();
			x.addProperty("id", e.getKey());
			x.addProperty("sticker_id", e.getKey());
			x.addProperty("title", s.get("title").getAsString());
			x.addProperty("url", r.base + s.get("url").getAsString());
			x.addProperty("image", r.base + s.get("url").getAsString());
			a.add(x);
		}
		return a;
	}

	private void facebookFriends(Request r, JsonObject o) {
		String fbId = mFbTokens.get(r.str("fb_token"));
		if (fbId == null)
			throw new Fail("Your Facebook session is not valid");
		if (r.user != null) // a signed-in caller with this Facebook session is that Facebook user
			r.user.fbId = fbId;
		Set<String> friends = mFbFriends.containsKey(fbId) ? mFbFriends.get(fbId) : Collections.<String> emptySet();
		List<Gossip> list = new ArrayList<Gossip>();
		for (Gossip g : published())
			if (g.author.fbId != null && friends.contains(g.author.fbId))
				list.add(g);
		page(r, o, list, false);
	}

	// ---- hashtags ----

	private void favourites(Request r, JsonObject o) {
		JsonArray a = new JsonArray();
		for (String t : me(r).favourites)
			a.add(tagJson(t, "1", postCount(t)));
		o.add("tags", a);
	}

	private void searchTag(Request r, JsonObject o) {
		String q = r.str("q").replace("#", "").trim().toLowerCase();
		if (q.isEmpty())
			throw new Fail("Please enter a hashtag");
		final Map<String, Integer> counts = new TreeMap<String, Integer>();
		for (Gossip g : published())
			for (String t : g.tags)
				if (t.contains(q))
					counts.put(t, counts.containsKey(t) ? counts.get(t) + 1 : 1);
		List<String> tags = new ArrayList<String>(counts.keySet());
		Collections.sort(tags, (a, b) -> counts.get(b) - counts.get(a)); // most used first, then by name
		JsonArray a = new JsonArray();
		for (String t : tags)
			a.add(tagJson(t, r.user != null && r.user.favourites.contains(t) ? "1" : "0", counts.get(t)));
		o.add("tags", a);
	}

	private void addFavourite(Request r, JsonObject o) {
		User u = me(r);
		String tag = tagOf(r);
		if (u.favourites.contains(tag))
			return;
		if (u.favourites.size() >= MAX_FAVOURITES)
			throw new Fail("You can keep at most " + MAX_FAVOURITES + " favourite hashtags");
		u.favourites.add(tag);
		award(u, "favourite:" + tag, PTS_FAVOURITE);
	}

	private static String tagOf(Request r) {
		String tag = r.str("tag").replace("#", "").trim().toLowerCase();
		if (tag.isEmpty())
			throw new Fail("Please choose a hashtag");
		return tag;
	}

	private int postCount(String tag) {
		int n = 0;
		for (Gossip g : published())
			if (g.tags.contains(tag))
				n++;
		return n;
	}

	private static JsonObject tagJson(String tag, String isfav, int count) {
		JsonObject o = new JsonObject();
		o.addProperty("tag", tag);
		o.addProperty("isfav", isfav);
		o.addProperty("post_count", count);
		return o;
	}

	// ---- gossip ----

	/** complaints/post (g == null) and complaints/edit. */
	private void write(Request r, JsonObject o, Gossip g) {
		User u = member(r);
		String title = r.text("title").trim(), message = r.text("message").trim();
		if (g != null && g.author != u)
			throw new Fail("You can only edit your own gossip");
		if (g != null && !status(g).equals("publish"))
			throw new Fail("This gossip can no longer be edited");
		if (title.isEmpty())
			throw new Fail("Please choose a title");
		if (message.isEmpty())
			throw new Fail("Please write your gossip");
		List<String> tags = new ArrayList<String>();
		Matcher m = HASHTAG.matcher(title + " " + message);
		while (m.find())
			if (!tags.contains(m.group(1).toLowerCase()))
				tags.add(m.group(1).toLowerCase());
		if (tags.isEmpty())
			throw new Fail("You need at least one #hashtag in your gossip");
		boolean isNew = g == null;
		if (isNew) {
			g = new Gossip();
			g.id = ++mLastId;
			g.author = u;
			g.posted = now();
			g.language = r.str("language");
			mGossips.add(g);
		}
		g.title = title;
		g.message = message;
		g.tags = tags;
		g.lat = r.dbl("latitude");
		g.lng = r.dbl("longitude");
		g.modified = now();
		if (r.files.containsKey("file_image")) {
			mFiles.remove(g.image);
			g.image = store(r.files.get("file_image"));
		}
		o.addProperty("complaint_id", g.id);
		o.addProperty("message", isNew ? "Your gossip has been posted" : "Your gossip has been updated");
	}

	private Gossip checkOpen(Gossip g) {
		if (!status(g).equals("publish"))
			throw new Fail("This gossip is closed");
		return g;
	}

	private void oneGossip(Request r, JsonObject o) {
		Gossip g = gossip(r);
		JsonObject c = gossipJson(r, g);
		c.add("comment_list", comments(r, g, false));
		o.add("complaint", c);
	}

	private void byTag(Request r, JsonObject o) {
		List<String> tags = r.list("tags");
		String tag = tags.isEmpty() ? "" : tags.get(0).replace("#", "").trim().toLowerCase();
		if (tag.isEmpty())
			throw new Fail("Please choose a hashtag");
		List<Gossip> list = new ArrayList<Gossip>();
		for (Gossip g : published())
			if (g.tags.contains(tag))
				list.add(g);
		page(r, o, list, false);
	}

	/** Nearest first when the caller sends a position, newest first otherwise. */
	private void around(Request r, JsonObject o) {
		final Double lat = r.dbl("latitude"), lng = r.dbl("longitude");
		List<Gossip> list = published();
		if (lat != null && lng != null)
			Collections.sort(list, (a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
		page(r, o, list, false);
	}

	private static double distance(Gossip g, double lat, double lng) {
		if (g.lat == null || g.lng == null)
			return Double.MAX_VALUE;
		double dx = (g.lng - lng) * Math.cos(Math.toRadians((g.lat + lat) / 2)), dy = g.lat - lat;
		return dx * dx + dy * dy;
	}

	/** Newest first in the caller's language. Posts carry no country, so "country" is not used. */
	private void latest(Request r, JsonObject o) {
		String language = r.str("language");
		List<Gossip> list = new ArrayList<Gossip>();
		for (Gossip g : published())
			if (language.isEmpty() || g.language.isEmpty() || g.language.equalsIgnoreCase(language))
				list.add(g);
		page(r, o, list, false);
	}

	private void following(Request r, JsonObject o) {
		User u = me(r);
		List<Gossip> list = new ArrayList<Gossip>();
		for (int i = mGossips.size() - 1; i >= 0; i--)
			if (mGossips.get(i).followers.contains(u))
				list.add(mGossips.get(i));
		page(r, o, list, true);
	}

	private void mine(Request r, JsonObject o) {
		User u = me(r);
		List<Gossip> list = new ArrayList<Gossip>();
		for (int i = mGossips.size() - 1; i >= 0; i--)
			if (mGossips.get(i).author == u)
				list.add(mGossips.get(i));
		page(r, o, list, true);
	}

	private void follow(Request r, JsonObject o) {
		User u = me(r);
		Gossip g = gossip(r);
		if (g.author == u)
			throw new Fail("You cannot follow your own gossip");
		if (r.num("follow", 1) == 1) {
			checkOpen(g).followers.add(u);
			award(u, "follow:" + g.id, PTS_FOLLOW);
		} else {
			g.followers.remove(u);
		}
		o.addProperty("numfollow", g.followers.size());
	}

	private void reportGossip(Request r, JsonObject o) {
		User u = me(r);
		Gossip g = gossip(r);
		if (g.author == u)
			throw new Fail("You cannot report your own gossip");
		if (!mCatalogue.isReason(r.str("reportabuse_id")))
			throw new Fail("Please choose a reason");
		g.reports.put(u, r.str("reportabuse_id"));
		if (g.reports.size() >= REPORT_LIMIT)
			g.inappropriate = true;
		o.addProperty("message", "Thank you, your report has been sent");
	}

	/** Published gossip, newest first. */
	private List<Gossip> published() {
		List<Gossip> list = new ArrayList<Gossip>();
		for (int i = mGossips.size() - 1; i >= 0; i--)
			if (status(mGossips.get(i)).equals("publish"))
				list.add(mGossips.get(i));
		return list;
	}

	private String status(Gossip g) {
		return g.inappropriate ? "inapproriate" : now() >= g.posted + GOSSIP_DAYS * DAY ? "expired" : "publish";
	}

	/** The list envelope; follow lists also carry new comments, followers and is_cleared. */
	private void page(Request r, JsonObject o, List<Gossip> list, boolean followList) {
		int page = Math.max(1, r.num("page", 1));
		int from = Math.min(list.size(), (page - 1) * PAGE_SIZE), to = Math.min(list.size(), from + PAGE_SIZE);
		JsonArray a = new JsonArray();
		for (Gossip g : list.subList(from, to)) {
			JsonObject x = gossipJson(r, g);
			if (followList) {
				JsonArray comments = comments(r, g, true);
				JsonArray followers = new JsonArray();
				for (User f : g.followers)
					followers.add(userJson(r, f));
				x.add("comment_list", comments);
				x.add("following_users", followers);
				x.addProperty("is_cleared", g.cleared.containsKey(r.user) && comments.size() == 0 ? "1" : "0");
			}
			a.add(x);
		}
		o.add("complaints", a);
		o.addProperty("next_page", to < list.size() ? String.valueOf(page + 1) : "");
		o.addProperty("current_time", String.valueOf(now()));
	}

	private JsonObject gossipJson(Request r, Gossip g) {
		JsonObject o = new JsonObject();
		o.addProperty("complaint_id", g.id);
		o.addProperty("title", g.title);
		o.addProperty("message", g.message);
		JsonArray tags = new JsonArray();
		for (String t : g.tags)
			tags.add(t);
		o.add("tags", tags);
		o.addProperty("status", status(g));
		o.addProperty("image", url(r, g.image));
		o.addProperty("total_comments", String.valueOf(g.comments.size()));
		o.addProperty("post_date", String.valueOf(g.posted));
		o.addProperty("post_modified", String.valueOf(g.modified));
		o.addProperty("follower", String.valueOf(g.followers.size()));
		o.addProperty("isfollow", g.followers.contains(r.user) ? "1" : "0");
		o.addProperty("leftday", daysLeft(g.posted + GOSSIP_DAYS * DAY));
		o.add("user_info", userJson(r, g.author));
		return o;
	}

	private JsonObject userJson(Request r, User u) {
		JsonObject o = new JsonObject();
		o.addProperty("id", u.id);
		o.addProperty("alias", u.alias);
		o.addProperty("email", u == r.user ? u.email : ""); // only the caller's own address
		o.addProperty("image", url(r, u.image));
		o.addProperty("mode", u.purchases.containsKey(PREMIUM_SKU) ? "premium" : "free");
		o.addProperty("left_day", daysLeft(u.signUp + TRIAL_DAYS * DAY));
		o.addProperty("level", level(u));
		o.addProperty("level_name", LEVEL_NAMES[level(u) - 1]);
		return o;
	}

	// ---- comments ----

	private void postComment(Request r, JsonObject o) {
		User u = member(r);
		Gossip g = checkOpen(gossip(r));
		String text = r.text("comment_content").trim();
		if (text.isEmpty())
			throw new Fail("Please enter your comment");
		addComment(r, o, u, g, text, "");
	}

	private void postSticker(Request r, JsonObject o) {
		User u = member(r);
		Gossip g = checkOpen(gossip(r));
		int id = r.num("sticker_id", -1);
		String sku = mCatalogue.stickerSku.get(id);
		if (sku == null)
			throw new Fail("Unknown sticker");
		if (!owns(u, sku))
			throw new Fail("Buy this sticker pack to use its stickers");
		addComment(r, o, u, g, "", mCatalogue.stickers.get(id).get("url").getAsString());
	}

	private void addComment(Request r, JsonObject o, User u, Gossip g, String text, String sticker) {
		Comment c = new Comment();
		c.id = ++mLastId;
		c.text = text;
		c.sticker = sticker;
		c.gossip = g;
		c.author = u;
		c.date = now();
		g.comments.add(c);
		mComments.put(c.id, c);
		award(u, "comment:" + g.id, PTS_COMMENT);
		o.add("comment_info", commentJson(r, c));
	}

	private void like(Request r, JsonObject o) {
		User u = me(r);
		Comment c = comment(r);
		if (r.num("like", 1) == 1) {
			c.likes.add(u);
			award(u, "like:" + c.id, PTS_LIKE);
		} else {
			c.likes.remove(u);
		}
		o.addProperty("numlike", String.valueOf(c.likes.size()));
	}

	private void reportComment(Request r, JsonObject o) {
		User u = me(r);
		Comment c = comment(r);
		String kind = r.str("status_report").toLowerCase();
		if (!kind.equals("hide") && !kind.equals("insulting"))
			throw new Fail("Unknown report " + kind);
		if (c.author == u)
			throw new Fail("You cannot report your own comment");
		c.reports.put(u, kind);
	}

	private void clearComment(Request r, JsonObject o) {
		User u = me(r);
		Gossip g = gossip(r);
		if (!g.cleared.containsKey(u))
			g.cleared.put(u, new HashSet<Integer>());
		for (String id : r.list("comment_list")) {
			try {
				g.cleared.get(u).add(Integer.valueOf(id.trim()));
			} catch (NumberFormatException e) {
				throw new Fail("Unknown comment " + id);
			}
		}
	}

	/** Newest first, less those the caller hid or reported, those hidden for all and (in lists) cleared ones. */
	private JsonArray comments(Request r, Gossip g, boolean skipCleared) {
		Set<Integer> cleared = skipCleared ? g.cleared.get(r.user) : null;
		JsonArray a = new JsonArray();
		for (int i = g.comments.size() - 1; i >= 0; i--) {
			Comment c = g.comments.get(i);
			if (c.reports.containsKey(r.user) || Collections.frequency(c.reports.values(), "insulting") >= REPORT_LIMIT
					|| cleared != null && cleared.contains(c.id))
				continue;
			a.add(commentJson(r, c));
		}
		return a;
	}

	private JsonObject commentJson(Request r, Comment c) {
		JsonObject o = new JsonObject();
		o.addProperty("comment_id", String.valueOf(c.id));
		o.addProperty("complaint_id", c.gossip.id);
		o.add("user_info", userJson(r, c.author));
		o.addProperty("comment_content", c.text);
		o.addProperty("image_sticker", url(r, c.sticker));
		o.addProperty("date", String.valueOf(c.date));
		o.addProperty("like", String.valueOf(c.likes.size()));
		o.addProperty("islike", c.likes.contains(r.user) ? "1" : "0");
		return o;
	}

	// ---- lookups and helpers ----

	/** The caller, or a refusal when the request has no known token. */
	private static User me(Request r) {
		if (r.user == null)
			throw new Fail("Please log in first (missing or unknown Authorization)");
		return r.user;
	}

	/** The caller, who must be premium or within the free trial to post or comment. */
	private User member(Request r) {
		User u = me(r);
		if (!u.purchases.containsKey(PREMIUM_SKU) && daysLeft(u.signUp + TRIAL_DAYS * DAY) <= 0)
			throw new Fail("Your free trial has ended. Go premium to keep gossiping");
		return u;
	}

	private Gossip gossip(Request r) {
		int id = r.num("complaint_id", -1);
		for (Gossip g : mGossips)
			if (g.id == id)
				return g;
		throw new Fail("This gossip does not exist");
	}

	private Comment comment(Request r) {
		Comment c = mComments.get(r.num("comment_id", -1));
		if (c == null)
			throw new Fail("This comment does not exist");
		return c;
	}

	/** Whole days left until the given time (rounded up), 0 once it has passed. */
	private int daysLeft(long end) {
		long s = end - now();
		return s <= 0 ? 0 : (int) ((s + DAY - 1) / DAY);
	}

	long now() {
		return mClock != 0 ? mClock : System.currentTimeMillis() / 1000;
	}

	private String newToken(User u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		mTokens.put(token, u);
		return token;
	}

	private static String hash(String password) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8)))
				sb.append(String.format("%02x", b));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private String store(byte[] data) {
		String path = "/files/" + (++mLastId) + ".jpg";
		mFiles.put(path, data);
		return path;
	}

	private static String url(Request r, String path) {
		return path.isEmpty() ? "" : r.base + path;
	}

	/** An uploaded picture, or a catalogue picture drawn as one solid colour; null if unknown. */
	byte[] image(String path) {
		if (!mFiles.containsKey(path) && mCatalogue.images.contains(path)) {
			BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
			int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.9f);
			for (int x = 0; x < 96; x++)
				for (int y = 0; y < 96; y++)
					img.setRGB(x, y, rgb);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				ImageIO.write(img, "png", out);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
			mFiles.put(path, out.toByteArray());
		}
		return mFiles.get(path);
	}

	// ---- test-facing calls (see GossipServer) ----

	void setClock(long unixSeconds) {
		mClock = unixSeconds;
	}

	String lastMail(String email) {
		return mMails.get(email.toLowerCase());
	}

	void linkFacebook(String fbToken, String fbUserId) {
		mFbTokens.put(fbToken, fbUserId);
	}

	void addFacebookFriends(String fbUserId, String... friendIds) {
		for (String f : friendIds) {
			friendsOf(fbUserId).add(f);
			friendsOf(f).add(fbUserId);
		}
	}

	private Set<String> friendsOf(String fbUserId) {
		if (!mFbFriends.containsKey(fbUserId))
			mFbFriends.put(fbUserId, new HashSet<String>());
		return mFbFriends.get(fbUserId);
	}

	void linkUserToFacebook(String email, String fbUserId) {
		User u = mUsers.get(email.toLowerCase());
		if (u == null)
			throw new IllegalArgumentException("no user " + email);
		u.fbId = fbUserId;
	}
}
