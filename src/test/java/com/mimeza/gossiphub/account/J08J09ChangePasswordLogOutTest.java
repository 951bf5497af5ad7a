/*
 * Works on the profile page of HomeActivity for a signed-up user. It changes the password from
 * secret1 to secret2 on a live form, on a form restored from saved fragment state, and with the
 * reply arriving after the activity is destroyed; it also logs out. A change counts as done once
 * the stored authorization differs from the token signUp returned. Logout must clear both the
 * authorization and the cached user.
 */
package com.mimeza.gossiphub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import android.view.View;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.StartingActivity;
import com.mimeza.gossiphub.layout.ProfileDialog;
import com.mimeza.gossiphub.utils.AppPreferenceManager;

public class J08J09ChangePasswordLogOutTest extends AccountTestBase {

	@Test
	public void changePasswordStoresTheNewTokenAndShowsTheMessage() throws Exception {
		String token = signUp("Fay", "fay@example.com");
		launchHome(token);
		changePassword(openChangePassword(), token);
		// The confirmation is read from the latest AlertDialog once the new token is stored.
		assertEquals("Your password has been changed", alertMessage());
		// A server login with secret2 proves the change reached the server, not just the app.
		assertEquals("OK", api("/api/user/login/", "{\"email\":\"fay@example.com\",\"password\":\"secret2\"}", null)
				.getString("status"));
	}

	@Test
	public void changePasswordFormRestoredByTheSystemStillWorks() throws Exception {
		String token = signUp("Hal", "hal@example.com");
		launchHome(token);
		openChangePassword();
		ProfileDialog profile = profileDialog();
		// The system saves the profile with the form open and builds both again from that state.
		ProfileDialog restored = new ProfileDialog();
		// saveFragmentInstanceState captures the profile with its open child form, and
		// setInitialSavedState gives that state to the new instance before it is added.
		restored.setInitialSavedState(profile.getFragmentManager().saveFragmentInstanceState(profile));
		// Adding the new instance makes it build its children, the form included, from the saved
		// state.
		home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, restored).commit();
		home.getSupportFragmentManager().executePendingTransactions();
		// The password change succeeds only if the rebuilt form can still send the request and
		// apply its reply.
		changePassword(restored.getChildFragmentManager().findFragmentById(R.id.content_profiledialog).getView(), token);
	}

	@Test
	public void passwordReplyAfterLeavingTheScreenStillStoresTheNewToken() throws Exception {
		String token = signUp("Ida", "ida@example.com");
		launchHome(token);
		sendPasswordChange(openChangePassword());
		home.finish();
		sendToBackground(home).callActivityOnDestroy(home);
		// The stored token changing after destroy shows the reply was still applied.
		waitUntil(() -> !token.equals(AppPreferenceManager.getPrefAuthorization()));
	}

	/** Changes the password from secret1 to secret2 and waits for the new token to be stored. */
	private static void changePassword(View form, String token) throws Exception {
		sendPasswordChange(form);
		// Lets the main looper run what the click queued before polling starts.
		idle();
		waitUntil(() -> !token.equals(AppPreferenceManager.getPrefAuthorization()));
	}

	/** Fills the form to change secret1 to secret2 and sends it; the reply is not handled yet. */
	private static void sendPasswordChange(View form) {
		type(form, R.id.edit_current_password_s11, "secret1");
		type(form, R.id.edit_new_password_s11, "secret2");
		type(form, R.id.edit_re_type_new_password_s11, "secret2");
		form.findViewById(R.id.bt_save_s11).performClick();
	}

	@Test
	public void logOutClearsTheSessionAndOpensTheStartingScreen() throws Exception {
		launchHome(signUp("Gus", "gus@example.com"));
		click(openProfile(), R.id.btn_logout_s10);
		// Logout starts StartingActivity from home.
		assertEquals(StartingActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		assertNull(AppPreferenceManager.getPrefAuthorization());
		assertNull(AppPreferenceManager.getUserInfo());
	}
}
