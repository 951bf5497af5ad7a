/*
 * Shows complaints near the user on the home list: building the view fills in the header and posts
 * the device coordinates with page 1 to the around-complaints endpoint. The request carries an
 * Authorization header only when a token is stored. The shared response handler parses the
 * complaints with Gson, hands them to the parent's updateComplaint, stores the server time and the
 * next page, and sets the static HomeActivity.isGetArround flag that refreshData checks before
 * showing a waiting dialog. mHomeActivity is set in onAttach, and getComplaintListByTag reads the
 * location from it, so the fragment must be attached before a request is made.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.gui.EmptyHomePager;
import com.mimeza.gossiphub.gui.NoResultHomePager;
import com.mimeza.gossiphub.object.CComplaints;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.JsonHttpResponseHandlerCustomer;
import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.utils.UIUtils2;
import com.ixnorex.gossiphub.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArroundMeFrag extends ComplaintsFrag {
    /**
     * Host activity cast in onAttach; onSuccess re-reads it from getActivity when null. It
     * supplies the location and hides the trial dialog.
     */
    HomeActivity mHomeActivity;

    /**
     * The no-argument constructor lets Android re-create the fragment; it passes null to
     * ComplaintsFrag.
     */
    public ArroundMeFrag() {
        super(null);
    }


    /**
     * Builds the parent's view, then detaches the header search button, fills the header and sends
     * the first request at once.
     */
    @Override
    protected View initViewfragment(LayoutInflater inflater, ViewGroup container) {
        View v = super.initViewfragment(inflater, container);
        LinearLayout btSearch = (LinearLayout) v.findViewById(R.id.bt_search_home);
        // A null listener makes taps on the search button do nothing on this screen.
        btSearch.setOnClickListener(null);
        loadData();

        // This override ignores its tag argument, so the empty string has no effect on the
        // request.
        getComplaintListByTag("");

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mHomeActivity = (HomeActivity) activity;
    }

    @Override
    public void doWriteStory() {
        String hashTag = "";

        // show write dialog
        DialogFragment dialogwrite = new S16WriteDialog(false, hashTag);

        // A freshly built DialogFragment has no Dialog yet, so getDialog() is null and show runs
        // each time this method is called.
        if (dialogwrite.getDialog() == null || !dialogwrite.getDialog().isShowing()) {
            dialogwrite.show(getChildFragmentManager(), "DIALOG_S16_WRITE");
        }
    }

    /**
     * Overridden with an empty body, so no confirmation appears on this screen.
     */
    @Override
    public void showDialogConfirm() {
    }

    /**
     * Builds the placeholder returned to the parent: a NoResultHomePager using the parent's click
     * and touch listeners, centred, full height, with item_top_margin above it.
     */
    @Override
    public EmptyHomePager getEmptyHomePager() {
        EmptyHomePager emptyHomePager = new NoResultHomePager(getActivity());
        emptyHomePager.setOnClickListener(mOnClickListener);
        emptyHomePager.setOnTouchListener(mOnTouchListener);
        emptyHomePager.refreshData();
        FrameLayout.LayoutParams pr = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        pr.gravity = Gravity.CENTER;

        int margin = getResources().getDimensionPixelOffset(R.dimen.item_top_margin);
        pr.topMargin = margin;
        emptyHomePager.setLayoutParams(pr);
        return emptyHomePager;
    }


    @Override
    public void loadData() {
        super.loadData();
        // The spaces around the title are part of the text as set.
        mTxtSearch.setText(" AROUND ME ");
        mTotal.setVisibility(View.VISIBLE);
        imgv_search.setVisibility(View.GONE);
    }

    @Override
    public void refreshData() {
        super.refreshData();
        mTxtSearch.setText(" AROUND ME ");
        mTotal.setVisibility(View.VISIBLE);
        imgv_search.setVisibility(View.GONE);
        mLayoutTitleSmall.setVisibility(View.VISIBLE);
        mLayoutTitleBig.setVisibility(View.VISIBLE);

        // The flag is static and set only by a successful response, so the UIUtils2 waiting dialog
        // appears only until the first OK reply; onSuccess dismisses it through UIUtils2 on an OK
        // status.
        if (!HomeActivity.isGetArround) {
            UIUtils2.showWaitingDialog(getActivity(), false);
        }
    }

    @Override
    public void cancelScrollDown() {
        super.cancelScrollDown();
        // This UIUtils dialog is closed by the handler's success and failure paths, or by the
        // offline branch of getComplaintListByTag.
        UIUtils.showWaitingDialog(getActivity(), false);
        getComplaintListByTag("");
    }

    @Override
    public void getComplaintListByTag(String strTag) {
        // Offline, no request is built and the page counter is untouched.
        if (AppPreferenceManager.isConnectionAvailable()) {
            JSONArray array = new JSONArray();
            JSONObject jsonParams = new JSONObject();
            GKIMLog.l(1, " getComplaintListByTag Around:");
            try {
                // Without a location only the page is sent; with one, coordinates go as strings,
                // e.g. latitude 10.5 becomes "10.5".
                if (mHomeActivity.getLocation() != null) {
                    jsonParams.put("latitude", String.valueOf(mHomeActivity.getLocation().getLatitude()));
                    jsonParams.put("longitude", String.valueOf(mHomeActivity.getLocation().getLongitude()));
                }
                // The page is always 1 here; the next_page from a reply is only stored in
                // mCurrentPage.
                jsonParams.put("page", 1);

            } catch (Exception e) {

            }
            Log.d("Param Arround me: %@", jsonParams.toString());
            String url = "/api/complaints/getComplaintListAround/";
            StringEntity entity = null;
            try {
                // This constructor takes no charset argument, unlike ChangePasswordFrag, which
                // passes UTF-8.
                entity = new StringEntity(jsonParams.toString());
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            String authorization = AppPreferenceManager.getPrefAuthorization();
            // A stored non-empty token adds the Authorization header; otherwise the same post goes
            // without it. Either handle is kept in mRequestHandleListTag.
            if (authorization != null && authorization.length() > 0) {
                Header[] headers = {new BasicHeader("Authorization", AppPreferenceManager.getPrefAuthorization())};
                AsyncHttpClient client = CAsyncHttpClient.getHttpClient();
                mRequestHandleListTag = client.post(getActivity(),
                        CAsyncHttpClient.getAbsoluteUrl(url), headers, entity, "application/json",
                        jsonHttpResponseHandlerComplaint1);

            } else {
                AsyncHttpClient client = CAsyncHttpClient.getHttpClient();
                mRequestHandleListTag = client.post(getActivity(),
                        CAsyncHttpClient.getAbsoluteUrl(url), entity, "application/json",
                        jsonHttpResponseHandlerComplaint1);
            }

        } else {
            // Offline: no request is made, so the waiting dialog is closed here.
            UIUtils.dismissWaitingDialog();
            UIUtils.showToast(getActivity(), getResources().getString(R.string.internet_connection_lost));
        }

    }

    /**
     * One handler instance serves every request from this fragment, both the first load and
     * reloads after cancelScrollDown.
     */
    protected JsonHttpResponseHandler jsonHttpResponseHandlerComplaint1 = new JsonHttpResponseHandlerCustomer() {

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            // Any HTTP or network failure only logs the status and closes the waiting dialog; no
            // message reaches the user.
            super.onFailure(statusCode, headers, responseBody, error);
            GKIMLog.l(1, " responese arround me:" + statusCode);
            UIUtils.dismissWaitingDialog();
        }

        /* (non-Javadoc)
         * @see com.loopj.android.http.JsonHttpResponseHandler#onSuccess(org.json.JSONObject)
         */
        @Override
        public void onSuccess(JSONObject response) {
            // The dialog is closed before parsing, so it goes away even when the body has no OK
            // status.
            UIUtils.dismissWaitingDialog();
            if (mHomeActivity == null)
                mHomeActivity = (HomeActivity) getActivity();
            if (mHomeActivity != null)
                mHomeActivity.hideTrialDialog();
            Log.d("Arround me responese:", response.toString());
            // Only a case-insensitive "OK" status updates the list, time and page; any other
            // status, or no status, changes nothing apart from the dialogs.
            if (response.has("status")) {
                try {
                    if (response.getString("status").equalsIgnoreCase("OK")) {
                        // get list complaint
                        UIUtils2.dismissWaitingDialog();
                        // Later refreshData calls skip the waiting dialog once this is set.
                        HomeActivity.isGetArround = true;

                        if (response.has("current_time")) {
                            // The server's current time is stored in preferences for use outside
                            // this screen.
                            AppPreferenceManager.setCurrentTimer(response.getString("current_time"));
                        }
                        if (response.has("complaints")) {
                            Gson gson = new Gson();
                            ArrayList<CComplaints> mLstComplaintses = new ArrayList<CComplaints>();

                            // The TypeToken subclass keeps the generic List<CComplaints> type,
                            // which erasure would otherwise lose, so Gson builds CComplaints
                            // items.
                            Type listType = new TypeToken<List<CComplaints>>() {
                            }.getType();
                            mLstComplaintses = gson.fromJson(response.getJSONArray("complaints").toString(), listType);

                            GKIMLog.l(1, " mLstComplaintses:" + mLstComplaintses.size());
                            for (CComplaints items : mLstComplaintses) {
                                GKIMLog.l(1, " complaint_id:" + items.getComplaint_id() + " " + items.getTags().length);
                            }

                            // The parsed list goes to the parent's updateComplaint, which owns the
                            // display.
                            updateComplaint(mLstComplaintses);

                        }

                        if (response.has("next_page")) {
                            String nextPage = response.getString("next_page");
                            // A non-numeric next_page, such as a null one, leaves the page counter
                            // as it was.
                            if (nextPage != null && nextPage != "" && nextPage.length() > 0) {
                                mCurrentPage = Integer.parseInt(nextPage);
                            }
                        }
                    }
                } catch (JSONException | NumberFormatException e) {
                    // JSON and page-number parse errors are only printed; the parent's onSuccess
                    // below still runs.
                    e.printStackTrace();
                }
            }
            // The parent's onSuccess runs last, after the list and page are updated, and for every
            // reply, including non-OK ones.
            super.onSuccess(response);
        }

    };

}
