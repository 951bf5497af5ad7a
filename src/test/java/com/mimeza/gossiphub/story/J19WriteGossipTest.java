/*
 * Covers writing a gossip from the home screen. The write button opens a writer that pops up a
 * list of title prefixes, and picking one fills the title. Sending stores the gossip on the server
 * with its hashtags turned into tags, and it shows as the last card. The second test checks that
 * the writer is still there after the activity is recreated.
 */
package com.mimeza.gossiphub.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.layout.PopupS16Frag;
import com.mimeza.gossiphub.layout.S16WriteDialog;
import com.mimeza.gossiphub.layout.S16WriteFrag;

public class J19WriteGossipTest extends StoryTestBase {

	@Test
	public void prefixedGossipWithTagsIsStoredAndShownAroundMe() throws Exception {
		locationAt(48.85, 2.35);
		logIn("Bob", "bob@x.org");
		final HomeActivity home = home();

		// The writer opens by sliding in, so the prefix popup is polled for rather than expected
		// at once.
		click(home.mHomePagerAdapter.mHomeScreenFrag, R.id.bt_edit_s7);
		// The writer slides in, then opens the title prefixes by itself.
		waitRunning(() -> find(home.getSupportFragmentManager(), PopupS16Frag.class) != null);
		ListView prefixes = (ListView) find(home.getSupportFragmentManager(), PopupS16Frag.class).getView()
				.findViewById(R.id.list_popup_s16);
		// Five prefixes are offered; position 2 is the one picked next.
		assertEquals(5, prefixes.getAdapter().getCount());
		prefixes.performItemClick(null, 2, 2); // "Guess what"
		S16WriteFrag writer = writer(home);
		assertEquals("Guess what", ((TextView) writer.getView().findViewById(R.id.text_valuetitle_s16)).getText().toString());
		((EditText) writer.getView().findViewById(R.id.edittext_s16)).setText("The boss is leaving #office #Party-time");
		// Sending is followed by a poll for the write dialog closing, which marks the post as
		// handled.
		click(writer, R.id.btn_send_s16);

		waitRunning(() -> find(home.getSupportFragmentManager(), S16WriteDialog.class) == null);
		// Reads back the first gossip the server lists around the set location.
		JSONObject posted = api("/api/complaints/getComplaintListAround/", "{}", null).getJSONArray("complaints").getJSONObject(0);
		assertEquals("Guess what", posted.getString("title"));
		// Tags drop the # and are lower-cased while hyphens stay: #Party-time becomes party-time.
		assertEquals("[\"office\",\"party-time\"]", posted.getJSONArray("tags").toString());
		// The new gossip is expected as the last child of the card list, so the title of that
		// child is polled.
		waitUntil(() -> "Guess what".equals(((TextView) cards(home).getChildAt(cards(home).getChildCount() - 1)
				.findViewById(R.id.txt_title_pager)).getText().toString()));
	}

	@Test
	public void writerOpenWhenTheDeviceTurnsComesBack() throws Exception {
		locationAt(48.85, 2.35);
		logIn("Bob", "bob@x.org");
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		final HomeActivity home = c.get();
		click(home.mHomePagerAdapter.mHomeScreenFrag, R.id.bt_edit_s7);
		waitRunning(() -> find(home.getSupportFragmentManager(), PopupS16Frag.class) != null);
		((ListView) find(home.getSupportFragmentManager(), PopupS16Frag.class).getView()
				.findViewById(R.id.list_popup_s16)).performItemClick(null, 2, 2);
		writer(home);

		// recreate saves state, destroys and rebuilds the activity; the writer must be found again
		// in the new instance.
		c.recreate();
		assertNotNull(writer(c.get()));
	}
}
