package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.view.View;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.purchase.util.IabHelper;
import com.mimeza.gossiphub.utils.AppPreferenceManager;

public class BillingTest extends MenuTestBase {

	@Test
	public void unpaidPurchaseLeavesPackLocked() throws Exception {
		String token = signUp("Buyer", "buyer@mail.example");
		launchHome(token);
		View popup = openShopPopup(R.id.btn_layout_sticker_s13);
		popup.findViewById(R.id.btn_buy_s14).performClick();
		// With no grant set up, the purchase is expected to end in this cancel toast; waitUntil
		// runs the main looper until the toast appears.
		waitUntil(() -> "User canceled.".equals(toastText()));
		assertEquals(View.VISIBLE, popup.findViewById(R.id.btn_buy_s14).getVisibility());
		assertEquals("notyet", AppPreferenceManager.getmCPurchaseList().getSticker_packs().get(0).getStatus());
		assertFalse(usableStickers().contains(7));
		// The backend check confirms that the failed purchase did not add sticker 7 on the server.
		assertFalse(api("/api/sticker/stickerList/", "{}", token).toString().contains("\"sticker_id\":7"));
	}

	@Test
	public void grantedPremiumUnlocksEverything() throws Exception {
		String token = signUp("Buyer", "buyer@mail.example");
		launchHome(token);
		final View popup = openShopPopup(R.id.btn_layout_premium_s13);
		assertEquals(View.VISIBLE, popup.findViewById(R.id.btn_buy_s14).getVisibility());
		// This must come before the click so that the purchase the click starts succeeds.
		IabHelper.grantNextPurchase("com.ixnorex.gossiphub.premium");
		popup.findViewById(R.id.btn_buy_s14).performClick();
		waitUntil(() -> popup.findViewById(R.id.btn_install_s14).getVisibility() == View.VISIBLE);
		assertEquals("premium", AppPreferenceManager.getUserInfo().getMode());
		assertEquals(18, usableStickers().size());
		assertEquals(3, AppPreferenceManager.getmCPurchaseStickers().getThemes().size());
		// The backend must report premium as well, not just the app's cached user info.
		assertEquals("premium", api("/api/user/loginAuthorization/", "{}", token).getJSONObject("user_info").getString("mode"));
	}
}
