/*
 * Shows the signed-in user's Facebook friends' complaints in the shared complaints pager, reusing
 * ComplaintsFrag for layout and paging. A Facebook session is restored or created in onCreate, and
 * UiLifecycleHelper is fed every lifecycle call. Whenever the session is or becomes open,
 * getComplaintListByTag posts the session token to the friends endpoint. The JSON reply is parsed
 * into CComplaints and passed to updateComplaint. While signed out, the empty page it builds
 * carries statusCallback, so a login done there starts the same fetch.
 */
package com.mimeza.gossiphub.layout;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.gui.EmptyFBHomePager;
import com.mimeza.gossiphub.gui.EmptyHomePager;
import com.mimeza.gossiphub.gui.InviteFacebookPager;
import com.mimeza.gossiphub.gui.ItemLayout;
import com.mimeza.gossiphub.gui.NoResultFacebookPager;
import com.mimeza.gossiphub.gui.NoResultHomePager;
import com.mimeza.gossiphub.object.CComplaints;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.JsonHttpResponseHandlerCustomer;
import com.mimeza.gossiphub.utils.UIUtils;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.ixnorex.gossiphub.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one Facebook session shared through Session.getActiveSession(); refreshData,
 * getEmptyHomePager and getComplaintListByTag all read that session rather than a field.
 */
public class FBFriendsFrag extends ComplaintsFrag{

    /**
     * Created in onCreate, so any lifecycle forward below assumes onCreate ran first.
     */
    private UiLifecycleHelper uiHelper;
    /**
     * One callback instance is shared by the helper, restored sessions, open requests and the
     * signed-out empty page, so every route to an open session ends in the same fetch.
     */
    private SessionStatusCallback statusCallback = new SessionStatusCallback();

    private class SessionStatusCallback implements Session.StatusCallback {
        @Override
        public void call(final Session session, final SessionState state, final Exception exception) {
            // Any state change that leaves the session open reloads friends' complaints. Closed or
            // failed states only log, and no retry is made.
            if (session.isOpened()) {
                getComplaintListByTag("");
            } else {
                Log.d("Facebook Login", "Fail");
                if (exception != null) {
                    exception.printStackTrace();
                }
            }
        }

    }

    /**
     * The null handed to the base constructor is kept as is; this fragment queries by Facebook
     * token, not by tag.
     */
    public FBFriendsFrag() {
        super(null);
    }

    /**
     * Drops the search button's click listener, so tapping search on this screen does nothing.
     */
    @Override
    protected View initViewfragment(LayoutInflater inflater, ViewGroup container) {
        View view = super.initViewfragment(inflater, container);
        LinearLayout bt_Search_Home = (LinearLayout) view.findViewById(R.id.bt_search_home);
        bt_Search_Home.setOnClickListener(null);
        return view;
    }

    /**
     * The base load is kept, but the header label is fixed and the total count and search icon are
     * hidden.
     */
    @Override
    public void loadData() {
        super.loadData();
        mTxtSearch.setText(" MY FRIENDS ");
        mTotal.setVisibility(View.GONE);
        imgv_search.setVisibility(View.GONE);
    }

