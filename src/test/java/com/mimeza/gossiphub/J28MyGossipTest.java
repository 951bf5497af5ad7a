/*
 * Robolectric tests of the My gossip and Follow tabs opened from home, through openMyLists or the
 * right arrow. They check that My gossip lists the user's own posts ten at a time, newest first,
 * with a follow count. A pull down (positive distance) reloads the list, and a pull up (negative
 * distance) appends the next page. The tests also cover a fragment restored from saved state,
 * which must build one list per tab, a failed offline pull up, which must not block the next one,
 * and a guest's pull down, which must hide both refresh bars.
 */
package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.layout.FollowGossipFrag;

public class J28MyGossipTest extends HomeTestBase {

	@Test
	public void myGossipListsMineRefreshesOnPullDownAndPagesOnPullUp() throws Exception {
		String alice = user("alice"), bob = user("bob");
		for (int i = 1; i <= 10; i++)
			post(alice, "Story " + i + " #town", null);
		// Story 11 is posted last, so it heads the list; Bob's post is followed by Alice but is
		// not hers, so it stays out of My gossip.
		api("/api/complaints/follow/", "{\"complaint_id\":" + post(bob, "Not mine #town", null) + ",\"follow\":1}", alice);
		api("/api/complaints/follow/", "{\"complaint_id\":" + post(alice, "Story 11 #town", null) + ",\"follow\":1}", bob);
		final HomeActivity home = openMyLists(alice);
		// There are eleven own posts, but the first page holds only ten.
		waitUntil(() -> rows(home, R.id.frag_my_gossip).getChildCount() == 10);
		View first = rows(home, R.id.frag_my_gossip).getChildAt(0);
		assertEquals("Story 11 #town", text(first, R.id.txt_title_banner));
		// A post made just now shows the full seven days.
		assertEquals("7 days left", text(first, R.id.txt_sub_title_banner));
		assertEquals("1", text(tab(home, R.id.frag_my_gossip), R.id.txt_total_follow));

		post(alice, "Fresh #town", null);
		// A positive distance pulls down to refresh, and the new post must come to the top.
		pull(home, R.id.frag_my_gossip, 300);
		waitUntil(() -> text(rows(home, R.id.frag_my_gossip).getChildAt(0), R.id.txt_title_banner).equals("Fresh #town"));

		pull(home, R.id.frag_my_gossip, -300);
		// Pulling up loads the next page: 11 stories plus Fresh make 12 rows, with the oldest,
		// Story 1, last.
		waitUntil(() -> rows(home, R.id.frag_my_gossip).getChildCount() == 12);
		assertEquals("Story 1 #town", text(rows(home, R.id.frag_my_gossip).getChildAt(11), R.id.txt_title_banner));
	}

	@Test
	public void pageRecreatedFromSavedStateShowsOneListPerTab() throws Exception {
		String alice = user("alice");
		post(alice, "Story #town", null);
		HomeActivity home = openMyLists(alice);
		idleFor(1000);
		FragmentManager fm = home.getSupportFragmentManager();
		final FollowGossipFrag again = new FollowGossipFrag();
		// The live fragment's saved state is given to a new instance, as happens when a fragment
		// is restored.
		again.setInitialSavedState(fm.saveFragmentInstanceState(home.mHomePagerAdapter.mFolowGossipFrag));
		fm.beginTransaction().add(again, "again").commit();
		idleFor(1000);
		// Each tab container must hold exactly one child after the restore, not a second list on
		// top of the restored one.
		assertEquals(1, ((ViewGroup) again.getView().findViewById(R.id.frag_my_gossip)).getChildCount());
		assertEquals(1, ((ViewGroup) again.getView().findViewById(R.id.frag_my_follow)).getChildCount());
		// Calling downloadData directly checks that the restored fragment loads into its own
		// views.
		again.downloadData();
		waitUntil(() -> ((ViewGroup) again.getView().findViewById(R.id.frag_my_gossip).findViewById(R.id.ll_list_comment)).getChildCount() == 1);
	}

	@Test
	public void pullUpWithoutPullDownAndWhileOfflineLeavesPagingWorking() throws Exception {
		String alice = user("alice");
		for (int i = 1; i <= 12; i++)
			post(alice, "Story " + i + " #town", null);
		final HomeActivity home = openMyLists(alice);
		waitUntil(() -> rows(home, R.id.frag_my_gossip).getChildCount() == 10);
		idleFor(1000);
		ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The connected NetworkInfo is kept so it can be put back after offline().
		NetworkInfo online = cm.getActiveNetworkInfo();
		offline();
		pull(home, R.id.frag_my_gossip, -300);
		// The offline pull up only shows the lost-connection toast; the next online pull up must
		// still add Story 2 and Story 1, for 12 rows.
		assertEquals(home.getString(R.string.internet_connection_lost), toastText());
		shadowOf(cm).setActiveNetworkInfo(online);
		pull(home, R.id.frag_my_gossip, -300);
		waitUntil(() -> rows(home, R.id.frag_my_gossip).getChildCount() == 12);
	}

	@Test
	public void guestPullDownEndsTheSpinnerOfBothTabs() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The right arrow opens the lists for a home started with no token.
		home.findViewById(R.id.bt_arrow_right).performClick();
		idleFor(1000);
		for (int id : new int[] { R.id.frag_my_gossip, R.id.frag_my_follow }) {
			pull(home, id, 300);
			// After a guest refresh, each tab's pull-down bar must be GONE again, so no spinner is
			// left running.
			assertEquals(View.GONE, header(home, id).getVisibility());
		}
	}

	/** The pull-down bar of a tab's list. */
	private static View header(HomeActivity home, int tab) {
		// Child 0 of the pull-to-refresh scroll view is taken as the bar.
		return ((ViewGroup) tab(home, tab).findViewById(R.id.pull_refresh_scrollview)).getChildAt(0);
	}
}
