/*
 * A no-result page variant of EmptyHomePager that inflates the home no-result layout and uses the
 * CREATE layout type.
 */
package com.mimeza.gossiphub.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;

public class NoResultHomePager extends EmptyHomePager {

	public NoResultHomePager(Context context) {
		super(context);
	}

	public NoResultHomePager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoResultHomePager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Replaces the base init. It sets type to CREATE, inflates item_home_noresult into this view
	 * and keeps the write button in the inherited mBtnWrite. It then styles the bottom title with
	 * Helvetica Neue.
	 */
	@Override
	protected void init() {
		type = ItemLayout.ItemLayoutType.CREATE;
		mViewRoot = inflate(getContext(), R.layout.item_home_noresult, this);
		mBtnWrite = (ImageView) findViewById(R.id.bt_write);

		TextView txt_titleBottom = (TextView) findViewById(R.id.txt_titleBottom);
		txt_titleBottom.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.HELVETICANEUE));
	}

}
