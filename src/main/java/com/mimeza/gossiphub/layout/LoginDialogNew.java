/*
 * Runs a full-screen login dialog whose content slides up from the bottom. The dialog hosts a
 * login child fragment in one container and can lay a forgot-password child fragment over it in a
 * second container. The back key, the close button and the scroll-down touch area all lead to
 * onBackPress. That method slides the content out and dismisses only when the animation ends,
 * hiding the caller's blur view first. A global layout listener unlocks scrolling while the
 * visible height shrinks, and a score listener handed to the login fragment asks the application
 * for score and purchase data.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;

import com.mimeza.gossiphub.GossiphubApp;
import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.inface.IOnListenerTouch;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.ScrollDownOnTouchListener;
import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.widget.CustomScrollView;
import com.ixnorex.gossiphub.R;

public class LoginDialogNew extends BaseDialogFragment {

	private static final String TAG = LoginDialogNew.class.getSimpleName();
	private View mViewTouchScrollDown;
	private ViewGroup mViewGroup;
	private Button BtnClose;
	/**
	 * Blur view owned by the caller: shown when the content view is built and hidden just before
	 * the animated dismiss.
	 */
	private View mViewBlur;
	private IOnListener mIOnListener;
	private CustomScrollView mCustomScrollView;
	/**
	 * Hidden when the view is built; the getter lets other code reach it.
	 */
	private View mViewBlurLoginNew;
	/**
	 * True while a close animation runs, so repeated back or close presses within that time are
	 * ignored.
	 */
	private boolean mAnimationmenu = false;

	public LoginDialogNew() {
	}

	private SignUpDialog mSignUpDialog;

	/**
	 * The sign-up dialog is passed on to every LoginFrag that switchLogin creates.
	 */
	public LoginDialogNew(SignUpDialog mSignUpDialog) {
		super();
		this.mSignUpDialog = mSignUpDialog;
	}

	/**
	 * Set this before the view is created, because initViewfragment only shows the blur view if it
	 * is already non-null.
	 */
	public void setmViewBlur(View mViewBlur) {
		this.mViewBlur = mViewBlur;
	}

	public View getmViewBlurLoginNew() {
		return mViewBlurLoginNew;
	}

	/**
	 * Read by switchLogin, which onCreateView calls, so it must be set before the view is created
	 * for the first login fragment to receive it.
	 */
	public void setmIOnListener(IOnListener mIOnListener) {
		this.mIOnListener = mIOnListener;
	}

	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		return super.getLayoutInflater(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>" + "onActivityCreated");

		super.onActivityCreated(arg0);
	}

	@Override
	public void onAttach(Activity arg0) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>" + "onAttach");

		super.onAttach(arg0);
		mApplication = arg0.getApplication();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>" + "onCreate");

		super.onCreate(savedInstanceState);
		// The style must be set here, before onCreateDialog builds the dialog, or it has no
		// effect.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogNoFrame);

	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>" + "onCreateDialog");

		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>" + "onCreateView");

		// Method that handle creation of the fragment
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only the inflated layout visible.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View mRootView = initViewfragment(inflater);
		// Commits the login fragment into the container inside the view about to be returned.
		switchLogin();
		return mRootView;
	}

	@Override
	public void onDestroyView() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>" + "onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>" + "onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onBackPress() {
		if (!mAnimationmenu) {
			Handler mHandler = new Handler();
			Runnable mRunnable = new Runnable() {
				public void run() {
					mAnimationmenu = false;
				}
			};
			// After the long animation time has passed, the flag is cleared and closing is allowed
			// again.
			mHandler.postDelayed(mRunnable, getResources().getInteger(android.R.integer.config_longAnimTime));
			mAnimationmenu = true;
			UIUtils.slidecurrentoutbot(mViewGroup, LoginDialogNew.this.getActivity());
			// The listener is attached to the animation that the previous call leaves on the root
			// view, so dismissal waits for the slide-out to finish.
			mViewGroup.getAnimation().setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (mViewBlur != null) {
						mViewBlur.setVisibility(View.GONE);
					}
					dismiss();

				}
			});

		}
	}

	@Override
	public void onStart() {
		// Full-screen window, back key handling and no cancel on outside touch
		super.onStart();
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>" + "onStart");

		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getDialog().setOnKeyListener(mOnKeyListener);
		// The dialog is not cancelable, so the back key closes it only through mOnKeyListener and
		// the animated onBackPress.
		setCancelable(false);

	}

	@Override
	public void onStop() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>" + "onStop");
		super.onStop();
	}

	@Override
	public void onPause() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>" + "onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>" + "onDestroy");
		System.gc();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}

	/**
	 * Method that handle the init of view
	 * 
	 * @param inflater
	 * @return
	 */
	private View initViewfragment(LayoutInflater inflater) {

		// The layout is inflated with no parent, so the XML root's layout params are not applied
		// by the inflater.
		ViewGroup mViewGroup = (ViewGroup) inflater.inflate(R.layout.frag_s3_login, null);
		BtnClose = (Button) mViewGroup.findViewById(R.id.btn_close_s3);
		BtnClose.setOnClickListener(mOnClickListener);
		// Also kept in the field because onBackPress and the global layout listener work on this
		// root.
		this.mViewGroup = mViewGroup;

		mViewBlurLoginNew = mViewGroup.findViewById(R.id.bg_blur_s4_login);
		mViewBlurLoginNew.setVisibility(View.GONE);
		mCustomScrollView = (CustomScrollView) mViewGroup.findViewById(R.id.scrollcutom_s3);
		// Scrolling stays locked until the layout listener detects a reduced height.
		mCustomScrollView.setScrollingEnabled(false);
		mViewGroup.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
		mViewTouchScrollDown = mViewGroup.findViewById(R.id.touch_down_s3);
		// The shared touch listener's action runs mIOnListenerTouch, which in turn clicks the
		// close button.
		mScrollDownOnTouchListener.setmContext(getActivity());
		mScrollDownOnTouchListener.setmIOnListenerTouch(mIOnListenerTouch);
		mViewTouchScrollDown.setOnTouchListener(mScrollDownOnTouchListener);
		if (mViewBlur != null) {
			mViewBlur.setVisibility(View.VISIBLE);
		}
		mViewGroupS3Dialog = (ViewGroup) mViewGroup.findViewById(R.id.content_s3dialog);
		// The forgot-password container stays hidden until switchForGot shows it.
		mViewGroupS3Dialog.setVisibility(View.GONE);
		UIUtils.slidebotintop(this.mViewGroup, LoginDialogNew.this.getActivity());
		return mViewGroup;
	}

	@Override
	public void dismiss() {
		// Any exception from the base dismiss is caught and ignored, so the animation end and
		// OnDetroyDialog callers never see it.
		try {
			super.dismiss();
		} catch (Exception e) {

		}

	};

	/**
	 * Each call replaces whatever child fragment the overlay container holds with a new
	 * forgot-password fragment and then reports its screen name.
	 */
	public void switchForGot() {
		Log.d("Test", "switchForGot");
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();

		ForgotPasswordFrag mForgotPasswordFrag = new ForgotPasswordFrag(this);
		ft.replace(R.id.content_s3dialog, mForgotPasswordFrag);
		ft.commit();

		// The field is null until onCreateView has run, so before that only the fragment
		// transaction takes place.
		if (mViewGroupS3Dialog != null) {
			mViewGroupS3Dialog.setVisibility(View.VISIBLE);
			mViewGroupS3Dialog.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Consuming every touch keeps taps on the overlay from reaching the login
					// views beneath it.
					return true;
				}
			});
			UIUtils.slidebotintop(mViewGroupS3Dialog, LoginDialogNew.this.getActivity());
		}
		Tracking.getInstance().sendView(getActivity(), mForgotPasswordFrag.getScreenName());
	}

	ViewGroup mViewGroupS3Dialog;

	/**
	 * Builds a new LoginFrag on each call and replaces the one in the main container, giving it
	 * the listener set at the time of the call.
	 */
	public void switchLogin() {
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		LoginFrag mLoginFrag = new LoginFrag(mSignUpDialog, this);
		mLoginFrag.setmDialogNew(this);
		mLoginFrag.setmIOnListener(mIOnListener);
		mLoginFrag.setmIOnListenerScore(mIOnListenerScore);
		ft.replace(R.id.content_s3, mLoginFrag);
		ft.commit();
		Tracking.getInstance().sendView(getActivity(), mLoginFrag.getScreenName());
	}

	/**
	 * Closes the dialog when the back key is released
	 */
	private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
			boolean result = false;
			// Acting only on ACTION_UP makes one press close the dialog once; other key events
			// return false and keep their default handling.
			if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP)) {
				onBackPress();
				result = true;
			}
			return result;
		}
	};

	/**
	 * Touch listener on the scroll-down area; its action closes the dialog
	 */
	private ScrollDownOnTouchListener mScrollDownOnTouchListener = new ScrollDownOnTouchListener();
	private IOnListenerTouch mIOnListenerTouch = new IOnListenerTouch() {

		@Override
		public void onAction() {
			// The click is simulated on the close button, whose id the click listener sends to
			// onBackPress; before the view exists the button is null and nothing happens.
			if(mOnClickListener != null){
				if(BtnClose!=null)
				mOnClickListener.onClick(BtnClose);
			}
		}

	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_close_s3:
				onBackPress();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Enables scrolling while the soft keyboard is shown
	 */

	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			Rect r = new Rect();

			mViewGroup.getWindowVisibleDisplayFrame(r);

			// For example, a screen height of 1920 and a root height of 1200 give 720, which is
			// over 100, so scrolling is enabled; with no keyboard the difference is 0, so the view
			// scrolls to the top and locks.
			int heightDiff = UIUtils.screenheight - (mViewGroup.getRootView().getHeight());
			if (heightDiff > 100) { // if more than 100 pixels, its probably a
									// keyboard...

				if (mCustomScrollView != null) {
					mCustomScrollView.setScrollingEnabled(true);
				}

			} else {
				if (mCustomScrollView != null) {
					mCustomScrollView.fullScroll(View.FOCUS_UP);
					mCustomScrollView.setScrollingEnabled(false);
				}

			}
		}
	};


	/** Kept from onAttach, since the login reply may arrive after the dialog is detached. */
	private Application mApplication;

	/**
	 * Passed to every login fragment; only OnDetroyDialog and OnData act.
	 */
	private IOnListener mIOnListenerScore = new IOnListener() {

		@Override
		public void OnLoadPage() {

		}

		@Override
		public void OnDetroyDialog() {

			// Dismisses at once, with no slide-out and without hiding the blur view.
			dismiss();
		}

		@Override
		public void OnVisiableViewBlur() {

		}

		/**
		 * Get score user and purchage Item
		 */

		@Override
		public void OnData(String idAlias) {
			// The check compares simple class names, so the casts run only when the application's
			// class has GossiphubApp's simple name.
			if (mApplication.getClass().getSimpleName().equals(GossiphubApp.class.getSimpleName())) {
				((GossiphubApp) mApplication).getScoreUser();
				((GossiphubApp) mApplication).getPurchaseItem();
			}

		}

		@Override
		public void OnError(String idAlias) {

		}

		@Override
		public boolean isDialogTrail() {
			return false;
		}

		@Override
		public void OnDetroyDialogAnimation() {
		}

		@Override
		public void OnLoadPageTrail() {

		}

	};

}
