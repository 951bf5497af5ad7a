package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;

public class J10J11AroundMeLatestTest extends HomeFeedTestBase {

	@Test
	public void J10_aroundMeShowsTheGossipNearestTheDeviceFirst() throws Exception {
		String token = signUp("Ann", "ann@example.com");
		post(token, "Sushi bar #food", new JSONObject().put("latitude", 35.68).put("longitude", 139.69));
		post(token, "Croissant war #food", new JSONObject().put("latitude", 48.85).put("longitude", 2.35));
		Location tokyo = new Location(LocationManager.GPS_PROVIDER);
		tokyo.setLatitude(35.66);
		tokyo.setLongitude(139.70);
		tokyo.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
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
		assertCards(page(home, 2), "Fresh news #town", "Old news #town");
	}

	@Test
	public void homeShowsItsPagesAgainAfterAPauseWithoutStop() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().pause().resume().get();
		assertEquals(View.VISIBLE, home.mViewPager.getVisibility());
	}

	@Test
	public void locationConnectingAfterHomeIsClosedIsIgnored() throws Exception {
		Robolectric.buildActivity(HomeActivity.class).create().destroy();
		idleFor(10);
	}
}
