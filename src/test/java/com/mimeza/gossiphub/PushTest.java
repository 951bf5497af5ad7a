/*
 * Sends pushes to HomeActivity and checks the notification badge, the toast, and what a tap on a
 * type-5 push starts.
 */
package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;

import com.ixnorex.gossiphub.R;

public class PushTest extends HomeTestBase {

	/** Pushes are queued only until home has started (later each is shown at once), so duplicates meet there. */
	@Test
	public void pushQueuedWhileHomeStartsIsCountedOncePerPushId() throws Exception {
		// Only created, not started, so the next two pushes arrive while home is still starting.
		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, homeIntent(user("alice"))).create();
		push(7, 1, "Bob commented on your gossip");
		push(7, 1, "Bob commented on your gossip");
		HomeActivity home = c.start().postCreate(null).resume().visible().get();
		push(8, 1, "Carol follows your gossip");
		// Two distinct push ids, 7 and 8, give a badge of 2 even though id 7 arrived twice.
		assertEquals("2", text(home.getWindow().getDecorView(), R.id.txt_number_notification));
		// The toast checked is expected to carry the text of the push queued before start.
		assertEquals("Bob commented on your gossip", text(toast(), R.id.toast_message));
	}

	@Test
	public void tapOnAPushOfType5OpensThePlayStorePage() throws Exception {
		HomeActivity home = launchHome(user("alice"));
		push(9, 5, "A new GossipHub is out");
		toast().findViewById(R.id.toast_view_root).performClick();
		Intent store = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + home.getPackageName(), store.getDataString());
	}
}
