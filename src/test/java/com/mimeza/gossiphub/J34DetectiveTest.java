/*
 * Checks the detective tab of the menu page: its placeholder texts, and that its page accepts taps
 * again after the pager has dropped and rebuilt its view.
 */
package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.layout.DetectiveFrag;

public class J34DetectiveTest extends MenuTestBase {

	@Test
	public void detectiveTabShowsComingSoonPage() throws Exception {
		launchHome(signUp("Sherlock", "sherlock@mail.example"));
		Fragment tab = openTab(2);
		// openTab returns the fragment the pager shows, so this class check confirms that index 2
		// is the detective page.
		assertEquals(DetectiveFrag.class, tab.getClass());
		assertEquals("Hire a detective", ((TextView) tab.getView().findViewById(R.id.text_hire_a_detective)).getText().toString());
		assertEquals("Coming soon", ((TextView) tab.getView().findViewById(R.id.text_coming_soon)).getText().toString());
	}

	@Test
	public void detectivePageTakesTapsAgainAfterTheUserComesBackToIt() throws Exception {
		launchHome(signUp("Sherlock", "sherlock@mail.example"));
		View first = page(openTab(2));
		openTab(0); // two tabs away: the pager drops the detective page's view
		View again = page(openTab(2));
		// A different view object shows that the page was rebuilt rather than reused, and the
		// rebuilt page must be enabled.
		assertNotSame(first, again);
		assertTrue(again.isEnabled());
	}

	/** The detective page's own root view (the fragment's view may wrap it). */
	private static View page(Fragment tab) {
		return (View) tab.getView().findViewById(R.id.text_hire_a_detective).getParent();
	}
}
