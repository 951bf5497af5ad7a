/*
 * Shows the forgot-password screen as a full-screen, untitled dialog with a transparent
 * background, and hosts ForgotPasswordFrag in its child fragment manager. onCreateView inflates a
 * container layout and starts its slide-in animation. It then places the child fragment into
 * content_none and reports the child's screen name to Tracking. The back key, and the child's
 * OnDetroyDialogAnimation callback, both go through onBackPress. That method slides the container
 * out and dismisses only when the animation ends, while OnDetroyDialog and OnLoadPage dismiss at
 * once.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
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
import android.view.Window;
import android.view.animation.Animation;

import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;

public class ForgotPasswordDialog extends DialogFragment {
	private static final String TAG = ForgotPasswordDialog.class.getSimpleName();
	private ViewGroup mViewGroup;
	/**
	 * True while a slide-out runs. onBackPress sets it, and a Runnable posted for
	 * config_longAnimTime milliseconds clears it, so repeated back presses in that window start no
	 * second animation.
	 */
	private boolean mAnimationmenu = false;
	

	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		return super.getLayoutInflater(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onActivityCreated");
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onAttach");
		super.onAttach(activity);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		// setStyle only takes effect if called before the dialog is created, and onCreateDialog
		// runs after onCreate.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogNoFrame);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onCreateDialog");
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onCreateView");
		// requestFeature must come before the window gets content, which DialogFragment adds after
		// onCreateView returns. The transparent background leaves only the inflated layout
		// visible.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View v =  initViewfragment(inflater);
		// Runs after initViewfragment so that mViewGroup and the content_none container it holds
		// already exist.
		switchForgotPassword();
		return v;
	}

	@Override
	public void onDestroyView() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onDestroyView");
		super.onDestroyView();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}

	/**
	 * If the child fragment manager has back-stack entries, pops one and keeps the dialog open.
	 * Otherwise animates the container out and dismisses when the animation ends. Needs
	 * mViewGroup, so it must not run before onCreateView.
	 */
	public void onBackPress() {
		if (this.getChildFragmentManager().getBackStackEntryCount() > 0) {
			this.getChildFragmentManager().popBackStackImmediate();
		} else {
			if (!mAnimationmenu) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						mAnimationmenu = false;
					}
				}, this.getResources().getInteger(
						android.R.integer.config_longAnimTime));
				mAnimationmenu = true;
				UIUtils.slidecurrentoutbot(mViewGroup, getActivity());
				// Relies on slidecurrentoutbot leaving an animation set on mViewGroup; if
				// getAnimation() returned null this line would throw NullPointerException.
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

								// Dismissing here instead of right away lets the slide-out
								// animation play in full.
								dismiss();

							}
						});
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onStart");
		// The window exists only once the dialog has started, so the full-screen size is applied
		// here. With cancelable false, the back key never cancels the dialog by itself and reaches
		// only mOnKeyListener.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		getDialog().setOnKeyListener(mOnKeyListener);
		this.setCancelable(false);

	}

	@Override
	public void onStop() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onStop");
		super.onStop();
	}

	@Override
	public void onPause() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onDestroy");
		// Both calls only request a collection, which the runtime may ignore.
		System.gc();
		Runtime.getRuntime().gc();
		super.onDestroy();

	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	private View initViewfragment(LayoutInflater inflater) {
		ViewGroup v = (ViewGroup) inflater.inflate(R.layout.dialog_none, null);
		mViewGroup = v;
		UIUtils.slidebotintop(mViewGroup, this.getActivity());
		
		return v;
	}

	/**
	 * Callbacks handed to the child fragment. OnDetroyDialogAnimation closes through the animated
	 * onBackPress, while OnDetroyDialog and OnLoadPage dismiss without animation.
	 */
	private IOnListener mIOnListener = new IOnListener() {

		@Override
		public void OnError(String e) {

		}

		@Override
		public void OnData(String o) {

		}

		@Override
		public void OnDetroyDialog() {

			dismiss();

		}

		@Override
		public void OnLoadPage() {
			dismiss();
		}

		@Override
		public void OnVisiableViewBlur() {

		}

		@Override
		public void OnDetroyDialogAnimation() {

			onBackPress();
		}

		@Override
		public void OnLoadPageTrail() {
		}

		@Override
		public boolean isDialogTrail() {
			return false;
		}

	};

	/**
	 * Handles BACK only on ACTION_UP, so one press triggers onBackPress once. Returning true
	 * consumes that event, while ACTION_DOWN and other keys return false.
	 */
	private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
			boolean isKey = false;
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (arg2.getAction() == KeyEvent.ACTION_UP) {
					onBackPress();
					isKey = true;
				}
				break;

			default:
				break;
			}
			return isKey;
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// when click close
			case R.id.btn_close_s3:
				onBackPress();
				break;
			}
		}
	};
	/**
	 * Uses replace without addToBackStack, so the child back stack stays empty and a following
	 * onBackPress dismisses the dialog.
	 */
	public void switchForgotPassword() {
		FragmentManager manager = getChildFragmentManager();
		FragmentTransaction ft=manager.beginTransaction();
		
		ForgotPasswordFrag mForgotPasswordFrag = new ForgotPasswordFrag();
		mForgotPasswordFrag.setmIOnListener(mIOnListener);
		ft.replace(R.id.content_none, mForgotPasswordFrag);
		ft.commit();
		// Runs the fragment's onCreate, which sets the screen name read below.
		manager.executePendingTransactions();
		Tracking.getInstance().sendView(getActivity(), mForgotPasswordFrag.getScreenName());

	}
}
