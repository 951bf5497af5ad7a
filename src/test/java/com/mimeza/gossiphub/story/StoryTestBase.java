/*
 * Shared helpers for the story tests. Server calls sign up, comment and read a gossip back.
 * Lookups reach Around Me's card stack, the story detail, its comment list, and fragments at any
 * depth. Driving steps open the top card, fill the gate sheet and wait with the looper clock
 * running. Tests call logIn before home(), since logIn only stores the session in preferences and
 * the sticker list in the application for the activity to find. waitRunning here adds idle rounds
 * of 100 ms until a 30 s wall-clock deadline.
 */
package com.mimeza.gossiphub.story;

import static org.robolectric.Shadows.shadowOf;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.GossipTestBase;
import com.mimeza.gossiphub.GossiphubApp;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.layout.ComplaintsFrag;
import com.mimeza.gossiphub.layout.S16WriteFrag;
import com.mimeza.gossiphub.layout.SignUpDialog;
import com.mimeza.gossiphub.layout.StoryDetailFrag;
import com.mimeza.gossiphub.object.CPurchaseList;
import com.mimeza.gossiphub.object.CUserInfo;
import com.mimeza.gossiphub.utils.AppPreferenceManager;

/** Gossip, comments and the story detail as the home screen shows them. */
public abstract class StoryTestBase extends GossipTestBase {

	/** Signs up on the backend and keeps the session in the app, as a finished login does. */
	protected String logIn(String alias, String email) throws Exception {
		// Builds the request body by concatenation, so alias and email go in as given; the
		// password is the same fixed one signUpIn types.
		JSONObject o = api("/api/user/signup/", "{\"alias\":\"" + alias + "\",\"email\":\"" + email
				+ "\",\"password\":\"secret1\"}", null);
		Gson gson = new Gson();
		// Copies each part of the sign-up reply into preferences, with Gson mapping the user info
		// and purchase list into the app's own classes.
		AppPreferenceManager.setPrefAuthorization(o.getString("Authorization"));
		AppPreferenceManager.setUserInfo(gson.fromJson(o.getJSONObject("user_info").toString(), CUserInfo.class));
		AppPreferenceManager.setmCPurchaseList(gson.fromJson(o.getJSONObject("purchase_list").toString(), CPurchaseList.class));
		((GossiphubApp) RuntimeEnvironment.getApplication()).loadListSticker(o.getJSONObject("free_stickers"));
		// The token is returned for later server calls made as this user.
		return o.getString("Authorization");
	}

	/**
	 * Comments straight through the server, bypassing the UI; JSONObject escapes the text.
	 */
	protected void postComment(String token, int gossipId, String text) throws Exception {
		api("/api/complaints/postcomment/", new JSONObject().put("complaint_id", gossipId).put("comment_content", text).toString(), token);
	}

	/**
	 * Returns the reply's complaint object, which holds the comment_list, follower and status
	 * fields the tests read.
	 */
	protected JSONObject gossip(int id, String token) throws Exception {
		return api("/api/complaints/getOneComplaint/", "{\"complaint_id\":" + id + "}", token).getJSONObject("complaint");
	}

	/** A GPS fix, as the writer needs one. */
	protected static void locationAt(double lat, double lng) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** The writer (S16WriteFrag) once its dialog has opened it. */
	protected static S16WriteFrag writer(final HomeActivity home) throws Exception {
		waitRunning(() -> find(home.getSupportFragmentManager(), S16WriteFrag.class) != null);
		return find(home.getSupportFragmentManager(), S16WriteFrag.class);
	}

