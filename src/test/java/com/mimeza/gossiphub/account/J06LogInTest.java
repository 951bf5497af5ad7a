/*
 * Exercises the login sheet reached from the sign-up sheet, for an account created on the server
 * beforehand whose password the logins take to be secret1. A premium account goes straight to
 * HomeActivity with no trial dialog. The other cases send the login without idling, then finish
 * the activity or dismiss the login sheet. A success must still store the user, and a failure must
 * leave the sheet closed.
 */
package com.mimeza.gossiphub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import android.view.View;

import com.ixnorex.gossiphub.R;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.StartingActivity;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.UIUtils;

public class J06LogInTest extends AccountTestBase {

	@Test
	public void premiumMemberLogsInAndGoesHome() throws Exception {
		String token = signUp("Bea", "bea@example.com");
		// Recording a purchase of the premium item under the token makes the account premium
		// before the app logs in.
		api("/api/user/updatePurchasedList/", "{\"item_id\":\"com.ixnorex.gossiphub.premium\",\"transaction_id\":\"t1\"}", token);
		StartingActivity a = starting();
		View login = openLogin(a);
		logIn(login, "bea@example.com", "secret1");
		assertEquals(HomeActivity.class.getName(), waitForNext(a));
		assertEquals("premium", AppPreferenceManager.getUserInfo().getMode());
		// For a premium login neither the trial dialog nor the sign-up sheet is left showing.
		assertNull(shown(a, "DIALOG_TRAIL"));
		assertNull(shown(a, "DIALOG_SIGN_UP"));
	}

	@Test
	public void loginReplyAfterLeavingTheScreenStillSignsIn() throws Exception {
		StartingActivity a = sendLoginOfCal();
		a.finish();
		sendToBackground(a).callActivityOnDestroy(a);
		waitUntil(() -> !UIUtils.isDialogLoading);
		assertEquals("Cal", AppPreferenceManager.getUserInfo().getAlias());
	}

	@Test
	public void loginFailureAfterTheLoginSheetIsClosedIsQuiet() throws Exception {
		StartingActivity a = starting();
		View login = openLogin(a);
		// Port 1 on the local host makes the login fail to connect; it is set after the sheets
		// open so only the login call uses it.
		System.setProperty("gossiphub.server", "http://127.0.0.1:1");
		sendLogin(login);
		loginDialog(a).dismiss();
		// The login dialog lives in the sign-up fragment's child manager, so that is the manager
		// flushed.
		signUpFrag(a).getChildFragmentManager().executePendingTransactions();
		waitUntil(() -> !UIUtils.isDialogLoading);
		// A failed login must not bring the dismissed login dialog back.
		assertNull(loginDialog(a));
	}

	@Test
	public void loginReplyAfterTheLoginSheetIsClosedStillSignsIn() throws Exception {
		StartingActivity a = sendLoginOfCal();
		// The user closes the login sheet before the reply is handled.
		loginDialog(a).dismiss();
		signUpFrag(a).getChildFragmentManager().executePendingTransactions();
		// For a free account a successful login ends at the trial dialog, which the activity shows
		// even with the login sheet gone.
		waitUntil(() -> shown(a, "DIALOG_TRAIL") != null);
		assertEquals("Cal", AppPreferenceManager.getUserInfo().getAlias());
		assertNotNull(AppPreferenceManager.getmCPurchaseStickers());
	}

	/** Signs Cal up and sends his login from the starting screen; the reply is not handled yet. */
	private StartingActivity sendLoginOfCal() throws Exception {
		// The returned token is not used; the account only has to exist.
		signUp("Cal", "cal@example.com");
		StartingActivity a = starting();
		sendLogin(openLogin(a));
		return a;
	}

	/** Types Cal's login and sends it; the reply is not handled yet. */
	private static void sendLogin(View login) {
		type(login, R.id.edittext_email_s3, "cal@example.com");
		type(login, R.id.edittext_password_s3, "secret1");
		login.findViewById(R.id.btn_login_s3).performClick();
	}
}
