/*
 * Covers the dialog that hides or flags a single comment. In the first test a guest taps a
 * comment, signs up through the gate, passes the trail dialog and hides that comment. The same
 * user then flags the remaining comment as insulting, and both vanish only from that user's list
 * while the poster still sees two. The second test dismisses the dialog right after the hide tap
 * and only waits until the request is no longer pending, so a reply that lands with no dialog must
 * not break the run.
 */
package com.mimeza.gossiphub.story;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import android.widget.TextView;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.layout.HideInsultingDialog;
import com.mimeza.gossiphub.layout.StoryDetailFrag;
import com.mimeza.gossiphub.layout.TrailDialog;
import com.mimeza.gossiphub.utils.AppPreferenceManager;

public class J25HideInsultingCommentTest extends StoryTestBase {

	@Test
	public void tappedCommentIsHiddenAfterSignUpAndNextIsFlagged() throws Exception {
		String ann = signUp("Ann", "ann@x.org"), cy = signUp("Cy", "cy@x.org");
		int id = post(ann, "Guess what", new JSONObject().put("message", "The boss is leaving #office"));
		postComment(cy, id, "Told you");
		postComment(cy, id, "He is a fool");
		// A guest whose token was rejected at launch (it stays stored) still gets the comments.
		AppPreferenceManager.setPrefAuthorization("stale-token");
		HomeActivity home = home();
		final StoryDetailFrag detail = openTopStory(home);
		waitUntil(() -> comments(detail).getChildCount() == 2);

		// Rows are newest first, so row 1 holds the earlier of the two comments.
		comments(detail).getChildAt(1).findViewById(R.id.ll_touch_comment).performClick(); // "Told you"
		signUpIn(gateSheet(home), "Bob", "bob@x.org");
		// Sign-up is followed here by the trail dialog; continuing past it leads on to the hide
		// dialog for the tapped comment.
		click(find(home.getSupportFragmentManager(), TrailDialog.class), R.id.btn_continue_trail);
		idleFor(500);
		click(find(home.getSupportFragmentManager(), HideInsultingDialog.class), R.id.btn_hide);
		// The dialog reports the tapped comment, not the gossip (issue 11 item 3).
		waitRunning(() -> comments(detail).getChildCount() == 1);
		assertEquals("Cy said: He is a fool", text(detail, 0));

		idleFor(600);
		// The one remaining row, now at index 0, opens the dialog again, this time for flagging.
		comments(detail).getChildAt(0).findViewById(R.id.ll_touch_comment).performClick();
		idleFor(500);
		click(find(home.getSupportFragmentManager(), HideInsultingDialog.class), R.id.btn_insulting);
		waitRunning(() -> comments(detail).getChildCount() == 0);
		// Both reports are Bob's own: Ann still sees both comments.
		assertEquals(2, gossip(id, ann).getJSONArray("comment_list").length());
	}

	@Test
	public void okReplyAfterTheDialogWentAwayIsLeftAlone() throws Exception {
		logIn("Bob", "bob@x.org");
		int id = post(signUp("Ann", "ann@x.org"), "Guess what #office", null);
		postComment(signUp("Cy", "cy@x.org"), id, "Told you");
		HomeActivity home = home();
		final StoryDetailFrag detail = openTopStory(home);
		waitUntil(() -> comments(detail).getChildCount() == 1);
		comments(detail).getChildAt(0).findViewById(R.id.ll_touch_comment).performClick();
		idleFor(500);
		HideInsultingDialog dialog = find(home.getSupportFragmentManager(), HideInsultingDialog.class);

		click(dialog, R.id.btn_hide);
		dialog.dismissAllowingStateLoss(); // gone before the reply, as when the activity is re-created
		// Runs the removal now, so the dialog is detached before any reply is processed.
		home.getSupportFragmentManager().executePendingTransactions();
		waitUntil(() -> !waiting());
	}

	/**
	 * Reads the message text of the comment row at the given index.
	 */
	private String text(StoryDetailFrag detail, int row) {
		return ((TextView) comments(detail).getChildAt(row).findViewById(R.id.txt_message)).getText().toString();
	}
}
