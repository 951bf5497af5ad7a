/*
 * Checks that a theme bought on the server before launch can be chosen with the profile page's
 * right arrow, which sets the theme preference and background and then hides the arrow.
 */
package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.view.View;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.utils.AppPreferenceManager;

public class J38ThemeTest extends MenuTestBase {

	@Test
	public void arrowChoosesPaidThemeAsBackground() throws Exception {
		String token = signUp("Reader", "reader@mail.example");
		api("/api/user/updatePurchasedList/", "{\"item_id\":\"com.ixnorex.gossiphub.theme.night\",\"transaction_id\":\"GPA.1\"}", token);
		launchHome(token);
		View page = openProfile();
		// The preference reads -1 before any choice is made in this test.
		assertEquals(-1, AppPreferenceManager.getTheme("pref_keyname_theme"));
		assertEquals(View.VISIBLE, page.findViewById(R.id.btn_arrowright_s10).getVisibility());
		page.findViewById(R.id.btn_arrowright_s10).performClick();
		idleFor(1000);
		assertEquals(1, AppPreferenceManager.getTheme("pref_keyname_theme"));
		// Theme 1 goes with a background path ending in 1_medium.png, so the chosen id and the
		// stored image are checked together.
		assertTrue(AppPreferenceManager.getThemeBackground().endsWith("/img/theme/1_medium.png"));
		assertEquals(View.INVISIBLE, page.findViewById(R.id.btn_arrowright_s10).getVisibility());
	}
}
