/*
 * Inflates a fixed layout into itself and sets Roboto Regular on its two text views. It has only
 * the Context constructor, so it is built from code rather than from layout XML.
 */
package com.mimeza.gossiphub.gui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;

public class HaveFun extends LinearLayout {
    private static final String TAG = HaveFun.class.getSimpleName();

    public HaveFun(Context context) {
        super(context);

        init();
    }

    private void init() {
        // This view is the root, so the layout's views become its children and findViewById below
        // finds them.
        inflate(getContext(), R.layout.screen_s2_2_havefun, this);
        TextView txt_your_5_dont = (TextView)findViewById(R.id.txt_your_5_dont);
        txt_your_5_dont.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_REGULAR));

        TextView txt_our_5_promises = (TextView)findViewById(R.id.txt_our_5_promises);
        txt_our_5_promises.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_REGULAR));
    }
}
