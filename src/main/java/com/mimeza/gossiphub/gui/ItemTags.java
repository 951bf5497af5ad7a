/*
 * A text view in the Helvetica regular face that shows a hashtag and keeps the bare tag for click
 * handlers.
 */
package com.mimeza.gossiphub.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.mimeza.gossiphub.utils.UIUtils;

public class ItemTags extends TextView {

	private View mViewRoot;

	public ItemTags(Context context) {
		super(context);
		init();
	}

	public ItemTags(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ItemTags(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.HELVETICA_REGULAR));
	}

	/**
	 * Shows the tag with a leading '#' but stores the bare string as the view tag. For "news" the
	 * text reads "#news", while a listener calling getTag gets "news".
	 */
	public void setData(String tag, View.OnClickListener l) {
		setText("#" + tag);
		setTag(tag);
		setOnClickListener(l);
	}
}
