/*
 * Lets the user ask for a password reset by email. It inflates one of two layouts, depending on
 * whether stored user info exists, then validates the email and posts it as JSON to the
 * forgotPassword API. Its owner is one of a BaseDialogFragment, a ProfileDialog or an IOnListener,
 * and both the close path and the success path try them in that order. Closing starts from the
 * close button or from a scroll-down touch gesture, which replays a click on that button. The
 * response handler removes the waiting dialog and shows errors in a child ErrorDialog. On success
 * it closes the owner and, except for the BaseDialogFragment owner, shows the server's message.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.inface.IOnListenerTouch;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.ScrollDownOnTouchListener;
import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.widget.CustomScrollView;
import com.ixnorex.gossiphub.R;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordFrag extends BaseFragment {

	private TextView mTextEmail;
	private EditText mEmail;
	private Button BtnClose;
	private ViewGroup mViewGroup;
	/**
	 * Hidden at first and handed to each ErrorDialog created by showDialodError.
	 */
	private View mViewBlurForgot;
	private String TAG = ForgotPasswordFrag.class.getSimpleName();
	private ProfileDialog mProfileDialog;
	private IOnListener mIOnListener;
	private BaseDialogFragment mDialog;
	private ImageView mViewBg;
	private View mViewTouchScrollDown;
	private ScrollDownOnTouchListener mScrollDownOnTouchListener=new ScrollDownOnTouchListener();
	/**
	 * Called by the scroll-down gesture to run the close-button click. The null checks guard calls
	 * made before initViewfragment has assigned BtnClose.
	 */
	private IOnListenerTouch mIOnListenerTouch=new IOnListenerTouch() {
		
		@Override
		public void onAction() {
			if(mOnClickListener!=null&&BtnClose!=null){
			mOnClickListener.onClick(BtnClose);
			}
		}
	};
	
	/**
	 * ForgotPasswordDialog uses this constructor and then setmIOnListener, so mDialog and
	 * mProfileDialog stay null and the listener decides how closing and success behave.
	 */
	public ForgotPasswordFrag() {
		
	}
	public ForgotPasswordFrag(BaseDialogFragment dialog) {
		this.mDialog=dialog;
	}

	public ForgotPasswordFrag(ProfileDialog profileDialog) {
		this.mProfileDialog=profileDialog;
	}
	public void setmIOnListener(IOnListener mIOnListener) {
		this.mIOnListener = mIOnListener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		// Set in onCreate because ForgotPasswordDialog reads getScreenName right after executing
		// the transaction.
		screenName = "Forgot Pass Screen";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onCreateView");
		return initViewfragment(inflater);
	}

	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onAttach");
		super.onAttach(activity);

	}

	@Override
	public void onDestroyView() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onDestroyView");
		super.onDestroyView();

	}

	@Override
	public void onStart() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onStart");
		super.onStart();

	}

	@Override
	public void onResume() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onStop");
		super.onStop();

	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onDestroy");
		super.onDestroy();

	}

	private View initViewfragment(LayoutInflater inflater) {
		ViewGroup v = null;
		// With stored user info, the layout shows the saved email as text; otherwise it has an
		// editable field. The null checks below on mTextEmail and mEmail allow either to be absent
		// from the chosen layout.
		if(AppPreferenceManager.getUserInfo()!=null){
			v =  (ViewGroup) inflater.inflate(
					R.layout.frag_s11_forgot_password_textview, null);
		}else{
			v =  (ViewGroup) inflater.inflate(
					R.layout.frag_s11_forgot_password, null);
		}
		mViewGroup = v;
		mViewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		CustomScrollView mScrollView = (CustomScrollView) v
				.findViewById(R.id.scroll_bg_s11_forgotpass);
		mScrollView.setScrollingEnabled(false);
		mViewBg = (ImageView) v.findViewById(R.id.bg_profile_s11_forgotpass);
		mViewBlurForgot = v.findViewById(R.id.bg_blur_s4_forgot);
		mViewBlurForgot.setVisibility(View.GONE);
		
		BtnClose = (Button) v.findViewById(R.id.bt_close_s11_forgot);
		BtnClose.setOnClickListener(mOnClickListener);

		Button mButton = (Button) v.findViewById(R.id.bt_get_password_s11);
		mButton.setOnClickListener(mOnClickListener);
		mButton.setTypeface(UIUtils.getDefaultTypeFace(
				getActivity().getApplicationContext(), UIUtils.ROBOTO_LIGHT));
		
		TextView mTextView = (TextView) v.findViewById(R.id.text_forgot_password_s11);
		mTextView.setTypeface(UIUtils.getDefaultTypeFace(
				getActivity().getApplicationContext(), UIUtils.ROBOTO_MEDIUM));

		TextView mTextEmailLabel = (TextView) v.findViewById(R.id.text_email_s11);
		mTextEmailLabel.setTypeface(UIUtils.getDefaultTypeFace(
				getActivity().getApplicationContext(), UIUtils.ROBOTO_MEDIUM));

		mTextEmail = (TextView) v.findViewById(R.id.textedit_email_s11);
		if(mTextEmail!=null)
			mTextEmail.setTypeface(UIUtils.getDefaultTypeFace(
					getActivity().getApplicationContext(), UIUtils.ROBOTO_MEDIUM));
		
		mEmail = (EditText) v.findViewById(R.id.edit_email_s11);
		if(mEmail!=null)
			mEmail.setTypeface(UIUtils.getDefaultTypeFace(
					getActivity().getApplicationContext(), UIUtils.ROBOTO_MEDIUM));

		TextView mTextInfo = (TextView) v.findViewById(R.id.text_your_new_password_s11);
		mTextInfo.setTypeface(UIUtils.getDefaultTypeFace(
				getActivity().getApplicationContext(), UIUtils.ROBOTO_LIGHT));
		// Fills the read-only email from the stored user info so that validation and the request
		// can use it.
		if(AppPreferenceManager.getUserInfo()!=null&&mTextEmail!=null){
			mTextEmail.setText(""+AppPreferenceManager.getUserInfo().getEmail());
		}
		mViewTouchScrollDown = v.findViewById(R.id.touch_down_s11);
		mScrollDownOnTouchListener.setmContext(getActivity());
		mScrollDownOnTouchListener.setmIOnListenerTouch(mIOnListenerTouch);
		// The touch listener reports the gesture through mIOnListenerTouch, which performs a close
		// click.
		mViewTouchScrollDown.setOnTouchListener(mScrollDownOnTouchListener);
		
		loadThemeBg();
		return v;
	}
	/**
	 * A theme value of -1 shows the bundled pinkbg drawable; any other value loads
	 * getThemeBackground() through ImageLoader. Does nothing before mViewBg is found.
	 */
	public void loadThemeBg() {
		if(mViewBg!=null){
		if (AppPreferenceManager.getTheme("pref_keyname_theme") == -1) {
			mViewBg
					.setImageResource(R.drawable.pinkbg);
		} else {
			ImageLoader.getInstance().displayImage(AppPreferenceManager.getThemeBackground(), mViewBg);
		   
		}
		}
	}

	/**
	 * Checks mEmail first, then mTextEmail, and returns false on the first failure after one
	 * toast. For example, an empty field gives the "please enter" toast, while "abc" gives the
	 * format toast. When both views exist, both must pass, and when neither exists the result is
	 * true.
	 */
	private boolean validInformation() {
		boolean isvalidInformation = true;
		if (mEmail != null) {
			if (mEmail.getText().toString().length() <= 0) {
				isvalidInformation = false;
				UIUtils.showToast(getActivity(), getResources()
						.getString(R.string.please_enter_your_email));
				return isvalidInformation;
			} else if (!UIUtils.validateEmailFormat(mEmail.getText().toString())) {
				isvalidInformation = false;
				UIUtils.showToast(getActivity(), getResources()
						.getString(R.string.email_vaild_format));
				return isvalidInformation;
			}
		}
		if (mTextEmail != null) {
			if (mTextEmail.getText().toString().length() <= 0) {
				isvalidInformation = false;
				UIUtils.showToast(getActivity(), getResources()
						.getString(R.string.please_enter_your_email));
				return isvalidInformation;
			} else if (!UIUtils.validateEmailFormat(mTextEmail.getText().toString())) {
				isvalidInformation = false;
				UIUtils.showToast(getActivity(), getResources()
						.getString(R.string.email_vaild_format));
				return isvalidInformation;
			}
		}
		
		return isvalidInformation;

	}

	/**
	 * Hides the keyboard, validates, then checks connectivity. It sends the request only when
	 * online and the email is valid, showing a toast otherwise.
	 */
	private void doForgotPassword() {
		GKIMLog.l(1, TAG + " call login ");

		if (mViewGroup!=null) {
			UIUtils.hideKeyboardIfNeed(mViewGroup);
		}

		boolean isvalid = validInformation();
		if (isvalid) {
			if (AppPreferenceManager.isConnectionAvailable()) {
				UIUtils.showWaitingDialog(getActivity(),false);
				JSONObject jsonParamsforgot = new JSONObject();
				try {
					// Prefers the editable field over the text view. If neither exists, the body
					// is an empty JSON object.
					if(mEmail!=null)
						jsonParamsforgot.put("email", mEmail.getText().toString());
					else if(mTextEmail!=null)
						jsonParamsforgot.put("email",
								mTextEmail.getText().toString());
				} catch (Exception er) {
				}

				StringEntity entityforgot = null;
				try {
					// UTF-8 is an encoding every Java runtime must support, so the catch is not
					// expected to run.
					entityforgot = new StringEntity(jsonParamsforgot.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				GKIMLog.l(1, TAG + " entity:"+entityforgot);
				// The result comes back to jsonHttpResponseHandler, which closes the waiting
				// dialog opened above.
				CAsyncHttpClient
				.post(this.getActivity(),
						"/api/user/forgotPassword/", entityforgot, "application/json",
						jsonHttpResponseHandler);
			} else {
				UIUtils.showToast(this.getActivity().getApplicationContext(),
						getResources().getString(
								R.string.internet_connection_lost));
			}
		}

	}

	/**
	 * Acts only on responses that have a "status" key; without it, the handler just removes the
	 * waiting dialog. A status other than "OK" (compared ignoring case) shows the "error" text. A
	 * missing "error" or "message" key raises JSONException, which is caught after any steps
	 * already done; for example, the ProfileDialog is already closed by then but no alert appears.
	 */
	private JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " response:"+response);
			Log.d(TAG, " response:"+response.toString());
			UIUtils.dismissWaitingDialog();
			String contents = null;
			if (response.has("status")) {
				try {
					if (!response.getString("status").equalsIgnoreCase("OK")) {
						contents = response.getString("error");
						showDialodError(contents);
						
					} else {
						// The BaseDialogFragment owner is closed with no message shown; the other
						// two owners also get an alert with the server's "message".
						if (mDialog != null) {
							mDialog.onBackPress();
						} else if (mProfileDialog != null) {

							mProfileDialog.closeViewDialog();
							contents = response.getString("message");
							if(getActivity()!=null){
								AlertDialog Alert = (AlertDialog) UIUtils
										.onCreateDialog(getActivity(), contents);
								if (Alert != null) {
									if (!Alert.isShowing()) {
										Alert.show();
									}
								}
							}

						} else {
							if (mIOnListener != null) {
							
								// The host dialog dismisses itself on OnLoadPage, and the alert is
								// then built on the activity.
								mIOnListener.OnLoadPage();

							}
							contents = response.getString("message");
							if(getActivity()!=null){
							AlertDialog Alert = (AlertDialog) UIUtils
									.onCreateDialog(getActivity(), contents);
							if (Alert != null) {
								if (!Alert.isShowing()) {
									Alert.show();
								}
							}
							}
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			super.onSuccess(response);
		}

		// Every failure is reported as a lost connection, whatever the exception or error body.
		// The BaseDialogFragment owner gets an ErrorDialog, and the other owners get an
		// AlertDialog.
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			GKIMLog.l(1, TAG + " onFailure:"+errorResponse);
			UIUtils.dismissWaitingDialog();
			if (mDialog != null) {
				// Nothing is left to show the error on once the user has left the screen.
				if (getActivity() != null)
					showDialodError(getString(R.string.internet_connection_lost));
			} else {
				if(getActivity()!=null){
				AlertDialog Alert = (AlertDialog) UIUtils.onCreateDialog(
						getActivity(),
						getResources().getString(
								R.string.internet_connection_lost));
				if (Alert != null) {
					if (!Alert.isShowing()) {
						Alert.show();
					}
				}
				}
			}
			super.onFailure(e, errorResponse);
		}

	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Rect l = null;
			switch (v.getId()) {
			// when click close
			case R.id.bt_close_s11_forgot:
				// Disables the button for config_longAnimTime so a double tap cannot close twice.
				delayView(v);
				l = new Rect();
				mViewGroup.getWindowVisibleDisplayFrame(l);
				// root view shorter than the screen: soft keyboard is open
				if (UIUtils.screenheight
						- mViewGroup.getRootView()
								.getHeight() > 100)
				{
					UIUtils.hideKeyboardIfNeed(mViewGroup);
				// With the keyboard open, closing waits 200 ms after hiding it, so the keyboard is
				// gone before the owner closes. Otherwise closing happens at once.
				mViewGroup.postDelayed(new Runnable() {

						@Override
						public void run() {
							if (mDialog != null) {
								mDialog.onBackPress();
							} else if (mProfileDialog != null) {
								mProfileDialog.onBackPress();
							} else {
								if (mIOnListener != null) {
									mIOnListener.OnDetroyDialogAnimation();

								}
							}
						}
					}, 200);
				} else {
					UIUtils.hideKeyboardIfNeed(mViewGroup);
					if (mDialog != null) {
						mDialog.onBackPress();
					} else if (mProfileDialog != null) {
						mProfileDialog.onBackPress();
					} else {
						if (mIOnListener != null)
							mIOnListener.OnDetroyDialogAnimation();

					}
				}
				break;

			case R.id.bt_get_password_s11:
				// Disabling the button stops repeated taps from sending several requests within
				// config_longAnimTime.
				delayView(v);
				doForgotPassword();

				break;
			}

		}
	};

	/**
	 * Shows the error as a child dialog of this fragment and passes it the blur view.
	 */
	private void showDialodError(String texterror) {
		ErrorDialog mErrorDialog = new ErrorDialog(texterror);
		mErrorDialog.setmViewBlur(mViewBlurForgot);
		// Nothing is left to show the error on once the user has left the screen.
		if (getActivity() != null) {
			if (mErrorDialog.getDialog() == null
					|| !mErrorDialog.getDialog().isShowing()) {
				mErrorDialog.show(this.getChildFragmentManager(),
						"ErrorDialog");
			}
		}
	}
	/**
	 * Disables each non-null view and posts its re-enable after config_longAnimTime milliseconds.
	 * getResources throws IllegalStateException when the fragment is detached, and the catch
	 * swallows that.
	 */
	private void delayView(final View... v) {
		try {
		if (v != null && v.length > 0) {
			for (final View view : v) {
				if(view!=null){
					view.setEnabled(false);
					view.postDelayed(new Runnable() {

						@Override
						public void run() {
							view.setEnabled(true);

						}
					}, getResources().getInteger(
							android.R.integer.config_longAnimTime));
				}
			}
		}
		} catch (Exception e) {
		}
	}

}
