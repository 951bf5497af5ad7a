/*
 * Drives a signed-in user through commenting in plain text on another user's gossip from the story
 * detail. It then checks three things: the row the detail shows, the text the server stored, and
 * that commenting raised the gossip's follower count to 1. The ampersand in the text must come
 * through the row display and the server round trip unchanged.
 */
package com.mimeza.gossiphub.story;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import android.widget.EditText;
import android.widget.TextView;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.layout.StoryDetailFrag;

public class J21CommentTextTest extends StoryTestBase {

	@Test
	public void textCommentIsListedAndFollowsTheGossip() throws Exception {
		String ann = signUp("Ann", "ann@x.org");
		int id = post(ann, "Guess what", new JSONObject().put("message", "The boss is leaving #office"));
		logIn("Bob", "bob@x.org");
		HomeActivity home = home();
		final StoryDetailFrag detail = openTopStory(home);

		// Tapping the lips button opens commenting for a signed-in user; the text and the send tap
		// come only after it.
		click(detail, R.id.bt_lips);
		((EditText) detail.getView().findViewById(R.id.txt_comment_post)).setText("No way & yes!");
		click(detail, R.id.bt_comment_send);
		// The row appears only after the send is handled, so the test waits for exactly one child
		// instead of asserting at once.
		waitUntil(() -> comments(detail).getChildCount() == 1);

		TextView row = (TextView) comments(detail).getChildAt(0).findViewById(R.id.txt_message);
		assertEquals("Bob said: No way & yes!", row.getText().toString());
		// Reads the gossip back with the poster's token, so the stored text is checked apart from
		// the UI.
		JSONObject stored = gossip(id, ann);
		assertEquals("No way & yes!", stored.getJSONArray("comment_list").getJSONObject(0).getString("comment_content"));
		// Commenting follows the gossip.
		waitUntil(() -> "1".equals(gossip(id, ann).getString("follower")));
	}
}
