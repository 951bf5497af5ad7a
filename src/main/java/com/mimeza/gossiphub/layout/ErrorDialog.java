/*
 * Shows an error in a full-screen dialog with no title; its content slides in from the bottom and
 * slides out before the dialog dismisses. The text goes to a LoginErrorFrag child fragment placed
 * in the content_s3 container. The close button, Back on key release, and a swipe on the
 * touch_down_s3 view all lead to onBackPress. onBackPress plays the exit animation, hides an
 * optional blur view and then dismisses. A global layout listener lets the inner scroll view
 * scroll only while the root view is much shorter than the screen.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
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

import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.inface.IOnListenerTouch;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.ScrollDownOnTouchListener;
import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.widget.CustomScrollView;
import com.ixnorex.gossiphub.R;

public class ErrorDialog extends DialogFragment {

	private static final String TAG = ErrorDialog.class.getSimpleName();

	private Button BtnClose;
	private CustomScrollView mCustomScrollView;
	private ViewGroup mViewGroup;
	/**
	 * True while the exit animation runs; onBackPress ignores repeat calls until a timer of the
	 * long animation time clears it.
	 */
	private boolean mAnimationmenu = false;
	/**
	 * mViewBlur is optional and set by the caller; it is shown when the content is built and
	 * hidden when the exit animation ends.
	 */
	private View mViewTouchScrollDown, mViewBlur;
	private ScrollDownOnTouchListener mScrollDownOnTouchListener = new ScrollDownOnTouchListener();
	private IOnListener mIOnListener;
	/**
	 * Empty by default, because the framework re-creates a fragment through the no-argument
	 * constructor; onCreate then restores the saved text.
	 */
	private String strError = "";
	public ErrorDialog() {
	}

	/**
	 * The text is held in a field, saved with the instance state so a re-created dialog keeps it.
	 */
	public ErrorDialog(String text) {
		this.strError = text;
	}

	public void setmViewBlur(View mViewBlur) {
		this.mViewBlur = mViewBlur;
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
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null)
			strError = savedInstanceState.getString("strError");
		// The style is set in onCreate, before the dialog is built, so it applies to the dialog's
		// window.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogNoFrame);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateDialog");
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		// requestFeature has to run before the window gets content, which has not happened yet at
		// this point.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View v = initViewfragment(inflater);
		switchError(strError);
		return v;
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
		outState.putString("strError", strError);
	}

	public void onBackPress() {
		if (!mAnimationmenu) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mAnimationmenu = false;
				}
			}, getResources().getInteger(android.R.integer.config_longAnimTime));
			// The flag is set before the animation starts, so a second Back press or close tap
			// during it does nothing.
			mAnimationmenu = true;
			UIUtils.slidecurrentoutbot(mViewGroup, getActivity());
			// Relies on slidecurrentoutbot having started an animation on mViewGroup, because
			// getAnimation is read right after; dismissal waits for that animation to end.
			mViewGroup.getAnimation().setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					if (mViewBlur != null) mViewBlur.setVisibility(View.GONE);
					dismiss();
				}
			});
		}
	}

	private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Only the key-up of Back is handled; returning true consumes the event, and every
			// other key is left to the dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				onBackPress();
				return true;
			}
			return false;
		}

	};

	/**
	 * Triggered by the ScrollDownOnTouchListener gesture; it goes through the close button's click
	 * handler, so a swipe down acts like tapping close.
	 */
	private IOnListenerTouch mIOnListenerTouch = new IOnListenerTouch() {
		@Override
		public void onAction() {
			if (mOnClickListener != null && BtnClose != null) {
				mOnClickListener.onClick(BtnClose);
			}
		}
	};
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the close button's id is handled; clicks from other views are ignored.
			switch (v.getId()) {
			case R.id.btn_close_s3:
				onBackPress();
				break;
			}
		}
	};

	@Override
	public void onStart() {
		super.onStart();
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
		// The window is sized in onStart because the dialog window exists by then.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getDialog().setOnKeyListener(mOnKeyListener);
		// Not cancelable, so the dialog closes only through onBackPress.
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
		// Inflated with no parent; the returned root is both the view that is animated and the
		// view whose layout is observed.
		View vContent = inflater.inflate(R.layout.frag_s3_login, null);
		BtnClose = (Button) vContent.findViewById(R.id.btn_close_s3);
		BtnClose.setOnClickListener(mOnClickListener);
		mViewGroup = (ViewGroup) vContent;
		mCustomScrollView = (CustomScrollView) vContent.findViewById(R.id.scrollcutom_s3);
		// Scrolling starts disabled; the layout listener turns it on only while the keyboard
		// shrinks the view.
		mCustomScrollView.setScrollingEnabled(false);
		mViewGroup.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
		mViewTouchScrollDown = vContent.findViewById(R.id.touch_down_s3);
		mScrollDownOnTouchListener.setmContext(getActivity());
		mScrollDownOnTouchListener.setmIOnListenerTouch(mIOnListenerTouch);
		mViewTouchScrollDown.setOnTouchListener(mScrollDownOnTouchListener);
		if (mViewBlur != null) mViewBlur.setVisibility(View.VISIBLE);
		UIUtils.slidebotintop(mViewGroup, getActivity());
		return vContent;
	}

	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			Rect r = new Rect();
			mViewGroup.getWindowVisibleDisplayFrame(r);
			// A gap of more than 100 pixels between UIUtils.screenheight and the root view height
			// counts as the keyboard being open. Example: a 1920 screen with a 1100 root gives
			// 820, so scrolling is enabled; a 1880 root gives 40, so the view scrolls to the top
			// and locks.
			if (UIUtils.screenheight - mViewGroup.getRootView().getHeight() > 100) {
				// keyboard is shown: allow scrolling
				if (mCustomScrollView != null) mCustomScrollView.setScrollingEnabled(true);
			} else {
				// keyboard is hidden: scroll back to the top and lock scrolling
				if (mCustomScrollView != null) {
					mCustomScrollView.fullScroll(View.FOCUS_UP);
					mCustomScrollView.setScrollingEnabled(false);
				}

			}
		}
	};

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * Replaces whatever is in content_s3 with a new LoginErrorFrag that holds this dialog and the
	 * text. commit only schedules the transaction, so the child attaches after onCreateView has
	 * returned the view.
	 */
	public void switchError(String texterror) {
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		Fragment fragment = new LoginErrorFrag(this, texterror);
		fragmentTransaction.replace(R.id.content_s3, fragment);
		fragmentTransaction.commit();
	}
}
