/*
 * Robolectric tests of the trash button on My gossip and Follow rows. The first test checks that
 * clearing empties a row's comments on screen and marks the post as cleared on the server. The
 * second sends reloads and clears from both tabs while backend replies are held back, destroys
 * home, and then lets the replies arrive. The third points the app at an address where nothing
 * listens and checks that a failed clear leaves the Follow list shown.
 */
package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.view.View;
import android.view.ViewGroup;

import com.ixnorex.gossiphub.R;

public class J30ClearCommentsTest extends HomeTestBase {

	@Test
	public void trashClearsTheCommentsOfAMyGossipRow() throws Exception {
		String alice = user("alice"), bob = user("bob");
		int story = post(alice, "Story #town", null);
		api("/api/complaints/postcomment/", "{\"complaint_id\":" + story + ",\"comment_content\":\"So true\"}", bob);
		final HomeActivity home = openMyLists(alice);
		waitUntil(() -> rows(home, R.id.frag_my_gossip).getChildCount() == 1);
		final ViewGroup comments = (ViewGroup) rows(home, R.id.frag_my_gossip).getChildAt(0).findViewById(R.id.ll_list_comment);
		assertEquals(1, comments.getChildCount());

		rows(home, R.id.frag_my_gossip).getChildAt(0).findViewById(R.id.bt_delete_clear).performClick();
		// The row is looked up again on each check, since the list may be redrawn after the clear.
		waitUntil(() -> ((ViewGroup) rows(home, R.id.frag_my_gossip).getChildAt(0).findViewById(R.id.ll_list_comment))
				.getChildCount() == 0);
		// Alice has only one post, so index 0 is that story.
		JSONObject mine = api("/api/complaints/getComplaintListInMygossip/", "{}", alice).getJSONArray("complaints")
				.getJSONObject(0);
		assertEquals("1", mine.getString("is_cleared"));
	}

	@Test
	public void leavingWhileListsReloadAndClearIgnoresTheirLateReplies() throws Exception {
		String alice = user("alice"), bob = user("bob");
		int mine = post(alice, "Mine #town", null), followed = post(bob, "Followed #town", null);
		// Each story gets one comment from Bob, so each tab has a row with something to clear.
		for (int story : new int[] { mine, followed })
			api("/api/complaints/postcomment/", "{\"complaint_id\":" + story + ",\"comment_content\":\"So true\"}", bob);
		api("/api/complaints/follow/", "{\"complaint_id\":" + followed + ",\"follow\":1}", alice);
		ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, homeIntent(alice)).setup();
		final HomeActivity home = controller.get();
		// The controller is kept so it can later drive pause, stop and destroy.
		home.findViewById(R.id.bt_arrow_right).performClick();
		waitUntil(() -> rows(home, R.id.frag_my_gossip).getChildCount() == 1 && rows(home, R.id.frag_my_follow).getChildCount() == 1);
		synchronized (backendLock()) { // the stand-in answers nothing until the app has left
			for (int tab : new int[] { R.id.frag_my_gossip, R.id.frag_my_follow }) {
				// Inside the lock, each pull down and each clear only sends its request; no reply
				// can come back before destroy.
				pull(home, tab, 300);
				rows(home, tab).getChildAt(0).findViewById(R.id.bt_delete_clear).performClick();
			}
			controller.pause().stop().destroy();
		}
		// Releases the held replies now that home is destroyed; the test passes if their handlers
		// do not throw.
		handleLateReplies();
	}

	@Test
	public void followRowClearLostOnTheNetworkKeepsTheList() throws Exception {
		String alice = user("alice"), bob = user("bob");
		int story = post(bob, "Followed #town", null);
		api("/api/complaints/postcomment/", "{\"complaint_id\":" + story + ",\"comment_content\":\"So true\"}", bob);
		api("/api/complaints/follow/", "{\"complaint_id\":" + story + ",\"follow\":1}", alice);
		final HomeActivity home = openMyLists(alice);
		tab(home, R.id.bt_follow).performClick();
		waitUntil(() -> rows(home, R.id.frag_my_follow).getChildCount() == 1);
		// Requests made after this read the new server address, so the clear cannot connect.
		System.setProperty("gossiphub.server", "http://127.0.0.1:1"); // nothing answers there
		final View trash = rows(home, R.id.frag_my_follow).getChildAt(0).findViewById(R.id.bt_delete_clear);
		trash.performClick();
		// After the failure the trash icon is shown again and the Follow content stays VISIBLE, so
		// both the row and the list survive.
		waitUntil(() -> trash.findViewById(R.id.imgv_delete).getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, tab(home, R.id.frag_my_follow).findViewById(R.id.ll_content).getVisibility());
	}
}
