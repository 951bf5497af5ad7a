/*
 * Robolectric tests of the home screen's Around me feed (pager page 1) and Latest feed (page 2),
 * run against a backend that the tests seed through signUp and post. They check ordering by
 * distance from the device's last known GPS fix, and filtering by language with newest first. They
 * also check that an offline pull-down leaves no waiting dialog and that a pause without stop
 * keeps the pager visible. Location callbacks or replies that arrive after home is destroyed must
 * pass without error. The last test redraws one card by id on a HomeScreenFrag.
 */
package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.layout.HomeScreenFrag;
import com.mimeza.gossiphub.object.CComplaints;

public class J10J11AroundMeLatestTest extends HomeFeedTestBase {

	@Test
	public void J10_aroundMeShowsTheGossipNearestTheDeviceFirst() throws Exception {
		String token = signUp("Ann", "ann@example.com");
		post(token, "Sushi bar #food", new JSONObject().put("latitude", 35.68).put("longitude", 139.69));
		post(token, "Croissant war #food", new JSONObject().put("latitude", 48.85).put("longitude", 2.35));
		// This fix is about 2 km from the sushi post and about 9,700 km from the Paris post, so
		// Around me must list sushi first; setTime gives the fix a current timestamp.
		Location tokyo = new Location(LocationManager.GPS_PROVIDER);
		tokyo.setLatitude(35.66);
		tokyo.setLongitude(139.70);
		tokyo.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The fix is registered before home is built, so it is already the last known location
		// when the feed is first requested during setup.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, tokyo);

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertCards(page(home, 1), "Sushi bar #food", "Croissant war #food");
	}

	@Test
	public void J11_latestShowsTheNewestGossipInTheDeviceLanguage() throws Exception {
		String token = signUp("Ann", "ann@example.com");
		post(token, "Old news #town", new JSONObject().put("language", "en"));
		post(token, "Nouvelles #ville", new JSONObject().put("language", "fr"));
		post(token, "Fresh news #town", new JSONObject().put("language", "en"));

		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Only the two "en" posts are expected, newest first; the "fr" post is left out because
		// the device language under test is English.
		assertCards(page(home, 2), "Fresh news #town", "Old news #town");
	}

	@Test
	public void homeShowsItsPagesAgainAfterAPauseWithoutStop() throws Exception {
		// pause() followed directly by resume(), with no stop(), covers the return from onPause
		// straight to onResume, after which the pager must still be VISIBLE.
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().pause().resume().get();
		assertEquals(View.VISIBLE, home.mViewPager.getVisibility());
	}

	@Test
	public void locationConnectingAfterHomeIsClosedIsIgnored() throws Exception {
		// create() then destroy() with no start means any location connection begun in onCreate
		// can only complete after the activity is gone; idleFor runs those queued callbacks, and
		// the test passes if none of them throws.
		Robolectric.buildActivity(HomeActivity.class).create().destroy();
		idleFor(10);
	}

	@Test
	public void J11_pullingLatestDownOfflineClosesTheWaitingDialog() throws Exception {
		post(signUp("Ann", "ann@example.com"), "Fresh news #town", new JSONObject().put("language", "en"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Cards are asserted first so the page has finished its first load before the offline
		// pull-down is tried.
		assertCards(page(home, 2), "Fresh news #town");
		pullDownOffline(page(home, 2));
	}

	@Test
	public void J10_pullingAroundMeDownOfflineClosesTheWaitingDialog() throws Exception {
		// A null extra posts with no location, yet Around me is still expected to list the post.
		post(signUp("Ann", "ann@example.com"), "Sushi bar #food", null);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertCards(page(home, 1), "Sushi bar #food");
		pullDownOffline(page(home, 1));
	}

	@Test
	public void J10_J11_listsThatArriveAfterHomeClosedAreLeftAlone() throws Exception {
		post(signUp("Ann", "ann@example.com"), "Fresh news #town", new JSONObject().put("language", "en"));
		synchronized (backendLock()) { // the stand-in answers only once home is gone
			Robolectric.buildActivity(HomeActivity.class).setup().pause().stop().destroy();
		}
		// Delivers the replies that were held back while the lock was taken, now after destroy;
		// the test passes if their handlers leave the dead screen alone without throwing.
		handleLateReplies();
	}

	@Test
	public void J11_aCardRefreshedByIdIsRedrawnInPlace() throws Exception {
		String token = signUp("Ann", "ann@example.com");
		int old = post(token, "Old news #town", new JSONObject().put("language", "en"));
		post(token, "Fresh news #town", new JSONObject().put("language", "en"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		HomeScreenFrag screen = new HomeScreenFrag(); // the card screen that HomeNewFrag replaced
		// Runs the transaction at once so getView() is non-null before updateComplaint is called.
		home.getSupportFragmentManager().beginTransaction().add(R.id.view_main, screen).commit();
		home.getSupportFragmentManager().executePendingTransactions();
		// The latest list is fetched straight from the API and turned into CComplaints with Gson,
		// so the screen receives the same objects that the test edits afterwards.
		ArrayList<CComplaints> list = new Gson().fromJson(api("/api/complaints/getLastestComplaintList/", "{}", null)
				.getJSONArray("complaints").toString(), new TypeToken<List<CComplaints>>() {}.getType());
		screen.updateComplaint(list);

		// Index 1 is "Old news" because the list comes newest first; the title changes only
		// locally, with no server call, so the new title can appear only if
		// refreshOneComplaint(old) redraws from that list object.
		list.get(1).setTitle("Old news, confirmed");
		screen.refreshOneComplaint(old);
		ViewGroup stack = (ViewGroup) screen.getView().findViewById(R.id.fl_pager_item_home);
		// A count of two shows the card was replaced, not added; child 0 holds the old card, so
		// the stack keeps the list in reverse order.
		assertEquals(2, stack.getChildCount());
		assertEquals("Old news, confirmed", text(stack.getChildAt(0), R.id.txt_title_pager));
	}
}
