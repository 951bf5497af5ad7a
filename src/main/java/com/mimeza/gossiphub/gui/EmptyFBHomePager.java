/*
 * Empty home card that offers login through a Facebook SDK LoginButton. Its init replaces the
 * parent's: it tags the card with the FACEBOOK_NOT_CONNECT type, inflates its own layout and
 * applies fonts. It also strips and restyles the login button and requests two permissions. The
 * host must call setStatusCallBack so login results reach a fragment and a session callback.
 */
package com.mimeza.gossiphub.gui;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimeza.gossiphub.utils.UIUtils;
import com.facebook.Session;
import com.facebook.widget.LoginButton;
import com.ixnorex.gossiphub.R;

import java.util.Arrays;

public class EmptyFBHomePager extends EmptyHomePager {
    LoginButton loginButton;

    public EmptyFBHomePager(Context context) {
        super(context);
    }

    public EmptyFBHomePager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyFBHomePager(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void init() {
        // Runs from the EmptyHomePager constructor, before this class's field initializers;
        // loginButton has no initializer, so the value assigned here survives.
        type = ItemLayoutType.FACEBOOK_NOT_CONNECT;
        mViewRoot = inflate(getContext(), R.layout.item_home_fb_empty, this);
        mTitle = ((TextView) findViewById(R.id.txt_title));
        mBtnWrite = ((ImageView) findViewById(R.id.bt_write));
        loginButton = (LoginButton) findViewById(R.id.login_with_fb_button);

        mTitle.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.HELVETICANEUE_BOLD));

        TextView txt_titleBottom = ((TextView) findViewById(R.id.txt_titleBottom));
        txt_titleBottom.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.HELVETICANEUE));

        // Clears the SDK's icon and label so only the custom background drawable shows.
        loginButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        loginButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        loginButton.setTextColor(Color.RED);
        loginButton.setBackgroundResource(R.drawable._fb_button);
        loginButton.setText("");

        // These two permissions are requested through the publish-permission path of the login.
        loginButton.setPublishPermissions(Arrays.asList("public_profile", "user_friends"));

    }

    /**
     * Needs init to have run, which every constructor guarantees; binds login to the fragment and
     * routes session state changes to the callback.
     */
    public void setStatusCallBack(Fragment fragment, Session.StatusCallback statusCallback) {
        loginButton.setFragment(fragment);
        loginButton.setSessionStatusCallback(statusCallback);
    }
}
