/*
 * Edits the user's own gossip by two routes, the pencil on the story detail and Edit in the My
 * gossip list, checking both the screen and the server copy. It also checks that losing the
 * network during an edit ends with a toast and no waiting dialog. The last test checks that an
 * editor opened from My gossip keeps the same message across a recreation. editFromMyGossip serves
 * the first and last tests.
 */
package com.mimeza.gossiphub.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.layout.EditMyGossipDialog;
import com.mimeza.gossiphub.layout.MyGossipFrag;
import com.mimeza.gossiphub.layout.S16WriteDialog;
import com.mimeza.gossiphub.layout.S16WriteFrag;
import com.mimeza.gossiphub.layout.StoryDetailFrag;

public class J20EditMyGossipTest extends StoryTestBase {

	@Test
	public void ownGossipIsEditedFromDetailPencilAndFromMyGossip() throws Exception {
		locationAt(48.85, 2.35);
		String bob = logIn("Bob", "bob@x.org");
		// post returns the server id, used below to fetch the stored gossip.
		int id = post(bob, "Guess what", new JSONObject().put("message", "The boss is leaving #office"));
		final HomeActivity home = home();
		final StoryDetailFrag detail = openTopStory(home);

		// The pencil on the detail opens the writer filled with the current message.
		click(detail, R.id.bt_edit_my_story);
		S16WriteFrag writer = writer(home);
		EditText message = (EditText) writer.getView().findViewById(R.id.edittext_s16);
		assertEquals("The boss is leaving #office", message.getText().toString());
		message.setText("The boss stays #office");
		click(writer, R.id.btn_check_edit_s16);
		final TextView shown = (TextView) detail.getView().findViewById(R.id.txt_content);
		// The detail view refreshes its text after the edit is saved, so it is polled.
		waitRunning(() -> "The boss stays #office".equals(shown.getText().toString()));
		assertEquals("The boss stays #office", gossip(id, bob).getString("message"));
		// The writer must close before the detail is closed and the list route is tried.
		waitRunning(() -> find(home.getSupportFragmentManager(), S16WriteDialog.class) == null);

		click(detail, R.id.bt_close_1);
		final ViewGroup rows = editFromMyGossip(home);
		writer = writer(home);
		((EditText) writer.getView().findViewById(R.id.text_valuetitle_s16)).setText("Confession");
		click(writer, R.id.btn_check_edit_s16);
		// The list must still hold exactly one row, now titled Confession, so the edit replaces
		// the row instead of adding one.
		waitRunning(() -> rows.getChildCount() == 1 && "Confession".equals(
				((TextView) rows.getChildAt(0).findViewById(R.id.txt_title_banner)).getText().toString()));
		assertEquals("Confession", gossip(id, bob).getString("title"));
	}

	@Test
	public void editSavedAsTheNetworkDropsLeavesNoWaitingDialog() throws Exception {
		locationAt(48.85, 2.35);
		String bob = logIn("Bob", "bob@x.org");
		post(bob, "Guess what", new JSONObject().put("message", "The boss is leaving #office"));
		final HomeActivity home = home();
		click(openTopStory(home), R.id.bt_edit_my_story);
		S16WriteFrag writer = writer(home);
		((EditText) writer.getView().findViewById(R.id.edittext_s16)).setText("The boss stays #office");
		click(writer, R.id.btn_check_edit_s16);
		// Going offline right after the click lets the edit itself go out while the refresh after
		// it has no network.
		offline(); // the edit is on its way; the detail's refresh after it finds no network

		waitRunning(() -> find(home.getSupportFragmentManager(), S16WriteDialog.class) == null);
		// The lost-connection toast is the only sign of the failed refresh.
		assertEquals("Internet connection lost. Please check your connection and try again.", toastText());
		// No waiting dialog may be left behind by the failed refresh.
		assertFalse(waiting());
	}

	@Test
	public void editorOpenWhenTheDeviceTurnsStillEditsTheSameGossip() throws Exception {
		locationAt(48.85, 2.35);
		String bob = logIn("Bob", "bob@x.org");
		post(bob, "Guess what", new JSONObject().put("message", "The boss is leaving #office"));
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		editFromMyGossip(c.get());
		writer(c.get());

		c.recreate();
		S16WriteFrag writer = writer(c.get());
		// The rebuilt writer still holds the original message, so it edits the same gossip.
		assertEquals("The boss is leaving #office",
				((EditText) writer.getView().findViewById(R.id.edittext_s16)).getText().toString());
	}

	/** Opens My gossip, taps its only row and picks Edit; returns the rows. */
	private ViewGroup editFromMyGossip(HomeActivity home) throws Exception {
		// The right arrow on the home screen opens the My gossip list.
		click(home.mHomePagerAdapter.mHomeScreenFrag, R.id.bt_arrow_right);
		final ViewGroup rows = (ViewGroup) find(home.getSupportFragmentManager(), MyGossipFrag.class).getView()
				.findViewById(R.id.ll_list_comment);
		// Rows load from the server, so the single row is polled for.
		waitRunning(() -> rows.getChildCount() == 1);
		rows.getChildAt(0).findViewById(R.id.fl_touch_icon_title).performClick();
		// Gives the edit dialog time to appear after the tap.
		idleFor(500);
		click(find(home.getSupportFragmentManager(), EditMyGossipDialog.class), R.id.btn_edit_my_gossip);
		return rows;
	}
}
