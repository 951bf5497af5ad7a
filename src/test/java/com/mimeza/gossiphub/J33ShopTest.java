package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import android.view.View;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.purchase.util.IabHelper;

public class J33ShopTest extends MenuTestBase {

	@Test
	public void buyingStickerPackUnlocksItsStickers() throws Exception {
		launchHome(signUp("Buyer", "buyer@mail.example"));
		assertFalse(usableStickers().contains(7));
		final View popup = openShopPopup(R.id.btn_layout_sticker_s13);
		assertEquals(View.VISIBLE, popup.findViewById(R.id.btn_buy_s14).getVisibility());
		IabHelper.grantNextPurchase("com.ixnorex.gossiphub.sticker.love");
		popup.findViewById(R.id.btn_buy_s14).performClick();
		waitUntil(() -> popup.findViewById(R.id.btn_install_s14).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, popup.findViewById(R.id.btn_buy_s14).getVisibility());
		assertTrue(usableStickers().containsAll(Arrays.asList(7, 8, 9, 10, 11, 12)));
	}
}
