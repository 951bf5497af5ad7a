package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import android.view.View;

import com.ixnorex.gossiphub.R;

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
}
