/*
 * Hosts the login, sign-up and forgot-password screens in a full-screen, untitled dialog. Login
 * and sign-up replace each other in the content_s3 container, while forgot-password slides in as
 * an overlay in content_s3dialog. The panel slides up when its view is built and shows a blur view
 * supplied by the caller. The close button, a swipe-down forwarded as a close click, or the back
 * key with no overlay open all slide the panel out, hide the blur and dismiss once the animation
 * ends. mAnimationmenu blocks repeated closes during the long animation time, and switchHome ends
 * the flow.
 */
package com.mimeza.gossiphub.layout;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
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
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;

import com.mimeza.gossiphub.GossiphubApp;
import com.mimeza.gossiphub.StartingActivity;
import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.inface.IOnListenerTouch;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.ScrollDownOnTouchListener;
import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.widget.CustomScrollView;
import com.ixnorex.gossiphub.R;

@SuppressLint("ValidFragment")
public class LoginDialog extends BaseDialogFragment {
	private static final String TAG = LoginDialog.class.getSimpleName();

	
	private ViewGroup mViewGroup;
	private ViewGroup mViewGroupAnimation;
	private CustomScrollView mCustomScrollView;
	/**
	 * True while a close animation runs. A Handler resets it after config_longAnimTime, so a
	 * second close request within that time is ignored.
	 */
	private boolean mAnimationmenu = false;
	/**
	 * Owned by the caller and set through setmViewBlur before the view is built. It is made
	 * visible on open and hidden after each slide-out that dismisses the dialog.
	 */
	private View mViewBlur;
	/**
	 * Set only when the host is a StartingActivity, matched by simple class name. It stays null
	 * otherwise, and switchHome then only dismisses.
	 */
	private StartingActivity mStartingActivity;
	/**
	 * Overlay container for the forgot-password screen; it stays hidden until switchForGot.
	 */
	private ViewGroup mViewGroupS3Dialog;
	private View mViewBlurLogin;

	public void setmViewBlur(View mViewBlur) {
		this.mViewBlur = mViewBlur;
	}
	public View getmViewBlurLogin() {
		return mViewBlurLogin;
	}

