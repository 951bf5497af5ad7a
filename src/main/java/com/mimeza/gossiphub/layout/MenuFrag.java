/*
 * Builds a menu screen from an inflated layout that has four image buttons and a themed
 * background, and sends taps on all four buttons through one shared click listener. Profile and
 * recommend taps get a dialog from onCreateDialog by id. The write tap builds its own dialog. The
 * shop tap asks the hosting HomeActivity to switch to the shop. Each handled tap first disables
 * the tapped button for a short time, and the root view is held in a field from view creation
 * until onDestroy.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.widget.CustomScrollView;
import com.ixnorex.gossiphub.R;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MenuFrag extends BaseFragment {

	private String TAG = MenuFrag.class.getSimpleName();
	private ViewGroup mViewGroup;
	/**
	 * Ids accepted by onCreateDialog, each mapped to one dialog class.
	 */
	public static final int DIALOG_PROFILE = 63232, DIALOG_JUICYSHOP = 63233, DIALOG_RICO = 63235;
	private ImageView mViewBg;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		return initViewfragment(inflater);
	}

	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onAttach");
		super.onAttach(activity);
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
		// Drops the root view reference taken in initViewfragment so the destroyed fragment no
		// longer holds the view hierarchy.
		mViewGroup = null;

	}

	private View initViewfragment(LayoutInflater inflater) {
		// With a null parent the layout's own root params are not applied, so the next line sets
		// match-parent params so the view fills its container.
		ViewGroup root = (ViewGroup) inflater.inflate(R.layout.frag_s8_menu, null);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mViewGroup = root;

		CustomScrollView customScrollViewBg = (CustomScrollView) root.findViewById(R.id.scroll_bg_s10_profile);
		// Turns off scrolling on the scroll view that holds the background image.
		customScrollViewBg.setScrollingEnabled(false);
		mViewBg = (ImageView) root.findViewById(R.id.bg_profile_s10);
		ImageView btn = (ImageView) root.findViewById(R.id.bt_profile);
		UIUtils.registerDisableOnTouchListener(btn);
		btn.setOnClickListener(mOnClickListener);

		btn = (ImageView) root.findViewById(R.id.bt_shop);
		UIUtils.registerDisableOnTouchListener(btn);
		btn.setOnClickListener(mOnClickListener);

		btn = (ImageView) root.findViewById(R.id.bt_recommend);
		btn.setOnClickListener(mOnClickListener);
		UIUtils.registerDisableOnTouchListener(btn);

		btn = (ImageView) root.findViewById(R.id.bt_write);
		btn.setOnClickListener(mOnClickListener);
		UIUtils.registerDisableOnTouchListener(btn);

		// Must run after mViewBg is found above, because loadThemeBg does nothing while that field
		// is null.
		loadThemeBg();
		return root;
	}

	/**
	 * A stored theme preference of -1 selects the bundled pink drawable; any other value loads the
	 * stored theme background through the shared image loader instance.
	 */
	public void loadThemeBg() {
		if (mViewBg != null) {
			if (AppPreferenceManager.getTheme("pref_keyname_theme") == -1)//default bg
			{
				mViewBg.setImageResource(R.drawable.pinkbg);
			} else {
				ImageLoader.getInstance().displayImage(AppPreferenceManager.getThemeBackground(), mViewBg);
			}
		}

	}

	/**
	 * Creates a new dialog instance on every call, and returns null for any id not listed in the
	 * switch.
	 */
	private DialogFragment onCreateDialog(int id) {
		DialogFragment dialog = null;

		switch (id) {
			case MenuFrag.DIALOG_PROFILE:
				dialog = new ProfileDialog();
				break;

			case MenuFrag.DIALOG_JUICYSHOP:
				dialog = new JuicyShopDialog();
				break;
			case MenuFrag.DIALOG_RICO:
				dialog = new RicoDialog();
				break;


		}
		return dialog;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			DialogFragment dialog = null;
			switch (v.getId()) {
				case R.id.bt_profile:
					delayView(v);
					dialog = onCreateDialog(MenuFrag.DIALOG_PROFILE);
					if (!(dialog.getDialog() != null && dialog.getDialog().isShowing())) {
						// The dialog is added to the child fragment manager under this tag, so it
						// is owned by this fragment rather than by the activity.
						dialog.show(getChildFragmentManager(), "DIALOG_PROFILE");
					}
					break;

				case R.id.bt_shop://show shop
					delayView(v);

					// getActivity returns null when the fragment is detached, hence the check; the
					// cast requires the host to be a HomeActivity.
					HomeActivity homeActivity = (HomeActivity) getActivity();
					if (homeActivity != null) {
						homeActivity.changeToShop();
					}

					break;

				case R.id.bt_recommend://show rico
					delayView(v);

					dialog = onCreateDialog(MenuFrag.DIALOG_RICO);
					if (!(dialog.getDialog() != null && dialog.getDialog().isShowing())) {
						dialog.show(getChildFragmentManager(), "DIALOG_RICO");
					}
					break;
				case R.id.bt_write://show detective
					delayView(v);

					// Built directly because onCreateDialog has no id for this dialog.
					dialog = new DetectiveDialog();
					if (!(dialog.getDialog() != null && dialog.getDialog().isShowing())) {
						dialog.show(getChildFragmentManager(), "DetectiveDialog");
					}
					break;

			}
		}
	};

	/**
	 * Disables the view briefly to prevent fast repeated clicks.
	 */
	private void delayView(final View v) {
		if (v != null) {
			// getResources throws when the fragment is not attached to an activity; that exception
			// is caught here.
			try {
				v.setEnabled(false);
				// Re-enables the view after the platform's long animation time, in milliseconds;
				// the Handler posts to the calling thread's looper, which is the UI thread for
				// clicks.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, getResources().getInteger(android.R.integer.config_longAnimTime));
			}catch (Exception ex){

			}
		}


	}

}
