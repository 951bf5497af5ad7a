package com.mimeza.gossiphub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.StartingActivity;
import com.mimeza.gossiphub.utils.AppPreferenceManager;

public class J02J03GuestAndTourTest extends AccountTestBase {

	@Test
	public void introScrollsOnAndSkipOpensHomeAsGuestWithTour() throws Exception {
		StartingActivity a = starting();
		idleFor(2000);
		assertEquals(1, ((ViewPager) a.findViewById(R.id.viewpage_start)).getCurrentItem());
		click(a.findViewById(R.id.content_main), R.id.skip_s2);
		Intent next = nextStarted(a);
		assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("first_tour", false));
		assertNull(AppPreferenceManager.getPrefAuthorization());
		assertTrue(a.isFinishing());
	}

	@Test
	public void tourRunsToItsEndAndIsNotShownAgain() throws Exception {
		Intent tour = new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class).putExtra("first_tour", true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, tour).setup().get();
		View overlay = home.findViewById(R.id.view_main_first_tour);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		click(overlay, R.id.btn_next_tour);
		click(overlay, R.id.btn_done_tour_search);
		assertEquals(View.GONE, overlay.getVisibility());
		assertTrue(AppPreferenceManager.getFirstTour());

		home = Robolectric.buildActivity(HomeActivity.class, tour).setup().get();
		assertEquals(View.GONE, home.findViewById(R.id.view_main_first_tour).getVisibility());
	}
}
