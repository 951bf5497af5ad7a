/*
 * Tests the checks on the account forms of the start screen and the profile. It covers empty or
 * malformed input caught with toasts, server refusals shown in an error sheet, and replies that
 * arrive after the form was closed or the activity was left or recreated. Forms are driven through
 * AccountTestBase helpers, and most waits poll the shared UIUtils.isDialogLoading flag or the
 * error sheet's text. A launch without a network is checked on the splash screen.
 */
package com.mimeza.gossiphub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Instrumentation;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.SplashActivity;
import com.mimeza.gossiphub.StartingActivity;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.UIUtils;

public class AccountInputChecksTest extends AccountTestBase {

	@Test
	public void loginWithoutEmailAsksForIt() throws Exception {
		logIn(openLogin(starting()), "", "secret1");
		// The empty email is caught before anything is sent, so the message comes as a toast
		// rather than in an error sheet.
		assertEquals("Please enter your email.", toastText());
	}

	@Test
	public void loginWithoutPasswordAsksForIt() throws Exception {
		logIn(openLogin(starting()), "ann@example.com", "");
		assertEquals("Please enter your password.", toastText());
	}

	@Test
	public void signUpWithBadEmailFormatIsRefused() throws Exception {
		StartingActivity a = starting();
		sendSignUp(a, "Ann", "ann-at-example.com");
		assertEquals("Please enter a valid email address.", toastText());
		// A refused sign-up stores no authorization.
		assertNull(AppPreferenceManager.getPrefAuthorization());
	}

	@Test
	public void mismatchedNewPasswordsAreRefused() throws Exception {
		String token = signUp("Ann", "ann@example.com");
		launchHome(token);
		View form = openChangePassword();
		type(form, R.id.edit_current_password_s11, "secret1");
		type(form, R.id.edit_new_password_s11, "secret2");
		type(form, R.id.edit_re_type_new_password_s11, "secret3");
		click(form, R.id.bt_save_s11);
		// The mismatch is caught in the form; the later login with the old password shows the
		// server still holds it.
		assertEquals("Passwords do not match. Please retype the password.", toastText());
		assertEquals("OK", api("/api/user/login/", "{\"email\":\"ann@example.com\",\"password\":\"secret1\"}", null)
				.getString("status"));
	}

	@Test
	public void wrongPasswordAtLoginShowsTheServerText() throws Exception {
		signUp("Ann", "ann@example.com");
		StartingActivity a = starting();
		logIn(openLogin(a), "ann@example.com", "nope");
		// The server's refusal arrives later and is shown in the form's error sheet, so the test
		// polls for its text.
		waitUntil(() -> errorText(loginFrag(a)) != null);
		assertEquals("Wrong e-mail address or password", errorText(loginFrag(a)));
	}

	@Test
	public void takenEmailAtSignUpShowsTheServerText() throws Exception {
		signUp("Ann", "ann@example.com");
		StartingActivity a = starting();
		sendSignUp(a, "Other", "ann@example.com");
		waitUntil(() -> errorText(signUpFrag(a)) != null);
		assertEquals("This e-mail address is already registered", errorText(signUpFrag(a)));
	}

	@Test
	public void takenEmailReplyWhileInTheBackgroundShowsOnReturn() throws Exception {
		signUp("Ann", "ann@example.com");
		StartingActivity a = starting();
		sendSignUp(a, "Other", "ann@example.com");
		// The same refusal as the test above, but the second send is answered while the app is in
		// the background.
		assertErrorShownAfterReturn(a, signUpFrag(a), R.id.btn_sign_up_s4, "This e-mail address is already registered");
	}

	@Test
	public void wrongPasswordReplyWhileInTheBackgroundShowsOnReturn() throws Exception {
		signUp("Ann", "ann@example.com");
		StartingActivity a = starting();
		logIn(openLogin(a), "ann@example.com", "nope");
		assertErrorShownAfterReturn(a, loginFrag(a), R.id.btn_login_s3, "Wrong e-mail address or password");
	}

