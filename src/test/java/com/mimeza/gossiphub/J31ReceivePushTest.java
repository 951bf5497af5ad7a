/*
 * Robolectric tests of push handling on home. A push shows a ToastWindow with its message and
 * raises the notification badge. Tapping the toast moves the pager to page 0, hides the badge and
 * closes the toast. The tests also check that a push reaches a home rebuilt after an earlier one
 * was destroyed, and that a toast which hid itself, or was shown twice, is dismissed without
 * error.
 */
package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.widget.ToastWindow;

public class J31ReceivePushTest extends HomeTestBase {

	@Test
	public void pushShowsToastAndBadgeAndItsTapOpensMyLists() throws Exception {
		HomeActivity home = launchHome(user("alice"));
		push(7, 1, "Bob commented on your gossip");
		assertEquals("Bob commented on your gossip", text(toast(), R.id.toast_message));
		assertEquals("1", text(home.getWindow().getDecorView(), R.id.txt_number_notification));

		toast().findViewById(R.id.toast_view_root).performClick();
		assertEquals(0, home.mViewPager.getCurrentItem());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.txt_number_notification).getVisibility());
		assertNull(toast());
	}

	@Test
	public void pushAfterHomeIsBuiltAgainShowsOnTheNewScreen() throws Exception {
		Intent intent = homeIntent(user("alice"));
		// The first instance is fully destroyed, so the push must reach the second one and not a
		// screen left over from before.
		Robolectric.buildActivity(HomeActivity.class, intent).setup().pause().stop().destroy();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		push(7, 1, "Bob commented on your gossip");
		assertEquals("1", text(home.getWindow().getDecorView(), R.id.txt_number_notification));
	}

	@Test
	public void pushToastHiddenByItselfOrShownTwiceIsDismissedOnce() throws Exception {
		HomeActivity home = launchHome(user("alice"));
		push(7, 1, "Bob commented on your gossip");
		// After 3.5 s the toast has gone on its own, and cancelToast must then cope with a toast
		// that is already hidden.
		idleFor(3500);
		assertNull(toast());
		home.cancelToast();

		ToastWindow window = new ToastWindow(home, (ViewGroup) LayoutInflater.from(home).inflate(R.layout.toast_pns, null));
		window.show();
		// A second show on the same window followed by a single dismissShow must leave no toast on
		// screen.
		window.show();
		window.dismissShow();
		idleFor(10);
		assertNull(toast());
	}
}
