/*
 * Empty home card tagged FACEBOOK_CONNECT that inflates an invite layout whose write control is a
 * Button and applies Roboto fonts. init stores that button only in a local, so the inherited
 * mBtnWrite stays null and the parent's refreshData does nothing. This class's refreshData
 * therefore looks the button up and attaches the stored listener itself.
 */
package com.mimeza.gossiphub.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;

public class InviteFacebookPager extends EmptyHomePager {
    public InviteFacebookPager(Context context) {
        super(context);
    }

    public InviteFacebookPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InviteFacebookPager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init() {
        type = ItemLayoutType.FACEBOOK_CONNECT;
        mViewRoot = inflate(getContext(), R.layout.item_home_facebook_invite, this);
        // A local variable that hides the inherited field, which stays null for this layout.
        Button mBtnWrite = (Button) findViewById(R.id.bt_write);

        TextView txt_title2 = ((TextView) findViewById(R.id.txt_titleBottom));
        txt_title2.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_MEDIUM));

        TextView title = ((TextView) findViewById(R.id.txt_title));
        title.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_LIGHT));

        mBtnWrite.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_MEDIUM));
    }

    @Override
    public void refreshData() {
        super.refreshData();

        // Looked up again because the inherited mBtnWrite is null here.
        findViewById(R.id.bt_write).setOnClickListener(mOnClickListener);
    }
}
