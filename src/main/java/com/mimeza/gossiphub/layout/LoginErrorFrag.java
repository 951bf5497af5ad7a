/*
 * Shows an error message with a back button inside a login or error dialog. Each two-argument
 * constructor stores the owning dialog and the text. A back click calls onBackPress on the
 * LoginDialog if one is set, otherwise on the ErrorDialog. The lifecycle methods only log and call
 * the base class.
 */
package com.mimeza.gossiphub.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mimeza.gossiphub.StartingActivity;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.ixnorex.gossiphub.R;

/**
 * Shows a login error message with a back button
 * 
 */
@SuppressLint("ValidFragment")
public class LoginErrorFrag extends BaseFragment {

	private String TAG = LoginErrorFrag.class.getSimpleName();

	/**
	 * Set only by the ErrorDialog constructor.
	 */
	private ErrorDialog mErrorDialog;

	/**
	 * Stays empty when the no-argument constructor is used, so the view then shows no text.
	 */
	private String mStringError = "";

	public LoginErrorFrag() {
	}

	public LoginErrorFrag(ErrorDialog mErrorDialogNew, String stringError) {
		super();
		this.mErrorDialog = mErrorDialogNew;
		mStringError = stringError;
	}

	private StartingActivity mActivity;
	/**
	 * Set only by the LoginDialog constructor; the back button checks it first.
	 */
	private LoginDialog mDialog;

	public LoginErrorFrag(LoginDialog mDialog, String stringError) {
		super();
		this.mDialog = mDialog;
		mStringError = stringError;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>" + "onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>" + "onCreateView");
		return initViewfragment(inflater);
	}

	@Override
	public void onAttach(Activity arg0) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>" + "onAttach");
		super.onAttach(arg0);
		// The activity is kept only when its simple class name matches StartingActivity's;
		// otherwise the field stays null.
		if (arg0.getClass().getSimpleName().equals(StartingActivity.class.getSimpleName())) {
			mActivity = (StartingActivity) arg0;
		}
	}

	@Override
	public void onDestroyView() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>" + "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>" + "onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>" + "onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>" + "onPause");

		super.onPause();
	}

	@Override
	public void onStop() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>" + "onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>" + "onDestroy");
		super.onDestroy();
	}

	/**
	 * Method that handle the init of view
	 * 
	 * @param inflater
	 * @return
	 */
	private View initViewfragment(LayoutInflater inflater) {

		ViewGroup mViewGroup = (ViewGroup) inflater.inflate(R.layout.screen_s3_error, null);
		// Layout params are set by hand because the inflate call above passes no parent.
		ViewGroup.LayoutParams mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mViewGroup.setLayoutParams(mLayoutParams);

		TextView mTextView = (TextView) mViewGroup.findViewById(R.id.text_error_s3);
		mTextView.setText(mStringError);

		Button mButtonBack = (Button) mViewGroup.findViewById(R.id.btn_back_s3);
		mButtonBack.setOnClickListener(mOnClickListener);
		return mViewGroup;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back_s3:
				// If the no-argument constructor was used, neither owner is set and the click does
				// nothing.
				if (mDialog != null) {
					mDialog.onBackPress();
				} else if (mErrorDialog != null) {
					mErrorDialog.onBackPress();
				}
				break;
			default:
				break;
			}
		}
	};

}