    /**
     * After the base rebuilds the pager, extra pages are added only when the Facebook session is
     * open, and the last child is then made the one shown.
     */
    @Override
    public void refreshData() {
        super.refreshData();
        mTxtSearch.setText(" MY FRIENDS ");
        mTotal.setVisibility(View.VISIBLE);
        imgv_search.setVisibility(View.GONE);
        if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
            // With no complaints loaded, a no-result page is added before the invite page, so the
            // user sees the invite page with the no-result page behind it.
            if (mLstComplaintses.size() == 0) {
                EmptyHomePager emptyLayout = new NoResultFacebookPager(getActivity());
                emptyLayout.setOnTouchListener(mOnTouchListener);
                emptyLayout.setOnClickListener(null);
                emptyLayout.refreshData();
                FrameLayout.LayoutParams pr = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                        FrameLayout.LayoutParams.MATCH_PARENT);
                pr.gravity = Gravity.CENTER;
                pr.topMargin = getResources().getDimensionPixelOffset(R.dimen.item_top_margin);
                emptyLayout.setLayoutParams(pr);
                mPagerItems.addView(emptyLayout);
            }
            // The invite page gets the shared click listener, and doWriteStory recognises it by
            // type.
            EmptyHomePager emptyLayout = new InviteFacebookPager(getActivity());
            emptyLayout.setOnTouchListener(mOnTouchListener);
            emptyLayout.setOnClickListener(mOnClickListener);
            emptyLayout.refreshData();
            FrameLayout.LayoutParams pr = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            pr.gravity = Gravity.CENTER;
            pr.topMargin = getResources().getDimensionPixelOffset(R.dimen.item_top_margin);
            emptyLayout.setLayoutParams(pr);
            // The invite page goes at index 5 once more than five pages exist, otherwise at the
            // end. With 8 pages it becomes index 5 of 9, yet index 8 is still the page made
            // current below.
            if (mPagerItems.getChildCount() <= 5) {
                mPagerItems.addView(emptyLayout);
            } else {
                mPagerItems.addView(emptyLayout, 5);
            }
        }
        // Hides every page except the last. With no children the loop does not run and
        // mCurrentItems ends as -1.
        for (int i = 0; i < mPagerItems.getChildCount() - 1; i++) {
            mPagerItems.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        // Worked case: 3 complaint pages plus the appended invite page give 4 children, indices
        // 0–2 are hidden and the current item is 3, the invite page.
        mCurrentItems = mPagerItems.getChildCount() - 1;
    }

    /**
     * On the invite page, the write action moves the menu pager to its first page and swipes the
     * home pager to index 2 instead of writing a story. Nothing happens if the fragment is
     * detached.
     */
    @Override
    public void doWriteStory() {
        ItemLayout item = (ItemLayout) mPagerItems.getChildAt(mCurrentItems);
            if (item instanceof InviteFacebookPager) {
                homeActivity = (HomeActivity) getActivity();
                if (homeActivity != null) {
                    homeActivity.mHomePagerAdapter.mMenuFrag.pager.setCurrentItem(0);
                    homeActivity.swipeViewPager(2);
                }
            }else{
                super.doWriteStory();
            }
    }

    /**
     * Left empty, so this screen never shows the base confirmation dialog.
     */
    @Override
    public void showDialogConfirm(){};

    /**
     * Signed in, a no-result page is returned, with the shared touch and click listeners. Signed
     * out, the Facebook empty page is kept and handed this fragment and statusCallback, so a login
     * from it reports back here. The cast is sound only in that branch, where emptyLayout is still
     * an EmptyFBHomePager.
     */
    @Override
    public EmptyHomePager getEmptyHomePager() {
        EmptyHomePager emptyLayout = new EmptyFBHomePager(getActivity());

        if (Session.getActiveSession() != null && Session.getActiveSession().isOpened()) {
            emptyLayout = new NoResultHomePager(getActivity());
            emptyLayout.setOnTouchListener(mOnTouchListener);
            emptyLayout.setOnClickListener(mOnClickListener);
        } else {
            ((EmptyFBHomePager) emptyLayout).setStatusCallBack(this, statusCallback);
        }
        emptyLayout.refreshData();
        FrameLayout.LayoutParams pr = new FrameLayout.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        pr.gravity = Gravity.CENTER;
        pr.topMargin = getResources().getDimensionPixelOffset(R.dimen.item_top_margin);
        emptyLayout.setLayoutParams(pr);

        return emptyLayout;
    }

    /**
     * The helper must exist before loginFacebook runs, because the open requests and restored
     * sessions share its callback.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uiHelper = new UiLifecycleHelper(getActivity(), statusCallback);
        uiHelper.onCreate(savedInstanceState);
        loginFacebook(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        uiHelper.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        uiHelper.onSaveInstanceState(outState);
    }

    /**
     * Forwarding to the helper lets the result of the Facebook login screen reach the active
     * session, which then calls statusCallback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Logs a Base64 SHA digest of each signing certificate for the hard-coded package name. A
     * missing package or digest is only printed. It then reuses the active session, or restores
     * one from savedInstanceState, or builds a new one, and makes it active. An open session
     * fetches at once, and a session with a cached token is opened for read. Any other state makes
     * no request here.
     */
    public void loginFacebook(Bundle savedInstanceState) {
        try {
            PackageInfo info;
            info = getActivity().getPackageManager().getPackageInfo("com.ixnorex.gossiphub", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md;
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", "KeyHash: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(getActivity(), null, statusCallback, savedInstanceState);
            }
            if (session == null) {
                session = new Session(getActivity());
            }
            Session.setActiveSession(session);
        }
        if (session.getState().isOpened() || session.getState() == SessionState.CREATED_TOKEN_LOADED) {
            if (session.isOpened()) {
                getComplaintListByTag("");
            } else {
                // The open request is tied to this fragment, so the login result returns through
                // onActivityResult and then statusCallback.
                session.openForRead(new Session.OpenRequest(this).setCallback(statusCallback));
            }
        }
    }

    /**
     * Dismisses the waiting dialog left by the base class, then reloads the first page of friends'
     * complaints.
     */
    @Override
    public void cancelScrollDown() {
        super.cancelScrollDown();
        UIUtils.showWaitingDialog(getActivity(), false);
        getComplaintListByTag("");
    }

    /**
     * The tag argument is ignored, and page 1 is always requested. Without a connection, only a
     * "connection lost" toast is shown.
     */
    @Override
    public void getComplaintListByTag(String tag) {
        boolean isConnect = AppPreferenceManager.isConnectionAvailable();
        if (isConnect) {
            JSONArray tagParams = new JSONArray();
            JSONObject params = new JSONObject();
            GKIMLog.l(1," Facebook friends:");
            try {
                // If reading the token throws, for example with no active session, the exception
                // is dropped and the body is sent without fb_token.
                params.put("fb_token", String.valueOf(Session.getActiveSession().getAccessToken()));
                params.put("page", 1);
            } catch (Exception e) {
            }
            String url = "/api/user/getFacebookFriends/";
            StringEntity entity = null;
            try {
                entity = new StringEntity(params.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String auth = AppPreferenceManager.getPrefAuthorization();
            // The Authorization header is added only when a non-empty value is stored. Otherwise
            // the same POST goes out without headers. Both keep the request handle in
            // mRequestHandleListTag.
            if (auth != null && auth.length() > 0) {
                Header[] headers = new Header[1];
                headers[0] = new BasicHeader("Authorization", AppPreferenceManager.getPrefAuthorization());
                AsyncHttpClient client = CAsyncHttpClient.getHttpClient();
                mRequestHandleListTag = client.post(getActivity(), CAsyncHttpClient.getAbsoluteUrl(url), headers, entity, "application/json",
                        jsonHttpResponseHandlerFacebookComplaint);
            } else {
                AsyncHttpClient client = CAsyncHttpClient.getHttpClient();
                mRequestHandleListTag = client.post(getActivity(), CAsyncHttpClient.getAbsoluteUrl(url), entity, "application/json",
                        jsonHttpResponseHandlerFacebookComplaint);
            }
        } else {
            UIUtils.showToast(getActivity(), getResources().getString(R.string.internet_connection_lost));
        }

    }

    /**
     * Both callbacks dismiss the waiting dialog before updating the pager, so no failure path
     * leaves it on screen.
     */
    protected JsonHttpResponseHandler jsonHttpResponseHandlerFacebookComplaint = new JsonHttpResponseHandlerCustomer() {
        @Override
        public void onFailure(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
            super.onFailure(statusCode, headers, responseBody, error);
            GKIMLog.l(1, " responese facebook:" + statusCode);
            UIUtils.dismissWaitingDialog();
            // On failure the already loaded list is passed again, so the pager is redrawn with its
            // current contents.
            updateComplaint(mLstComplaintses);
        }

        @Override
        public void onSuccess(final JSONObject response) {
            UIUtils.dismissWaitingDialog();
            Log.d("Response Facebook:", response.toString());
            ArrayList<CComplaints> lstComplaints = new ArrayList<CComplaints>();
            // Any missing or non-OK status, or a parse error, leaves lstComplaints empty, so the
            // pager is updated with zero new items.
            if (response.has("status")) {
                try {
                    if (response.getString("status").equalsIgnoreCase("OK")) {
                        if (response.has("current_time")) {
                            AppPreferenceManager.setCurrentTimer(response.getString("current_time"));
                        }
                        if (response.has("complaints")) {
                            Gson gson = new Gson();
                            Type listType = new TypeToken<List<CComplaints>>() {
                            }.getType();
                            // Gson maps each element of "complaints" to CComplaints by field name,
                            // using the TypeToken above to keep the List element type.
                            lstComplaints = gson.fromJson(response.getJSONArray("complaints").toString(), listType);
                            GKIMLog.l(1, " mLstComplaintses:" + lstComplaints.size());
                            for(CComplaints cComplaints:lstComplaints){
                                GKIMLog.l(1, " complaint_id:" + cComplaints.getComplaint_id() +" " + cComplaints.getTags().length);
                            }
                        }
                        // mCurrentPage changes only when next_page is non-empty and numeric.
                        if (response.has("next_page")) {
                            String page = response.getString("next_page");
                            if (page != null && page != "" && page.length() > 0) {
                                mCurrentPage = Integer.parseInt(page);
                            }
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            Log.d("Refresh facebook:", "Size" + mLstComplaintses.size());
            // Updates the pager before calling the base handler, which runs last with the raw
            // response.
            updateComplaint(lstComplaints);
            super.onSuccess(response);
        }
    };
}
