/*
 * Runs the onboarding screen: swipeable intro pages with a circle indicator, two background images
 * that cross-fade, a sign-up entry and a skip button that goes to HomeActivity. When the host is
 * StartingActivity, the first onStart posts a runnable that moves the pager to page 1 after 2
 * seconds, and onDestroy removes it. The sign-up dialog receives the blur view and iOnListener,
 * and both page-load callbacks ask StartingActivity to change to the home screen. The background
 * images follow the theme stored in AppPreferenceManager.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.StartingActivity;
import com.mimeza.gossiphub.adapter.StartingPageAdapter;
import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

public class StartingFrag extends BaseFragment {
	private String TAG = StartingFrag.class.getSimpleName();

	/**
	 * Ids for onCreateDialog; the click handler here uses only DIALOG_SIGN_UP.
	 */
	public static final int DIALOG_LOGIN = 0xf700;
	public static final int DIALOG_LOGINNEW = 0xf701;
	public static final int DIALOG_SIGN_UP = 0xf702;

	private ImageView mImageViewbg1, mImageViewbg2;

	ViewPager mExtendViewPager;
	private View mViewBlur;
	private AbsoluteLayout mKeyLogin;
	/**
	 * True only until the first onStart, so the auto-scroll is scheduled at most once per fragment
	 * instance.
	 */
	private boolean isAnimationStar = true;
	private TextView textViewLogin;
	private Button btSkip;
	private StartingActivity mActivity;

	ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			GKIMLog.l(Log.INFO, TAG + " => onPageSelected:" + position);
			currentpage = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			GKIMLog.l(Log.VERBOSE, TAG + " => onPageScrolled:" + position + "  " + positionOffset + "  " + positionOffsetPixels);

			// cross-fade the two background images while swiping
			if (positionOffset > 0) {
				// At offset 0.3, image one gets alpha 0.7 and image two gets 0.3. Offset 0 is
				// skipped, so the last alphas stay in place.
				mImageViewbg1.setAlpha(1.0f - positionOffset);
				mImageViewbg2.setAlpha(positionOffset);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	public View getmViewBlur() {
		return mViewBlur;
	}

	private int currentpage = 0;
	private CirclePageIndicator indicator;
	private Handler mHandler = new Handler();
	/**
	 * Jumps to page 1 unless the pager is already there, and moves the indicator with it.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (mExtendViewPager != null) {
				if (mExtendViewPager.getCurrentItem() != 1) {
					GKIMLog.l(1, TAG + " auto scroll view");
					mExtendViewPager.setCurrentItem(1);
					indicator.setCurrentItem(1);
				}
			}
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onCreateView");
		return initViewfragment(inflater);
	}

	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onAttach");
		super.onAttach(activity);
		// mActivity is set only when the host's simple class name is StartingActivity. Otherwise
		// it stays null, which turns off the auto-scroll and the home-screen callbacks.
		if (activity.getClass().getSimpleName().equals(StartingActivity.class.getSimpleName())) {
			mActivity = (StartingActivity) activity;
		}
	}

	@Override
	public void onDestroyView() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onStart");
		if (isAnimationStar && mActivity != null) {
			// 2000 ms delay; the same Handler is used to cancel it in onDestroy.
			mHandler.postDelayed(mRunnable, 2000);
		}
		isAnimationStar = false;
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
		// Removes a pending auto-scroll, so it cannot run after the fragment is destroyed.
		mHandler.removeCallbacks(mRunnable);
	}

	private View initViewfragment(LayoutInflater inflater) {
		ViewGroup mViewGroup = (ViewGroup) inflater.inflate(R.layout.frag_s2_login, null);
		mViewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mViewBlur = mViewGroup.findViewById(R.id.bg_blur_s2);
		// Hidden at first; the view is handed to SignUpDialog.
		mViewBlur.setVisibility(View.GONE);

		mImageViewbg1 = (ImageView) mViewGroup.findViewById(R.id.bluebg1);
		mImageViewbg2 = (ImageView) mViewGroup.findViewById(R.id.bluebg2);

		mKeyLogin = (AbsoluteLayout) mViewGroup.findViewById(R.id.keylogin_s2);
		mKeyLogin.setOnClickListener(mOnClickListener);

		mExtendViewPager = (ViewPager) mViewGroup.findViewById(R.id.viewpage_start);
		mExtendViewPager.setOnPageChangeListener(mPageChangeListener);
		StartingPageAdapter mAdapter = new StartingPageAdapter(getActivity());
		mExtendViewPager.setAdapter(mAdapter);

		indicator = (CirclePageIndicator) mViewGroup.findViewById(R.id.indicator);
		indicator.setViewPager(mExtendViewPager);
		// The pager and the indicator share one listener, so swipe and selection updates come
		// through either one.
		indicator.setOnPageChangeListener(mPageChangeListener);
		indicator.setCurrentItem(0);
		float density = getResources().getDisplayMetrics().density;
		// Sizes are in dp scaled by density. At density 2, the radius is 8 px and the stroke is 3
		// px. The page and stroke colour is white with alpha 0x88; the fill is opaque white.
		indicator.setRadius(4 * density);
		indicator.setPageColor(0x88FFFFFF);
		indicator.setFillColor(0xFFFFFFFF);
		indicator.setStrokeColor(0x88FFFFFF);
		indicator.setStrokeWidth((float) (1.5 * density));
		indicator.setCentered(true);

		btSkip = (Button) mViewGroup.findViewById(R.id.skip_s2);
		btSkip.setOnClickListener(mOnClickListener);

		textViewLogin = (TextView) mViewGroup.findViewById(R.id.login_s2);

		// Only screens taller than 800 and shorter than 1200 pixels move the login label to the
		// y_login_small offset. This needs the label's parent to give AbsoluteLayout params.
		if (UIUtils.screenheight < 1200 && UIUtils.screenheight > 800) {
			AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) textViewLogin.getLayoutParams();
			param.y = getActivity().getResources().getDimensionPixelSize(R.dimen.y_login_small);
			textViewLogin.setLayoutParams(param);
		}

		setFont();
		loadThemeBg();
		return mViewGroup;
	}

	public void loadThemeBg() {
		if (mImageViewbg1!=null && mImageViewbg2!=null) {
			// A stored theme of -1 means the pink drawable. Otherwise both images load the same
			// stored background through ImageLoader.
			if (AppPreferenceManager.getTheme("pref_keyname_theme") == -1) {
				mImageViewbg1.setBackgroundResource(R.drawable.pinkbg);
				mImageViewbg2.setBackgroundResource(R.drawable.pinkbg);
			} else {
				ImageLoader.getInstance().displayImage(AppPreferenceManager.getThemeBackground(), mImageViewbg1);
				ImageLoader.getInstance().displayImage(AppPreferenceManager.getThemeBackground(), mImageViewbg2);
			}
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogFragment dialog;
			switch (v.getId()) {
			case R.id.keylogin_s2:
				// Disables the tapped view first, so a quick second tap is ignored.
				delayView(v);
				dialog = onCreateDialog(DIALOG_SIGN_UP);
				if (dialog instanceof SignUpDialog) {
					((SignUpDialog) dialog).setmViewBlur(mViewBlur);
					((SignUpDialog) dialog).setmIOnListener(iOnListener);

					if (dialog.getDialog() != null && dialog.getDialog().isShowing()) {
						return;
					}
					dialog.show(getActivity().getSupportFragmentManager(), "DIALOG_SIGN_UP");
				}
				break;
			case R.id.skip_s2:

				// Both branches finish this activity, so Back does not return here. The first_tour
				// extra is added only when getFirstTour is false.
				if (AppPreferenceManager.getFirstTour()) {
					Intent mIntent = new Intent(getActivity(), HomeActivity.class);
					startActivity(mIntent);
					getActivity().finish();
				} else {
					Intent mIntent = new Intent(getActivity(), HomeActivity.class);
					mIntent.putExtra("first_tour", true);
					startActivity(mIntent);
					getActivity().finish();
				}
				break;
			}
		}

	};

	// disables the view briefly to prevent double taps
	private void delayView(final View v) {
		try {
			if (v != null) {
				v.setEnabled(false);
				// Re-enables the view after config_longAnimTime milliseconds. Any exception, such
				// as getResources failing on a detached fragment, is swallowed and leaves the view
				// disabled.
				new android.os.Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, getResources().getInteger(android.R.integer.config_longAnimTime));
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Returns null for an unknown id; the caller's instanceof check treats null as no dialog.
	 */
	private DialogFragment onCreateDialog(int id) {
		DialogFragment mDialog = null;
		switch (id) {
		case DIALOG_LOGIN:
			mDialog = new LoginDialog();

			break;
		case DIALOG_LOGINNEW:
			mDialog = new LoginDialogNew();
			break;
		case DIALOG_SIGN_UP:
			mDialog = new SignUpDialog();
			break;
		default:
			break;
		}
		return mDialog;
	}

	/**
	 * Only OnLoadPageTrail and OnLoadPage act, and both switch StartingActivity to the home
	 * screen. isDialogTrail always reports false.
	 */
	public IOnListener iOnListener = new IOnListener() {

		@Override
		public void OnDetroyDialogAnimation() {

		}

		@Override
		public void OnDetroyDialog() {

		}

		@Override
		public void OnLoadPageTrail() {
			if (mActivity != null) {
				mActivity.changeHomeScreen();
			}
		}

		@Override
		public boolean isDialogTrail() {
			return false;
		}

		@Override
		public void OnVisiableViewBlur() {

		}

		@Override
		public void OnError(String message) {

		}

		@Override
		public void OnLoadPage() {
			if (mActivity != null) {
				mActivity.changeHomeScreen();
			}
		}

		@Override
		public void OnData(String data) {

		}
	};

	private void setFont() {
		// Needs textViewLogin and btSkip from initViewfragment, so it must run after they are
		// found.
		textViewLogin.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.ROBOTO_MEDIUM));
		btSkip.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.ROBOTO_REGULAR));
	}

}
