/*
 * Robolectric tests of the gossip detail screen. openBobsGossip seeds a post by Bob with four
 * comments and moves the server clock just over four days ahead. It then launches home as Ann,
 * taps the card on Around me, and waits for StoryDetailFrag in view_main to show its comments. The
 * tests check the title, content, author and comment order, the remaining-comment counter and its
 * arrow, and the time-left text on the screen and in the timer dialog.
 */
package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.layout.ComplaintsFrag;
import com.mimeza.gossiphub.layout.StoryDetailFrag;

/** J17 open one gossip and read its details and comments, J18 see how long it stays alive. */
public class J17J18StoryDetailTest extends HomeFeedTestBase {

	/**
	 * One day in seconds, 86,400, which is the unit the server clock is moved in.
	 */
	private static final long DAY = 24 * 3600;

	/** Bob's gossip with four comments, posted four days ago; Ann opens it from Around me. */
	private View openBobsGossip() throws Exception {
		long posted = server.now();
		// Pins the server clock so the post and its comments all carry one fixed time.
		server.setClock(posted);
		String bob = signUp("Bob", "bob@example.com"), cid = signUp("Cid", "cid@example.com");
		int id = post(bob, "Big secret #office", null);
		// Cid writes the first two comments and Bob writes the last two.
		String[] texts = { "one", "two", "three", "four" }, authors = { cid, cid, bob, bob };
		for (int i = 0; i < texts.length; i++)
			api("/api/complaints/postcomment/", new JSONObject().put("complaint_id", id)
					.put("comment_content", texts[i]).toString(), authors[i]);
		// The extra hour puts the clock off an exact day boundary, so the days-left figure is
		// checked between two whole days.
		server.setClock(posted + 4 * DAY + 3600);

		final HomeActivity home = launchHome(signUp("Ann", "ann@example.com"));
		ComplaintsFrag around = page(home, 1);
		assertCards(around, "Big secret #office");
		// The last child is the one drawn on top of the card stack.
		tap(around.mPagerItems.getChildAt(around.mPagerItems.getChildCount() - 1));
		// Waits for the detail fragment, its view and at least one comment row, since comments
		// arrive after the screen opens.
		waitUntil(() -> detail(home) != null && detail(home).getView() != null && comments(detail(home)).size() > 0);
		return detail(home).getView();
	}

	private static StoryDetailFrag detail(HomeActivity home) {
		Fragment f = home.getSupportFragmentManager().findFragmentById(R.id.view_main);
		// Null while view_main holds any other fragment, or none.
		return f instanceof StoryDetailFrag ? (StoryDetailFrag) f : null;
	}

	/** The comment rows as shown, newest first. */
	private static List<String> comments(StoryDetailFrag detail) {
		ViewGroup list = (ViewGroup) detail.getView().findViewById(R.id.ll_list_comment);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			rows.add(text(list.getChildAt(i), R.id.txt_message));
		return rows;
	}

	@Test
	public void J17_tappedCardOpensTheGossipWithEachCommentOnce() throws Exception {
		View detail = openBobsGossip();
		HomeActivity home = (HomeActivity) detail.getContext();
		assertEquals("Big secret #office", text(detail, R.id.txt_title_story));
		assertEquals("Heard it Big secret #office", text(detail, R.id.txt_content));
		assertEquals("Bob", text(detail, R.id.txt_username));
		// Newest first, each once, with the author's name before the text.
		assertEquals("[Bob said: four, Bob said: three, Cid said: two, Cid said: one]", comments(detail(home)).toString());

		// The counter shows all four comments; tapping the arrow hides it, and the list must not
		// gain duplicates.
		assertEquals("4", text(detail, R.id.txt_remain_comment));
		detail.findViewById(R.id.bt_arrow_down).performClick();
		assertEquals(View.GONE, detail.findViewById(R.id.bt_arrow_down).getVisibility());
		assertEquals("[Bob said: four, Bob said: three, Cid said: two, Cid said: one]", comments(detail(home)).toString());
	}

	@Test
	public void J18_timerButtonShowsTheDaysTheGossipHasLeft() throws Exception {
		View detail = openBobsGossip();
		assertEquals("3 days left", text(detail, R.id.txt_time_left));
		detail.findViewById(R.id.bt_show_timer).performClick();
		HomeActivity home = (HomeActivity) detail.getContext();
		// Lets the dialog transaction run before the fragment is looked up by the tag
		// DIALOG_TIMER.
		idleFor(100);
		DialogFragment timer = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("DIALOG_TIMER");
		assertEquals("3 days left", text(timer.getView(), R.id.txt_day_left_timer));
	}
}
