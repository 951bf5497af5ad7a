/*
 * A sign-up screen that checks an alias, email and password, posts them as JSON to the sign-up
 * endpoint, and on an OK reply stores the returned token, purchase list, user info and stickers.
 * It then asks for the favourite tags with that token, and that reply decides what the user sees
 * next. Inside a LoginDialog it switches home; otherwise it closes the SignUpDialog and drives the
 * listener by free or paid mode and days left. The host activity captured in onAttach is used for
 * browser intents, the trial dialog and blur removal. The waiting dialog opened before the request
 * is closed by whichever step ends the flow.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.loopj.android.http.AsyncHttpClient;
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

public class SignUpFrag extends BaseFragment{
	private String TAG = SignUpFrag.class.getSimpleName();
	/**
	 * True from onResume until onSaveInstanceState runs; this class sets it but does not read it.
	 */
	private boolean isSaveInstance = true;
	
	/**
	 * Only one of mDialog and mSignUpDialog is set, chosen by the constructor used; the
	 * no-argument constructor leaves both null, and the click and favourites code then skips the
	 * branches that need them.
	 */
	private LoginDialog mDialog;
	private SignUpDialog mSignUpDialog;
	private RelativeLayout mRelativeLayoutPageLogin;
	
	private ViewGroup mViewGroup;
	private EditText mEditTextAlias, mEditTextEmail,mEditTextPassword;

	/**
	 * Only one host reference is set in onAttach, the other stays null; both are cleared in
	 * onDetach when the host is finishing or changing configuration, after which the browser links
	 * and trial dialog do nothing.
	 */
	private HomeActivity mHomeActivity;
	private StartingActivity mStartActivity;
	/** Kept from onAttach, since a reply may arrive after the fragment is detached. */
	private Application mApplication;
	
	/**
	 * Handed on to the login dialog and login fragment, and called by the favourites reply to load
	 * the page, show the view behind the blur or close the dialog.
	 */
	private IOnListener mIOnListener;
	/**
	 * Called with an empty string once the sign-up reply has status OK, before any user data is
	 * stored.
	 */
	private IOnListener mIOnListenerScore;
	public void setmIOnListenerScore(IOnListener mIOnListenerScore) {
		this.mIOnListenerScore = mIOnListenerScore;
	}
	
	private LinearLayout mLinearLayoutBtnLogin;
	
	/**
	 * The framework re-creates fragments through this constructor, so a restored instance has
	 * neither dialog reference.
	 */
	public SignUpFrag(){
		
	}
	public SignUpFrag(LoginDialog dialog){
		mDialog = dialog;
	}
	public SignUpFrag(SignUpDialog dialog){
		mSignUpDialog = dialog;
	}
	
	public void setmIOnListener(IOnListener mIOnListener) {
		this.mIOnListener = mIOnListener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog
				.lf(getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		// screenName is the category of every tracking event sent from this fragment.
		screenName = "Sign Up Screen";
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog
				.lf(getActivity(), 1, TAG + "=>onCreateView");
		return initViewfragment(inflater);
	}
	
	@Override
	public void onAttach(Activity activity) {
		GKIMLog
				.lf(getActivity(), 1, TAG + "=>onAttach");
		super.onAttach(activity);
		mApplication = activity.getApplication();
		// Hosts are matched by simple class name, so a subclass of either activity sets neither
		// reference.
		if (activity.getClass().getSimpleName().equals(StartingActivity.class.getSimpleName())){
			mStartActivity = (StartingActivity) activity;
		}else if (activity.getClass().getSimpleName().equals(HomeActivity.class.getSimpleName())){
			mHomeActivity = (HomeActivity) activity;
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
		isSaveInstance=true;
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
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		isSaveInstance=false;
	}
	private View initViewfragment(LayoutInflater inflater) {
		// Inflated with no parent, so the root's XML layout params are dropped; the next line
		// gives it full width and height instead.
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.s4_sign_up,
				null);
		mViewGroup = layout;
		mViewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		
		mRelativeLayoutPageLogin = (RelativeLayout) layout.findViewById(R.id.btn_login_s4);
		mRelativeLayoutPageLogin.setOnClickListener(mOnClickListener);
		
		Button btnsignups4 = (Button) layout.findViewById(R.id.btn_sign_up_s4);
		btnsignups4.setOnClickListener(mOnClickListener);
		
		mEditTextAlias = (EditText) layout.findViewById(R.id.edittext_alias_s4);
		mEditTextEmail = (EditText) layout.findViewById(R.id.edittext_email_s4);
		mEditTextPassword = (EditText) layout.findViewById(R.id.edittext_password_s4);
		
		mLinearLayoutBtnLogin = (LinearLayout) layout.findViewById(R.id.layout_btnlogin_s4);
		
		// Both helpers need the views found above; setFont also reads mViewGroup, which must
		// already be assigned.
		changeLayout();
		setFont();
		
		TextView byTapping = (TextView) layout .findViewById(R.id.text_by_tapping_to_continue);
		byTapping.setTypeface(UIUtils.getDefaultTypeFace(getActivity(),
				UIUtils.ROBOTO_REGULAR));
		
		TextView termsOfService = (TextView) layout .findViewById(R.id.text_by_terms_of_service);
		termsOfService.setTypeface(UIUtils.getDefaultTypeFace(getActivity(),
				UIUtils.ROBOTO_REGULAR));
		// Opens the page through whichever host is attached; with no host the tap does nothing,
		// and if no app handles the view intent a toast is shown on that host instead.
		termsOfService.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					 Intent myIntent = new Intent(
					   Intent.ACTION_VIEW, 
					   Uri.parse("http://www.chatter-portal.example/privacy"));
					 if (mStartActivity !=null){
						 mStartActivity.startActivity(myIntent); 
					 }else if (mHomeActivity !=null){
						 mHomeActivity.startActivity(myIntent); 
					 }
					} catch (ActivityNotFoundException e) {
					 if (mStartActivity !=null){
						 UIUtils.showToast(mStartActivity, "No application can handle this request. Please install a web browser");	
					 }else if (mHomeActivity !=null){
						 UIUtils.showToast(mHomeActivity, "No application can handle this request. Please install a web browser");
					 }
					 
					}
			}
		});
		
		
		TextView andAgree = (TextView) layout .findViewById(R.id.text_and_agree_to_the);
		andAgree.setTypeface(UIUtils.getDefaultTypeFace(getActivity(),
				UIUtils.ROBOTO_REGULAR));
		
		TextView privacyPolicy = (TextView) layout .findViewById(R.id.text_privacy_policy);
		privacyPolicy.setTypeface(UIUtils.getDefaultTypeFace(getActivity(),
				UIUtils.ROBOTO_REGULAR));
		// Same behaviour as the terms link above, opening the same page.
		privacyPolicy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					 Intent myIntent = new Intent(
					   Intent.ACTION_VIEW, 
					   Uri.parse("http://www.chatter-portal.example/privacy"));
					 if (mStartActivity !=null){
						 mStartActivity.startActivity(myIntent); 
					 }else if (mHomeActivity !=null){
						 mHomeActivity.startActivity(myIntent); 
					 }
					} catch (ActivityNotFoundException e) {
					 if (mStartActivity !=null){
						 UIUtils.showToast(mStartActivity, "No application can handle this request. Please install a web browser");	
					 }else if (mHomeActivity !=null){
						 UIUtils.showToast(mHomeActivity, "No application can handle this request. Please install a web browser");
					 }
					 
					}
			}
		});
		
		return layout;
	}

	/**
	 * One listener serves the sign-up and login buttons and dispatches on the clicked view's id;
	 * both first disable the button briefly and hide the keyboard.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_sign_up_s4:
				delayView(v);
				if (mViewGroup !=null){
					UIUtils.hideKeyboardIfNeed(mViewGroup);
				}
				doSignUp();
				break;
			case R.id.btn_login_s4:
				delayView(v);
				if (mViewGroup !=null){
					UIUtils.hideKeyboardIfNeed(mViewGroup);
				}
				
				// In a LoginDialog the dialog itself switches to login; in a SignUpDialog a new
				// LoginDialogNew is shown as a child dialog with the same blur view and listener.
				// A fresh dialog has no Dialog yet, so the showing check passes.
				if (mDialog != null) {
					mDialog.switchLogin();	
				}else if (mSignUpDialog != null) {
					LoginDialogNew loginDialogNew = new LoginDialogNew(mSignUpDialog);
					loginDialogNew.setmViewBlur(mSignUpDialog.getmViewBlurSignup());
					loginDialogNew.setmIOnListener(mIOnListener);
					
					if (null==loginDialogNew.getDialog() || !loginDialogNew.getDialog().isShowing()){
						loginDialogNew.show(getChildFragmentManager(), "LoginDialogNew");
					}					
				}
				break;

			default:
				break;
			}
		}
	};
	
	/**
	 * Screen height picks the padding: 1200 or more uses the normal dimens, 1001 to 1199 the small
	 * ones, and 1000 or less keeps the layout's own padding; for example a height of 1100 gets the
	 * small padding.
	 */
	private void changeLayout(){
		if (mLinearLayoutBtnLogin !=null){
			// Adjust the login button padding to the screen height
			if (UIUtils.screenheight >= 1200){
				mLinearLayoutBtnLogin.setPadding(0, getResources().getDimensionPixelSize(R.dimen.paddingtop_s4_layoutbtnlogin), 0, getResources().getDimensionPixelSize(R.dimen.paddingbot_s4_layoutbtnlogin));
			}else if (UIUtils.screenheight < 1200 && UIUtils.screenheight > 1000){
				mLinearLayoutBtnLogin.setPadding(0, getResources().getDimensionPixelSize(R.dimen.paddingtop_s4_layoutbtnlogin_small), 0, getResources().getDimensionPixelSize(R.dimen.paddingbot_s4_layoutbtnlogin_small));
			}
		}
	}

	/**
	 * Replaces whatever sits in content_s3 with a LoginFrag through the child fragment manager, so
	 * that container must be inside this fragment's view. The score listener of the new fragment
	 * is this fragment's mIOnListener, and its screen name is tracked as a view.
	 */
	public void switchLogin() {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		LoginFrag dialogFrag = new LoginFrag(mSignUpDialog,null);
		dialogFrag.setmIOnListenerScore(mIOnListener);
		fragmentTransaction.replace(R.id.content_s3, dialogFrag);
		fragmentTransaction.commit();
		Tracking.getInstance().sendView(getActivity(), dialogFrag.getScreenName());
	}
	
	private void setFont() {
		mEditTextAlias.setTypeface(UIUtils.getDefaultTypeFace(getActivity(),
				UIUtils.ROBOTO_REGULAR));
		mEditTextEmail.setTypeface(UIUtils.getDefaultTypeFace(getActivity(),
				UIUtils.ROBOTO_REGULAR));
		mEditTextPassword.setTypeface(UIUtils.getDefaultTypeFace(getActivity(),
				UIUtils.ROBOTO_REGULAR));
		TextView txt = (TextView) mViewGroup.findViewById(R.id.txt_title_s4);
		txt.setTypeface(UIUtils
				.getDefaultTypeFace(getActivity(), UIUtils.ROBOTO_REGULAR));
		
		TextView textlogin = (TextView) mViewGroup.findViewById(R.id.text_login_s4);
		textlogin.setTypeface(UIUtils
				.getDefaultTypeFace(getActivity(), UIUtils.ROBOTO_REGULAR));
	}
	
	/**
	 * The waiting dialog shown below is not closed here; the sign-up and favourites handlers close
	 * it. Nothing is sent when validation fails or no connection is reported.
	 */
	private void doSignUp() {
		if (mViewGroup !=null){
			UIUtils.hideKeyboardIfNeed(mViewGroup);
		}
		if (validInformation()) {
			if(AppPreferenceManager.isConnectionAvailable()){
				UIUtils.showWaitingDialog(getActivity(), false);
				
				JSONObject jsonObject = new JSONObject();
				// A failing put is swallowed, so the body is sent with whichever fields were added
				// before it.
				try{
					jsonObject.put("alias", mEditTextAlias.getText().toString().trim());
					jsonObject.put("email", mEditTextEmail.getText().toString().trim());
					jsonObject.put("password", mEditTextPassword.getText().toString());
					jsonObject.put("installation_id", ParseInstallation.getCurrentInstallation().getInstallationId());
					jsonObject.put("device_type", "android");
					jsonObject.put("device_token", AppPreferenceManager.getDeviceIMEI());
				}catch(Exception e){
					
				}
				
				StringEntity entity = null;
				try {
					// UTF-8 is always supported by Java, so the entity is built and the catch does
					// not run in practice.
					entity = new StringEntity(jsonObject.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
				AsyncHttpClient client = CAsyncHttpClient.getHttpClient();
				
				// The reply is handled by jsonHttpResponseHandlerSignUp, which runs after this
				// method has returned.
				client.post(getActivity(), CAsyncHttpClient.getAbsoluteUrl(
						"/api/user/signup/"), entity, "application/json",jsonHttpResponseHandlerSignUp);
				
				// This event is sent when the request goes out, before any reply.
				Tracking.getInstance().sendEvent(getActivity(), screenName, "Sign Up" , mEditTextAlias.getText().toString());
			}else{
				showDialodError(getResources().getString(R.string.internet_connection_lost));
			}	
		}
	}
	
	/**
	 * Handles the sign-up reply. On OK it stores data in order and starts the favourites request;
	 * on any other status it shows the server's error.
	 */
	private JsonHttpResponseHandler jsonHttpResponseHandlerSignUp = new JsonHttpResponseHandler() {
		
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			
			GKIMLog.l(
					1,
					TAG + " response:" + response);
			// A reply without a status key skips every branch below, so no step is taken.
			boolean status = response.has("status");
			try {
				if (status) {
					String strStatus = response.getString("status");
					if (strStatus.equalsIgnoreCase("OK")) {
						// The token is saved first because getFavoriteList reads it back from
						// preferences. If the key is missing, getString throws and the catch below
						// closes the waiting dialog with nothing stored.
						AppPreferenceManager.setPrefAuthorization(response.getString("Authorization"));
						if (mIOnListenerScore !=null){
							GKIMLog.l(
									Log.INFO,
									"mIOnListenerScore");
							mIOnListenerScore.OnData("");
							
						}
						if (response.has("current_time")) {
							AppPreferenceManager.setCurrentTimer(response.getString("current_time"));
						}
						//Set user information
						 Gson gson = new Gson();
						 if (response.has("purchase_list")) {
							 CPurchaseList mCPurchaseList = gson.fromJson(response.getJSONObject("purchase_list").toString(), CPurchaseList.class);
							 AppPreferenceManager.setmCPurchaseList(mCPurchaseList);
							 
						 }
						 // On success the waiting dialog is dismissed by the favourites handler,
						 // or here and in getFavoriteList when no favourites request is sent.
						 if (response.has("user_info")) {
							 // With user info, the favourites request follows and its handler
							 // closes the waiting dialog; without it the dialog is closed right
							 // away.
							 CUserInfo mCUserInfo = new CUserInfo();
							 mCUserInfo = gson.fromJson(response.getJSONObject("user_info").toString(), CUserInfo.class);
							 GKIMLog.l(
										1,
										TAG + " Login is ok :" + mCUserInfo.getAlias()+ " "+ mCUserInfo.getLeft_day()+ " "+ mCUserInfo.getMode());
							 AppPreferenceManager.setUserInfo(mCUserInfo);
							 getFavoriteList();
						 } else {
							 UIUtils.dismissWaitingDialog();
						 }
						 
						 if (response.has("free_stickers")) {
								Log.d("Get Stiker List", "Get Stiker List");
								// The application kept from onAttach is used, because getActivity()
								// is null once the fragment is detached.
								GossiphubApp appState = ((GossiphubApp) mApplication);
								appState.loadListSticker(response.getJSONObject("free_stickers"));
							}else{
								Log.d("Get Stiker List", "Don't Get Stiker List");
							};
						
						 	Tracking.getInstance().sendEvent(getActivity(), screenName, "Sign Up Successfully" , mEditTextAlias.getText().toString());
					} else {
						UIUtils.dismissWaitingDialog();	
						String error = response.getString("error");
						showDialodError(error);
						Tracking.getInstance().sendEvent(getActivity(), screenName, "Failed To Sign Up" , error);
					}
				}
			} catch (JSONException e) {
				// Steps done before the failing read keep their effect; for example the token may
				// be saved while the user info is not.
				UIUtils.dismissWaitingDialog();
				e.printStackTrace();
			}
			
		};;

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			GKIMLog.l(
					1,
					TAG + " onFailure:" + errorResponse);
			UIUtils.dismissWaitingDialog();	
			// Nothing is left to show the error on once the user has left the screen.
			if (getActivity() != null)
				showDialodError(getString(R.string.internet_connection_lost));
			super.onFailure(e, errorResponse);
		}
	};

	/**
	 * Disables the view for the platform's long animation time so a quick second tap is ignored;
	 * the Handler posts to the thread that called this, the UI thread for clicks. Any exception is
	 * swallowed.
	 */
	private void delayView(final View v) {
		if (v != null) {
			try {
				v.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						v.setEnabled(true);
					}
				}, getResources().getInteger(android.R.integer.config_longAnimTime));
			} catch (Exception ex) {
	
			}
		}
	}
	/**
	 * Checks the fields in order: alias, email, email format, then password. Only the first
	 * failure shows a toast. The password is not trimmed, here or in the request, so it is sent as
	 * typed, as log-in sends it.
	 */
	private boolean validInformation() {
		Log.d("validInformation", "validInformation");
		boolean valid = false;
		// Checks nest so only the first failing field shows a toast. Alias and email are trimmed
		// before the length check, so spaces alone count as empty.
		if (mEditTextAlias.getText().toString().trim().length() > 0) {
			if (mEditTextEmail.getText().toString().trim().length() > 0) {
				if (UIUtils.validateEmailFormat(mEditTextEmail.getText().toString().trim())) {
					if (mEditTextPassword.getText().toString()
							.length() > 0) {
						valid = true;
						
					} else {
						UIUtils.showToast(
								getActivity(),
								getResources()
										.getString(
												R.string.please_enter_your_password));
					}
				} else {
					UIUtils.showToast(getActivity(),
							getResources().getString(R.string.email_vaild_format));
				}
			} else {
				UIUtils.showToast(getActivity(),
						getResources().getString(R.string.please_enter_your_email));
			}

		} else {
			UIUtils.showToast(getActivity(),
					getResources().getString(R.string.please_enter_your_alias));
		}
		return valid;
	}
	
	/**
	 * A listener whose methods do nothing and whose isDialogTrail returns false; the getter below
	 * hands it out.
	 */
	private IOnListener mIOnListener2 =new IOnListener() {
		
		@Override
		public void OnLoadPage() {
			
		}
		@Override
		public void OnError(String error) {
			
		}
		@Override
		public boolean isDialogTrail() {
			return false;
		}
		@Override
		public void OnLoadPageTrail() {
			
		}
		@Override
		public void OnDetroyDialog() {
			
		}
		@Override
		public void OnData(String alias) {
			
		}
		@Override
		public void OnDetroyDialogAnimation() {
			
		}
		@Override
		public void OnVisiableViewBlur() {
			
		}
	};
	/**
	 * @return the mIOnListener2
	 */
	public IOnListener getmIOnListener2() {
		return mIOnListener2;
	}
	/**
	 * The blur view is set only when inside a SignUpDialog. Because the dialog is added through
	 * the child fragment manager, it belongs to this fragment.
	 */
	private void showDialodError(String texterror){
		ErrorDialog errorDialog= new ErrorDialog(texterror);
		if (mSignUpDialog != null){
			errorDialog.setmViewBlur(mSignUpDialog.getmViewBlurSignup());
		}
		// Nothing is left to show the error on once the user has left the screen; a new dialog
		// always passes the dialog check. A reply may come after the state is saved, so the dialog
		// is added allowing state loss; it shows when the screen starts again.
		if (getActivity() != null && ((null == errorDialog.getDialog()) || (!errorDialog.getDialog().isShowing()))){
			getChildFragmentManager().beginTransaction().add(errorDialog, "ErrorDialog").commitAllowingStateLoss();
		}
	}
	
	/**
	 * Handles the favourite tags reply. The waiting dialog is closed first; routing to the next
	 * screen then runs for any reply with a status key, OK or not.
	 */
	private JsonHttpResponseHandler jsonHttpResponseHandlerFavorite = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(
					1,
					TAG + " API_GET_FAVORITE_TAG:" + response);
			UIUtils.dismissWaitingDialog();
			
			if (response.has("status")) {
				try {
					String strStatus = response.getString("status");
					if (strStatus.equalsIgnoreCase("OK")) {
						if (response.has("tags")) {
							Gson gson = new Gson();
							Type listType = new TypeToken<List<CTags>>() {}.getType();
							ArrayList<CTags> tags = gson.fromJson(response.getJSONArray("tags").toString(), listType);
							// Clearing and refilling keeps the same list object, so code holding
							// AppPreferenceManager.mListTags sees the new tags.
							AppPreferenceManager.mListTags.clear();
							AppPreferenceManager.mListTags.addAll(tags);
							
						}
					}
					
					// In a LoginDialog only switchHome is called. Otherwise the sign-up dialog is
					// closed, allowing state loss, and the stored user info decides the listener
					// calls.
					if (mDialog != null) {
						mDialog.switchHome();	
					}else {
						if (mSignUpDialog != null && mSignUpDialog.isAdded()){
							mSignUpDialog.dismissAllowingStateLoss();
						}
						
						if (AppPreferenceManager.getUserInfo() != null){
							if (AppPreferenceManager.getUserInfo().getMode().equalsIgnoreCase("free")){
								// A free user with days left is in trial. For example, with a left
								// day count of 3, the page is loaded unless a trial dialog is
								// flagged, and the blurred view is made visible.
								if (AppPreferenceManager.getUserInfo().getLeft_day() > 0){
									/**
									 * If your Trail is available
									 * - remove the blur background
									 * - show the content
									 * - show trail for few seconds
									 * */
									if (mIOnListener != null){
										if (!mIOnListener.isDialogTrail()){
											mIOnListener.OnLoadPage();
										}
										
										mIOnListener.OnVisiableViewBlur();
									}
								}else {
									/**
									 * In Case your FREE period is over
									 * - keep the blurred background
									 * - show option for upgrade
									 * */
									if (mIOnListener != null){
										mIOnListener.OnDetroyDialog();	
									}	
								}
								
								// The trial dialog is built for every free user, in trial or
								// expired. The listener is attached when it reports a trial
								// dialog, and always on StartingActivity, even when it is null.
								TrailDialog dialog = new TrailDialog();
								if (mIOnListener != null && mIOnListener.isDialogTrail()){
									dialog.setmIOnListener(mIOnListener);	
								}
								
								if (mStartActivity != null) {
									GKIMLog.l(
											Log.INFO,
											"mStartActivity not null");
									dialog.setmIOnListener(mIOnListener);
								}
								
								// A new dialog has no Dialog yet, so this check passes. It is
								// shown on the host's fragment manager, so it does not depend on
								// this fragment or on the sign-up dialog closed above.
								if (null==dialog.getDialog() || !dialog.getDialog().isShowing()){
									if (mStartActivity !=null){
										dialog.show(mStartActivity.getSupportFragmentManager(), "DIALOG_TRAIL");
									}else if (mHomeActivity !=null){
										dialog.show(mHomeActivity.getSupportFragmentManager(), "DIALOG_TRAIL");
									}
								}
								
							}else {
								/**
								 * In Case your a member for PAID user
								 * - remove the blur background
								 * - show the content
								 * */
								if (mIOnListener != null){
									mIOnListener.OnLoadPage();
									mIOnListener.OnVisiableViewBlur();
								}
							}
						}
						
					}
					// The blur is removed on whichever host is attached, regardless of mode or
					// status.
					if (mStartActivity != null) {
						mStartActivity.goneBlur();
					}else if (mHomeActivity != null) {
						if (mHomeActivity.mBlured !=null){
							mHomeActivity.mBlured.setVisibility(View.GONE);
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Calls the base handler after this one's own work.
			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			GKIMLog.l(
					1,
					TAG + " onFailure:" + errorResponse);
			UIUtils.dismissWaitingDialog();
			super.onFailure(e, errorResponse);
		}
	};
	/**
	 * Needs the Authorization token saved by the sign-up reply. With no token or no connection it
	 * sends nothing and closes the waiting dialog.
	 */
	private void getFavoriteList() {
		if (AppPreferenceManager.isConnectionAvailable()) {
			String loginAuthorization = AppPreferenceManager
					.getPrefAuthorization();
			if (loginAuthorization == null || loginAuthorization.length() <= 0) {
				UIUtils.dismissWaitingDialog();
				return;
			}
			GKIMLog.l(
					1,
					TAG + " loginAuthorization present");
			// The token is read again from preferences for the header; the check above ensured it
			// is non-empty.
			Header[] headers = new Header[1];
			headers[0] = new BasicHeader("Authorization",
					AppPreferenceManager.getPrefAuthorization());
			// Uses the application kept from onAttach, since the fragment may be detached by the
			// time the sign-up reply arrives.
			CAsyncHttpClient.get(mApplication,
					"/api/tags/getFavouriteTagList/", headers, null,
					jsonHttpResponseHandlerFavorite);
		} else {
			UIUtils.dismissWaitingDialog();
			// The toast uses the application context, so it does not need an attached activity.
			UIUtils.showToast(
					mApplication,
					mApplication.getResources().getString(
							R.string.internet_connection_lost));
		}
	}
}
