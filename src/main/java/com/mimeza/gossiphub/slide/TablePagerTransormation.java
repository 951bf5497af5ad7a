package com.mimeza.gossiphub.slide;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Tilts each page about its vertical centre line as it moves away from the middle, up to 30
 * degrees for a page one full width off.
 */
public class TablePagerTransormation implements ViewPager.PageTransformer {

	private static final float MAX_ROTATION = 30f;

	@Override
	public void transformPage(View page, float position) {
		// Clamping keeps pages further off at 30 degrees. E.g. position -0.5 gives rotationY 15;
		// position 2 gives -30.
		float p = Math.max(-1f, Math.min(1f, position));
		page.setPivotX(page.getWidth() * 0.5f);
		page.setPivotY(page.getHeight() * 0.5f);
		page.setRotationY(-MAX_ROTATION * p);
	}
}
