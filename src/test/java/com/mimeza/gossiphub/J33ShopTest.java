/*
 * Exercises the in-app shop reached from the menu page: buying packs through IabHelper, an empty
 * pack list, and the shop dialog being dismissed or recreated while billing sets up. Each test
 * signs up a fresh user and launches home before it opens the shop.
 */
package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.layout.JuicyShopDialog;
import com.mimeza.gossiphub.purchase.util.IabHelper;
import com.mimeza.gossiphub.utils.AppPreferenceManager;

public class J33ShopTest extends MenuTestBase {

	@Test
	public void buyingStickerPackUnlocksItsStickers() throws Exception {
		launchHome(signUp("Buyer", "buyer@mail.example"));
		// Sticker 7 belongs to the love pack checked below, so it must be locked before the
		// purchase.
		assertFalse(usableStickers().contains(7));
		final View popup = openShopPopup(R.id.btn_layout_sticker_s13);
		assertEquals(View.VISIBLE, popup.findViewById(R.id.btn_buy_s14).getVisibility());
		// The pack's sku is handed to IabHelper before the buy tap, and the install button
		// appearing is then taken as the sign that the purchase went through.
		IabHelper.grantNextPurchase("com.ixnorex.gossiphub.sticker.love");
		popup.findViewById(R.id.btn_buy_s14).performClick();
		waitUntil(() -> popup.findViewById(R.id.btn_install_s14).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, popup.findViewById(R.id.btn_buy_s14).getVisibility());
		// The whole pack, ids 7 through 12, must be usable once bought, not only its first
		// sticker.
		assertTrue(usableStickers().containsAll(Arrays.asList(7, 8, 9, 10, 11, 12)));
	}

	@Test
	public void buyingTheSecondPackShowsThatPackAsInstalled() throws Exception {
		launchHome(signUp("Buyer", "buyer@mail.example"));
		final View popup = openShopPopup(R.id.btn_layout_sticker_s13);
		((ViewPager) popup.findViewById(R.id.view_page__s14)).setCurrentItem(1);
		// The pager was moved to page 1 just above, so the buy tap applies to the second pack and
		// its sku is the one granted here.
		IabHelper.grantNextPurchase("com.ixnorex.gossiphub.sticker.drama");
		popup.findViewById(R.id.btn_buy_s14).performClick();
		waitUntil(() -> popup.findViewById(R.id.btn_install_s14).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, popup.findViewById(R.id.btn_buy_s14).getVisibility());
	}

	@Test
	public void emptyPackListOpensTheStickerPopupWithoutBuy() throws Exception {
		launchHome(signUp("Buyer", "buyer@mail.example"));
		// Clears the pack list that was cached at login before the popup opens, so the popup has
		// no pack to sell.
		AppPreferenceManager.getmCPurchaseList().getSticker_packs().clear();
		View popup = openShopPopup(R.id.btn_layout_sticker_s13);
		assertEquals(View.GONE, popup.findViewById(R.id.btn_buy_s14).getVisibility());
	}

	@Test
	public void shopClosedBeforeBillingIsReadyBuildsNothingLater() throws Exception {
		launchHome(signUp("Buyer", "buyer@mail.example"));
		home.changeToShop();
		home.getSupportFragmentManager().executePendingTransactions(); // the shop starts billing
		((JuicyShopDialog) home.getSupportFragmentManager().findFragmentByTag("JuicyShopDialog")).dismiss();
		home.getSupportFragmentManager().executePendingTransactions();
		// Gives billing time to answer after the early dismissal; the shop must not come back
		// under its tag afterwards.
		idleFor(1000);
		assertNull(home.getSupportFragmentManager().findFragmentByTag("JuicyShopDialog"));
	}

	@Test
	public void shopRecreatedWithItsPopupOpenStartsAgain() throws Exception {
		launchHome(signUp("Buyer", "buyer@mail.example"));
		openShopPopup(R.id.btn_layout_sticker_s13);
		FragmentManager fm = home.getSupportFragmentManager();
		final JuicyShopDialog again = new JuicyShopDialog();
		// Copies the saved state of the shop already showing into the new instance; if more than
		// one shop were present, the last one found would win.
		for (Fragment page : fm.getFragments())
			if (page instanceof JuicyShopDialog)
				again.setInitialSavedState(fm.saveFragmentInstanceState(page));
		again.show(fm, "again");
		// Passes once the recreated shop has built its content fragment again from that state.
		waitUntil(() -> again.getChildFragmentManager().findFragmentById(R.id.content_juicyshop) != null);
	}
}
