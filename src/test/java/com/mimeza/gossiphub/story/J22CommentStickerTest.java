/*
 * Checks the sticker side of commenting. A tap on the first sticker of the free pack posts a
 * sticker comment with empty text. A tap on a locked pack's lock ends in a cancelled purchase that
 * leaves the pack locked. The sticker popup is found as the latest PopupWindow the application
 * showed, and the same pager reference is reused for the second round.
 */
package com.mimeza.gossiphub.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.layout.StoryDetailFrag;

public class J22CommentStickerTest extends StoryTestBase {

	@Test
	public void freeStickerIsPostedAndLockedPackEndsUnpaid() throws Exception {
		String ann = signUp("Ann", "ann@x.org");
		int id = post(ann, "Guess what", new JSONObject().put("message", "The boss is leaving #office"));
		String bob = logIn("Bob", "bob@x.org");
		HomeActivity home = home();
		final StoryDetailFrag detail = openTopStory(home);

		click(detail, R.id.bt_lips);
		click(detail, R.id.bt_sticker_icon);
		// Gives the popup time to appear before it is looked up.
		idleFor(500);
		ViewPager packs = (ViewPager) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.emoticons_pager);
		assertEquals(3, packs.getAdapter().getCount()); // the free pack, then two locked packs
		GridView free = (GridView) packs.getChildAt(0).findViewById(R.id.emoticons_grid);
		// With a null convertView the grid's adapter builds the first cell anew, and the click on
		// its lock image sends that sticker.
		free.getAdapter().getView(0, null, free).findViewById(R.id.img_lock).performClick();
		waitUntil(() -> comments(detail).getChildCount() == 1);

		JSONObject sticker = gossip(id, ann).getJSONArray("comment_list").getJSONObject(0);
		assertTrue(sticker.getString("image_sticker").endsWith("/img/sticker/1.png"));
		// A sticker comment stores an empty text body beside its image path.
		assertEquals("", sticker.getString("comment_content"));

		click(detail, R.id.bt_lips);
		click(detail, R.id.bt_sticker_icon);
		// Page 1 of the pager is the first locked pack, whose layout_img is expected visible both
		// before and after the failed purchase.
		View locked = packs.getChildAt(1).findViewById(R.id.layout_img);
		assertEquals(View.VISIBLE, locked.getVisibility());
		locked.findViewById(R.id.img_lock).performClick();
		// The lock tap starts a purchase; the test waits for its cancelled toast before checking
		// that nothing was unlocked.
		waitUntil(() -> "User canceled.".equals(toastText()));
		// Only the free pack's six stickers stay usable; a paid pack would add six more.
		assertEquals(6, api("/api/sticker/stickerList/", "{}", bob).getJSONArray("list_sticker").length());
		assertEquals(View.VISIBLE, locked.getVisibility());
	}
}
