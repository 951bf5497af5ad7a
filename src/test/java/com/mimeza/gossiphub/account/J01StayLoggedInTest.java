/*
 * Checks that a stored authorization lets SplashActivity skip the login screens. The splash starts
 * HomeActivity with a show_trail extra of "yes" and the user's alias cached, and building
 * HomeActivity from that same intent shows the trial days left.
 */
package com.mimeza.gossiphub.account;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.Intent;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.SplashActivity;
import com.mimeza.gossiphub.utils.AppPreferenceManager;

public class J01StayLoggedInTest extends AccountTestBase {

	@Test
	public void storedTokenLogsInAgainAndOpensHomeWithTrialDialog() throws Exception {
		// Stored before SplashActivity is built, so the authorization is in preferences when the
		// splash starts.
		AppPreferenceManager.setPrefAuthorization(signUp("Ann", "ann@example.com"));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(HomeActivity.class.getName(), waitForNext(splash));
		Intent next = nextStarted(splash);
		assertEquals("yes", next.getStringExtra("show_trail"));
		assertEquals("Ann", AppPreferenceManager.getUserInfo().getAlias());

		Robolectric.buildActivity(HomeActivity.class, next).setup();
		// Any shown dialog may hold the trial text view; the last one found wins, and trial stays
		// null if none has it, which fails the assertion.
		String trial = null;
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d.findViewById(R.id.txt_days_trail) != null)
				trial = text(d.getWindow().getDecorView(), R.id.txt_days_trail);
		assertEquals("30 days left in your free trial", trial);
	}
}
