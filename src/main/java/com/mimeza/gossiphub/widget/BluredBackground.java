package com.mimeza.gossiphub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The backdrop shown behind HomeActivity's dialogs. It stands in for a blur with a translucent dark
 * dim unless the layout gives it a background.
 */
public class BluredBackground extends View {

	public BluredBackground(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 0x99 alpha is 153/255, about 60% opaque black; a background set in XML is kept.
		if (getBackground() == null)
			setBackgroundColor(0x99000000);
	}
}
