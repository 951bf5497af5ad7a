/*
 * Reports a gossip from the story detail. The first test picks a reason after two earlier reports
 * by other users, then checks that the report screen closes and that the server gives the gossip
 * the status string asserted below. The second test has the author report her own gossip, removes
 * the report screen while the request is in flight, and only waits for the request to end. Both
 * tests pick reason index 1 and confirm through the latest AlertDialog.
 */
package com.mimeza.gossiphub.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.layout.ReportFrag;
import com.mimeza.gossiphub.layout.StoryDetailFrag;

public class J26ReportGossipTest extends StoryTestBase {

	@Test
	public void reportWithReasonIsSentAndScreenCloses() throws Exception {
		String ann = signUp("Ann", "ann@x.org");
		int id = post(ann, "Guess what", new JSONObject().put("message", "The boss is leaving #office"));
		for (String who : new String[] { "cy", "di" }) // two earlier reports; a third makes it inappropriate
			api("/api/complaints/reportAbuse/", "{\"complaint_id\":" + id + ",\"reportabuse_id\":\"1\"}", signUp(who, who + "@x.org"));
		logIn("Bob", "bob@x.org");
		final HomeActivity home = home();
		StoryDetailFrag detail = openTopStory(home);
		// Opens the comment bar and the sticker popup first, so the test can check that the report
		// tap leaves that popup showing.
		click(detail, R.id.bt_lips);
		click(detail, R.id.bt_sticker_icon);
		PopupWindow stickers = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();

		click(detail, R.id.bt_report);
		// Report opens its screen and leaves the sticker keyboard alone (issue 11 item 1).
		assertTrue(stickers.isShowing());
		waitUntil(() -> find(home.getSupportFragmentManager(), ReportFrag.class) != null);
		final ListView reasons = (ListView) find(home.getSupportFragmentManager(), ReportFrag.class).getView()
				.findViewById(R.id.list_view);
		// The reason list fills after a load; five entries must be present before one is picked.
		waitUntil(() -> reasons.getAdapter().getCount() == 5);
		reasons.performItemClick(null, 1, 1); // "Hate speech"
		// Picking a reason raises a confirm AlertDialog, and its positive button sends the report.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		// waitRunning advances the looper clock, so delayed work after the reply can remove the
		// screen.
		waitRunning(() -> find(home.getSupportFragmentManager(), ReportFrag.class) == null);
		assertEquals("inapproriate", gossip(id, ann).getString("status"));
	}

	@Test
	public void refusedReportAfterTheUserLeftTheScreenIsLeftAlone() throws Exception {
		String ann = logIn("Ann", "ann@x.org");
		post(ann, "Guess what", new JSONObject().put("message", "The boss is leaving #office"));
		final HomeActivity home = home();
		click(openTopStory(home), R.id.bt_report);
		waitUntil(() -> find(home.getSupportFragmentManager(), ReportFrag.class) != null);
		// The fragment is kept so it can be removed directly once the report is on its way.
		ReportFrag report = find(home.getSupportFragmentManager(), ReportFrag.class);
		final ListView reasons = (ListView) report.getView().findViewById(R.id.list_view);
		waitUntil(() -> reasons.getAdapter().getCount() == 5);
		reasons.performItemClick(null, 1, 1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		while (!waiting()) // up to the confirm's click, which sends the report
			shadowOf(Looper.getMainLooper()).runOneTask();

		// Ann reports her own gossip, which the server refuses; the screen is gone before that reply.
		home.getSupportFragmentManager().beginTransaction().remove(report).commit();
		// Runs the removal at once, so the screen is detached before the refused reply is handled.
		home.getSupportFragmentManager().executePendingTransactions();
		waitUntil(() -> !waiting());
	}
}
