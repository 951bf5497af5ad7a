/*
 * Runs the email and password login screen, which can sit inside a LoginDialog, a sign-up and
 * new-login dialog pair, or directly in the starting or home activity. doLogin checks the form and
 * posts a JSON body to the login endpoint. On an "OK" reply the login handler stores the
 * authorization, purchase list and user info, then getFavoriteList fetches favourite tags with
 * that authorization. The favourites handler then moves the host on: to home, to the page load, or
 * to a trial dialog, depending on the host and the user's mode and days left. The waiting dialog
 * opened by doLogin is closed by whichever step ends this chain.
 */
package com.mimeza.gossiphub.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimeza.gossiphub.GossiphubApp;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.StartingActivity;
import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.object.CPurchaseList;
import com.mimeza.gossiphub.object.CTags;
import com.mimeza.gossiphub.object.CUserInfo;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.parse.ParseInstallation;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class LoginFrag extends BaseFragment {
	private String TAG = LoginFrag.class.getSimpleName();
	/**
	 * Set in onAttach from the host's simple class name. It is cleared in onDetach only when the
	 * host is finishing or changing configuration, so the reply handlers can still reach it after
	 * a plain detach.
	 */
	private StartingActivity mStartActivity;
	/**
	 * Bound in initViewfragment and read by validInformation and doLogin, so neither may run
	 * before the view is created.
	 */
	private EditText mEmail;
	private EditText mPassword;

	private HomeActivity mHomeActivity;
	/** Kept from onAttach, since the login reply may arrive after the fragment is detached. */
	private Application mApplication;
	/**
	 * Drives page loading, the blur and the trial dialog from the favourites handler whenever no
	 * LoginDialog is attached.
	 */
	private IOnListener mIOnListener;
	/**
	 * Called with an empty string as soon as a login reply is "OK", before user info is parsed.
	 */
	private IOnListener mIOnListenerScore;

	/**
	 * Root of the inflated layout, kept so the soft keyboard can be hidden from it.
	 */
	private ViewGroup		mViewGroup;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btn_login_s3:
				doLogin();
				break;

			// The row carries its text view as a tag under the text_lost_s3 key, set in
			// initViewfragment, and clicks that view too. Only the first non-null host handles the
			// forgotten password, tried in order: LoginDialog, HomeActivity, LoginDialogNew.
			case R.id.layout_lost_s3:
				Log.d("Login","Switch Forget password");
				if (v.getTag(R.id.text_lost_s3) != null) {
					View btnlost = (View) v.getTag(R.id.text_lost_s3);
					btnlost.performClick();
				}
				if(mDialog != null)
				{
					if(mViewGroup != null)
					{
						UIUtils.hideKeyboardIfNeed(mViewGroup);
					}
					Log.d("Login", "Switch Forget password 1");
					mDialog.switchForGot();

				}
				else if(mHomeActivity != null)
				{
					Log.d("Login","Switch Forget password 2");
					mHomeActivity.doForGot();
				}
				else if(mDialogNew != null)
				{
					mDialogNew.switchForGot();
				}
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * Handles the login POST reply; a reply with no "status" key skips all handling below.
	 */
	private JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " response:" + response);
			if (response.has("status")) {
				try {
					// Compared case-insensitively, so "ok" also counts as success.
					if (response.getString("status").equalsIgnoreCase("OK")) {

						// Stored before getFavoriteList runs, because that method reads the value
						// back from preferences for its request header.
						AppPreferenceManager.setPrefAuthorization(response
								.getString("Authorization"));
						if (mIOnListenerScore != null) {
							GKIMLog.l(Log.INFO, "mIOnListenerScore");
							mIOnListenerScore.OnData("");
						}
						if (response.has("current_time")) {
							AppPreferenceManager.setCurrentTimer(response
									.getString("current_time"));
						}

						Gson gson = new Gson();
						if (response.has("purchase_list")) {
							JSONObject purchase_list = response
									.getJSONObject("purchase_list");
							CPurchaseList mCPurchaseList = gson.fromJson(
									purchase_list.toString(),
									CPurchaseList.class);
							AppPreferenceManager
									.setmCPurchaseList(mCPurchaseList);
						}

						// The favourites request and the sticker load only start when the response
						// has "user_info"; without it the waiting dialog shown by doLogin is closed
						// here, since otherwise only the favourites handler dismisses it on success.
						if (response.has("user_info")) {
							CUserInfo mCUserInfo = new CUserInfo();
							JSONObject user_info = response
									.getJSONObject("user_info");
							mCUserInfo = gson.fromJson(user_info.toString(),
									CUserInfo.class);
							GKIMLog.l(1, TAG+" Login is ok :"+mCUserInfo.getAlias()+" "+mCUserInfo.getLeft_day()+" "+mCUserInfo.getMode());
							AppPreferenceManager.setUserInfo(mCUserInfo);

							getFavoriteList();
							
							// If "free_stickers" is absent, getJSONObject throws and the catch
							// below closes the waiting dialog, although the favourites request has
							// already been sent.
							Log.d("Get Stiker List","Get Stiker List");
							 ((GossiphubApp)mApplication).loadListSticker(response.getJSONObject("free_stickers"));
						} else {
							UIUtils.dismissWaitingDialog();
						}

						if (mHomeActivity != null) {
							mHomeActivity.refresh();
						}

						// screenName is the label set in onCreate.
						Tracking.getInstance().sendEvent(getActivity(),
								screenName, "Login Success", "");
					} else {
						
						UIUtils.dismissWaitingDialog();
						
						// A failure reply without an "error" key throws here, so the catch only
						// closes the waiting dialog; no error dialog is shown and no failure event
						// is sent.
						String error = response.getString("error");
						showDialodError(error);

						Tracking.getInstance().sendEvent(getActivity(),
								screenName, "Login Failed", error);
					}

				} catch (JSONException e) {
					UIUtils.dismissWaitingDialog();
					e.printStackTrace();
				}
			}
			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			GKIMLog.l(1, TAG + " onFailure:" + errorResponse);
			UIUtils.dismissWaitingDialog();
			// Nothing is left to show the error on once the user has left the screen.
			if (getActivity() != null)
				showDialodError(getString(R.string.internet_connection_lost));
			super.onFailure(e, errorResponse);
		}

	};

	/**
	 * With a LoginDialog host, the favourites handler calls switchHome, and error dialogs take
	 * their blur view from this dialog.
	 */
	public LoginFrag(LoginDialog loginDialog) {
		super();
		this.mDialog = loginDialog;
	}

	/**
	 * Both dialogs kept here are dismissed once the favourites reply has been parsed.
	 */
	public LoginFrag(SignUpDialog signUpDialog, LoginDialogNew loginDialogNew) {
		this.mSignUpDialog = signUpDialog;
		this.mDialogNew = loginDialogNew;
	}

	public void setmIOnListenerScore(IOnListener mIOnListenerScore) {
		this.mIOnListenerScore = mIOnListenerScore;
	}

	/**
	 * Leaves every dialog reference null, so navigation after login goes through the host activity
	 * and the listeners.
	 */
	public LoginFrag() {
	}

	/**
	 * The field name is reused by a local variable in showDialodError, which reaches this field
	 * through this.mDialog.
	 */
	private LoginDialog mDialog;
	private SignUpDialog mSignUpDialog;
	private LoginDialogNew mDialogNew;

	public void setmIOnListener(IOnListener mIOnListener) {
		this.mIOnListener = mIOnListener;
	}

	public void setmDialogNew(LoginDialogNew loginDialogNew) {
		this.mDialogNew = loginDialogNew;
	}

	@Override
	public void onCreate(Bundle bundle) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(bundle);
		screenName = "Login Screen";

	}

	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup containView, Bundle bundle) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		return initViewfragment(layoutInflater);
	}

	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onAttach");
		super.onAttach(activity);
		// Stored before the host check, so sticker and favourites calls have a context whatever
		// the host type is.
		mApplication = activity.getApplication();
		// Matching is by simple name, so a host of any other class sets neither activity field.
		if (activity.getClass().getSimpleName().equals(StartingActivity.class.getSimpleName())) {
			this.mStartActivity = (StartingActivity) activity;
		} else if (activity.getClass().getSimpleName().equals(HomeActivity.class.getSimpleName())) {
			this.mHomeActivity = (HomeActivity) activity;
		}
	}

	@Override
	public void onDestroyView() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroy");
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		// A host that is closing or being re-created has no screen left for a late reply to update.
		if (getActivity().isFinishing() || getActivity().isChangingConfigurations()) {
			mStartActivity = null;
			mHomeActivity = null;
		}
		super.onDetach();
	}

	private View initViewfragment(LayoutInflater layoutInflater) {
		// Inflated with no parent, so no layout params come from one; they are set explicitly
		// below to fill both axes.
		ViewGroup result = (ViewGroup) layoutInflater.inflate(R.layout.screen_s3_login, null);
		mViewGroup = result;
		result.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		Button btnlogins3 = (Button) result.findViewById(R.id.btn_login_s3);
		btnlogins3.setOnClickListener(mOnClickListener);
		TextView textlost = (TextView) result.findViewById(R.id.text_lost_s3);
		textlost.setTypeface(UIUtils.getDefaultTypeFace(getActivity()
				.getApplicationContext(),
				UIUtils.ROBOTO_REGULAR));
		LinearLayout btnlosts3 = (LinearLayout) result.findViewById(R.id.layout_lost_s3);
		// The row keeps the text view as a tag so the click listener can forward the row's click
		// to it.
		btnlosts3.setTag(R.id.text_lost_s3, textlost);
		btnlosts3.setOnClickListener(mOnClickListener);

		mEmail = (EditText) result.findViewById(R.id.edittext_email_s3);
		mPassword = (EditText) result.findViewById(R.id.edittext_password_s3);

		TextView txttitle = (TextView) result.findViewById(R.id.txt_title);
		txttitle.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(),
				UIUtils.ROBOTO_REGULAR));

		mEmail.setTypeface(UIUtils.getDefaultTypeFace(getActivity()
				.getApplicationContext(),
				UIUtils.ROBOTO_REGULAR));
		mPassword.setTypeface(UIUtils.getDefaultTypeFace(getActivity()
				.getApplicationContext(),
				UIUtils.ROBOTO_REGULAR));

		return result;
	}

	/**
	 * Checks run in order: empty email, email format, empty password. The first failure shows its
	 * toast and returns false, so with both fields empty only the email toast appears.
	 */
	private boolean validInformation() {

		if (mEmail.getText().toString().length() <= 0) {
			UIUtils.showToast(
					getActivity(),
					getResources().getString(R.string.please_enter_your_email));
		} else if (!(UIUtils.validateEmailFormat(mEmail.getText().toString()))) {
			UIUtils.showToast(getActivity(), getResources()
					.getString(R.string.email_vaild_format));
		} else if (mPassword.getText().toString().length() <= 0) {
			UIUtils.showToast(
					getActivity(),
					getResources().getString(
							R.string.please_enter_your_password));

		} else {
			return true;
		}
		return false;
	}

	private void doLogin() {
		GKIMLog.l(1, TAG+" call login ");
		if(mViewGroup != null)
		{
			// The keyboard is hidden before validation, even if the form then fails.
			UIUtils.hideKeyboardIfNeed(mViewGroup);
		}
		if (validInformation()) {
			// Offline, an error dialog is shown straight away and no waiting dialog is opened.
			if (AppPreferenceManager.isConnectionAvailable()) {
				
				UIUtils.showWaitingDialog(getActivity(),false);
				
				// The body has five keys: email, password, the Parse installation id, the fixed
				// device type "android", and the device token from getDeviceIMEI.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("email", mEmail.getText().toString());
					jsonObject.put("password", mPassword.getText().toString());
					jsonObject.put("installation_id",ParseInstallation
									.getCurrentInstallation()
									.getInstallationId());
					jsonObject.put("device_type", "android");
					jsonObject.put("device_token",AppPreferenceManager.getDeviceIMEI());

				} catch (Exception e) {
				}
				StringEntity entity = null;
				try {
					entity = new StringEntity(jsonObject.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				GKIMLog.l(1, TAG + " entity:" + entity.toString());

				// The reply goes to jsonHttpResponseHandler, which closes the waiting dialog on
				// failure or hands control on to getFavoriteList.
				CAsyncHttpClient.post(getActivity(), "/api/user/login/",
						entity, "application/json", jsonHttpResponseHandler);
			} else {
				showDialodError(getString(R.string.internet_connection_lost));
			}
		}
	}

	private void showDialodError(String texterror) {
		// The blur view comes from LoginDialogNew when present, otherwise from LoginDialog; with
		// neither host, no blur view is set.
		ErrorDialog mDialog = new ErrorDialog(texterror);
		if (mDialogNew != null) {
			mDialog.setmViewBlur(mDialogNew.getmViewBlurLoginNew());
		} else {
			if (this.mDialog != null) {
				mDialog.setmViewBlur(this.mDialog.getmViewBlurLogin());
			}
		}
		// Nothing is left to show the error on once the user has left the screen.
		if (getActivity() != null) {
			// The dialog was just created, so getDialog() is normally null here and the dialog is
			// shown. A reply may come after the state is saved, so it is added allowing state loss;
			// it shows when the screen starts again.
			if(mDialog.getDialog() == null || !mDialog.getDialog().isShowing())
				getChildFragmentManager().beginTransaction().add(mDialog, "ErrorDialog").commitAllowingStateLoss();
		}
	}

	/**
	 * Needs a stored non-empty Authorization value; with none, nothing is sent, no message is
	 * shown and the waiting dialog is closed. Without a connection a toast appears and the waiting
	 * dialog is closed.
	 */
	public void getFavoriteList() {
		if (AppPreferenceManager.isConnectionAvailable()) {
			String loginAuthorization = AppPreferenceManager
					.getPrefAuthorization();
			if (loginAuthorization != null && loginAuthorization.length() > 0) {
				
				GKIMLog.l(1, TAG + " loginAuthorization length:"
						+ loginAuthorization.length());
				// The header value is read again from preferences rather than taken from the local
				// check above.
				Header[] headers = new Header[1];
				headers[0] = new BasicHeader("Authorization",
						AppPreferenceManager.getPrefAuthorization());

				// Uses the Application as its context, so the request can still be sent after the
				// fragment is detached.
				CAsyncHttpClient.get(mApplication,
						"/api/tags/getFavouriteTagList/", headers, null,
						jsonHttpResponseHandlerFavorite);
			} else {
				UIUtils.dismissWaitingDialog();
			}
		} else {
			UIUtils.dismissWaitingDialog();
			UIUtils.showToast(mApplication, mApplication.getResources().getString(
					R.string.internet_connection_lost));
		}
	}

	/**
	 * Closes the waiting dialog first, whatever the reply holds, then routes the host onward.
	 */
	private JsonHttpResponseHandler jsonHttpResponseHandlerFavorite = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " API_GET_FAVORITE_TAG:" + response);

			UIUtils.dismissWaitingDialog();

			if (response.has("status")) {
				try {
					if (response.getString("status").equalsIgnoreCase("OK")) {
						if (response.has("tags")) {
							Gson gson = new Gson();
							Type type = new TypeToken<List<CTags>>() {
							}.getType();
							ArrayList<CTags> list_tags = gson.fromJson(
									response.getJSONArray("tags").toString(),
									type);
							// Clears and refills the shared list rather than replacing it, so
							// other holders of mListTags see the new tags.
							AppPreferenceManager.mListTags.clear();
							AppPreferenceManager.mListTags.addAll(list_tags);
							
							if (mHomeActivity != null
									&& mHomeActivity.mHomePagerAdapter != null
									&& mHomeActivity.mHomePagerAdapter.mHomeScreenFrag != null) {
								mHomeActivity.mHomePagerAdapter.mHomeScreenFrag
										.refresh();
							}
						}
					} 
					

					// A LoginDialog host only switches home. Otherwise, for a "free" user with
					// left_day above 0, the page is loaded (home host, no trial dialog pending)
					// and the blur is hidden. With left_day 0 or less, OnDetroyDialog is called
					// instead. Either free case then goes on to the trial dialog; any other mode
					// loads the page.
					if (mDialog != null) {
						mDialog.switchHome();

					} else {
										
						if (AppPreferenceManager.getUserInfo() != null) {
							if (AppPreferenceManager.getUserInfo()
									.getMode().equalsIgnoreCase("free")) {

								if (AppPreferenceManager.getUserInfo()
										.getLeft_day() > 0) {
									if (mIOnListener != null) {
										if (mHomeActivity != null)
										{
											
											if(!mIOnListener.isDialogTrail())
											{
												mIOnListener.OnLoadPage();
											}
										}
										
										mIOnListener.OnVisiableViewBlur();
													
									}
								}
								else
								{
									if (mIOnListener != null) {
										mIOnListener.OnDetroyDialog();
									}
								}
								// A new dialog has no Dialog yet, so the isShowing check below
								// always lets it be shown.
								TrailDialog mTrailDialog = new TrailDialog();
								if(mIOnListener != null)
								{
									if(mIOnListener.isDialogTrail())
									{
										GKIMLog.l(Log.INFO, "mIOnListener TrailDialog");
										mTrailDialog.setmIOnListener(mIOnListener);
									}
								}
								// With the starting activity as host, the listener is passed on
								// even when isDialogTrail is false.
								if (mStartActivity != null) {
									GKIMLog.l(Log.INFO, "mStartActivity not null");
									mTrailDialog.setmIOnListener(mIOnListener);
								}
								if(mTrailDialog.getDialog() == null || !mTrailDialog.getDialog().isShowing())
								{
									GKIMLog.l(Log.INFO, "Show TrailDialog");
									// Shown on the starting activity's fragment manager when
									// present, otherwise on the home activity's.
									if (mStartActivity != null) {
										mTrailDialog.show(mStartActivity
												.getSupportFragmentManager(),
												"DIALOG_TRAIL");
									} else {
										if (mHomeActivity != null) {
											mTrailDialog.show(mHomeActivity
													.getSupportFragmentManager(),
													"DIALOG_TRAIL");
										}
									}
								}
							} else {
								if (mIOnListener != null) {
									mIOnListener.OnLoadPage();
									mIOnListener.OnVisiableViewBlur();
								}
							}
						}
					}
					// The blur is cleared and the sign-up and new login dialogs still added are
					// dismissed on every parsed status, including a non-"OK" one.
					if (mStartActivity != null) {
						mStartActivity.goneBlur();
					} else {
						if (mHomeActivity != null) {
							if(mHomeActivity.mBlured != null)
								mHomeActivity.mBlured.setVisibility(View.GONE);
						}
					}
					// The isAdded checks skip dialogs that were never shown or are already gone.
					if (mSignUpDialog != null && mSignUpDialog.isAdded()) {
						mSignUpDialog.dismissAllowingStateLoss();
					}
					if(mDialogNew != null && mDialogNew.isAdded())
					{
						mDialogNew.dismissAllowingStateLoss();
					}
				
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			GKIMLog.l(1, TAG + " onFailure:" + errorResponse);
			UIUtils.dismissWaitingDialog();
			super.onFailure(e, errorResponse);
		}

	};
}
