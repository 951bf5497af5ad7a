/*
 * Checks that SplashActivity, started with no intent extras, hands off to StartingActivity once
 * its delay has passed.
 */
package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.content.Intent;

public class J01StartTest extends GossipTestBase {

	@Test
	public void launcherWithoutTokenOpensStartingScreen() throws Exception {
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Lets 3000 ms of looper time pass so the delayed hand-off has run before the next started
		// intent is read.
		idleFor(3000);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(StartingActivity.class.getName(), next.getComponent().getClassName());
	}
}
