/*
 * Puts one flag in front of ViewPager's touch handling, so a caller can lock the pages against
 * swipes without changing the adapter.
 */
package com.mimeza.gossiphub.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off; setCurrentItem still changes pages.
 */
public class CustomeViewPager extends ViewPager {

	private boolean mScrollingEnabled = true;

	public CustomeViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollingEnabled(boolean enabled) {
		mScrollingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When the flag is false, super is skipped and false is returned, so no page drag starts
		// and the children keep the gestures.
		return mScrollingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScrollingEnabled && super.onTouchEvent(ev);
	}
}
