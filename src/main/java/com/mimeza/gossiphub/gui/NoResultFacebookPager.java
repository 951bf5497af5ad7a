/*
 * A no-result page variant built on EmptyHomePager and tagged with the FACEBOOK_CONNECT layout
 * type.
 */
package com.mimeza.gossiphub.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;

public class NoResultFacebookPager extends EmptyHomePager {

	public NoResultFacebookPager(Context context) {
		super(context);
	}

	public NoResultFacebookPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoResultFacebookPager(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Replaces the base init. It sets type to FACEBOOK_CONNECT, inflates
	 * item_home_facebook_noresult into this view and stores the write button in the inherited
	 * mBtnWrite. It also gives the bottom title the Helvetica Neue face.
	 */
	@Override
	protected void init() {
		type = ItemLayout.ItemLayoutType.FACEBOOK_CONNECT;
		mViewRoot = inflate(getContext(),
				R.layout.item_home_facebook_noresult, this);
		mBtnWrite = (ImageView) findViewById(R.id.bt_write);

		TextView txt_titleBottom = (TextView) findViewById(R.id.txt_titleBottom);
		txt_titleBottom.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.HELVETICANEUE));
	}

}
