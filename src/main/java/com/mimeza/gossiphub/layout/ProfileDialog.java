/*
 * Shows the user's profile as a dialog fragment with two child containers: content_profile holds
 * the profile screen, and content_profiledialog is an overlay for forgot-password, change-password
 * and edit-avatar screens. onCreateView inflates the layout, then opens a sign-up dialog when no
 * user info is stored; otherwise it fetches the user's score from the server before placing the
 * profile screen. The switch methods fill and reveal the overlay. The close methods animate it out
 * and remove its child fragment when the animation ends. Server replies for the score and for
 * avatar removal arrive in handler fields that update stored preferences and the profile screen.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.mimeza.gossiphub.GossiphubApp;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.object.CUserScore;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.JsonHttpResponseHandlerCustomer;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileDialog extends DialogFragment {
	private static final String TAG = ProfileDialog.class.getSimpleName();
	public static final int FRAG_ERROR = 1;
	public static final int FRAG_SIGN_UP = 2;
	public static final int FRAG_LOGIN = 0;
	private ViewGroup mViewGroup;
	/**
	 * Overlay container. It starts GONE, and its visibility is what onBackPress and the close
	 * methods read to decide whether an overlay screen is open.
	 */
	private ViewGroup mViewGroupDialog;
	/**
	 * Guard for onBackPress. It stays true for the system long-animation time after a close
	 * begins, so back presses in that window do nothing.
	 */
	private boolean mAnimationmenu = false;
	/**
	 * Stays null unless the host is HomeActivity. It is only used to hand the blurred view to the
	 * sign-up dialog.
	 */
	private HomeActivity mHomeActivity;

	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		return super.getLayoutInflater(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1,TAG+"=>onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(getActivity(), 1,TAG+"=>onAttach");
		super.onAttach(activity);
		// Simple class names are compared instead of using instanceof, so a subclass of
		// HomeActivity would not be matched and mHomeActivity would stay null.
		if (activity.getClass().getSimpleName()
				.equals(HomeActivity.class.getSimpleName()))
			mHomeActivity = (HomeActivity) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1,TAG+"=>onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1,TAG+"=>onCreateDialog");
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1,TAG+"=>onCreateView");
		View view = initViewfragment(inflater);		
		// With no stored user, sign-up is shown instead of the profile. Its callbacks go to
		// mIOnListener: OnDetroyDialog closes this dialog, and OnLoadPage runs the same score
		// check as the branch below.
		if (AppPreferenceManager.getUserInfo() == null) {
			SignUpDialog dialog = new SignUpDialog();
			if (mHomeActivity != null)
				dialog.setmViewBlur(mHomeActivity.mBlured);
			dialog.setmIOnListener(mIOnListener);
			if (dialog.getDialog() != null && dialog.getDialog().isShowing())
				;
			else
				dialog.show(getChildFragmentManager(), "SignUpDialog");
		}else{
			// Without a cached score, pending requests for this activity on the app's shared
			// client are cancelled first, so an older reply cannot land alongside the new one.
			// ResponseGetScore then places the profile.
			if (AppPreferenceManager.getmUserScore() == null) {
				GossiphubApp gossiphubApp = (GossiphubApp)getActivity().getApplication();
				if (gossiphubApp.client != null) {
					gossiphubApp.client.cancelRequests(getActivity(), true);
				}
				getScoreUser();
			}else
				switchProfile();
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		GKIMLog.lf(getActivity(), 1,TAG+"=>onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		GKIMLog.lf(getActivity(), 1,TAG+"=>onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	/**
	 * Acts only on the back key's ACTION_UP, so a single press (down then up) runs onBackPress
	 * once. Returning true consumes the event.
	 */
	private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean flag = false;
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_UP) {
				onBackPress();
				flag = true;
			}
			return flag;
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			default:
				break;
			}
		}
	};

	/**
	 * Back is handled in priority order: pop a child back-stack entry if there is one, else fade
	 * out an open overlay, else ask the profile screen to run its own closing animation.
	 */
	public void onBackPress() {
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			getChildFragmentManager().popBackStackImmediate();
		} else {
			if (!mAnimationmenu) {
				// Clears the guard after config_longAnimTime milliseconds, which lets back presses
				// through again.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mAnimationmenu = false;
					}
				}, getResources()
						.getInteger(android.R.integer.config_longAnimTime));
				mAnimationmenu = true;
				if (mViewGroupDialog != null
						&& mViewGroupDialog.getVisibility() == View.VISIBLE) {
					// UIUtils.alphaout must leave an animation on the view, because getAnimation()
					// is read right after it to attach the end listener.
					UIUtils.alphaout(mViewGroupDialog, getActivity());
					mViewGroupDialog.getAnimation().setAnimationListener(
							new Animation.AnimationListener() {

								@Override
								public void onAnimationStart(
										Animation animation) {
								}

								@Override
								public void onAnimationRepeat(
										Animation animation) {

								}

								@Override
								public void onAnimationEnd(Animation animation) {
									// The overlay fragment is removed only after the fade ends, so
									// its content stays visible while it fades.
									mViewGroupDialog.setVisibility(View.GONE);
									FragmentManager mFragmentManager = getChildFragmentManager();
									FragmentTransaction mFragmentTransaction = mFragmentManager
											.beginTransaction();
									Fragment fragment = mFragmentManager
											.findFragmentById(R.id.content_profiledialog);
									if (fragment != null) {
										mFragmentTransaction.remove(fragment);
										mFragmentTransaction.commit();
									}

								}
							});
				} else {
					// With no overlay open, closing is delegated to ProfileFrag. Any other
					// fragment in content_profile is left alone.
					Fragment fragment = getChildFragmentManager()
							.findFragmentById(R.id.content_profile);
					if (fragment != null
							&& fragment.getClass().getSimpleName()
									.equals(ProfileFrag.class.getSimpleName())) {
						ProfileFrag frag = (ProfileFrag) fragment;
						frag.closeFragAnimation();
					}
				}
			}
		}
	}

	/**
	 * Does the same as onBackPress's overlay branch, but without the mAnimationmenu guard. It does
	 * nothing while the overlay is hidden.
	 */
	public void closeViewDialog() {
		if (mViewGroupDialog != null
				&& mViewGroupDialog.getVisibility() == View.VISIBLE) {
			UIUtils.alphaout(mViewGroupDialog, getActivity());
			mViewGroupDialog.getAnimation().setAnimationListener(
					new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mViewGroupDialog.setVisibility(View.GONE);
							FragmentManager mFragmentManager = getChildFragmentManager();
							FragmentTransaction mFragmentTransaction = mFragmentManager
									.beginTransaction();
							Fragment fragment = mFragmentManager
									.findFragmentById(R.id.content_profiledialog);
							if (fragment != null) {
								mFragmentTransaction.remove(fragment);
								mFragmentTransaction.commit();
							}

						}
					});
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		GKIMLog.lf(getActivity(), 1,TAG+"=>onStart");
		// Set on every start so that outside touches and the system back key do not close the
		// dialog by themselves.
		this.setCancelable(false);
	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1,TAG+"=>onStop");
		super.onStop();
	}

	@Override
	public void onPause() {
		GKIMLog.lf(getActivity(), 1,TAG+"=>onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1,TAG+"=>onDestroy");
		// Both calls only request a garbage collection; the runtime may ignore them.
		System.gc();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}

	/**
	 * Inflating with a null parent means the root's layout_* attributes in dialog_profile are not
	 * applied.
	 */
	private View initViewfragment(LayoutInflater inflater) {
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_profile,
				null);
		mViewGroupDialog = (ViewGroup) mViewGroup
				.findViewById(R.id.content_profiledialog);
		mViewGroupDialog.setVisibility(View.GONE);
		// Consume touches so the UI below cannot be touched
		mViewGroupDialog.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// Returning true consumes every touch on the overlay, including taps on
						// transparent areas.
						return true;
					}
				});
		return mViewGroup;
	}

	public void switchProfile() {
		// A score reply after the user left finds no screen to show the profile on.
		if (getActivity() == null)
			return;
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		// Each call builds a new ProfileFrag and commits without addToBackStack, so back
		// navigation does not return to an earlier profile. The score reply may come after the
		// state is saved; onCreateView places the profile again anyway, so state loss is allowed.
		ProfileFrag fragment = new ProfileFrag(this);
		fragmentTransaction.replace(R.id.content_profile, fragment);
		fragmentTransaction.commitAllowingStateLoss();
	}

	/**
	 * The replace is committed asynchronously, but the overlay is made visible and faded in at
	 * once, so the new screen appears once the transaction runs. It is not added to the back
	 * stack, so back goes through onBackPress's overlay branch instead of a pop.
	 */
	public void switchForGot() {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		ForgotPasswordFrag fragment = new ForgotPasswordFrag(this);
		fragmentTransaction.replace(R.id.content_profiledialog, fragment);
		fragmentTransaction.commit();
		mViewGroupDialog.setVisibility(View.VISIBLE);
		UIUtils.alphain(mViewGroupDialog, getActivity());		
		Tracking.getInstance().sendView(getActivity(),fragment.getScreenName());
	}

	/**
	 * Follows the same steps as switchForGot, with the change-password screen.
	 */
	public void switchChangePassword() {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		ChangePasswordFrag fragment = new ChangePasswordFrag(this);
		fragmentTransaction.replace(R.id.content_profiledialog, fragment);
		fragmentTransaction.commit();
		mViewGroupDialog.setVisibility(View.VISIBLE);
		UIUtils.alphain(mViewGroupDialog, getActivity());
		Tracking.getInstance().sendView(getActivity(),fragment.getScreenName());
	}

	/**
	 * Unlike the other switch methods, this one shows the overlay with no fade-in and sends no
	 * tracking view. The ImageView is handed to EditAvatarFrag.
	 */
	public void switchEditAvatar(ImageView mImageView) {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		EditAvatarFrag fragment = new EditAvatarFrag(this, mImageView);
		fragmentTransaction.replace(R.id.content_profiledialog, fragment);
		fragmentTransaction.commit();
		mViewGroupDialog.setVisibility(View.VISIBLE);
	}

	/**
	 * Zoom-out variant of closeViewDialog. The fragment is looked up by the overlay's own view id,
	 * which is content_profiledialog because that is the id the view was found by.
	 */
	public void closeProfileImage() {
		if (mViewGroupDialog != null
				&& mViewGroupDialog.getVisibility() == View.VISIBLE) {
			UIUtils.AnimationZoomOut(mViewGroupDialog, getActivity());
			mViewGroupDialog.getAnimation().setAnimationListener(
					new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mViewGroupDialog.setVisibility(View.GONE);
							FragmentManager mFragmentManager = getChildFragmentManager();
							FragmentTransaction mFragmentTransaction = mFragmentManager
									.beginTransaction();
							Fragment fragment = mFragmentManager
									.findFragmentById(mViewGroupDialog.getId());
							if (fragment != null) {
								mFragmentTransaction.remove(fragment);
								mFragmentTransaction.commit();
							}
						}
					});
		}
	}

	/**
	 * The overlay is closed if it is open, and the removal request is sent in either case when a
	 * connection is available. The reply is handled by jsonHttpResponseHandlerRemoveImage.
	 */
	public void removeProfileImage() {
		if (mViewGroupDialog != null
				&& mViewGroupDialog.getVisibility() == View.VISIBLE) {
			UIUtils.alphaout(mViewGroupDialog, getActivity());
			mViewGroupDialog.getAnimation().setAnimationListener(
					new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mViewGroupDialog.setVisibility(View.GONE);
							FragmentManager mFragmentManager = getChildFragmentManager();
							FragmentTransaction mFragmentTransaction = mFragmentManager
									.beginTransaction();
							Fragment fragment = mFragmentManager
									.findFragmentById(mViewGroupDialog.getId());
							if (fragment != null) {
								mFragmentTransaction.remove(fragment);
								mFragmentTransaction.commit();
							}

						}
					});
		}

		if (AppPreferenceManager.isConnectionAvailable()) {
			UIUtils.showWaitingDialog(getActivity(), false);
			AsyncHttpClient mAsyncHttpClient = CAsyncHttpClient
					.getHttpClient();
			CAsyncHttpClient.addHeaderAuthorization(mAsyncHttpClient);
			mAsyncHttpClient.get(getActivity(),
					CAsyncHttpClient
							.getAbsoluteUrl("/api/user/removeProfileImage/"),
					jsonHttpResponseHandlerRemoveImage);
			// Tracking analytics
			Tracking.getInstance().sendEvent(getActivity(),
					"Profile Screen",
					"Delete Avatar",
					AppPreferenceManager.getUserInfo().getId() + "|"
							+ AppPreferenceManager.getUserInfo().getAlias());
		} else {
			AlertDialog mAlertDialog = (AlertDialog) UIUtils.onCreateDialog(
					getActivity(), getResources().getString(R.string.internet_connection_lost));
			if (mAlertDialog != null && !mAlertDialog.isShowing())
				mAlertDialog.show();
		}
	}

	/**
	 * If "status" is missing, only the waiting dialog is dismissed. If "message" is missing, the
	 * new image has already been stored and the avatar reloaded before the JSONException is caught
	 * and printed.
	 */
	private JsonHttpResponseHandlerCustomer jsonHttpResponseHandlerRemoveImage = new JsonHttpResponseHandlerCustomer() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			UIUtils.dismissWaitingDialog();
			if (response.has("status")) {
				try {
					if (!response.getString("status")
							.equalsIgnoreCase("OK")) {
						String errorMessage = response.getString("error");
						AlertDialog mAlertDialog = (AlertDialog) UIUtils
								.onCreateDialog(getActivity(),errorMessage);
						if (mAlertDialog != null
								&& !mAlertDialog.isShowing())
							mAlertDialog.show();
					} else {
						// The server's image value replaces the stored user's image, and
						// updateImageAvatar makes the profile screen reload it.
						String image = response.getString("image");
						AppPreferenceManager.getUserInfo().setImage(image+ "");
						updateImageAvatar();
						String message = response.getString("message");
						if (getActivity() != null) {
							AlertDialog mAlertDialog = (AlertDialog) UIUtils
									.onCreateDialog(getActivity(),
											message);
							if (mAlertDialog != null
									&& !mAlertDialog.isShowing())
								mAlertDialog.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			GKIMLog.l(1,TAG + " onFailure:" + errorResponse);
			UIUtils.dismissWaitingDialog();
			if (getActivity() != null) {
				AlertDialog mAlertDialog = (AlertDialog) UIUtils
						.onCreateDialog(getActivity(), getResources().getString(R.string.internet_connection_lost));
				if (mAlertDialog != null
						&& !mAlertDialog.isShowing())
					mAlertDialog.show();
			}
			super.onFailure(e, errorResponse);
		}
	};
	
	/**
	 * Requires a fragment in content_profile; a null result would throw at getClass(). It is only
	 * reached after a profile has been placed.
	 */
	private void updateImageAvatar(){
		FragmentManager mFragmentManager = getChildFragmentManager();
		Fragment fragment = mFragmentManager.findFragmentById(R.id.content_profile);
		if(fragment.getClass().getSimpleName().equals(ProfileFrag.class.getSimpleName())){
			ProfileFrag frag = (ProfileFrag) fragment;
			frag.loadAvatar();
		}
	}
	
	/**
	 * When offline, only an alert is shown. No request is sent, so no profile is placed and the
	 * dialog stays open with an empty profile area.
	 */
	public void getScoreUser(){
		if (AppPreferenceManager.isConnectionAvailable()) {
			UIUtils.showWaitingDialog(getActivity(), false);
			AsyncHttpClient mAsyncHttpClient = CAsyncHttpClient
					.getHttpClient();
			CAsyncHttpClient.addHeaderAuthorization(mAsyncHttpClient);
			mAsyncHttpClient.get(getActivity(),
					CAsyncHttpClient
							.getAbsoluteUrl("/api/user/getScoreUser/"),ResponseGetScore);
		} else {
			AlertDialog mAlertDialog = (AlertDialog) UIUtils.onCreateDialog(
					getActivity(), getResources().getString(R.string.internet_connection_lost));
			if (mAlertDialog != null && !mAlertDialog.isShowing())
				mAlertDialog.show();
		}
	}
	
	/**
	 * Reply handler for getScoreUser. An OK status parses the whole response into CUserScore and
	 * may place the profile; a non-OK status or a failure shows an alert and closes this dialog.
	 */
	private JsonHttpResponseHandlerCustomer ResponseGetScore = new JsonHttpResponseHandlerCustomer(){
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			UIUtils.dismissWaitingDialog();
			// Logged at Log.INFO, unlike the failure logs, which pass level 1.
			GKIMLog.l(Log.INFO, "response: "+response);
			if(response.has("status")){
				try {
					if(!response.getString("status").equalsIgnoreCase("OK")){
						String errorMessage = response.getString("error");
						if(getActivity() != null){
							AlertDialog mAlertDialog = (AlertDialog) UIUtils.onCreateDialog(
									getActivity(), errorMessage);
							if (mAlertDialog != null && !mAlertDialog.isShowing())
								mAlertDialog.show();
						}
						// A non-OK status closes the whole profile dialog, so the profile is never
						// shown without a score; a detached dialog is already closed.
						if (getFragmentManager() != null)
							dismiss();
					}else{
						Gson gson = new Gson();
						CUserScore mUserScore = gson.fromJson(response.toString(), CUserScore.class);
						// Cleared first, so a parse that yields null leaves no old score behind.
						AppPreferenceManager.setmUserScore(null);
						if(mUserScore != null){
							AppPreferenceManager.setmUserScore(mUserScore);
							// Users in "free" mode see the profile only while getLeft_day() > 0.
							// For example, left_day 0 stores the score but places no profile. Any
							// other mode always places it.
							if(AppPreferenceManager.getUserInfo().getMode().equalsIgnoreCase("free")){
								if(AppPreferenceManager.getUserInfo().getLeft_day() > 0)
									switchProfile();
							}else{
								switchProfile();
							}
						}else{
							// A null parse closes the dialog so that a profile is never shown
							// without a score.
							dismiss();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			GKIMLog.l(1,TAG + " onFailure:" + errorResponse);
			UIUtils.dismissWaitingDialog();
			if (getActivity() != null) {
				AlertDialog mAlertDialog = (AlertDialog) UIUtils
						.onCreateDialog(getActivity(), getResources().getString(R.string.internet_connection_lost));
				if (mAlertDialog != null
						&& !mAlertDialog.isShowing())
					mAlertDialog.show();
			}
			// A detached dialog has no fragment manager to dismiss it with, and nothing to close.
			if (getFragmentManager() != null)
				dismiss();
			super.onFailure(e, errorResponse);
		}
	};
	
	/**
	 * Callbacks given to SignUpDialog. Only OnDetroyDialog and OnLoadPage act; the rest are empty,
	 * and isDialogTrail always returns false.
	 */
	private IOnListener mIOnListener = new IOnListener() {

		@Override
		public void OnVisiableViewBlur() {
		}

		@Override
		public void OnDetroyDialog() {
			dismiss();
		}

		@Override
		public void OnDetroyDialogAnimation() {
		}

		@Override
		public void OnData(String data) {
		}

		// Repeats onCreateView's signed-in branch: fetch the score if none is cached, else place
		// the profile.
		@Override
		public void OnLoadPage() {		
			if (AppPreferenceManager.getmUserScore() == null) {
				// getActivity() is used without a null check, so this callback must arrive while
				// the dialog is attached.
				GossiphubApp gossiphubApp = (GossiphubApp)getActivity().getApplication();
				if (gossiphubApp.client != null) {
					gossiphubApp.client.cancelRequests(getActivity(), true);
				}
				getScoreUser();
			}else
				switchProfile();
		}

		@Override
		public void OnLoadPageTrail() {
		}

		@Override
		public boolean isDialogTrail() {
			return false;
		}

		@Override
		public void OnError(String error) {
		}		
	};
}
