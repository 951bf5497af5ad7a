/*
 * Puts one flag in front of ScrollView's touch handling, so a caller can stop finger scrolling
 * while keeping smooth or programmatic scrolls.
 */
package com.mimeza.gossiphub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView whose touch scrolling can be switched off; scrolling from code still works.
 */
public class CustomScrollView extends ScrollView {

	private boolean mScrollingEnabled = true;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollingEnabled(boolean enabled) {
		mScrollingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When the flag is false, super is skipped and false is returned, so ScrollView tracks no
		// drag and the touch goes on to other views.
		return mScrollingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mScrollingEnabled && super.onTouchEvent(ev);
	}
}
