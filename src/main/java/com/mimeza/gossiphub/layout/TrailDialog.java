package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.StartingActivity;
import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.object.CUserInfo;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.ixnorex.gossiphub.R;

/**
 * Free-trial dialog. It shows the trial days left from the stored user info. While days are left,
 * Continue dismisses it and calls the listener's OnLoadPageTrail(). Once a free user has no days
 * left, Continue is hidden and Back does nothing: the only way on is the shop (the host's
 * changeToShop()), and closing the shop brings this dialog back while the trial is still over.
 */
public class TrailDialog extends DialogFragment {
	private static final String TAG = TrailDialog.class.getSimpleName();
	private IOnListener mIOnListener;
	private HomeActivity mHomeActivity;
	private StartingActivity mStartingActivity;

	public TrailDialog() {
	}

	public void setmIOnListener(IOnListener mIOnListener) {
		this.mIOnListener = mIOnListener;
	}

	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onAttach");
		super.onAttach(activity);
		// Only one host is kept, and it decides whose changeToShop() runs. Under any other host,
		// Shop only closes an expired dialog.
		if (activity instanceof HomeActivity) {
			mHomeActivity = (HomeActivity) activity;
		} else if (activity instanceof StartingActivity) {
			mStartingActivity = (StartingActivity) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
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
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		return initViewfragment(inflater);
	}

	@Override
	public void onStart() {
		super.onStart();
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The key listener sees Back before the dialog does. On release it tries Continue, which
		// closes the dialog only while days are left.
		getDialog().setOnKeyListener(mOnKeyListener);
		// Back and outside touches must not close it; an expired trial may not be passed.
		setCancelable(false);
	}

	/**
	 * A free user (or no user at all) with no days left is blocked.
	 */
	private boolean isTrialOver() {
		CUserInfo userInfo = AppPreferenceManager.getUserInfo();
		// No stored user info counts as an ended trial, so an unknown user is blocked.
		if (userInfo == null) {
			return true;
		}
		// A mode other than free is never over, whatever left_day holds. A free user with 0 or
		// fewer days is over.
		return "free".equalsIgnoreCase(userInfo.getMode()) && userInfo.getLeft_day() <= 0;
	}

	private View initViewfragment(LayoutInflater inflater) {
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_trail, null);
		viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		TextView txtDays = (TextView) viewGroup.findViewById(R.id.txt_days_trail);
		Button btnContinue = (Button) viewGroup.findViewById(R.id.btn_continue_trail);
		Button btnShop = (Button) viewGroup.findViewById(R.id.btn_shop_trail);
		btnContinue.setOnClickListener(mOnClickListener);
		btnShop.setOnClickListener(mOnClickListener);

		CUserInfo userInfo = AppPreferenceManager.getUserInfo();
		if (isTrialOver()) {
			txtDays.setText("Your free trial has ended. Upgrade to keep using GossipHub.");
			btnContinue.setVisibility(View.GONE);
		} else if ("free".equalsIgnoreCase(userInfo.getMode())) {
			int days = userInfo.getLeft_day();
			// For example, 1 gives "1 day left in your free trial" and 5 gives "5 days left in
			// your free trial".
			txtDays.setText(days + (days == 1 ? " day" : " days") + " left in your free trial");
		} else {
			txtDays.setText("You are a premium member");
			// Premium members have nothing to buy, so the shop button is hidden.
			btnShop.setVisibility(View.GONE);
		}
		return viewGroup;
	}

	private void doContinue() {
		// Checked again on the tap itself, so nothing gets past an expired trial.
		if (isTrialOver()) {
			return;
		}
		dismiss();
		if (mIOnListener != null) {
			mIOnListener.OnLoadPageTrail();
		}
	}

	/**
	 * With an expired trial the dialog closes before the shop opens, because the shop shows a new
	 * trial dialog when it closes; otherwise it stays under the shop.
	 */
	private void doShop() {
		if (isTrialOver()) {
			// super.dismiss() skips this class's dismiss(), which ignores every call while the
			// trial is over.
			super.dismiss();
		}
		if (mHomeActivity != null) {
			mHomeActivity.changeToShop();
		} else if (mStartingActivity != null) {
			mStartingActivity.changeToShop();
		}
	}

	/**
	 * Hosts also close this dialog from outside (HomeActivity.hideTrialDialog when Around Me loads,
	 * dismissAllDialog); while the trial is over that is ignored, so only the shop path closes it.
	 */
	@Override
	public void dismiss() {
		if (isTrialOver()) {
			return;
		}
		super.dismiss();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_continue_trail:
				doContinue();
				break;
			case R.id.btn_shop_trail:
				doShop();
				break;
			default:
				break;
			}
		}
	};

	private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// It acts on release only, so one press runs doContinue once. Returning true for
				// both down and up keeps Back from reaching the dialog.
				if (event.getAction() == KeyEvent.ACTION_UP) {
					doContinue();
				}
				return true;
			}
			return false;
		}
	};
}
