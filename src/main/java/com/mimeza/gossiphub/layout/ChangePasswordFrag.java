/*
 * Lets the user change the password from a form inside a ProfileDialog. The view has three
 * password fields, a save button and a close button, all handled by one click listener. Save
 * checks the fields locally, then posts the old and new password as UTF-8 JSON to the
 * change-password endpoint. On an OK reply it closes through the dialog's onBackPress, stores the
 * returned Authorization token and shows the server message. Close, or the scroll-down touch
 * strip's action, hides the keyboard and calls onBackPress. mProfileDialog comes from the
 * constructor or, when the system re-creates the fragment, from the parent fragment in onCreate.
 * Each click disables its button for a short time.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimeza.gossiphub.inface.IOnListenerTouch;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.ScrollDownOnTouchListener;
import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.widget.CustomScrollView;
import com.ixnorex.gossiphub.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordFrag extends BaseFragment {
    // group view
    private ViewGroup mViewGroup;

    /**
     * Prefix for the lifecycle and failure log lines.
     */
    private String TAG = ChangePasswordFrag.class.getSimpleName();

    /**
     * True from onResume until onSaveInstanceState sets it to false.
     */
    private boolean isSaveInstance = true;

    /**
     * Touch listener for the scroll-down strip; initViewfragment gives it the context and
     * mIOnListenerTouch.
     */
    private ScrollDownOnTouchListener mScrollDownOnTouchListener = new ScrollDownOnTouchListener();

    /**
     * Sends the strip's action through the same click handler as the close button, so keyboard
     * hiding, the delay and the dialog close all apply. The null checks cover an action that fires
     * before the view is built.
     */
    private IOnListenerTouch mIOnListenerTouch = new IOnListenerTouch() {

        @Override
        public void onAction() {
            if (mOnClickListener != null && BtnClose != null) {
                mOnClickListener.onClick(BtnClose);
            }
        }
    };

    // view
    private View mViewTouchScrollDown;
    private Button BtnClose;
    private ImageView mViewBg;

    // edit text
    private EditText mCurrentPass;
    private EditText mNewPass;
    private EditText mRetypeNewPass;

    /**
     * Parent dialog; every close goes through its onBackPress, and each use is null-checked.
     */
    private ProfileDialog mProfileDialog;

    /**
     * Used when the system re-creates the fragment; onCreate then takes the ProfileDialog that
     * holds it.
     */
    public ChangePasswordFrag() {
    }

    /**
     * Constructor
     */
    public ChangePasswordFrag(ProfileDialog profileDialog) {
        // Given here, the dialog is known before onCreate, which then looks at the parent fragment
        // only when this is null.
        this.mProfileDialog = profileDialog;
    }

    // --------------------------------------------------------------------------------------------------------------------
    // region Override
    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onCreate");
        super.onCreate(savedInstanceState);
        // The parent fragment must be a ProfileDialog, or this cast throws ClassCastException.
        if (mProfileDialog == null) {
            mProfileDialog = (ProfileDialog) getParentFragment();
        }

        // Label sent with the tracking events in the response handler.
        screenName = "Change Password Screen";
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater,
     * android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onCreateView");
        // The container is not used; the view is inflated without a parent.
        return initViewfragment(inflater);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Fragment#onAttach(android.app.Activity)
     */
    @Override
    public void onAttach(Activity activity) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onAttach");
        super.onAttach(activity);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Fragment#onDestroyView()
     */
    @Override
    public void onDestroyView() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onDestroyView");
        super.onDestroyView();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Fragment#onStart()
     */
    @Override
    public void onStart() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onStart");
        super.onStart();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onResume");
        super.onResume();
        // Resuming makes the fragment usable again after a state save.
        isSaveInstance = true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Fragment#onPause()
     */
    @Override
    public void onPause() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onPause");
        super.onPause();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Fragment#onStop()
     */
    @Override
    public void onStop() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onStop");
        super.onStop();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onDestroy");
        super.onDestroy();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set after the super call, once the state has been saved.
        isSaveInstance = false;
    }

    // endregion
    // --------------------------------------------------------------------------------------------------------------------
    // region event
    /**
     * Config view
     *
     * @param inflater
     * @return
     */
    private View initViewfragment(LayoutInflater inflater) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.frag_s11_change_password, null);
        mViewGroup = view;

        // Inflating with a null root drops the root's XML layout params, so match-parent params
        // are set here by hand.
        mViewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ((CustomScrollView)view.findViewById(R.id.scroll_bg_s11_changepass)).setScrollingEnabled(false);

        mViewBg = (ImageView) view.findViewById(R.id.bg_profile_s11_changepass);

        // edit text
        mCurrentPass = (EditText) view.findViewById(R.id.edit_current_password_s11);
        mNewPass = (EditText) view.findViewById(R.id.edit_new_password_s11);
        mRetypeNewPass = (EditText) view.findViewById(R.id.edit_re_type_new_password_s11);

        BtnClose = (Button) view.findViewById(R.id.bt_close_s11_changepass);
        // Both buttons share mOnClickListener, which tells them apart by view id.
        BtnClose.setOnClickListener(mOnClickListener);

        Button btSave = (Button) view.findViewById(R.id.bt_save_s11);
        btSave.setOnClickListener(mOnClickListener);
        // Typefaces are loaded through getActivity(), so the fragment must be attached when the
        // view is built.
        btSave.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(), UIUtils.ROBOTO_LIGHT));

        // create view touch change state
        mViewTouchScrollDown = view.findViewById(R.id.touch_down_s11);
        // The touch listener needs the context and the callback before it is attached to the
        // strip.
        mScrollDownOnTouchListener.setmContext(getActivity());
        mScrollDownOnTouchListener.setmIOnListenerTouch(mIOnListenerTouch);
        mViewTouchScrollDown.setOnTouchListener(mScrollDownOnTouchListener);

        // set font
        setFont();

        // The background is set last, once mViewBg exists.
        loadThemeBg();
        return view;
    }

    /**
     * load background theme
     */
    public void loadThemeBg() {
        if (mViewBg != null) {
            if (AppPreferenceManager.getTheme("pref_keyname_theme") == -1) {
                mViewBg.setImageResource(R.drawable.pinkbg);
            } else {
                ImageLoader.getInstance().displayImage(AppPreferenceManager.getThemeBackground(), mViewBg);
            }
        }
    }

    /**
     * Looks up labels in mViewGroup, so it must run after inflation.
     */
    private void setFont() {
        mCurrentPass.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(), UIUtils.ROBOTO_REGULAR));
        mNewPass.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(), UIUtils.ROBOTO_REGULAR));
        mRetypeNewPass.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(), UIUtils.ROBOTO_REGULAR));

        TextView mForgotPass = (TextView) mViewGroup.findViewById(R.id.text_forgot_password_s11);
        mForgotPass.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(), UIUtils.ROBOTO_MEDIUM));

        TextView mCurrent = (TextView) mViewGroup.findViewById(R.id.text_current_password_s11);
        mCurrent.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(), UIUtils.ROBOTO_MEDIUM));

        TextView mNewPassw = (TextView) mViewGroup.findViewById(R.id.text_new_password_s11);
        mNewPassw.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(), UIUtils.ROBOTO_MEDIUM));

        TextView mRetype = (TextView) mViewGroup.findViewById(R.id.text_re_type_new_password_s11);
        mRetype.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(), UIUtils.ROBOTO_MEDIUM));
    }

    /**
     * click listener for window
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Save disables itself briefly, then checks and sends; close disables itself, hides
            // the keyboard and leaves through the ProfileDialog.
            switch (v.getId()) {

                case R.id.bt_save_s11:
                    delayView(v);
                    doChangePassword();
                    break;

                case R.id.bt_close_s11_changepass:
                    delayView(v);
                    Rect r = new Rect();
                    mViewGroup.getWindowVisibleDisplayFrame(r);
                    // A visible frame over 100px shorter than the screen is taken to mean the
                    // keyboard is open; closing waits 200 ms so the keyboard can hide first.
                    if (UIUtils.screenheight - r.bottom > 100) {
                        // Example: with screenheight 1920 and r.bottom 1180 the gap is 740, so the
                        // close waits 200 ms; with r.bottom 1880 the gap is 40 and the close is
                        // immediate.
                        UIUtils.hideKeyboardIfNeed(mViewGroup);
                        mViewGroup.postDelayed(new Runnable() {
                            public void run() {
                                // Checked again inside the runnable because it runs 200 ms later.
                                if (mProfileDialog != null) {
                                    mProfileDialog.onBackPress();
                                }
                            }
                        }, 200);
                    } else {
                        UIUtils.hideKeyboardIfNeed(mViewGroup);

                        if (mProfileDialog != null) {
                            mProfileDialog.onBackPress();
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * check validation data
     *
     * @return
     */
    private boolean checkvalidate() {
        boolean isSuccess = false;
        if (mCurrentPass.getText().toString().trim() != null && mCurrentPass.getText().toString().trim().length() > 0
                && !mCurrentPass.getText().toString().trim().equals("")) {
            if (mNewPass.getText().toString().trim() != null && mNewPass.getText().toString().trim().length() > 0
                    && !mNewPass.getText().toString().trim().equals("")) {
                if (mRetypeNewPass.getText().toString().trim() != null
                        && mRetypeNewPass.getText().toString().trim().length() > 0
                        && !mRetypeNewPass.getText().toString().trim().equals("")) {

                    if (!mRetypeNewPass.getText().toString().trim().equals(mNewPass.getText().toString().trim())) {
                        UIUtils.showToast(getActivity(),
                                getResources()
                                        .getString(R.string.passwords_do_not_match_please_retype_the_password_));

                    } else {
                        isSuccess = true;
                    }
                } else {
                    UIUtils.showToast(getActivity(),
                            getResources().getString(R.string.please_fill_in_new_password));
                }
            } else {
                UIUtils.showToast(getActivity(),
                        getResources().getString(R.string.please_fill_in_new_password));
            }
        } else {
            UIUtils.showToast(getActivity(),
                    getResources().getString(R.string.please_fill_in_current_password));

        }
        return isSuccess;
    }

    /**
     * call api to service change password
     */
    private void doChangePassword() {
        // The keyboard is hidden before checking, so any validation toast is not covered by it.
        if (mViewGroup != null) {
            UIUtils.hideKeyboardIfNeed(mViewGroup);
        }

        if (this.checkvalidate()) {

            // Offline, only a toast is shown and no waiting dialog is opened; the handler closes
            // the dialog in both of its callbacks.
            if (AppPreferenceManager.isConnectionAvailable()) {
                UIUtils.showWaitingDialog(getActivity(), false);
                JSONObject jsonObject = new JSONObject();

                try {
                    jsonObject.put("old_password", mCurrentPass.getText().toString());
                    jsonObject.put("new_password", mNewPass.getText().toString());

                } catch (Exception e) {

                }

                StringEntity entity = null;

                try {
                    // UTF-8 keeps passwords with non-ASCII characters intact in the body.
                    entity = new StringEntity(jsonObject.toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                AsyncHttpClient client = CAsyncHttpClient.getHttpClient();

                // Credentials come from addHeaderAuthorization on the client rather than a
                // per-call header array, unlike ArroundMeFrag.
                CAsyncHttpClient.addHeaderAuthorization( client);
                // The endpoint path is appended to getAbsoluteUrl("").
                client.post(getActivity(), CAsyncHttpClient.getAbsoluteUrl("") + "/api/user/changePassword/",
                        entity, "application/json", jsonHttpResponseHandler);

            } else {
                UIUtils.showToast(getActivity().getApplicationContext(),
                        getResources().getString(R.string.internet_connection_lost));
            }
        }
    }

    private JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

        @Override
        public void onSuccess(int statusCode, JSONObject response) {
            // Dismissed first, so the dialog closes whatever the reply holds.
            UIUtils.dismissWaitingDialog();
            if (response.has("status")) {
                try {
                    if (response.getString("status").equalsIgnoreCase("OK")) {

                        // Close, token update and message happen only while the parent dialog
                        // exists, the close only while this form is still on screen; the event is
                        // tracked either way.
                        if (mProfileDialog != null) {
                            if (getActivity() != null) {
                                // The close needs an attached fragment; the token and message
                                // steps below are still reached when it is skipped.
                                mProfileDialog.onBackPress();
                            }

                            // The reply must carry "Authorization"; without it getString throws,
                            // the catch below prints it, and the message and tracking are skipped
                            // even though the form has already closed.
                            AppPreferenceManager.setPrefAuthorization(response.getString("Authorization"));

                            String message = response.getString("message");
                            if (getActivity() != null) {
                                AlertDialog dialog = (AlertDialog) UIUtils.onCreateDialog(getActivity(), message);
                                if (dialog != null && !dialog.isShowing()) {
                                    dialog.show();
                                }
                            }
                        }

                        Tracking.getInstance().sendEvent(getActivity(),
                                screenName, "User Change Password Successfully");

                    } else {
                        // A non-OK reply shows the server's "error" text; if that key is missing,
                        // getString throws and neither the toast nor the tracking event happens.
                        String error = response.getString("error");
                        if (getActivity() != null) {
                            UIUtils.showToast(getActivity().getApplicationContext(),error);
                        }
                        Tracking.getInstance().sendEvent(getActivity(),
                                screenName, "User Failed To Change Password");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void onFailure(Throwable arg0, JSONObject errorResponse) {
            // Any failure, whatever its cause, shows the connection-lost toast if the fragment is
            // still attached.
            GKIMLog.l(1, TAG + " onFailure:" + errorResponse);
            UIUtils.dismissWaitingDialog();

            if (getActivity() != null) {
                UIUtils.showToast(getActivity().getApplicationContext(),
                        getResources().getString(R.string.internet_connection_lost));
            }
            super.onFailure(arg0, errorResponse);
        }

    };

    // endregion

    /**
     * disable views for a short time to prevent repeated clicks
     *
     * @param views
     */
    private void delayView(final View... views) {
        try {
            if (views != null && views.length > 0) {
                for (final View view : views) {
                    if (view != null) {
                        view.setEnabled(false);
                        view.postDelayed(new Runnable() {
                            public void run() {
                                view.setEnabled(true);
                            }
                        }, getResources().getInteger(android.R.integer.config_longAnimTime));
                    }
                }
            }
        } catch (Exception ex) {
        }
    }
}
