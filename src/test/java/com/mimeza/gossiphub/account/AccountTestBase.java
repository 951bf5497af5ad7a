package com.mimeza.gossiphub.account;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.MenuTestBase;
import com.mimeza.gossiphub.StartingActivity;
import com.mimeza.gossiphub.layout.ProfileDialog;

/**
 * Walks the account screens the way a user does: StartingActivity, the sign-up sheet, the login
 * sheet, and (through MenuTestBase) the profile page of HomeActivity.
 */
abstract class AccountTestBase extends MenuTestBase {

	/**
	 * Runs every task queued on the main looper, so work posted by a click is done before the test
	 * reads the screen.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles after the click so the screen shows its result. Tests that need the reply still
	 * pending call performClick directly instead.
	 */
	static void click(View root, int id) {
		root.findViewById(id).performClick();
		idle();
	}

	static void type(View root, int id, String text) {
		((EditText) root.findViewById(id)).setText(text);
	}

	/** Message of the last AlertDialog shown. */
	static String alertMessage() {
		// Reads only the most recent AlertDialog, so any alert shown after the one expected hides
		// it.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The user switches apps: the screen pauses, saves its state and stops, with no reply handled between. */
	static Instrumentation sendToBackground(Activity a) {
		// Drives pause, save and stop back to back with no idle between them, so a pending reply
		// can only arrive after stop. The Instrumentation is returned so the caller can go on to
		// destroy.
		Instrumentation in = new Instrumentation();
		in.callActivityOnPause(a);
		in.callActivityOnSaveInstanceState(a, new Bundle());
		in.callActivityOnStop(a);
		return in;
	}

	static Intent nextStarted(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/** Waits for the activity to start another one and returns the class name started. */
	static String waitForNext(Activity a) throws Exception {
		// Peeks rather than takes, so the intent stays queued and nextStarted can still read it.
		waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).peekNextStartedActivity().getComponent().getClassName();
	}

	/** The dialog fragment shown under this tag, or null once it is gone. */
	static DialogFragment shown(FragmentActivity a, String tag) {
		return (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static StartingActivity starting() {
		return Robolectric.buildActivity(StartingActivity.class).setup().get();
	}

	/** Taps the Login/Sign-up key of the intro and returns the sign-up form (SignUpFrag). */
	static View openSignUp(StartingActivity a) {
		click(a.findViewById(R.id.content_main), R.id.keylogin_s2);
		return signUpFrag(a).getView();
	}

	static Fragment signUpFrag(StartingActivity a) {
		// The sign-up form sits in the child manager of the DIALOG_SIGN_UP sheet, so this fails
		// while that sheet is not shown.
		return shown(a, "DIALOG_SIGN_UP").getChildFragmentManager().findFragmentById(R.id.content_s3);
	}

	/** From the sign-up form, taps "Login" and returns the login form (LoginFrag). */
	static View openLogin(StartingActivity a) {
		click(openSignUp(a), R.id.btn_login_s4);
		return loginFrag(a).getView();
	}

	/** From the login form, taps the lost-password link and returns its form (ForgotPasswordFrag). */
	static View openForgot(StartingActivity a) {
		click(openLogin(a), R.id.layout_lost_s3);
		// The lost-password form lives in the login dialog's content_s3dialog container, not in
		// content_s3.
		return loginDialog(a).getChildFragmentManager().findFragmentById(R.id.content_s3dialog).getView();
	}

	static DialogFragment loginDialog(StartingActivity a) {
		// The login sheet is added to the sign-up fragment's child manager, not the activity's, so
		// it must be looked up there.
		return (DialogFragment) signUpFrag(a).getChildFragmentManager().findFragmentByTag("LoginDialogNew");
	}

	static Fragment loginFrag(StartingActivity a) {
		return loginDialog(a).getChildFragmentManager().findFragmentById(R.id.content_s3);
	}

	/** The profile host of the menu page, once openProfile() has shown it. */
	ProfileDialog profileDialog() {
		// Returns null when no ProfileDialog is attached to the menu fragment.
		for (Fragment f : home.mHomePagerAdapter.mMenuFrag.getChildFragmentManager().getFragments())
			if (f instanceof ProfileDialog)
				return (ProfileDialog) f;
		return null;
	}

	/** From the profile page, taps "Change password" and returns its form (ChangePasswordFrag). */
	View openChangePassword() throws Exception {
		click(openProfile(), R.id.btn_change_pass_s10);
		return profileDialog().getChildFragmentManager().findFragmentById(R.id.content_profiledialog).getView();
	}

	static void logIn(View login, String email, String password) {
		type(login, R.id.edittext_email_s3, email);
		type(login, R.id.edittext_password_s3, password);
		click(login, R.id.btn_login_s3);
	}
}
