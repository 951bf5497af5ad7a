/*
 * Hosts a paged menu whose pages are the fragments in the fragments list, shown through a
 * ViewPager with a tab icon indicator. If the session is authorized when the view is created,
 * reloadData fills four menu pages. Otherwise a single sign-up page is shown with the indicator
 * hidden, and the sign-up listener calls reloadData when it reports a page load. The adapter reads
 * the same list it is given, so reloadData rebuilds the list and sets a fresh adapter instead of
 * editing pages in place. Selecting the fourth page sends a tracking event.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.AppSession;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.ixnorex.gossiphub.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

public class MenuTabFrag extends BaseFragment {

	private String TAG = MenuTabFrag.class.getSimpleName();

	TabPageIndicator tabIndicator;
	MenuPageAdapter adapter;
	ViewPager pager;
	/**
	 * Shared by reference with MenuPageAdapter; its size also tells reloadData whether the four
	 * menu pages are already in place.
	 */
	List<Fragment> fragments = new ArrayList<>();
	private ImageView mViewBg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		// Passed as the screen name in the page-selected tracking event below.
		this.screenName = "Menu Screen";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		return initViewfragment(inflater, container);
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
		// Keeps the soft keyboard hidden each time the fragment starts.
		getActivity().getWindow().
				setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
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

	}

	private View initViewfragment(LayoutInflater inflater, ViewGroup container) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>initViewfragment");
		Log.d("test","refresh data-sam"+container.getId());
		// Inflated against the container for its layout params but not attached; the fragment
		// manager attaches the returned view.
		View root = inflater.inflate(R.layout.frag_menu, container, false);
		pager = (ViewPager) root.findViewById(R.id.pagerProfile);
		tabIndicator = (TabPageIndicator) root.findViewById(R.id.profile_tab_indicator);

		// The indicator relays page changes from the pager to this listener once it is bound
		// through setViewPager.
		tabIndicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						Fragment f = fragments.get(position);
						switch (position) {
							// Position 3 is the profile page in the list built by reloadData; with
							// only the sign-up page, this position is never reached.
							case 3:
								String screenChildName = "Profile";
								// The label joins the user id and alias with no separator; for
								// example, id 42 and alias kim give 42kim.
								Tracking.getInstance().sendEvent(getActivity(),
										screenName,
										"Open " + screenChildName,
										AppPreferenceManager.getUserInfo().getId()
												+ AppPreferenceManager
												.getUserInfo()
												.getAlias());
								break;
							default:
								break;
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
		if (AppSession.getInstance().authorization()) {

			reloadData();


		} else {
			SignUpDialog signUp = new SignUpDialog(true);
			signUp.setmIOnListener(new IOnListener() {

				@Override
				public void OnVisiableViewBlur() {
				}

				// Both page-load callbacks rebuild the menu pages through reloadData.
				@Override
				public void OnLoadPageTrail() {
					Log.d("OnLoadPageTrail", "Refresh Data");
					reloadData();
				}

				@Override
				public void OnLoadPage() {
					Log.d("OnLoadPage", "Refresh Data");
					reloadData();
				}

				@Override
				public boolean isDialogTrail() {
					return false;
				}


				@Override
				public void OnError(String userName) {
				}

				@Override
				public void OnDetroyDialogAnimation() {
				}

				@Override
				public void OnDetroyDialog() {
				}

				@Override
				public void OnData(String userName) {
				}
			});
			// Clearing first leaves the sign-up page as the only page, so the adapter count is 1
			// and getItemId keeps the default ids.
			fragments.clear();
			fragments.add(signUp);
			tabIndicator.setVisibility(View.GONE);

		}
		// Both branches reach here; after reloadData has run, this sets another adapter over the
		// same four-page list.
		adapter = new MenuPageAdapter(getChildFragmentManager(), fragments);
		pager.setAdapter(adapter);
		tabIndicator.setViewPager(pager);
		loadThemeBg();
		return root;
	}

	/**
	 * Acts only while fewer than four pages are held, so calls after the menu is built do nothing.
	 * The order of pages added here matches icon indexes 0 to 3 in getIconResId.
	 */
	public void reloadData() {
		if(fragments.size()<4){
		fragments.clear();
		fragments.add(new RicoFrag());
		fragments.add(new JuicyShopDialog());
		fragments.add(new DetectiveFrag());
		fragments.add(new ProfileDialog());
		// Setting a new adapter makes the pager request items again for the rebuilt list, and
		// rebinding the indicator redraws its tabs.
		adapter = new MenuPageAdapter(getChildFragmentManager(), fragments);
		pager.setAdapter(adapter);
		tabIndicator.setViewPager(pager);
		tabIndicator.invalidate();
		tabIndicator.setVisibility(View.VISIBLE);
		adapter.notifyDataSetChanged();
		tabIndicator.notifyDataSetChanged();
		}
	}

	/**
	 * Pages over the list passed in without copying it, so changes to the caller's list show up in
	 * getCount and getItem.
	 */
	public static class MenuPageAdapter extends FragmentPagerAdapter implements
			IconPagerAdapter {

		private List<Fragment> mFragments;

		public MenuPageAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			mFragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// FragmentPagerAdapter tags and reuses fragments by item id. The lone sign-up page
			// keeps the default id, which is its position 0. Menu pages use their position plus
			// 10, so positions 0 to 3 become ids 10 to 13 and never match the sign-up page's id 0.
			return mFragments.size() == 1 ? super.getItemId(position):position+10 ;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Empty titles leave only the icons on the tabs.
			return "";
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public int getIconResId(int index) {
			// Any index outside 0 to 3 falls back to this drawable.
			int resource = R.drawable.btn_close_pass;
			switch (index) {
				case 0:
					resource = R.drawable.tab_recommend;
					break;

				case 1:
					resource = R.drawable.tab_shop;
					break;
				case 2:
					resource = R.drawable.tab_deactive;
					break;
				case 3:
					resource = R.drawable.tab_profile;
					break;
				default:
					break;
			}
			return resource;
		}

		public Fragment getFragmentItem(int position) {
			return mFragments.get(position);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Attaches a fragment already held under this position's item id, or adds the result
			// of getItem; the result is then logged.
			Object obj = super.instantiateItem(container, position);
			Log.d("test","refresh data-sam"+position+obj.getClass().toString()+"/"+container.getId());
			return obj;
		}
	}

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
	 * Public entry point that runs the same conditional rebuild as reloadData.
	 */
	public void refreshData(){
		reloadData();
	}
}
