package com.mimeza.gossiphub.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A single-line TextView whose marquee keeps running without focus, as it always reports itself
 * focused.
 */
public class Tviewautomarquee extends TextView {

	public Tviewautomarquee(Context context, AttributeSet attrs) {
		super(context, attrs);
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		// -1 repeats the marquee forever.
		setMarqueeRepeatLimit(-1);
	}

	@Override
	public boolean isFocused() {
		// A marquee runs only on a focused or selected view; this keeps it running.
		return true;
	}
}
