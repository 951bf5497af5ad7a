/*
 * Builds four ViewPager pages, each a new item_shoppremium layout whose image is picked by
 * position. instantiateItem adds the layout to the container and returns it as the page's key
 * object. isViewFromObject then matches views by identity, and destroyItem removes that same
 * layout.
 */
package com.mimeza.gossiphub.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixnorex.gossiphub.R;

public class PremiumThemePageAdapter extends PagerAdapter {

	private Context mContext;

	public PremiumThemePageAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// Must match the four position branches in instantiateItem; a larger count would give
		// pages with the layout's default image.
		return 4;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object is the layout itself, so a plain identity comparison identifies the page.
		return view == (ViewGroup) object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent, so the layout params are set below to make the page fill
		// the pager.
		ViewGroup _layout = (ViewGroup) inflater.inflate(
				R.layout.item_shoppremium, null);

		_layout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		ImageView mImageView = (ImageView) _layout
				.findViewById(R.id.imgshoppremium);

		if (position == 0) {

			mImageView.setImageResource(R.drawable.freesticker_premium);

		} else if (position == 1) {

			mImageView.setImageResource(R.drawable.freetheme_premium);

		} else if (position == 2) {

			mImageView.setImageResource(R.drawable.time_premium);

		}else if (position == 3) {

			mImageView.setImageResource(R.drawable.noads_premium);

		}
		// PagerAdapter expects instantiateItem to add the page view to the container; the page
		// would not appear without this call.
		container.addView(_layout);

		return _layout;
	}

	/**
	 * Removes the layout that instantiateItem returned; the collection is cast to ViewPager, so
	 * this adapter works only inside one.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {

		((ViewPager) collection).removeView((ViewGroup) view);

	}
}
