/*
 * A full-screen, untitled dialog that lets the user report one comment, picked by setCommentId, as
 * either "hide" or "insulting". Each button posts a JSON body to the report-abuse endpoint with
 * the stored Authorization header, showing a waiting dialog while it runs. When the server answers
 * with status OK, onBackPress plays a zoom-out animation, dismisses the dialog and then calls the
 * listener's OnLoadPage. Tapping the background also runs onBackPress. The mAnimationmenu flag and
 * a delayed runnable keep taps in quick succession from starting a second close animation.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.mimeza.gossiphub.HomeActivity;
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
 * Call setCommentId before a button is tapped; until then mCommentId is 0 and that value is what
 * gets sent.
 */
public class HideInsultingDialog extends DialogFragment {
	private static final String TAG = HideInsultingDialog.class.getSimpleName();
	private Handler mHandler;
	/**
	 * True while a close animation is under way; onBackPress does nothing until mRunnable clears
	 * it once config_longAnimTime has passed.
	 */
	private boolean mAnimationmenu = false;
	private HomeActivity mHomeActivity;
	/**
	 * Optional; when null, the close animation still dismisses the dialog but no one is notified.
	 */
	private IOnListener mIOnListener;

	private int mCommentId ; 
	public void setIOnListener(IOnListener mIOnListener) {
		this.mIOnListener = mIOnListener;
	 
	}
	public void setCommentId(int mCommentId) {
		this.mCommentId = mCommentId;
	}
	/**
	 * Root view set in initViewfragment; onBackPress animates it, so onBackPress must not run
	 * before onCreateView has run.
	 */
	private ViewGroup mViewGroup;

