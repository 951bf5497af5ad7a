/*
 * Supplies three fragments to a ViewPager: follow-gossip at position 0, home at 1 and menu at 2.
 * Each fragment is created on its first getItem call and kept in a public field that the host can
 * reach. FragmentPagerAdapter only calls getItem when its manager holds no fragment for that
 * position, so a field is set only once getItem has run for its page.
 */
package com.mimeza.gossiphub.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.mimeza.gossiphub.layout.FollowGossipFrag;
import com.mimeza.gossiphub.layout.HomeNewFrag;
import com.mimeza.gossiphub.layout.MenuTabFrag;

public class HomePagerAdapter extends FragmentPagerAdapter {

	/**
	 * Must match the three positions handled in getItem.
	 */
	public static final int COUNT_PAGER = 3;

	public static final int FRAG_FOLLOW_GOSSIP = 0;
	public static final int FRAG_HOME = 1;
	public static final int FRAG_MENU = 2;

	// fragment main
	public HomeNewFrag mHomeScreenFrag = null;
	public MenuTabFrag mMenuFrag = null;
	public FollowGossipFrag mFolowGossipFrag = null;

	public HomePagerAdapter(FragmentManager fm, Context context) {
		super(fm);
	}

	@Override
	public Fragment getItem(int pos) {

		Fragment _fragment = null;

		// A position outside 0 to 2 matches no case and returns null.
		switch (pos) {

		case FRAG_FOLLOW_GOSSIP:

			// Reuses the stored fragment, so repeated getItem calls for the same position return
			// the same instance.
			if (mFolowGossipFrag == null) {
				mFolowGossipFrag = new FollowGossipFrag();
			}

			_fragment = mFolowGossipFrag;
			break;

		case FRAG_HOME:

			if (mHomeScreenFrag == null) {
				mHomeScreenFrag = new HomeNewFrag();
			}

			_fragment = mHomeScreenFrag;
			break;

		case FRAG_MENU:
			
			if (mMenuFrag == null) {
				mMenuFrag = new MenuTabFrag();
			}
			
			_fragment = mMenuFrag;
			break;

		}

		return _fragment;

	}

	@Override
	public int getCount() {
		return COUNT_PAGER;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Defers to the PagerAdapter default, which gives no title.
		return super.getPageTitle(position);
	}

}
