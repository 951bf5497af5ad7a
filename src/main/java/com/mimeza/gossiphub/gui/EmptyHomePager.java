/*
 * Empty-state card for the home pager that inflates a title, a bottom title and a write button,
 * then applies fonts. Every constructor calls the overridable init, which subclasses replace to
 * inflate their own layout. setOnClickListener only stores the listener and refreshData later
 * attaches it to the write button, so refreshData must follow it.
 */
package com.mimeza.gossiphub.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;

public class EmptyHomePager extends ItemLayout {
    protected View mViewRoot;
    protected TextView mTitle;
    protected ImageView mBtnWrite;

    /**
     * Held rather than set on the card; refreshData hands it to the write button.
     */
    protected OnClickListener mOnClickListener;

    public EmptyHomePager(Context context) {
        super(context);

        init();
    }

    public EmptyHomePager(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public EmptyHomePager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }

    protected void init() {
        type = ItemLayoutType.SEARCH_HASHTAG;
        mViewRoot = inflate(getContext(), R.layout.item_home_empty, this);
        mTitle = ((TextView) findViewById(R.id.txt_title));
        mBtnWrite = ((ImageView) findViewById(R.id.bt_write));

        mTitle.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.HELVETICANEUE_BOLD));

        TextView txt_titleBottom = ((TextView) findViewById(R.id.txt_titleBottom));
        txt_titleBottom.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.HELVETICANEUE));

    }

    /**
     * A null stored listener clears any earlier one on the button.
     */
    public void refreshData() {
        if (mBtnWrite != null) {
            mBtnWrite.setOnClickListener(mOnClickListener);
        }
    }

    /**
     * Overrides View without calling super, so the card itself never gets the listener; only the
     * write button does, via refreshData.
     */
    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }
}
