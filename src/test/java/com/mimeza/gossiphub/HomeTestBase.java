package com.mimeza.gossiphub;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.parse.ParseNotifier;
import com.mimeza.gossiphub.widget.PullToRefreshView;

/** Helpers of the home tests (page 0 lists, pushes, Rico): users, lists, pulls, pushes. */
abstract class HomeTestBase extends GossipTestBase {

	/** Signs up a user on the backend and returns the token. */
	protected String user(String alias) throws Exception {
		return signUp(alias, alias + "@mail.example");
	}

	/** Logs in and opens page 0 with the home header's right arrow. */
	protected HomeActivity openMyLists(String token) throws Exception {
		HomeActivity home = launchHome(token);
		home.findViewById(R.id.bt_arrow_right).performClick();
		return home;
	}

	/** A view of page 0 (FollowGossipFrag), e.g. its tabs: R.id.frag_my_gossip or R.id.frag_my_follow. */
	protected static View tab(HomeActivity home, int id) {
		return home.mHomePagerAdapter.mFolowGossipFrag.getView().findViewById(id);
	}

	/** The list rows (ItemGroupFollow) of a tab. */
	protected static ViewGroup rows(HomeActivity home, int tab) {
		return (ViewGroup) tab(home, tab).findViewById(R.id.ll_list_comment);
	}

	/** Drags a finger over the tab's pull-to-refresh list by dy pixels (down > 0) and lets go. */
	protected static void pull(HomeActivity home, int tab, float dy) {
		PullToRefreshView v = (PullToRefreshView) tab(home, tab).findViewById(R.id.pull_refresh_scrollview);
		View list = tab(home, tab).findViewById(R.id.ll_content);
		// Scrolling the list's parent to its end makes canScrollVertically(1) false, so a pull up
		// can start.
		if (dy < 0) // a pull up starts at the end of the list
			((View) list.getParent()).scrollTo(0, list.getHeight());
		long t = SystemClock.uptimeMillis();
		// Down pulls start near the top at 10, up pulls at 400.
		float y = dy > 0 ? 10 : 400;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
		// Four equal steps; dy 200 gives moves at 60, 110, 160 and 210, then the lift at 210.
		for (int i = 1; i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 50, y + dy * i / 4, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + dy, 0));
	}

	/** Broadcasts a Parse push (the action ParseNotifier listens for) with its JSON payload. */
	protected static void push(int id, int type, String alert) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ParseNotifier.PARSE_PUSH_RECEIVE).putExtra(
				"com.parse.Data", "{\"push_id\":" + id + ",\"push_type\":" + type + ",\"alert\":\"" + alert + "\"}"));
		// Runs the looper so the broadcast is delivered.
		idleFor(10);
	}

	/** The push toast window on screen (toast_pns), or null. */
	protected static View toast() {
		ShadowWindowManagerImpl wm = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
		// Returns the first window holding toast_message, whichever it is.
		for (View v : wm.getViews())
			if (v.findViewById(R.id.toast_message) != null)
				return v;
		return null;
	}
}
