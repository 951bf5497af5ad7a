package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.layout.JuicyShopDialog;
import com.mimeza.gossiphub.layout.MenuTabFrag;
import com.mimeza.gossiphub.layout.ProfileDialog;
import com.mimeza.gossiphub.object.CStickerItem;
import com.mimeza.gossiphub.object.CStickerPacks;
import com.mimeza.gossiphub.utils.AppPreferenceManager;

/** A signed-up user's way into the menu page (shop, detective, profile) of HomeActivity. */
public abstract class MenuTestBase extends GossipTestBase {

	protected HomeActivity home;

	/** Stores the token, starts the launcher and follows it to HomeActivity. */
	protected HomeActivity launchHome(String token) throws Exception {
		AppPreferenceManager.setPrefAuthorization(token);
		home = next(Robolectric.buildActivity(SplashActivity.class).setup().get(), HomeActivity.class);
		return home;
	}

	/** Waits for the activity that from starts, and starts it. */
	protected static <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Opens the menu page with the home screen's left arrow, then the menu tab at index. */
	protected Fragment openTab(int index) throws Exception {
		home.findViewById(R.id.bt_arrow_left).performClick();
		idleFor(1000);
		MenuTabFrag menu = home.mHomePagerAdapter.mMenuFrag;
		ViewPager pager = (ViewPager) menu.getView().findViewById(R.id.pagerProfile);
		View tabs = menu.getView().findViewById(R.id.profile_tab_indicator);
		((ViewGroup) ((ViewGroup) tabs).getChildAt(0)).getChildAt(index).performClick();
		idleFor(1000);
		return ((MenuTabFrag.MenuPageAdapter) pager.getAdapter()).getFragmentItem(pager.getCurrentItem());
	}

	/** Opens the shop tab, waits for billing to set up the shop list and taps one of its buttons. */
	protected View openShopPopup(int button) throws Exception {
		final JuicyShopDialog shop = (JuicyShopDialog) openTab(1);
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
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
	}

	/** Text of the latest toast (the app's toasts carry their own view). */
	protected static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_message)).getText().toString();
	}

	/** Ids of the stickers in the unlocked packs of the sticker keyboard. */
	protected static List<Integer> usableStickers() {
		List<Integer> ids = new ArrayList<Integer>();
		for (CStickerPacks pack : AppPreferenceManager.getmCPurchaseStickers().getSticker_packs())
			if (pack.getStatus().equals("paid"))
				for (CStickerItem item : pack.getItems())
					ids.add(item.getId());
		return ids;
	}
}
