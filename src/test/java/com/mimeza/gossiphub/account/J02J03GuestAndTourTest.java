/*
 * Covers the paths of a user with no account. The intro pager advances on its own, and Skip opens
 * HomeActivity as a guest with the first tour requested. The tour's two steps end it and are
 * remembered in preferences, and location listeners go away when home is destroyed after the tour.
 * A gallery pick followed by a crop result tags the picture view.
 */
package com.mimeza.gossiphub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.StartingActivity;
import com.mimeza.gossiphub.utils.AppPreferenceManager;

public class J02J03GuestAndTourTest extends AccountTestBase {

	@Test
	public void introScrollsOnAndSkipOpensHomeAsGuestWithTour() throws Exception {
		StartingActivity a = starting();
		// Lets two seconds pass on the main thread; the pager is then expected to have moved from
		// page 0 to page 1 by itself.
		idleFor(2000);
		assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpage_start)).getCurrentItem());
		click(a.findViewById(R.id.content_main), R.id.skip_s2);
		// Skip starts HomeActivity directly and asks for the tour through the first_tour boolean
		// extra.
		Intent next = nextStarted(a);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("first_tour", false));
		// A guest leaves no authorization in preferences.
		assertNull(AppPreferenceManager.getPrefAuthorization());
		assertTrue(a.isFinishing());
	}

	@Test
	public void tourRunsToItsEndAndIsNotShownAgain() throws Exception {
		// The same intent is reused below to show that first_tour alone does not bring the tour
		// back once preferences mark it done.
		Intent tour = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("first_tour", true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tour).setup().get();
		View overlay = home.findViewById(R.id.view_main_first_tour);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		click(overlay, R.id.btn_next_tour);
		click(overlay, R.id.btn_done_tour_search);
		assertEquals(View.GONE, overlay.getVisibility());
		// This preference flag is what keeps the overlay GONE when the second HomeActivity is
		// built from the same tour intent.
		assertTrue(AppPreferenceManager.getFirstTour());

		home = Robolectric.buildActivity(HomeActivity.class, tour).setup().get();
		assertEquals(View.GONE, home.findViewById(R.id.view_main_first_tour).getVisibility());
	}

	@Test
	public void tourEndWithoutFixStopsAskingForLocationWhenHomeCloses() throws Exception {
		Intent tour = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("first_tour", true);
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, tour).setup();
		View overlay = c.get().findViewById(R.id.view_main_first_tour);
		click(overlay, R.id.btn_next_tour);
		click(overlay, R.id.btn_done_tour_search);
		LocationManager lm = (LocationManager) c.get().getSystemService(Context.LOCATION_SERVICE);
		// No location is set in this test, so ending the tour leaves at least one update listener
		// registered with the shadow LocationManager.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().size() > 0);
		// Pause, stop and destroy must remove every listener; a count of zero shows home
		// unregisters them as it closes.
		c.pause().stop().destroy();
		assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void pictureCroppedIntoAUriIsShown() throws Exception {
		StartingActivity a = starting();
		ImageView picture = new ImageView(a);
		// The ImageView and Button are new and not in any layout, so only the tag written on the
		// picture is checked.
		a.openGallery(picture, new Button(a));
		Uri picked = Uri.parse("file:///sdcard/picked.jpg");
		// Each receiveResult answers the next started activity: the first answers the gallery
		// pick, the second the crop it starts, both with the same file Uri.
		shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, new Intent().setData(picked));
		shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("changepic", picture.getTag());
	}
}