	public HideInsultingDialog() {
	}

	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		return super.getLayoutInflater(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onAttach");
		super.onAttach(activity);

		// Matching on simple class names rather than instanceof means a subclass of HomeActivity
		// with another name leaves mHomeActivity null.
		if (activity.getClass().getSimpleName()
				.equals(HomeActivity.class.getSimpleName())) {
			mHomeActivity = (HomeActivity) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		// Built on the thread running onCreate and used only to post mRunnable; onDestroy removes
		// that post.
		mHandler = new Handler();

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
		// A window feature has to be requested before the window gets its content, which here is
		// the view returned below.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Makes the window background transparent, so only the layout's own drawing shows.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return initViewfragment(inflater);
	}

	@Override
	public void onDestroyView() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Example: the first call sets the flag, posts mRunnable and starts the zoom-out. A second
	 * call that comes before config_longAnimTime ends skips the whole block, so no second
	 * animation or listener is attached.
	 */
	public void onBackPress() {
		if (!mAnimationmenu) {
			if (mHandler != null) {
				mHandler.postDelayed(mRunnable, getResources().getInteger(
						android.R.integer.config_longAnimTime));
			}
			mAnimationmenu = true;
			// AnimationZoomOut must set an animation on mViewGroup before the next line reads
			// getAnimation(). If it sets none, getAnimation() returns null and setAnimationListener
			// throws.
			UIUtils.AnimationZoomOut(mViewGroup, getActivity()
					.getApplicationContext());
			mViewGroup.getAnimation()
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Dismisses first and only then notifies the listener, so the page
							// reload happens with the dialog already closed.
							dismiss();

							if (mIOnListener != null) {
								mIOnListener.OnLoadPage();
							}
						}
					});
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
		// Filling the screen means any tap outside the buttons lands on the root view, which
		// closes the dialog.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		// The back key and touches outside the window no longer cancel through the framework;
		// closing goes through onBackPress.
		setCancelable(false);

	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStop");
		super.onStop();
	}

	@Override
	public void onPause() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroy");
		System.gc();
		Runtime.getRuntime().gc();
		// Removes any pending flag reset so mRunnable does not run after the fragment is
		// destroyed.
		mHandler.removeCallbacks(mRunnable);

		super.onDestroy();
	}

	private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Acts only on the release of the back key and consumes it; it dismisses without the
			// zoom-out animation. Any other key is passed on.
			if (((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP))) {
				dismiss();
				return true;
			}

			return false;
		}
	};

	private View initViewfragment(LayoutInflater inflate) {

		final ViewGroup viewGroup = (ViewGroup) inflate.inflate(
				R.layout.dialog_hide_insulting, null);
		mViewGroup = viewGroup;
		
		viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		Button btnHide = (Button) viewGroup.findViewById(R.id.btn_hide);
		// Both buttons share mOnClickListener, which tells them apart by view id.
		btnHide.setOnClickListener(mOnClickListener);

		Button btnInsulting = (Button) viewGroup
				.findViewById(R.id.btn_insulting);
		btnInsulting.setOnClickListener(mOnClickListener);

		// Taps on the buttons are handled by their own listeners; only taps elsewhere on the root
		// start the animated close.
		viewGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPress();
			}
		});

		TextView txtHide = (TextView) viewGroup.findViewById(R.id.txt_hide);
		txtHide.setTypeface(UIUtils.getDefaultTypeFace(getActivity()
				.getApplicationContext(), UIUtils.HELVETICA_REGULAR));

		TextView txtInsulting = (TextView) viewGroup
				.findViewById(R.id.txt_insulting);
		txtInsulting.setTypeface(UIUtils.getDefaultTypeFace(getActivity()
				.getApplicationContext(), UIUtils.HELVETICA_REGULAR));

		return viewGroup;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	private Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			mAnimationmenu = false;
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_hide:
			{
				doHide();
			} 
				break;
			case R.id.btn_insulting: {
				doInsulting();
			}break;

			default:
				break;
			}
		}
	};
	/**
	 * Example: with mCommentId 42, the body sent has comment_id 42 and status_report "hide".
	 */
	private void doHide(){
		GKIMLog.l(1, TAG + "doHide but don't have API now");

		// When offline, only a toast is shown, no request is made and the dialog stays open.
		if (AppPreferenceManager.isConnectionAvailable()) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("comment_id", mCommentId);
				jsonObject.put("status_report", "hide");
			} catch (Exception e) {
			}

			GKIMLog.l(1, TAG + " jsonObject.toString():"
					+ jsonObject.toString());

			StringEntity entity = null;
			try {
				entity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			String authorization = AppPreferenceManager
					.getPrefAuthorization();
			// With no stored authorization, nothing is sent and no message is shown.
			if (authorization != null
					&& authorization.length() > 0) {

				// The waiting dialog is dismissed by jsonHttpResponseHandlerReport, in both
				// onSuccess and onFailure.
				UIUtils.showWaitingDialog(getActivity(), false);

				Header[] headers = {
						new BasicHeader("Authorization", AppPreferenceManager
								.getPrefAuthorization()),

				};

				CAsyncHttpClient
						.post(getActivity().getApplicationContext(),
								"/api/comments/reportAbuse/", headers, entity,
								"application/json",
								jsonHttpResponseHandlerReport);
			}
		} else {
			UIUtils.showToast(
					getActivity().getApplicationContext(),
					getResources().getString(R.string.internet_connection_lost));
		}
	
	
	}
	/**
	 * Follows the same steps as doHide, with the same endpoint and handler; only the status_report
	 * value "insulting" differs.
	 */
	private void doInsulting(){
		GKIMLog.l(1, TAG + "doInsulting but don't have API now");

		if (AppPreferenceManager.isConnectionAvailable()) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("comment_id", mCommentId);
				jsonObject.put("status_report", "insulting");
			} catch (Exception e) {
			}

			GKIMLog.l(1, TAG + " jsonObject.toString():"
					+ jsonObject.toString());

			StringEntity entity = null;
			try {
				entity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			String authorization = AppPreferenceManager
					.getPrefAuthorization();
			if (authorization != null
					&& authorization.length() > 0) {

				UIUtils.showWaitingDialog(getActivity(), false);

				Header[] headers = {
						new BasicHeader("Authorization", AppPreferenceManager
								.getPrefAuthorization()),

				};

				CAsyncHttpClient
						.post(getActivity().getApplicationContext(),
								"/api/comments/reportAbuse/", headers, entity,
								"application/json",
								jsonHttpResponseHandlerReport);
			}
		} else {
			UIUtils.showToast(
					getActivity().getApplicationContext(),
					getResources().getString(R.string.internet_connection_lost));
		}

	}
	/**
	 * Shared by both report requests. A response with no "status" key only clears the waiting
	 * dialog and leaves this dialog open.
	 */
	private JsonHttpResponseHandler jsonHttpResponseHandlerReport = new JsonHttpResponseHandlerCustomer() {

		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " API_COMMENT_REPORT_ABUSE:"
					+ response);
			UIUtils.dismissWaitingDialog();
			if (response.has("status")) {
				try {
					if (response.getString("status").equalsIgnoreCase("OK")) {
						// A detached dialog is already gone and has no resources to animate with.
						if (getActivity() != null) {
							onBackPress();
						}
					} else {
						// If "error" is missing, getString throws and the catch below handles it,
						// so no toast appears.
						String messageerror = response.getString("error");

						if (getActivity() != null) {
							UIUtils.showToast(getActivity()
									.getApplicationContext(), messageerror);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The base handler runs only after this class's own handling is done.
			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			// On failure the waiting dialog is cleared, but no message is shown and the report
			// dialog stays open for another try.
			super.onFailure(e, errorResponse);
			UIUtils.dismissWaitingDialog();

		}

	};

}
