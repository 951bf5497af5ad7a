/*
 * Each test tries one action as a guest, then checks that the sign-up sheet is showing and that
 * the action had no effect. That means no writer, no comment input, an unchanged like or follower
 * count, no spread dialog or started activity, and no report screen. The setup method posts a
 * fresh gossip before each test and keeps its poster's token and id in fields for the server
 * checks.
 */
package com.mimeza.gossiphub.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.json.JSONObject;
import org.junit.Test;

import android.support.v4.app.DialogFragment;
import android.view.View;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.layout.ReportFrag;
import com.mimeza.gossiphub.layout.S16WriteDialog;
import com.mimeza.gossiphub.layout.S16WriteFrag;
import com.mimeza.gossiphub.layout.SignUpDialog;
import com.mimeza.gossiphub.layout.SpreadDialog;
import com.mimeza.gossiphub.layout.StoryDetailFrag;
import com.mimeza.gossiphub.utils.AppPreferenceManager;

/** A guest (no user) is asked to sign up before any of these, and nothing goes to the server. */
public class LoginFirstGateTest extends StoryTestBase {

	/**
	 * Token of the gossip's poster, used to read the gossip back.
	 */
	private String ann;
	private int id;

	@Before
	public void annPostsAGossip() throws Exception {
		ann = signUp("Ann", "ann@x.org");
		id = post(ann, "Guess what", new JSONObject().put("message", "The boss is leaving #office"));
	}

	/**
	 * Passes only for a SignUpDialog whose dialog is currently shown.
	 */
	private static void assertShowing(DialogFragment sheet) {
		assertTrue(sheet instanceof SignUpDialog && sheet.getDialog().isShowing());
	}

	@Test
	public void write() throws Exception {
		HomeActivity home = home();
		click(home.mHomePagerAdapter.mHomeScreenFrag, R.id.bt_edit_s7);
		idleFor(1000);
		S16WriteDialog writeDialog = find(home.getSupportFragmentManager(), S16WriteDialog.class);
		// For writing, the gate sheet is a child of the write dialog, tagged SignUpDialog, and not
		// the activity's DIALOG_SIGN_UP sheet.
		assertShowing((DialogFragment) writeDialog.getChildFragmentManager().findFragmentByTag("SignUpDialog"));
		assertNull(find(home.getSupportFragmentManager(), S16WriteFrag.class));
	}

	@Test
	public void comment() throws Exception {
		StoryDetailFrag detail = openTopStory(home());
		click(detail, R.id.bt_lips);
		assertShowing(gateSheet((HomeActivity) detail.getActivity()));
		// The comment area stays hidden, so no text can be typed.
		assertEquals(View.GONE, detail.getView().findViewById(R.id.ll_story_comment).getVisibility());
	}

	@Test
	public void like() throws Exception {
		postComment(ann, id, "Told you");
		AppPreferenceManager.setPrefAuthorization("stale-token"); // comments load, but there is no user
		final StoryDetailFrag detail = openTopStory(home());
		waitUntil(() -> comments(detail).getChildCount() == 1);
		comments(detail).getChildAt(0).findViewById(R.id.bt_count_click).performClick();
		assertShowing(gateSheet((HomeActivity) detail.getActivity()));
		// The comment still has a like count of 0 on the server.
		assertEquals("0", gossip(id, ann).getJSONArray("comment_list").getJSONObject(0).getString("like"));
	}

	@Test
	public void follow() throws Exception {
		StoryDetailFrag detail = openTopStory(home());
		click(detail, R.id.bt_follow);
		assertShowing(gateSheet((HomeActivity) detail.getActivity()));
		assertEquals("0", gossip(id, ann).getString("follower"));
	}

	@Test
	public void spread() throws Exception {
		HomeActivity home = home();
		cards(home).getChildAt(cards(home).getChildCount() - 1).findViewById(R.id.bt_spread).performClick();
		assertShowing(gateSheet(home));
		assertNull(find(home.getSupportFragmentManager(), SpreadDialog.class));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void report() throws Exception {
		StoryDetailFrag detail = openTopStory(home());
		click(detail, R.id.bt_report);
		idleFor(1000);
		// The report gate is looked up in the detail's own fragment manager under the tag
		// SignUpDialog.
		assertShowing((DialogFragment) detail.getFragmentManager().findFragmentByTag("SignUpDialog"));
		assertNull(find(detail.getFragmentManager(), ReportFrag.class));
	}
}
