/*
 * Shows a full-screen sign-up dialog that hosts a SignUpFrag child fragment, slides its layout in
 * from the bottom when created and out when closed, and shows an optional outside blur view while
 * open. onCreateView inflates the layout, wires the close button, a swipe-down touch area and a
 * layout listener, then commits the child fragment. The back key, the close button and the swipe
 * all go through onBackPress, which pops the child back stack first and otherwise animates out,
 * dismisses and notifies mIOnListener. setmViewBlur and setmIOnListener must be called before the
 * view is created, because initViewfragment and switchSignUp read them then.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;

import com.mimeza.gossiphub.GossiphubApp;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.inface.IOnListenerTouch;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.ScrollDownOnTouchListener;
import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.widget.CustomScrollView;
import com.ixnorex.gossiphub.R;

public class SignUpDialog extends DialogFragment {

	private ViewGroup mViewGroup;
	private final static String TAG = SignUpDialog.class.getSimpleName();
	private Button BtnClose;
	/**
	 * Listener taken from the child SignUpFrag in switchSignUp; the layout listener tells it when
	 * the keyboard opens or closes.
	 */
	private IOnListener mIOnListener2;
	private View mViewBlurSignup;
	private View mViewBlur;
	private IOnListener mIOnListener;
	/**
	 * Guards against a second close while the slide-out runs; it is set on the first close and
	 * cleared after config_longAnimTime.
	 */
	private boolean mAnimationmenu = false;
	/**
	 * When true, the close button and the swipe-down do nothing, though the back key still closes
	 * the dialog.
	 */
	boolean isFromMenu = false;
	private View mViewTouchScrollDown;
	private CustomScrollView mCustomScrollView;
	/**
	 * Set only when the attached activity's simple class name matches HomeActivity; otherwise it
	 * stays null.
	 */
	private HomeActivity mHomeActivity;
	/** Kept from onAttach, since sign-up may finish after the dialog is detached. */
	private Application mApplication;
	/**
	 * Handed to SignUpFrag so the child can close this dialog or ask for a refresh; only
	 * OnDetroyDialog and OnData act.
	 */
	private IOnListener mIOnListenerScore = new IOnListener() {
		@Override
		public void OnVisiableViewBlur() {
		}

		@Override
		public void OnLoadPageTrail() {
		}

		@Override
		public boolean isDialogTrail() {
			return false;
		}

		@Override
		public void OnLoadPage() {
		}

		@Override
		public void OnError(String msg) {

		}

		@Override
		public void OnDetroyDialogAnimation() {

		}

		@Override
		public void OnDetroyDialog() {
			dismiss();
		}

		@Override
		public void OnData(String aliasname) {
			// The alias name is ignored; score and purchase items are reloaded only when the
			// application's simple class name matches GossiphubApp.
			if (mApplication.getClass().getSimpleName()
					.equals(GossiphubApp.class.getSimpleName())) {
				((GossiphubApp) mApplication).getScoreUser();
				((GossiphubApp) mApplication)
						.getPurchaseItem();
			}
		}
	};

	public void setmViewBlur(View _mViewBlur) {
		this.mViewBlur = _mViewBlur;
	}

	public SignUpDialog() {
	}

	/**
	 * When the framework recreates the fragment it uses the no-argument constructor, so isFromMenu
	 * is back to false after recreation.
	 */
	public SignUpDialog(boolean isFromMenu) {
		this.isFromMenu = isFromMenu;
	}

	public View getmViewBlurSignup() {
		return mViewBlurSignup;
	}

	public void setmIOnListener(IOnListener mIOnListener) {
		this.mIOnListener = mIOnListener;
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
		mApplication = activity.getApplication();
		if (activity.getClass().getSimpleName()
				.equals(HomeActivity.class.getSimpleName())) {
			this.mHomeActivity = (HomeActivity) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		// Set a custom style for Dialog
		setStyle(STYLE_NO_TITLE, R.style.DialogNoFrame);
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
		// getDialog() is null when the fragment is shown embedded rather than as a dialog;
		// requestFeature has to run before the window gets its content view.
		if (getDialog() != null) {
			getDialog().getWindow().requestFeature(
					Window.FEATURE_NO_TITLE);
			getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		View view = initViewfragment(inflater);
		// The child transaction is committed asynchronously, so SignUpFrag is placed into
		// content_s3 after this view is returned.
		switchSignUp();
		return view;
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

	private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
			boolean success = false;
			// Only the key release is handled and consumed, so one back press triggers onBackPress
			// once rather than twice.
			if ((keyCode == KeyEvent.KEYCODE_BACK)
					&& (event.getAction() == KeyEvent.ACTION_UP)) {
				onBackPress();
				success = true;
			}
			return success;
		}
	};

	public void onBackPress() {
		// Inner sign-up screens pushed onto the child back stack are unwound one at a time before
		// the dialog itself closes.
		if (getChildFragmentManager().getBackStackEntryCount() > 0) {
			getChildFragmentManager().popBackStackImmediate();
		} else {
			// For example, a second press during the slide-out finds mAnimationmenu true and is
			// ignored until the delayed runnable resets it.
			if (!mAnimationmenu) {
				new Handler()
						.postDelayed(
								new Runnable() {
									@Override
									public void run() {
										mAnimationmenu = false;
									}
								},
								getResources().getInteger(
										android.R.integer.config_longAnimTime));
				mAnimationmenu = true;

				UIUtils.slidecurrentoutbot(mViewGroup, getActivity());

				// The listener is attached to the animation that slidecurrentoutbot left on
				// mViewGroup, so the dismiss waits for the slide to end.
				mViewGroup.getAnimation().setAnimationListener(
						new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								if (mViewBlur != null)
									mViewBlur.setVisibility(View.GONE);
								// The blur is hidden before the dialog is dismissed, and the
								// caller is told only after dismissal.
								dismiss();
								if (mIOnListener != null) {
									mIOnListener.OnDetroyDialog();
								}
							}
						});
			}
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
		// safety check
		if (getDialog() != null) {
			// The window is stretched to match its parent here, in onStart once the dialog window
			// exists, and the back-key listener is attached at the same point.
			getDialog().getWindow().setLayout(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			getDialog().setOnKeyListener(mOnKeyListener);
		}

		// Outside touches and the default back handling no longer cancel the dialog; back is
		// handled only by mOnKeyListener.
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

	private View initViewfragment(LayoutInflater inflater) {
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.frag_s3_signup_dialog,
				null);
		mViewBlurSignup = mViewGroup.findViewById(R.id.bg_blur_s4_signup);
		// The inner blur starts hidden; callers can reach it through getmViewBlurSignup.
		mViewBlurSignup.setVisibility(View.GONE);
		mCustomScrollView = (CustomScrollView) mViewGroup
				.findViewById(R.id.scrollcustom_s3signup);
		// Scrolling stays off until the layout listener detects the keyboard.
		mCustomScrollView.setScrollingEnabled(false); // disable scroll
		mViewGroup.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
		BtnClose = (Button) mViewGroup.findViewById(R.id.btn_close_s3);
		BtnClose.setOnClickListener(mOnClickListener);
		mViewTouchScrollDown = mViewGroup.findViewById(R.id.touch_down_s3_signup);
		// The swipe area forwards its gesture to mIOnListenerTouch, which acts like a close-button
		// click.
		mScrollDownOnTouchListener.setmContext(getActivity());
		mScrollDownOnTouchListener.setmIOnListenerTouch(mIOnListenerTouch);
		mViewTouchScrollDown.setOnTouchListener(mScrollDownOnTouchListener);
		// The outside blur stays visible until the slide-out animation ends.
		if (mViewBlur != null)
			mViewBlur.setVisibility(View.VISIBLE);
		UIUtils.slidebotintop(mViewGroup, getActivity());
		return mViewGroup;
	}

	private ScrollDownOnTouchListener mScrollDownOnTouchListener = new ScrollDownOnTouchListener();
	private IOnListenerTouch mIOnListenerTouch = new IOnListenerTouch() {

		@Override
		public void onAction() {
			// Routing the swipe through the click handler applies the same isFromMenu check to
			// both ways of closing.
			if (mOnClickListener != null && BtnClose != null)
				mOnClickListener.onClick(BtnClose);
		}
	};
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_close_s3:
				if (!isFromMenu) {
					onBackPress();
				}
				break;
			}
		}
	};

	public void switchSignUp() {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction ft = fragmentManager.beginTransaction();
		// mIOnListener is passed by value here, so a listener set after this call never reaches
		// the fragment.
		SignUpFrag fragment = new SignUpFrag(this);
		mIOnListener2 = fragment.getmIOnListener2();
		fragment.setmIOnListener(mIOnListener);
		fragment.setmIOnListenerScore(mIOnListenerScore);
		ft.replace(R.id.content_s3, fragment);
		ft.commit();
		// The view is reported under the child fragment's screen name, not under this dialog.
		Tracking.getInstance().sendView(getActivity(), fragment.getScreenName());
	}

	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			final Rect r = new Rect();
			// r will be populated with the coordinates of your view that area
			// still visible.
			mViewGroup.getWindowVisibleDisplayFrame(r);
			// Height hidden below the visible frame versus the stored screen height; a gap above
			// 100 px is taken as the soft keyboard being open, e.g. 1920 - 1100 = 820 enables
			// scrolling.
			final int heightDiff = UIUtils.screenheight - r.bottom;
			if (heightDiff > 100) { // if more than 100 pixels, its probably a
									// keyboard...
				if (mCustomScrollView != null)
					mCustomScrollView.setScrollingEnabled(true);
				// Keyboard open: scrolling is enabled so the fields above the keyboard can be
				// reached, and the child is told through OnLoadPage.
				if (mIOnListener2 != null)
					mIOnListener2.OnLoadPage();
			} else {
				// Keyboard closed: the scroll view jumps back to the top and is locked again, and
				// the child is told through OnData with an empty string.
				if (mCustomScrollView != null) {
					mCustomScrollView.fullScroll(View.FOCUS_UP);
					mCustomScrollView.setScrollingEnabled(false);
				}
				if (mIOnListener2 != null)
					mIOnListener2.OnData("");
			}
		}
	};

	@Override
	public void dismiss() {

		super.dismiss();
	}
}
