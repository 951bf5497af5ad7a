/*
 * Shows the newest complaints for the user's country as a home-pager tab. Building the view sets
 * the header to LATEST and posts a page-1 request at once. Pulling down through cancelScrollDown
 * opens a waiting dialog and posts the same request again. The shared response handler closes that
 * dialog, stores the server time, passes the parsed complaints to the inherited updateComplaint
 * and records next_page in mCurrentPage. mHomeActivity, set in onAttach, must be present before
 * any request because it supplies the country code.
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
import com.ixnorex.gossiphub.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LastestFrag extends ComplaintsFrag {

	/**
	 * Set in onAttach; the cast throws ClassCastException if the host activity is not a
	 * HomeActivity.
	 */
	HomeActivity mHomeActivity;
	public LastestFrag() {
		super(null);
	}

	@Override
	protected View initViewfragment(LayoutInflater inflater, ViewGroup container) {
		final View v = super.initViewfragment(inflater, container);
		LinearLayout bt_search_home = (LinearLayout) v.findViewById(R.id.bt_search_home);
		// Clearing the listener leaves the inherited search button on this tab with no action.
		bt_search_home.setOnClickListener(null);
		// The header is filled first; the request then completes asynchronously through
		// jsonHttpResponseHandlerComplaint1.
		loadData();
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
		// A fresh S16WriteDialog with no hash tag is built on each call and shown in the child
		// fragment manager under the tag DIALOG_S16_WRITE.
		String hashTag = "";
		DialogFragment dialogwrite = new S16WriteDialog(false, hashTag);

		if (dialogwrite.getDialog() != null && dialogwrite.getDialog().isShowing()) {
		} else {
			dialogwrite.show(getChildFragmentManager(), "DIALOG_S16_WRITE");
		}
	}

	@Override
	public void showDialogConfirm() {

	}

	@Override
	public EmptyHomePager getEmptyHomePager() {
		final EmptyHomePager emptyHomePager;
		// This is the placeholder shown when the list is empty. It gets the inherited click and
		// touch listeners so it reacts like the list, and it is centred with the item top margin.
		emptyHomePager = new NoResultHomePager(getActivity());
		emptyHomePager.setOnClickListener(mOnClickListener);
		emptyHomePager.setOnTouchListener(mOnTouchListener);
		emptyHomePager.refreshData();
		FrameLayout.LayoutParams pr = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		pr.gravity = Gravity.CENTER;
		pr.topMargin = getResources().getDimensionPixelOffset(R.dimen.item_top_margin);
		emptyHomePager.setLayoutParams(pr);

		return emptyHomePager;
	}
	@Override
	public void loadData() {
		super.loadData();
		
		// The title is padded with a space on each side. The total counter is shown and the search
		// icon hidden, matching the disabled search button.
		mTxtSearch.setText(" LATEST ");
		mTotal.setVisibility(View.VISIBLE);
		imgv_search.setVisibility(View.GONE);
		
	}
	@Override
	public void refreshData() {
		super.refreshData();
		// Sets the same header state as loadData and also makes both title layouts visible again.
		mTxtSearch.setText(" LATEST ");
		mTotal.setVisibility(View.VISIBLE);
		imgv_search.setVisibility(View.GONE);
		mLayoutTitleSmall.setVisibility(View.VISIBLE);
		mLayoutTitleBig.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void cancelScrollDown() {
		super.cancelScrollDown();
		// The waiting dialog opened here is closed by the response handler in both the success and
		// the failure paths, or by getComplaintListByTag when it is offline.
		UIUtils.showWaitingDialog(getActivity(), false);
		getComplaintListByTag("");
	}



	@Override
	public void getComplaintListByTag(String tag) {
		// The tag argument is ignored. Every request asks for page 1 of the newest list, filtered
		// by the activity's country code and the device language, for example a body with "page":1
		// and "language":"en".
		if (AppPreferenceManager.isConnectionAvailable()) {
			
			JSONArray objJsonArray = new JSONArray();
			JSONObject objJsonObject = new JSONObject();
			GKIMLog.l(1, " API_GET_LASTEST_COMPLAINT_LIST Around:" + mHomeActivity.getCountryCode());		
			try {
				objJsonObject.put("page", 1); 
				objJsonObject.put("country", mHomeActivity.getCountryCode()); 
				objJsonObject.put("language", Locale.getDefault().getLanguage()); 
			} catch (Exception e) {
			}
			Log.d("getComplaintListByTag: ", objJsonObject.toString());
			String url = "/api/complaints/getLastestComplaintList/";
			StringEntity stringEntity = null;
			try {
				stringEntity = new StringEntity(objJsonObject.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			Header[] headers;
			String authorization = AppPreferenceManager.getPrefAuthorization();
			// The Authorization header is sent only when a non-empty token is stored; otherwise
			// the same JSON body goes out without headers.
			if (authorization != null && authorization.length() > 0) {
				headers = new Header[1];
				headers[0] = new BasicHeader("Authorization", AppPreferenceManager.getPrefAuthorization());
				AsyncHttpClient client = CAsyncHttpClient.getHttpClient();
				// The request handle is kept in the inherited mRequestHandleListTag, and both
				// branches use the same response handler.
				mRequestHandleListTag = client.post(getActivity(), CAsyncHttpClient.getAbsoluteUrl(url), headers, stringEntity, "application/json",
						jsonHttpResponseHandlerComplaint1);
			} else {
				AsyncHttpClient client = CAsyncHttpClient.getHttpClient();
				mRequestHandleListTag = client.post(getActivity(), CAsyncHttpClient.getAbsoluteUrl(url), stringEntity, "application/json", jsonHttpResponseHandlerComplaint1);
			}

		} else {
			// No request goes out, so nothing else closes the waiting dialog cancelScrollDown opened.
			UIUtils.dismissWaitingDialog();
			UIUtils.showToast(getActivity(), getResources().getString(R.string.internet_connection_lost));
		}
	}
	
	/**
	 * Both request branches share this handler. Failure only logs the status and closes the
	 * waiting dialog, so the list already shown stays unchanged.
	 */
	protected JsonHttpResponseHandler jsonHttpResponseHandlerComplaint1 = new JsonHttpResponseHandlerCustomer() {
		public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable throwable) {
			super.onFailure(statusCode, headers, response, throwable);
			GKIMLog.l(1, " responese arround me:" + statusCode);
			UIUtils.dismissWaitingDialog();
		}

		@Override
		public void onSuccess(final JSONObject response) {
			// The dialog is closed before parsing, so it goes away even when the body cannot be
			// used.
			UIUtils.dismissWaitingDialog();
			Log.d("getComplaintListByTag responese:", response.toString());
			if (response.has("status")) {
				try {
					// Status is compared case-insensitively, so "ok" and "OK" both count. Any
					// other status skips every update but still reaches super.onSuccess.
					if (response.getString("status").equalsIgnoreCase("OK")) {
						if (response.has("current_time")) {
							AppPreferenceManager.setCurrentTimer(response.getString("current_time"));
						}
						if (response.has("complaints")) {
							
							Gson gson = new Gson();
							ArrayList<CComplaints> mLstComplaintses = new ArrayList<CComplaints>();
							Type listType = new TypeToken<List<CComplaints>>() {
							}.getType();
							 // Gson maps the complaints array onto CComplaints through the
							 // TypeToken, because a raw List class would lose the element type.
							 mLstComplaintses =  gson.fromJson(response.getJSONArray("complaints").toString(), listType);
							GKIMLog.l(1, " mLstComplaintses:" + mLstComplaintses.size());
							for (CComplaints mlist :mLstComplaintses) {
								GKIMLog.l(1, " complaint_id:" + mlist.getComplaint_id() + " " + mlist.getTags().length);
							}
							updateComplaint(mLstComplaintses);
							
							
						}

						if (response.has("next_page")) {
							String nextPage = response.getString("next_page");
							// The second check compares references, so only the length test really
							// filters out an empty string; a non-numeric value, such as a null
							// next_page, leaves the page counter as it was.
							if (nextPage != null && nextPage != "" && nextPage.length() > 0) {
								// For example, next_page "2" sets mCurrentPage to 2.
								mCurrentPage = Integer.parseInt(nextPage);
							}
						}
						
					}

				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// Runs after the local handling on every path, including a missing status, a non-OK
			// status or a caught parse error.
			super.onSuccess(response);
		}
	};

}
