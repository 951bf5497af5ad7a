package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.view.View;
import android.view.ViewGroup;

import com.ixnorex.gossiphub.R;

public class J35ProfileTest extends MenuTestBase {

	@Test
	public void profileShowsEmailLevelScoreAndBonusTable() throws Exception {
		String token = signUp("Reader", "reader@mail.example");
		api("/api/tags/addFavourite/", "{\"tag\":\"news\"}", token);
		launchHome(token);
		View page = openProfile();
		assertEquals("reader@mail.example", text(page, R.id.textvalue_email_s10));
		assertEquals("Newbie", text(page, R.id.text_namelevel_s10));
		assertEquals("5 points", text(page.findViewById(R.id.layout_outlinelevel_10), R.id.textvalue_point_s10));
		page.findViewById(R.id.view_clickoutline_s10).performClick();
		ViewGroup bonus = (ViewGroup) page.findViewById(R.id.contentbonus_s10);
		assertEquals(6, bonus.getChildCount());
		assertEquals("Spread a gossip", text(bonus.getChildAt(0), R.id.text_content_s10));
		assertEquals("10 points", text(bonus.getChildAt(0), R.id.textnumber_point_s10));
	}
}