	private Button BtnClose;
	/**
	 * Back is handled only on key release, so one press runs onBackPress once and is consumed; the
	 * key-down event returns false.
	 */
	private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean result = false;
			if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_UP) {
				onBackPress();
				result = true;
			}
			return result;
		}
	};

	private ScrollDownOnTouchListener mScrollDownOnTouchListener = new ScrollDownOnTouchListener();

	/**
	 * A swipe-down on touch_down_s3 is turned into a click on the close button, so it shares the
	 * same close animation and debounce.
	 */
	private IOnListenerTouch mIOnListenerTouch = new IOnListenerTouch() {
		@Override
		public void onAction() {
			if (mOnClickListener != null && BtnClose != null) {
				mOnClickListener.onClick(BtnClose);
			}
		}

	};
	private View mViewTouchScrollDown;

	public LoginDialog() {
	} 

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_close_s3:
				// Ignored while a close is running. The flag is set before the animations start
				// and cleared after config_longAnimTime.
				if (mAnimationmenu == false) {
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							mAnimationmenu = false;
						}
					}, getResources().getInteger(android.R.integer.config_longAnimTime));

					mAnimationmenu = true;
					UIUtils.alphaout(mViewGroup, getActivity());
					UIUtils.slidecurrentoutbot(mViewGroupAnimation, getActivity());
					// getAnimation returns the slide-out the line above has just set on the view,
					// so dismiss waits until the panel has left the screen.
					mViewGroupAnimation.getAnimation().setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							
							if(mViewBlur != null)
							{
								mViewBlur.setVisibility(View.GONE);
							}
							
							dismiss();
						}
					});
				}
				break;

			default:
				break;
			}

		}
	};
	/**
	 * Passed to LoginFrag. OnData refreshes score and purchases, OnDetroyDialog dismisses, and the
	 * other callbacks do nothing.
	 */
	private IOnListener mIOnListener = new IOnListener() {

		@Override
		public void OnVisiableViewBlur() {
		}

		@Override
		public void OnError(String error) {
		}

		@Override
		public void OnData(String alias) {
			
			// The application is matched by simple class name before the casts.
			if(getActivity().getApplication().getClass().getSimpleName().equals(GossiphubApp.class.getSimpleName()))
			{
				((GossiphubApp) getActivity().getApplication()).getScoreUser();
				((GossiphubApp) getActivity().getApplication()).getPurchaseItem();
			}
			
		}

		@Override
		public void OnDetroyDialog() {
			dismiss();
		}

		@Override
		public void OnLoadPage() {
		}

		@Override
		public void OnDetroyDialogAnimation() {
		}

		@Override
		public void OnLoadPageTrail() {
		}

		@Override
		public boolean isDialogTrail() {
			return false;
		}
	};
	public static final int FRAG_ERROR = 1;
	public static final int FRAG_LOGIN = 0;
	public static final int FRAG_SIGN_UP = 2;

	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			Rect r = new Rect();
			mViewGroup.getWindowVisibleDisplayFrame(r);
			// A root view more than 100 shorter than UIUtils.screenheight is taken as an open soft
			// keyboard. For example, a screenheight of 1920 and a root height of 1100 give 820,
			// which enables scrolling so the fields can be reached. Otherwise the view jumps to
			// the top and scrolling is locked again.
			int heightDiff = UIUtils.screenheight - mViewGroup.getRootView().getHeight();
			if (heightDiff > 100) {
				// soft keyboard is shown
				if (mCustomScrollView != null)
					mCustomScrollView.setScrollingEnabled(true);
			} else if (mCustomScrollView != null) {
				mCustomScrollView.fullScroll(View.FOCUS_UP);
				mCustomScrollView.setScrollingEnabled(false);
			}
		}
	};

	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		return super.getLayoutInflater(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onActivityCreated");
		super.onActivityCreated(arg0);
	}

	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onAttach");
		super.onAttach(activity);
		if ((activity.getClass().getSimpleName()).equals(StartingActivity.class.getSimpleName())) {
			mStartingActivity = (StartingActivity) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		// The style must be set here, before onCreateDialog builds the dialog, for the no-frame
		// theme to apply.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogNoFrame);// Set theme
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateDialog");
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		// requestFeature has to run before the dialog content is set, which happens after
		// onCreateView returns. The transparent background lets the layout's own background and
		// blur show through.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		final View v = initViewfragment(inflater);
		// Login is the first screen placed in content_s3.
		switchLogin();
		return v;
	}

	@Override
	public void onDestroyView() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle arg0) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onSaveInstanceState");
		super.onSaveInstanceState(arg0);
	}

	@Override
	public void onStart() {
		super.onStart();
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
		// The window is stretched to full screen once the dialog exists. setCancelable(false)
		// keeps the dialog from cancelling itself, so back reaches mOnKeyListener and the animated
		// onBackPress.
		getDialog().getWindow().setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		getDialog().setOnKeyListener(mOnKeyListener);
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
		super.onDestroy();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private View initViewfragment(LayoutInflater inflater) {
		// Inflated without a parent and returned as the dialog content.
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.frag_s3_login, null);

		mViewBlurLogin = mViewGroup.findViewById(R.id.bg_blur_s4_login);
		mViewBlurLogin.setVisibility(View.GONE);
		// Drives the keyboard-dependent scroll toggling in mOnGlobalLayoutListener.
		mViewGroup.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

		mViewGroupAnimation = (ViewGroup) mViewGroup.findViewById(R.id.layout_animtion_s3);
		mViewGroupS3Dialog = (ViewGroup) mViewGroup.findViewById(R.id.content_s3dialog);
		mViewGroupS3Dialog.setVisibility(View.GONE);
		mCustomScrollView = (CustomScrollView) mViewGroup.findViewById(R.id.scrollcutom_s3);
		// Scrolling stays locked until the layout listener detects a keyboard.
		mCustomScrollView.setScrollingEnabled(false);
		BtnClose = (Button) mViewGroup.findViewById(R.id.btn_close_s3);
		BtnClose.setOnClickListener(mOnClickListener);

		mViewTouchScrollDown = mViewGroup.findViewById(R.id.touch_down_s3);
		mScrollDownOnTouchListener.setmContext(getActivity());
		mScrollDownOnTouchListener.setmIOnListenerTouch(mIOnListenerTouch);
		mViewTouchScrollDown.setOnTouchListener(mScrollDownOnTouchListener);
		if(mViewBlur != null)
		{
			mViewBlur.setVisibility(View.VISIBLE);
		}
		// The slide-in starts as soon as the view is built.
		UIUtils.slidebotintop(mViewGroupAnimation, getActivity());

		return mViewGroup;
	}

	/**
	 * Disables the view for config_longAnimTime to block repeated taps. A null view is ignored,
	 * and any exception thrown while scheduling is swallowed.
	 */
	private void delayView(final View v) {
		if (v != null) {
			try {
				v.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, getResources().getInteger(android.R.integer.config_longAnimTime));
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onBackPress() {
		// A child back-stack entry is popped first; none of the switch methods below add to the
		// back stack.
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			getChildFragmentManager().popBackStackImmediate();
		} else {
			if (mAnimationmenu == false) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mAnimationmenu = false;
					}
				}, getResources().getInteger(android.R.integer.config_longAnimTime));

				mAnimationmenu = true;
				// When the forgot-password overlay is visible, back slides only the overlay out
				// and then removes its fragment. Otherwise it closes the whole dialog the same way
				// as the close button.
				if(mViewGroupS3Dialog != null && mViewGroupS3Dialog.getVisibility() == View.VISIBLE)
				{
					UIUtils.slidecurrentoutbot(mViewGroupS3Dialog, getActivity());
					mViewGroupS3Dialog.getAnimation().setAnimationListener(new Animation.AnimationListener() {
	
						@Override
						public void onAnimationStart(Animation animation) {
						}
	
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
	
						@Override
						public void onAnimationEnd(Animation animation) {
							if(mViewGroupS3Dialog != null)
							{
								mViewGroupS3Dialog.setVisibility(View.GONE);
								FragmentManager fragmentManager = getChildFragmentManager();
								FragmentTransaction transaction = fragmentManager.beginTransaction();
								Fragment current = fragmentManager.findFragmentById(R.id.content_s3dialog);
								// Removal is skipped when the overlay container holds no fragment.
								if(current != null)
								{
									transaction.remove(current);
									transaction.commit();
								}
								
							}
								
						}
					});
				}else
				{
					UIUtils.slidecurrentoutbot(mViewGroupAnimation, getActivity());

					mViewGroupAnimation.getAnimation().setAnimationListener(new Animation.AnimationListener() {
	
						@Override
						public void onAnimationStart(Animation animation) {
						}
	
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
	
						@Override
						public void onAnimationEnd(Animation animation) {
							if(mViewBlur != null)
							{
								mViewBlur.setVisibility(View.GONE);
							}
							dismiss();
						}
					});
				}
				
			}
		}
	}

	public void switchLogin() {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		LoginFrag _LoginFrag = new LoginFrag(this);
		_LoginFrag.setmIOnListenerScore(mIOnListener);
		// Replacing content_s3 drops any sign-up fragment shown there. The screen view is then
		// reported to Tracking under the fragment's own screen name.
		transaction.replace(R.id.content_s3, _LoginFrag);
		transaction.commit();
		final Tracking tracking = Tracking.getInstance();
		tracking.sendView(getActivity(), _LoginFrag.getScreenName());
	}

	public void switchForGot() {
		Log.d("Test", "switchForGot");
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		ForgotPasswordFrag forgot_PasswordFrag = new ForgotPasswordFrag(this);
		// Goes into the overlay container instead of content_s3, so the login or sign-up screen
		// stays underneath.
		transaction.replace(R.id.content_s3dialog, forgot_PasswordFrag);
		transaction.commit();
		if(mViewGroupS3Dialog != null)
		{
			mViewGroupS3Dialog.setVisibility(View.VISIBLE);
			// swallow touches so they don't reach the views behind the overlay
			mViewGroupS3Dialog.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
			UIUtils.slidebotintop(mViewGroupS3Dialog, getActivity());
		}
		final Tracking tracking = Tracking.getInstance();
		tracking.sendView(getActivity(), forgot_PasswordFrag.getScreenName());
	}

	public void switchSignup() {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		SignUpFrag signUpFrag = new SignUpFrag(this);
		// Mirrors switchLogin: sign-up takes content_s3 and its screen view is tracked.
		transaction.replace(R.id.content_s3, signUpFrag);
		transaction.commit();
		final Tracking tracking = Tracking.getInstance();
		tracking.sendView(getActivity(), signUpFrag.getScreenName());
	}
	public void switchHome() {
		
		// Users whose mode is "free", compared case-insensitively, get the trial dialog, and
		// everyone else gets the home screen. The dialog is dismissed in every case, including
		// when no StartingActivity is attached.
		if(AppPreferenceManager.getUserInfo() != null && AppPreferenceManager.getUserInfo().getMode().equalsIgnoreCase("free") && mStartingActivity != null)
		{
			mStartingActivity.showDialogTrail();;
		}else if(mStartingActivity != null)
		{
			mStartingActivity.changeHomeScreen();
		}
		dismiss();
	}
}
