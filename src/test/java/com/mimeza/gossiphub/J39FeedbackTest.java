/*
 * Checks that the profile page's feedback button starts a chooser that wraps a mail intent,
 * addressed to the feedback address with a fixed subject.
 */
package com.mimeza.gossiphub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.view.View;

import com.ixnorex.gossiphub.R;

public class J39FeedbackTest extends MenuTestBase {

	@Test
	public void feedbackOpensMailChooserToFeedbackAddress() throws Exception {
		launchHome(signUp("Reader", "reader@mail.example"));
		View page = openProfile();
		page.findViewById(R.id.btn_feedback_s10).performClick();
		Intent chooser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail travels as the chooser's EXTRA_INTENT, so its action, type and fields are read
		// from there.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// message/rfc822 limits the chooser to apps that handle mail.
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "feedback@mail.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Your feedback is important !", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
