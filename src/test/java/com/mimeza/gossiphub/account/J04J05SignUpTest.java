/*
 * Drives the sign-up sheet of StartingActivity and checks how its reply is handled in each state
 * the screen can be in. The sheet may still be open or dismissed, the activity may be destroyed,
 * or the request may fail after the sheet closes. Further tests check that a simulated keyboard
 * lets the form scroll and that both policy links open the same page. fill types a fixed alias,
 * email and password, so the server login below can reuse them.
 */
package com.mimeza.gossiphub.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;

import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.StartingActivity;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.UIUtils;

public class J04J05SignUpTest extends AccountTestBase {

	@Test
	public void signUpStoresTheSessionAndGoesHome() throws Exception {
		StartingActivity a = starting();
		click(fill(openSignUp(a)), R.id.btn_sign_up_s4);
		assertEquals(HomeActivity.class.getName(), waitForNext(a));
		assertEquals("Dee", AppPreferenceManager.getUserInfo().getAlias());
		// Logging in on the server with the typed email and password shows the account was created
		// with them, apart from the app's own state.
		JSONObject login = api("/api/user/login/", "{\"email\":\"dee@example.com\",\"password\":\"pass12\"}", null);
		assertEquals("OK", login.getString("status"));
	}

	@Test
	public void signUpReplyAfterTheSheetIsClosedStillSignsIn() throws Exception {
		StartingActivity a = starting();
		// performClick without idle sends the request but leaves its reply unhandled.
		fill(openSignUp(a)).findViewById(R.id.btn_sign_up_s4).performClick();
		// The user closes the sheet before the reply is handled.
		shown(a, "DIALOG_SIGN_UP").dismiss();
		// Runs the dismissal now, so the sheet is gone before the reply is handled.
		a.getSupportFragmentManager().executePendingTransactions();
		assertEquals(HomeActivity.class.getName(), waitForNext(a));
		// The purchase stickers preference being filled shows the work after the reply still ran
		// with no sheet.
		assertNotNull(AppPreferenceManager.getmCPurchaseStickers());
	}

	@Test
	public void signUpReplyAfterLeavingTheScreenStillSignsUp() throws Exception {
		StartingActivity a = starting();
		fill(openSignUp(a)).findViewById(R.id.btn_sign_up_s4).performClick();
		// The activity is finished and taken through pause, save, stop and destroy before the
		// reply is handled.
		a.finish();
		sendToBackground(a).callActivityOnDestroy(a);
		// The loading flag being cleared is taken as the sign that the reply has been handled.
		waitUntil(() -> !UIUtils.isDialogLoading);
		assertEquals("Dee", AppPreferenceManager.getUserInfo().getAlias());
	}

	@Test
	public void signUpFailureAfterTheSheetIsClosedIsQuiet() throws Exception {
		StartingActivity a = starting();
		View form = fill(openSignUp(a));
		// Port 1 on the local host makes the request fail to connect; it is set after the sheet
		// opens, just before the button is pressed.
		System.setProperty("gossiphub.server", "http://127.0.0.1:1");
		form.findViewById(R.id.btn_sign_up_s4).performClick();
		shown(a, "DIALOG_SIGN_UP").dismiss();
		a.getSupportFragmentManager().executePendingTransactions();
		waitUntil(() -> !UIUtils.isDialogLoading);
		// The failure must not bring the sheet back.
		assertNull(shown(a, "DIALOG_SIGN_UP"));
	}

	@Test
	public void openingTheKeyboardLetsTheFormScroll() throws Exception {
		StartingActivity a = starting();
		openSignUp(a);
		View sheet = shown(a, "DIALOG_SIGN_UP").getView();
		Rect visible = new Rect();
		sheet.getWindowVisibleDisplayFrame(visible);
		// Kept so the shared static is restored in finally and does not leak into other tests.
		int screen = UIUtils.screenheight;
		// The keyboard covers the lowest 400 px of the screen.
		UIUtils.screenheight = visible.bottom + 400;
		try {
			// Nothing resizes the window in a test, so the global-layout listeners are fired by
			// hand.
			sheet.getViewTreeObserver().dispatchOnGlobalLayout();
			// A true return for ACTION_DOWN is taken to mean the scroll view now accepts the
			// gesture.
			assertTrue(sheet.findViewById(R.id.scrollcustom_s3signup)
					.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
		} finally {
			UIUtils.screenheight = screen;
		}
	}

	private static View fill(View form) {
		type(form, R.id.edittext_alias_s4, "Dee");
		type(form, R.id.edittext_email_s4, "dee@example.com");
		type(form, R.id.edittext_password_s4, "pass12");
		return form;
	}

	@Test
	public void termsAndPrivacyLinksOpenThePolicyInTheBrowser() throws Exception {
		StartingActivity a = starting();
		View form = openSignUp(a);
		// Both links are expected to open the same privacy URL in a browser view intent.
		for (int link : new int[] { R.id.text_by_terms_of_service, R.id.text_privacy_policy }) {
			click(form, link);
			Intent web = nextStarted(a);
			assertEquals(Intent.ACTION_VIEW, web.getAction());
			assertEquals("http://www.chatter-portal.example/privacy", web.getDataString());
		}
	}
}
