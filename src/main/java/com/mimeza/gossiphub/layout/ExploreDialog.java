/*
 * Shows a full-screen, frameless dialog that hosts an ExploreFrag child fragment and returns a
 * chosen hashtag to a caller. The caller passes the starting tag (oldHashTag) and a listener. The
 * child writes its pick into newHashTag and calls finishSelectedTag, which hands both tags to the
 * listener. When the view is built it slides in, and when that animation ends the child reloads,
 * which searches for the starting tag. The back key dismisses at once, while onBackPress slides
 * the content out first and dismisses when that animation ends.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;

import com.mimeza.gossiphub.object.CTags;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;

public class ExploreDialog extends DialogFragment {
	private  ViewGroup mViewGroup;
	private  ExploreFrag mExploreFrag;
	private static final String TAG = ExploreDialog.class.getSimpleName();
	public CTags oldHashTag = null;
	public CTags newHashTag = null;
	OnSearchHashTagsListener onSearchHashTagsListener;

	/**
	 * favoriteTag becomes oldHashTag, which the child copies when it builds its view and uses to
	 * pre-fill its search box.
	 */
	public ExploreDialog(CTags favoriteTag,OnSearchHashTagsListener _listenner) {
		this.oldHashTag = favoriteTag;
		this.onSearchHashTagsListener = _listenner;
	}

	/** Used by the fragment manager when it re-creates the dialog; it then has no tag or listener. */
	public ExploreDialog() {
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
		// DialogNoFrame together with the transparent window background set in onCreateView lets
		// the inflated layout draw the dialog's whole look.
		setStyle(STYLE_NO_TITLE, R.style.DialogNoFrame);
		// The child must exist before the slide-in animation ends, because that animation's end
		// callback calls mExploreFrag.reload().
		mExploreFrag = new ExploreFrag(this);
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		if (fragmentTransaction != null) {
			fragmentTransaction.add(R.id.frag_explore, mExploreFrag);
			fragmentTransaction.commit();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateDialog");
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		// Window features must be requested before content is added, and DialogFragment installs
		// the returned view as content only after this method returns.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return initViewfragment(inflater);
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

	@Override
	public void onStart() {
		super.onStart();
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
		// The window is sized here rather than earlier because the dialog's window exists and is
		// shown by the time onStart runs.
		getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// With cancel disabled, the built-in back and outside-touch cancel no longer close the
		// dialog, so back is handled only by mOnKeyListener.
		this.setCancelable(false);
		getDialog().setOnKeyListener(mOnKeyListener);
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

	/**
	 * Dismisses only on the release of the back key, so one press closes the dialog once, and the
	 * event is consumed. Every other key returns false and keeps its default handling.
	 */
	private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			boolean isProcess = false;
			GKIMLog.l(1, TAG + " OnKeyListener:");

			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
				dismiss();
				isProcess = true;
			}
			return isProcess;
		}
	};

	private View initViewfragment(LayoutInflater inflater) {
		// The layout is inflated without a parent. It is kept in mViewGroup so that onBackPress
		// can animate the same view out.
		ViewGroup mViewLayout = (ViewGroup) inflater.inflate(R.layout.dialog_explore, null);
		mViewGroup = mViewLayout;
		Animation ani = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_bot_in_top);
		ani.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Reloading after the slide-in means any search for the starting tag begins only
				// once the content is fully in view.
				mExploreFrag.reload();
			}
		});
		mViewGroup.startAnimation(ani);
		return mViewLayout;
	}

	/**
	 * Requires the view to have been built. The dismiss is deferred to the end of the slide-out
	 * animation that UIUtils.slidecurrentoutbot places on mViewGroup.
	 */
	public void onBackPress() {
		UIUtils.slidecurrentoutbot(mViewGroup, getActivity());
		mViewGroup.getAnimation().setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				dismiss();
			}
		});
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * Does not close the dialog itself; the listener receives this dialog and decides what to do.
	 * Without a listener the choice is dropped.
	 */
	public void finishSelectedTag() {
		if(onSearchHashTagsListener!=null) {
			onSearchHashTagsListener.onSelectHashTags(this, oldHashTag, newHashTag);
		}
	}

	public static interface OnSearchHashTagsListener {
		public void onSelectHashTags(ExploreDialog dialog, CTags oldTag, CTags newTag);
	}
}
