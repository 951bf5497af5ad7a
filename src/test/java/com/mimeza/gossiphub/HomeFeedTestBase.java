package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.gui.ItemHomePager;
import com.mimeza.gossiphub.layout.ComplaintsFrag;

/** Helpers of the home feed tests (Around me, Latest, friends, #tag pages, story detail). */
abstract class HomeFeedTestBase extends GossipTestBase {

	/** The page of the home screen's inner pager (0 friends, 1 around me, 2 latest, 3+ #tags). */
	protected static ComplaintsFrag page(HomeActivity home, int index) {
		return home.mHomePagerAdapter.mHomeScreenFrag.getFragments().get(index);
	}

	/** Titles of the gossip cards of a page, top card first. */
	protected static List<String> titles(ComplaintsFrag page) {
		List<String> titles = new ArrayList<String>();
		// Empty before the fragment has a view, so assertCards keeps waiting instead of failing.
		if (page.getView() == null)
			return titles;
		ViewGroup stack = page.mPagerItems;
		// Walked last to first: the last child is drawn on top, so it is the top card.
		for (int i = stack.getChildCount() - 1; i >= 0; i--)
			if (stack.getChildAt(i) instanceof ItemHomePager)
				titles.add(text(stack.getChildAt(i), R.id.txt_title_pager));
		return titles;
	}

	/** Waits until the page shows these cards, top first (fails showing the cards it has). */
	protected static void assertCards(final ComplaintsFrag page, String... expected) throws Exception {
		final List<String> want = Arrays.asList(expected);
		try {
			waitUntil(() -> titles(page).equals(want));
		} catch (AssertionError e) {
			assertEquals(want, titles(page));
		}
	}

	/** A short tap (down and up at one point), as on a card. */
	protected static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Same point, 50 ms apart: no move, well under a long press.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	/**
	 * Takes the device offline and pulls the top card of a page down, which asks for the list
	 * again; checks that the app says it is offline and leaves no waiting dialog.
	 */
	protected static void pullDownOffline(ComplaintsFrag page) {
		offline();
		View top = page.mPagerItems.getChildAt(page.mPagerItems.getChildCount() - 1);
		long t = SystemClock.uptimeMillis();
		top.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// One 100 px move down; nothing idles the looper before the checks, so the toast must come
		// synchronously.
		top.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 5, 105, 0));
		top.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5, 105, 0));
		assertEquals("Internet connection lost. Please check your connection and try again.", toastText());
		assertFalse(waiting());
	}
}
