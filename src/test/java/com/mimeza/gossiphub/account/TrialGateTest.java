/*
 * Checks the free-trial gate at login and at launch, moving the test server's clock forward to end
 * the trial. With days left, login shows the trial dialog and only its continue button opens
 * HomeActivity. After expiry, the splash sends the user back to StartingActivity, and at login the
 * dialog hides continue and ignores Back.
 */
package com.mimeza.gossiphub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.SplashActivity;
import com.mimeza.gossiphub.StartingActivity;
import com.mimeza.gossiphub.utils.AppPreferenceManager;

public class TrialGateTest extends AccountTestBase {

	/**
	 * 31 × 24 × 3600 = 2,678,400 seconds, one day past the 30 days the fresh trial dialog reports.
	 */
	private static final long DAYS_31 = 31 * 24 * 3600;

	@Test
	public void freeUserWithDaysLeftGoesHomeThroughTrialDialog() throws Exception {
		signUp("Cid", "cid@example.com");
		StartingActivity a = starting();
		logIn(openLogin(a), "cid@example.com", "secret1");
		// The trial dialog appears only after the login reply, so the test polls for it.
		waitUntil(() -> shown(a, "DIALOG_TRAIL") != null);
		View trail = shown(a, "DIALOG_TRAIL").getView();
		assertEquals("30 days left in your free trial", text(trail, R.id.txt_days_trail));
		// The dialog holds the user on the starting screen; no activity has been started yet.
		assertNull(nextStarted(a));
		click(trail, R.id.btn_continue_trail);
		assertEquals(HomeActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void expiredTrialAtLaunchGoesBackToStartingScreen() throws Exception {
		AppPreferenceManager.setPrefAuthorization(signUp("Dan", "dan@example.com"));
		// Moves the server clock past the trial before the splash checks the stored token.
		server.setClock(server.now() + DAYS_31);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(StartingActivity.class.getName(), waitForNext(splash));
	}

	@Test
	public void expiredTrialIsBlockedAtLogin() throws Exception {
		signUp("Eli", "eli@example.com");
		server.setClock(server.now() + DAYS_31);
		StartingActivity a = starting();
		logIn(openLogin(a), "eli@example.com", "secret1");
		waitUntil(() -> shown(a, "DIALOG_TRAIL") != null);
		View trail = shown(a, "DIALOG_TRAIL").getView();
		assertEquals("Your free trial has ended. Upgrade to keep using GossipHub.", text(trail, R.id.txt_days_trail));
		assertEquals(View.GONE, trail.findViewById(R.id.btn_continue_trail).getVisibility());
		// Neither a tap on the hidden continue button nor Back may leave the trial dialog.
		click(trail, R.id.btn_continue_trail);
		back(shown(a, "DIALOG_TRAIL"));
		assertNull(nextStarted(a));
		assertNotNull(shown(a, "DIALOG_TRAIL"));
	}

	/** The user presses Back while this dialog is on top. */
	private static void back(DialogFragment dialog) {
		// Sends both the down and the up Back event, then idles so whatever the dialog queues
		// runs.
		dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		dialog.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}
}
