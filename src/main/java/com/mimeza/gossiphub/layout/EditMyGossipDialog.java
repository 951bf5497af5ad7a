/*
 * Shows a full-screen dialog with a transparent window for one gossip id. Edit posts that id, with
 * the stored authorization header, to the getOneComplaint endpoint behind a waiting dialog. The
 * success handler parses the returned complaint with Gson, and openEditor copies it into a new
 * S16WriteDialog along with the listener. setComplaintId and setIOnListener must be called before
 * Edit is tapped, because the request and the writer read those fields at that point.
 */
package com.mimeza.gossiphub.layout;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.object.COneComplaint;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.JsonHttpResponseHandlerCustomer;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;
import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Actions on one's own gossip from My gossip. Edit loads the gossip (getOneComplaint) and opens it
 * in S16WriteDialog in edit mode, as the story detail's pencil does; after a saved edit the
 * writer calls the listener's OnLoadPage(), which reloads My gossip. Cancel or a tap on the
 * backdrop closes it.
 */
public class EditMyGossipDialog extends DialogFragment {
	private static final String TAG = EditMyGossipDialog.class.getSimpleName();
	private IOnListener mIOnListener;
	/**
	 * Left at 0 if setComplaintId is never called, and sent as complaint_id as it stands.
	 */
	private int mComplaintId;

	public EditMyGossipDialog() {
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
		// The style is set in onCreate because it must be in place before onCreateDialog builds
		// the window.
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
		// requestFeature has to run before the view is set as the window's content, which
		// DialogFragment does only after onCreateView returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return initViewfragment(inflater);
	}

	@Override
	public void onStart() {
		super.onStart();
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
		// The window is sized on each start, once the dialog exists, so the transparent backdrop
		// covers the whole screen and can take outside taps.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private View initViewfragment(LayoutInflater inflater) {
		// Inflated without a parent, so the root's XML layout params are dropped; full-size params
		// are set by hand below.
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_edit_my_gossip, null);
		viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		Button btnEdit = (Button) viewGroup.findViewById(R.id.btn_edit_my_gossip);
		btnEdit.setOnClickListener(mOnClickListener);
		Button btnCancel = (Button) viewGroup.findViewById(R.id.btn_cancel_my_gossip);
		btnCancel.setOnClickListener(mOnClickListener);
		viewGroup.setOnClickListener(mOnClickListener);
		return viewGroup;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Cancel and the root backdrop have no case of their own, and both fall to dismiss().
			switch (v.getId()) {
			case R.id.btn_edit_my_gossip:
				downloadGossip();
				break;
			default:
				dismiss();
				break;
			}
		}
	};

	private void downloadGossip() {
		if (AppPreferenceManager.isConnectionAvailable()) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("complaint_id", mComplaintId);
			} catch (Exception e) {
			}
			GKIMLog.l(1, TAG + " jsonObject.toString():" + jsonObject.toString());
			StringEntity entity = null;
			try {
				entity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String autho = AppPreferenceManager.getPrefAuthorization();
			// With no stored authorization the request is not sent and nothing is shown to the
			// user.
			if (autho != null && autho.length() > 0) {
				UIUtils.showWaitingDialog(getActivity(), false);
				Header[] headers = {
						new BasicHeader("Authorization", AppPreferenceManager
								.getPrefAuthorization()),};
				CAsyncHttpClient.post(getActivity().getApplicationContext(),
						"/api/complaints/getOneComplaint/", headers, entity,
						"application/json", ResponseOneComplaint);
			}
		} else {
			UIUtils.showToast(getActivity().getApplicationContext(),
					getResources().getString(R.string.internet_connection_lost));
		}
	}

	/**
	 * Only a published gossip can be edited, as with the story detail's pencil.
	 */
	private void openEditor(COneComplaint complaint) {
		// The activity is taken before dismiss(), so the toast and the writer still have a host
		// after this fragment is removed.
		FragmentActivity activity = getActivity();
		// This dialog closes in every case, whether the writer opens or the status check stops it.
		dismiss();
		if (!"publish".equalsIgnoreCase(complaint.getStatus())) {
			UIUtils.showToast(activity.getApplicationContext(),
					"Only a published gossip can be edited.");
			return;
		}
		S16WriteDialog dialogwrite = new S16WriteDialog(true);
		dialogwrite.setmIOnListener2(mIOnListener);
		// The writer's own complaint object is filled in place, field by field, rather than
		// replaced by the parsed one.
		COneComplaint aCOneComplain = dialogwrite.getmOneComplaint();
		aCOneComplain.setComplaint_id(complaint.getComplaint_id());
		aCOneComplain.setTitle(complaint.getTitle());
		aCOneComplain.setMessage(complaint.getMessage());
		aCOneComplain.setTags(complaint.getTags());
		aCOneComplain.setStatus(complaint.getStatus());
		aCOneComplain.setImage(complaint.getImage());
		dialogwrite.show(activity.getSupportFragmentManager(), "DIALOG_S16_WRITE");
	}

	private JsonHttpResponseHandler ResponseOneComplaint = new JsonHttpResponseHandlerCustomer() {

		@Override
		public void onSuccess(JSONObject json) {
			GKIMLog.l(1, TAG + " API_GET_ONE_COMPLAINT:" + json);
			UIUtils.dismissWaitingDialog();
			// The reply can arrive after this dialog has gone. Without an activity the body is
			// skipped, though the waiting dialog was already dismissed above.
			if (json.has("status") && getActivity() != null) {
				try {
					// Any status other than OK, in any letter case, shows the error text. A
					// missing error key throws JSONException, which is only printed.
					if (json.getString("status").equalsIgnoreCase("OK")) {
						if (json.has("complaint")) {
							COneComplaint complaint = new Gson().fromJson(json
									.getJSONObject("complaint").toString(), COneComplaint.class);
							if (complaint != null) {
								openEditor(complaint);
							}
						}
					} else {
						String error = json.getString("error");
						AlertDialog dialog = (AlertDialog) UIUtils.onCreateDialog(getActivity(), error);
						if (dialog != null && !dialog.isShowing()) {
							dialog.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onSuccess(json);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			super.onFailure(e, errorResponse);
			UIUtils.dismissWaitingDialog();
			if (getActivity() != null) {
				UIUtils.showToast(getActivity().getApplicationContext(),
						getResources().getString(R.string.internet_connection_lost));
			}
		}
	};
}
