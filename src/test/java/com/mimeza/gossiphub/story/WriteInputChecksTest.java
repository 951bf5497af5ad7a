/*
 * Checks two input rules that stop a send before it reaches the server. An empty comment gives a
 * toast and no comment is stored. A gossip whose text has no standalone hashtag raises an alert
 * and nothing is posted to Around Me.
 */
package com.mimeza.gossiphub.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.widget.EditText;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.layout.S16WriteFrag;
import com.mimeza.gossiphub.layout.StoryDetailFrag;

public class WriteInputChecksTest extends StoryTestBase {

	@Test
	public void emptyCommentIsNotSent() throws Exception {
		String ann = signUp("Ann", "ann@x.org");
		int id = post(ann, "Guess what", new JSONObject().put("message", "The boss is leaving #office"));
		logIn("Bob", "bob@x.org");
		StoryDetailFrag detail = openTopStory(home());
		click(detail, R.id.bt_lips);
		// Send is tapped with the comment field still empty.
		click(detail, R.id.bt_comment_send);
		idleFor(500);
		assertEquals("Please enter your comment!", toastText());
		assertEquals(0, gossip(id, ann).getJSONArray("comment_list").length());
	}

	@Test
	public void gossipWithoutHashtagIsNotSent() throws Exception {
		// The fix is set before home(), so it is there when the writer opens.
		locationAt(48.85, 2.35);
		logIn("Bob", "bob@x.org");
		HomeActivity home = home();
		click(home.mHomePagerAdapter.mHomeScreenFrag, R.id.bt_edit_s7);
		S16WriteFrag writer = writer(home);
		((EditText) writer.getView().findViewById(R.id.text_valuetitle_s16)).setText("Guess what");
		((EditText) writer.getView().findViewById(R.id.edittext_s16)).setText("The boss is leaving a#office");
		click(writer, R.id.btn_send_s16);
		idleFor(500);
		assertEquals("You need at least one hashtag in your gossip.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Reads the Around list with a null token to confirm that no gossip exists.
		assertEquals(0, api("/api/complaints/getComplaintListAround/", "{}", null).getJSONArray("complaints").length());
	}
}
