/*
 * Supplies a ViewPager with two fixed intro pages and builds each page's view on demand. The view
 * returned by instantiateItem is also the page key, so isViewFromObject compares by identity. The
 * pager's own instantiate and destroy calls add that view to the container and remove it again.
 */
package com.mimeza.gossiphub.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mimeza.gossiphub.gui.HaveFun;
import com.ixnorex.gossiphub.R;

/**
 * The intro pages of StartingFrag's ViewPager: page 0 is the welcome page, page 1 the "have fun"
 * rules page (StartingFrag pages to 1 after 2 s).
 */
public class StartingPageAdapter extends PagerAdapter {
	private static final int PAGE_COUNT = 2;
	private Context mContext;

	public StartingPageAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		return PAGE_COUNT;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page;
		// Only position 0 inflates the layout. Any other position becomes a HaveFun view, and with
		// a count of two that is position 1.
		if (position == 0) {
			page = LayoutInflater.from(mContext).inflate(R.layout.page_starting, container, false);
		} else {
			page = new HaveFun(mContext);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
