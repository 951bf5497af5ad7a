/*
 * Follows a gossip as a guest. The follow tap opens the sign-up sheet, signing up completes the
 * follow, and a second tap unfollows. On the way the test starts a pull-down refresh as a guest
 * and checks that the reload after sign-up hides the refresh header again. Follower counts are
 * checked both in the detail's text and on the server.
 */
package com.mimeza.gossiphub.story;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.layout.StoryDetailFrag;
import com.mimeza.gossiphub.widget.PullToRefreshView;

public class J24FollowGossipTest extends StoryTestBase {

	@Test
	public void guestSignsUpFromFollowThenUnfollows() throws Exception {
		String ann = signUp("Ann", "ann@x.org");
		int id = post(ann, "Guess what", new JSONObject().put("message", "The boss is leaving #office"));
		HomeActivity home = home();
		final StoryDetailFrag detail = openTopStory(home);
		final TextView followers = (TextView) detail.getView().findViewById(R.id.txt_total_follow);
		// A guest's pull-down sends nothing, so its "Loading..." header stays until a reload answers.
		PullToRefreshView pull = (PullToRefreshView) detail.getView().findViewById(R.id.pull_refresh_scrollview);
		// Starts the refresh as a drag would; the header checked below is the pull view's first
		// child.
		pull.headerRefreshing();
		final View header = ((ViewGroup) pull).getChildAt(0);
		assertEquals(View.VISIBLE, header.getVisibility());

		click(detail, R.id.bt_follow);
		// gateSheet returns the sheet the follow tap opened; signing up there lets the follow go
		// through, as the count of 1 shows.
		signUpIn(gateSheet(home), "Bob", "bob@x.org");
		waitUntil(() -> "1".equals(followers.getText().toString()));
		assertEquals("1", gossip(id, ann).getString("follower"));
		// The reload after sign-up ends the pull (issue 11 item 4).
		assertEquals(View.GONE, header.getVisibility());

		// Pauses before the second tap so the handling of the first follow has settled.
		idleFor(600);
		click(detail, R.id.bt_follow);
		waitUntil(() -> "0".equals(followers.getText().toString()));
		assertEquals("0", gossip(id, ann).getString("follower"));
	}
}