	@Test
	public void errorAfterTheFormWasClosedOrLeftIsQuiet() throws Exception {
		signUp("Ann", "ann@example.com");
		StartingActivity a = starting();
		sendSignUp(a, "Other", "ann@example.com");
		// First case: the sign-up dialog is closed while its request is pending.
		shown(a, "DIALOG_SIGN_UP").dismiss();
		a.getSupportFragmentManager().executePendingTransactions();
		waitUntil(() -> !UIUtils.isDialogLoading);
		StartingActivity b = starting();
		logIn(openLogin(b), "ann@example.com", "nope");
		// Second case: the login dialog is closed before its wrong-password reply.
		loginDialog(b).dismiss();
		signUpFrag(b).getChildFragmentManager().executePendingTransactions();
		waitUntil(() -> !UIUtils.isDialogLoading);
		StartingActivity c = starting();
		logIn(openLogin(c), "ann@example.com", "nope");
		// Third case: the activity is finished and destroyed before the reply.
		c.finish();
		sendToBackground(c).callActivityOnDestroy(c);
		waitUntil(() -> !UIUtils.isDialogLoading);
		// A refused lost-password mail, then one whose request fails on the network.
		for (String url : new String[] { server.getBaseUrl(), "http://127.0.0.1:1" }) {
			// Each round points the app at its server address before the starting screen is built.
			System.setProperty("gossiphub.server", url);
			StartingActivity d = starting();
			View forgot = openForgot(d);
			type(forgot, R.id.edit_email_s11, "nobody@example.com");
			forgot.findViewById(R.id.bt_get_password_s11).performClick();
			// The login dialog is dismissed right after the request, before its reply or failure.
			loginDialog(d).dismiss();
			// The dismissal is committed through the sign-up fragment's child manager, so that
			// manager's pending transactions run here.
			signUpFrag(d).getChildFragmentManager().executePendingTransactions();
			waitUntil(() -> !UIUtils.isDialogLoading);
		}
		// None of the late replies may leave the user signed in.
		assertNull(AppPreferenceManager.getPrefAuthorization());
	}

	/**
	 * Waits for the form's first error sheet and closes it, sends the form again and switches apps
	 * before the reply; on return the sheet shows the error again.
	 */
	private static void assertErrorShownAfterReturn(StartingActivity a, Fragment form, int send, String error)
			throws Exception {
		waitUntil(() -> errorText(form) != null);
		// The first sheet is closed so that any sheet found after the return can only come from
		// the second send.
		click(errorSheet(form).getView(), R.id.btn_close_s3);
		idleFor(1000);
		assertNull(errorSheet(form));
		form.getView().findViewById(send).performClick();
		Instrumentation in = sendToBackground(a);
		// The reply is handled while the activity sits in the background.
		waitUntil(() -> !UIUtils.isDialogLoading);
		// Restart, start and resume follow the order the system uses when the user comes back to
		// an activity.
		in.callActivityOnRestart(a);
		in.callActivityOnStart(a);
		in.callActivityOnResume(a);
		waitUntil(() -> errorText(form) != null);
		assertEquals(error, errorText(form));
	}

	@Test
	public void errorSheetOverTheLoginSurvivesRecreation() throws Exception {
		signUp("Ann", "ann@example.com");
		ActivityController<StartingActivity> c = Robolectric.buildActivity(StartingActivity.class).setup();
		logIn(openLogin(c.get()), "ann@example.com", "nope");
		waitUntil(() -> errorText(loginFrag(c.get())) != null);
		// Recreation tears down and rebuilds the activity from its saved state; the sign-up dialog
		// must come back with it.
		c.recreate();
		idle();
		assertNotNull(shown(c.get(), "DIALOG_SIGN_UP"));
	}

	@Test
	public void noNetworkAtLaunchShowsConnectionLostWithExitOnly() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected Wi-Fi network makes the device report no connection at launch.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Gives the splash screen three seconds to check the network and show its alert.
		idleFor(3000);
		assertEquals("Internet connection lost. Please check your connection and try again.", alertMessage());
		// No next activity may be started, which leaves exit as the only way out.
		assertNull(nextStarted(splash));
	}

	/** Fills and sends the sign-up form of the starting screen. */
	private static void sendSignUp(StartingActivity a, String alias, String email) {
		View form = openSignUp(a);
		type(form, R.id.edittext_alias_s4, alias);
		type(form, R.id.edittext_email_s4, email);
		type(form, R.id.edittext_password_s4, "secret1");
		// Every sign-up here uses the fixed password "secret1", the one the tests log in with.
		click(form, R.id.btn_sign_up_s4);
	}

	/** The error sheet (ErrorDialog) the form opened, or null. */
	private static DialogFragment errorSheet(Fragment form) {
		return (DialogFragment) form.getChildFragmentManager().findFragmentByTag("ErrorDialog");
	}

	/** Text of the error sheet (ErrorDialog) the form opened, or null. */
	private static String errorText(Fragment form) {
		DialogFragment error = errorSheet(form);
		// Returns null until both the sheet and its content fragment exist, so waitUntil keeps
		// polling while the sheet is still being built.
		if (error == null || error.getChildFragmentManager().findFragmentById(R.id.content_s3) == null)
			return null;
		return text(error.getChildFragmentManager().findFragmentById(R.id.content_s3).getView(), R.id.text_error_s3);
	}
}
