/*
 * Checks that the heart on a comment toggles its like. The first tap sets the comment's islike to
 * "1" and the server's like count to 1, and the second brings the count back to 0. The comment
 * object is read from the heart view's tag, the object whose islike the test then waits on.
 */
package com.mimeza.gossiphub.story;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import android.view.View;
import android.widget.TextView;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.layout.StoryDetailFrag;
import com.mimeza.gossiphub.object.CComment;

public class J23LikeCommentTest extends StoryTestBase {

	@Test
	public void heartLikesThenUnlikesTheComment() throws Exception {
		String ann = signUp("Ann", "ann@x.org");
		int id = post(ann, "Guess what", new JSONObject().put("message", "The boss is leaving #office"));
		postComment(signUp("Cy", "cy@x.org"), id, "Told you");
		logIn("Bob", "bob@x.org");
		HomeActivity home = home();
		final StoryDetailFrag detail = openTopStory(home);
		waitUntil(() -> comments(detail).getChildCount() == 1);
		View heart = comments(detail).getChildAt(0).findViewById(R.id.bt_count_click);
		final TextView count = (TextView) heart.findViewById(R.id.txt_count);
		// The heart's tag holds the CComment the row was built from.
		final CComment comment = (CComment) heart.getTag();

		heart.performClick();
		// The reply handler flips islike; a second tap before it would send like=1 again.
		waitUntil(() -> "1".equals(comment.getIslike()));
		// Gives the row time after the flip before the count text is read and the heart is tapped
		// again.
		idleFor(600);
		assertEquals("1", count.getText().toString());
		assertEquals("1", gossip(id, ann).getJSONArray("comment_list").getJSONObject(0).getString("like"));

		heart.performClick();
		waitUntil(() -> "".equals(count.getText().toString())); // the server's count 0 shows no digit
		assertEquals("0", gossip(id, ann).getJSONArray("comment_list").getJSONObject(0).getString("like"));
	}
}
