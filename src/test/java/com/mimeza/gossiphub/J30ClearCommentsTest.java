package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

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
		waitUntil(() -> ((ViewGroup) rows(home, R.id.frag_my_gossip).getChildAt(0).findViewById(R.id.ll_list_comment))
				.getChildCount() == 0);
		JSONObject mine = api("/api/complaints/getComplaintListInMygossip/", "{}", alice).getJSONArray("complaints")
				.getJSONObject(0);
		assertEquals("1", mine.getString("is_cleared"));
	}
}
