/*
 * Robolectric test of the Follow tab. Bob follows two of Alice's posts and Carol follows one, and
 * the tab lists Bob's followed gossip newest first, each with a follower line. Unfollowing through
 * the confirm dialog removes the row both on screen and on the server.
 */
package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.view.View;
import android.view.ViewGroup;

import com.ixnorex.gossiphub.R;

public class J29FollowedGossipTest extends HomeTestBase {

	@Test
	public void followTabListsFollowedGossipAndUnfollowRemovesIt() throws Exception {
		String alice = user("alice"), bob = user("bob"), carol = user("carol");
		int older = post(alice, "Older #town", null), newer = post(alice, "Newer #town", null);
		for (String follower : new String[] { bob, carol })
			api("/api/complaints/follow/", "{\"complaint_id\":" + older + ",\"follow\":1}", follower);
		api("/api/complaints/follow/", "{\"complaint_id\":" + newer + ",\"follow\":1}", bob);
		final HomeActivity home = openMyLists(bob);
		tab(home, R.id.bt_follow).performClick();
		// Newer is at index 0 and Older at index 1, since the list runs newest first.
		waitUntil(() -> rows(home, R.id.frag_my_follow).getChildCount() == 2);
		View row = rows(home, R.id.frag_my_follow).getChildAt(1);
		assertEquals("Older #town", text(row, R.id.txt_title_banner));
		// Older has two followers, so Bob sees himself plus 1 other.
		assertEquals("You and 1 others follow this gossip",
				text(((ViewGroup) row.findViewById(R.id.ll_list_comment)).getChildAt(0), R.id.txt_message));

		rows(home, R.id.frag_my_follow).getChildAt(0).findViewById(R.id.bt_lips_follow).performClick();
		// Waits until the dialog exists and its layout holds the yes button.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_unfollow) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes_unfollow).performClick();
		waitUntil(() -> rows(home, R.id.frag_my_follow).getChildCount() == 1);
		assertEquals("Older #town", text(rows(home, R.id.frag_my_follow).getChildAt(0), R.id.txt_title_banner));
		// The server confirms that one followed post remains.
		assertEquals(1, api("/api/complaints/getFollowingComplaintList/", "{}", bob).getJSONArray("complaints").length());
	}
}
