/*
 * Shows a full-screen, see-through confirmation and, when the user confirms, sends the unfollow
 * request for one complaint through the shared HTTP client. The caller sets the complaint id and
 * listener through the setters before Yes is tapped. onCreate picks the no-title style,
 * onCreateView clears the window background and builds the view, and onStart stretches the window
 * over the whole screen. A single click listener handles every tap. The response handler closes
 * the waiting dialog that doUnfollow opened.
 */
package com.mimeza.gossiphub.layout;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.JsonHttpResponseHandlerCustomer;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirms unfollowing a followed gossip. Yes posts /api/complaints/follow/ with follow 0 and the
 * token; on "OK" the dialog closes and the listener's OnLoadPage() reloads the gossip. No or a tap
 * on the backdrop closes it without a request.
 */
public class UnfollowDialog extends DialogFragment {
	private static final String TAG = UnfollowDialog.class.getSimpleName();
	/**
	 * May stay null; the success handler checks it before calling OnLoadPage.
	 */
	private IOnListener mIOnListener;
	/**
	 * Stays 0 until setComplaintId runs, and is sent as complaint_id.
	 */
	private int mComplaintId;

	/**
	 * The fragment holds no arguments; the id and listener come only from the setters, and nothing
	 * here saves them in a Bundle.
	 */
	public UnfollowDialog() {
	}

	public void setIOnListener(IOnListener mIOnListener) {
		this.mIOnListener = mIOnListener;
	}

	public void setComplaintId(int mComplaintId) {
		this.mComplaintId = mComplaintId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		// The style must be set here, before onCreateDialog builds the dialog from it.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TrailDialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateDialog");
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		// requestFeature works only before the dialog gets its content, which happens after
		// onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// With a transparent window, only the inflated layout's own background is drawn.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return initViewfragment(inflater);
	}

	@Override
	public void onStart() {
		super.onStart();
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
		// The window exists by onStart, so the size is set here; filling the screen lets the root
		// view catch taps on the backdrop.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private View initViewfragment(LayoutInflater inflater) {
		// The view is inflated with a null parent, so the root's XML layout params are dropped;
		// the next line sets them again.
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_unfollow, null);
		viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		Button btnYes = (Button) viewGroup.findViewById(R.id.btn_yes_unfollow);
		btnYes.setOnClickListener(mOnClickListener);
		Button btnNo = (Button) viewGroup.findViewById(R.id.btn_no_unfollow);
		btnNo.setOnClickListener(mOnClickListener);
		// Taps outside the two buttons reach the root and fall to the default branch below.
		viewGroup.setOnClickListener(mOnClickListener);
		return viewGroup;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only the Yes id sends a request; the No button and the root both dismiss.
			switch (v.getId()) {
			case R.id.btn_yes_unfollow:
				doUnfollow();
				break;
			default:
				dismiss();
				break;
			}
		}
	};

	private void doUnfollow() {
		// When offline, a toast is shown and the dialog stays open.
		if (AppPreferenceManager.isConnectionAvailable()) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("complaint_id", mComplaintId);
				jsonObject.put("follow", 0);
			} catch (Exception e) {
			}
			// For complaint 12 this logs {"complaint_id":12,"follow":0}.
			GKIMLog.l(1, TAG + " jsonObject.toString():" + jsonObject.toString());
			StringEntity entity = null;
			try {
				entity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String autho = AppPreferenceManager.getPrefAuthorization();
			// Without a stored token nothing happens: no request, no toast, and the dialog stays
			// open.
			if (autho != null && autho.length() > 0) {
				// The waiting dialog is shown before posting; both handler callbacks dismiss it.
				UIUtils.showWaitingDialog(getActivity(), false);
				Header[] headers = {
						new BasicHeader("Authorization", AppPreferenceManager
								.getPrefAuthorization()),};
				// CAsyncHttpClient prefixes the server base URL to this relative path.
				CAsyncHttpClient.post(getActivity().getApplicationContext(),
						"/api/complaints/follow/", headers, entity,
						"application/json", jsonHttpResponseHandlerUnfollow);
			}
		} else {
			UIUtils.showToast(getActivity().getApplicationContext(),
					getResources().getString(R.string.internet_connection_lost));
		}
	}

	/**
	 * "OK" closes the dialog and reloads through the listener; another status shows the server's
	 * "error" text and keeps the dialog open.
	 */
	private JsonHttpResponseHandler jsonHttpResponseHandlerUnfollow = new JsonHttpResponseHandlerCustomer() {

		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " API_FOLLOW:" + response);
			UIUtils.dismissWaitingDialog();
			// A reply without "status" only hides the waiting dialog.
			if (response.has("status")) {
				try {
					// The comparison ignores case, so "ok" also counts as success.
					if (response.getString("status").equalsIgnoreCase("OK")) {
						// getActivity is null once the fragment is detached; dismiss is skipped
						// then, but the listener is still told to reload.
						if (getActivity() != null) {
							dismiss();
						}
						if (mIOnListener != null) {
							mIOnListener.OnLoadPage();
						}
					} else {
						// If "error" is missing, getString throws; the catch below swallows it, so
						// no toast appears.
						String messageerror = response.getString("error");
						if (getActivity() != null) {
							UIUtils.showToast(getActivity().getApplicationContext(), messageerror);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			// Whatever the cause, the same connection-lost text as the offline case is shown, and
			// the dialog stays open.
			super.onFailure(e, errorResponse);
			UIUtils.dismissWaitingDialog();
			if (getActivity() != null) {
				UIUtils.showToast(getActivity().getApplicationContext(),
						getResources().getString(R.string.internet_connection_lost));
			}
		}
	};
}
