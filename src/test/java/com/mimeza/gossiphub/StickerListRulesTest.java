/*
 * Calls GossiphubApp.loadListSticker directly with a login reply fetched from the test server,
 * then reads the resulting packs and themes back from AppPreferenceManager.getmCPurchaseStickers.
 * Each test first buys one item through the purchase API. It then compares compact summaries: each
 * pack as "status:count" and the theme ids in order.
 */
package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;
import com.mimeza.gossiphub.object.CPurchaseList;
import com.mimeza.gossiphub.object.CStickerPacks;
import com.mimeza.gossiphub.object.CThemes;
import com.mimeza.gossiphub.object.CUserInfo;
import com.mimeza.gossiphub.utils.AppPreferenceManager;

/** GossiphubApp.loadListSticker builds the sticker keyboard and theme list from a login reply. */
public class StickerListRulesTest extends MenuTestBase {

	@Test
	public void freeUserGetsOwnedPacksThenLockedOnesAndOnlyPaidThemes() throws Exception {
		String token = signUp("Free", "free@mail.example");
		// Buying only a theme leaves the free user with one usable pack of six and two locked
		// packs that hold no items.
		buy(token, "com.ixnorex.gossiphub.theme.ocean");
		load(token);
		assertEquals(Arrays.asList("paid:6", "notyet:0", "notyet:0"), packs());
		// The bought theme appears as id 2 after -1; theme 1, which the premium user gets, is left
		// out here.
		assertEquals(Arrays.asList(-1, 2), themeIds());
	}

	@Test
	public void premiumUserGetsAllStickersInPacksOfSixAndAllThemes() throws Exception {
		String token = signUp("Rich", "rich@mail.example");
		// The premium sku is expected to unlock every pack, each with six stickers, and every
		// theme.
		buy(token, "com.ixnorex.gossiphub.premium");
		load(token);
		assertEquals(Arrays.asList("paid:6", "paid:6", "paid:6"), packs());
		assertEquals(Arrays.asList(-1, 1, 2), themeIds());
	}

	private void buy(String token, String sku) throws Exception {
		// Both tests send the same fixed transaction id; only the item id varies.
		api("/api/user/updatePurchasedList/", "{\"item_id\":\"" + sku + "\",\"transaction_id\":\"GPA.1\"}", token);
	}

	/** Stores the login reply as the app's login does, then rebuilds the sticker list from it. */
	private void load(String token) throws Exception {
		JSONObject reply = api("/api/user/loginAuthorization/", "{}", token);
		Gson gson = new Gson();
		// User info and the purchase list are stored before loadListSticker runs, and
		// loadListSticker is given only the free_stickers part of the reply.
		AppPreferenceManager.setUserInfo(gson.fromJson(reply.getJSONObject("user_info").toString(), CUserInfo.class));
		AppPreferenceManager.setmCPurchaseList(gson.fromJson(reply.getJSONObject("purchase_list").toString(), CPurchaseList.class));
		((GossiphubApp) RuntimeEnvironment.getApplication()).loadListSticker(reply.getJSONObject("free_stickers"));
	}

	private static List<String> packs() {
		List<String> packs = new ArrayList<String>();
		for (CStickerPacks p : AppPreferenceManager.getmCPurchaseStickers().getSticker_packs())
			packs.add(p.getStatus() + ":" + p.getItems().size());
		return packs;
	}

	private static List<Integer> themeIds() {
		List<Integer> ids = new ArrayList<Integer>();
		for (CThemes t : AppPreferenceManager.getmCPurchaseStickers().getThemes())
			ids.add(t.getId());
		return ids;
	}
}
