package com.mimeza.gossiphub;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowAlertDialog;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.layout.JuicyShopDialog;
import com.mimeza.gossiphub.layout.MenuTabFrag;
import com.mimeza.gossiphub.layout.ProfileDialog;
import com.mimeza.gossiphub.object.CStickerItem;
import com.mimeza.gossiphub.object.CStickerPacks;
import com.mimeza.gossiphub.utils.AppPreferenceManager;

/** A signed-up user's way into the menu page (shop, detective, profile) of HomeActivity. */
public abstract class MenuTestBase extends GossipTestBase {

	/**
	 * Null until launchHome runs; every helper below reads it.
	 */
	protected HomeActivity home;

	/** Keeps the home screen the launcher reaches. */
	@Override
	protected HomeActivity launchHome(String token) throws Exception {
		return home = super.launchHome(token);
	}

	/** Opens the menu page with the home screen's left arrow, then the menu tab at index. */
	protected Fragment openTab(int index) throws Exception {
		home.findViewById(R.id.bt_arrow_left).performClick();
		// A fixed wait lets the pager finish moving to the menu page.
		idleFor(1000);
		MenuTabFrag menu = home.mHomePagerAdapter.mMenuFrag;
		ViewPager pager = (ViewPager) menu.getView().findViewById(R.id.pagerProfile);
		View tabs = menu.getView().findViewById(R.id.profile_tab_indicator);
		((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(index).performClick();
		idleFor(1000);
		// Returns the page the pager shows, not the one asked for, so a tap that did not switch
		// pages fails in the caller's cast.
		return ((MenuTabFrag.MenuPageAdapter) pager.getAdapter()).getFragmentItem(pager.getCurrentItem());
	}

	/** Opens the shop tab, waits for billing to set up the shop list and taps one of its buttons. */
	protected View openShopPopup(int button) throws Exception {
		final JuicyShopDialog shop = (JuicyShopDialog) openTab(1);
		// The shop's content fragment appears only after billing is set up, so no button exists
		// before that.
		waitUntil(() -> shop.getChildFragmentManager().findFragmentById(R.id.content_juicyshop) != null);
		idleFor(500);
		shop.getView().findViewById(button).performClick();
		idleFor(1000);
		return shop.juicyShopPopupFrag.getView();
	}

	/** Opens the profile tab and waits until it shows the profile page; returns that page's view. */
	protected View openProfile() throws Exception {
		final ProfileDialog profile = (ProfileDialog) openTab(3);
		waitUntil(() -> profile.getChildFragmentManager().findFragmentById(R.id.content_profile) != null);
		idleFor(500);
		return profile.getChildFragmentManager().findFragmentById(R.id.content_profile).getView();
	}

	/** Waits until an alert with this message is the latest one shown. */
	protected static void waitForAlert(final String message) throws Exception {
		// The null check comes first because no alert may have been shown yet.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	/** Ids of the stickers in the unlocked packs of the sticker keyboard. */
	protected static List<Integer> usableStickers() {
		List<Integer> ids = new ArrayList<Integer>();
		// Only packs with status "paid" count; locked packs are skipped even if they list items.
		for (CStickerPacks pack : AppPreferenceManager.getmCPurchaseStickers().getSticker_packs())
			if (pack.getStatus().equals("paid"))
				for (CStickerItem item : pack.getItems())
					ids.add(item.getId());
		return ids;
	}
}