	/**
	 * setup() takes the activity through create, start and resume, so its views and fragments
	 * exist on return.
	 */
	protected HomeActivity home() {
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	/** Taps the top card of Around Me and returns the story detail it opens. */
	protected StoryDetailFrag openTopStory(final HomeActivity home) throws Exception {
		final ViewGroup cards = cards(home);
		// The top card is the last child, since later children draw above earlier ones.
		View top = cards.getChildAt(cards.getChildCount() - 1);
		// Sends a raw down and up at (5, 5) inside the card, both with the same time stamp, so the
		// card's own touch handling sees a tap.
		long t = SystemClock.uptimeMillis();
		top.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		top.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		// Waits until view_main holds the detail and the detail has made its view, then idles 1000
		// ms more before returning it.
		waitUntil(() -> detail(home) != null && detail(home).getView() != null);
		idleFor(1000);
		return detail(home);
	}

	/** The card stack of Around Me, once its list has loaded. */
	protected ViewGroup cards(HomeActivity home) throws Exception {
		// Around Me is index 1 among the home screen's fragments.
		final ComplaintsFrag around = home.mHomePagerAdapter.mHomeScreenFrag.getFragments().get(1);
		// The stack counts as loaded only once it holds more than one child; with one or none the
		// wait goes on.
		waitUntil(() -> around.getView() != null
				&& ((ViewGroup) around.getView().findViewById(R.id.fl_pager_item_home)).getChildCount() > 1);
		return (ViewGroup) around.getView().findViewById(R.id.fl_pager_item_home);
	}

	protected StoryDetailFrag detail(HomeActivity home) {
		Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.view_main);
		// Returns null when view_main holds another fragment or none.
		return f instanceof StoryDetailFrag ? (StoryDetailFrag) f : null;
	}

	protected LinearLayout comments(StoryDetailFrag detail) {
		return (LinearLayout) detail.getView().findViewById(R.id.ll_list_comment);
	}

	/**
	 * Throws if the fragment has no view or the id is not in it.
	 */
	protected void click(Fragment f, int id) {
		f.getView().findViewById(id).performClick();
	}

	/** The first fragment of this type shown anywhere in the activity, or null. */
	protected static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
		// A null list is treated as empty, and null entries are skipped.
		List<Fragment> list = fm.getFragments();
		for (Fragment f : list == null ? Collections.<Fragment> emptyList() : list) {
			if (f == null)
				continue;
			// A DialogFragment is returned only while getDialog() is non-null.
			if (type.isInstance(f) && f.isAdded() && (!(f instanceof DialogFragment) || ((DialogFragment) f).getDialog() != null))
				return type.cast(f);
			// The search goes depth first into each added fragment's children in list order, so
			// the first match found wins.
			if (f.isAdded()) {
				T inner = find(f.getChildFragmentManager(), type);
				if (inner != null)
					return inner;
			}
		}
		return null;
	}

	/** The sign-up sheet of HomeActivity's login-first gate (doSignUp), once shown. */
	protected static SignUpDialog gateSheet(HomeActivity home) {
		// Idles 1000 ms first so the gate's transaction has run before the tag lookup; the result
		// is null if no sheet was added.
		idleFor(1000);
		return (SignUpDialog) home.getSupportFragmentManager().findFragmentByTag("DIALOG_SIGN_UP");
	}

	/** Fills the sign-up sheet and sends it; returns once the app holds the new user. */
	protected static void signUpIn(final SignUpDialog sheet, String alias, String email) throws Exception {
		idleFor(1000);
		// The fields are reached through the dialog window's decor view, since they live in the
		// sheet's dialog.
		View v = sheet.getDialog().getWindow().getDecorView();
		((EditText) v.findViewById(R.id.edittext_alias_s4)).setText(alias);
		((EditText) v.findViewById(R.id.edittext_email_s4)).setText(email);
		((EditText) v.findViewById(R.id.edittext_password_s4)).setText("secret1");
		v.findViewById(R.id.btn_sign_up_s4).performClick();
		// Done means both that a user is stored and that the sheet is removed; waitRunning keeps
		// the looper clock moving for the reply and the dismissal.
		waitRunning(() -> AppPreferenceManager.getUserInfo() != null && !sheet.isAdded());
		idleFor(1000);
	}

	/** Like waitUntil, but lets the looper clock run too, so animations and delayed posts finish. */
	protected static void waitRunning(Callable<Boolean> condition) throws Exception {
		// The deadline is wall-clock time, not looper time, so a condition that never holds fails
		// after 30 s.
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline)
				throw new AssertionError("condition not reached in 30 s");
			idleFor(100);
			// The sleep gives real time to other threads between rounds.
			Thread.sleep(10);
		}
	}
}
