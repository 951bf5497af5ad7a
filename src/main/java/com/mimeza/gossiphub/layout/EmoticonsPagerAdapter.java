/*
 * Builds one ViewPager page per purchased sticker pack. The packs are read on each call from
 * AppPreferenceManager's purchase data, not from the list given to the constructor. A pack whose
 * status is not "notyet" gets a grid backed by an EmoticonsGridAdapter over its items. A "notyet"
 * pack instead shows its thumbnail with a progress bar, and tapping it passes the pack to
 * keyClickedIndex1. Both kinds of page come from the emoticons_grid layout, with visibility
 * switching between the grid and the lock frame.
 */
package com.mimeza.gossiphub.layout;

import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mimeza.gossiphub.object.CStickerItem;
import com.mimeza.gossiphub.object.CStickerPacks;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.ImageLoadingListenerCustomer;
import com.ixnorex.gossiphub.R;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.util.ArrayList;

public class EmoticonsPagerAdapter extends PagerAdapter {
	private ImageLoadingListenerCustomer mImageLoadingListener = new ImageLoadingListenerCustomer() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			if (getObj() != null) {
				((View) getObj()).setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			if (getObj() != null) {
				((View) getObj()).setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (getObj() != null) {
				((View) getObj()).setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			if (getObj() != null) {
				((View) getObj()).setVisibility(View.GONE);
			}
		}
	};
	FragmentActivity mActivity;
	EmoticonsGridAdapter.KeyClickListener mListener;

	/**
	 * The emoticons list is not stored; page content always comes from the shared purchase data.
	 */
	public EmoticonsPagerAdapter(FragmentActivity activity, ArrayList<CStickerItem> emoticons, EmoticonsGridAdapter.KeyClickListener listener) {
		mActivity = activity;
		mListener = listener;
	}

	@Override
	public int getCount() {
		// Zero when there is no purchase data or no pack list, so the pager then shows no pages.
		return AppPreferenceManager.getmCPurchaseStickers() != null && AppPreferenceManager.getmCPurchaseStickers().getSticker_packs() != null ? AppPreferenceManager.getmCPurchaseStickers().getSticker_packs().size() : 0;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		LayoutInflater inflater = mActivity.getLayoutInflater();
		// Inflated without a parent; the addView call at the end supplies match-parent layout
		// params.
		View layout = inflater.inflate(R.layout.emoticons_grid, null);
		if (AppPreferenceManager.getmCPurchaseStickers()!= null && AppPreferenceManager.getmCPurchaseStickers().getSticker_packs() != null) {
			// The position maps directly to the pack index, so this list must not change between
			// getCount and this call.
			CStickerPacks stPacks = AppPreferenceManager.getmCPurchaseStickers().getSticker_packs().get(position);
			if (stPacks != null) {
				if (!stPacks.getStatus().equals("notyet")) {
					GridView gridView = (GridView) layout.findViewById(R.id.emoticons_grid);
					gridView.setVisibility(View.VISIBLE);
					((FrameLayout) layout.findViewById(R.id.layout_img)).setVisibility(View.GONE);
					// The pack's item list is handed over as is, and the pager position becomes
					// the grid adapter's page number.
					EmoticonsGridAdapter adapter = new EmoticonsGridAdapter(mActivity.getApplicationContext(), stPacks.getItems(), position, mListener);
					gridView.setAdapter(adapter);
				} else {
					((GridView) layout.findViewById(R.id.emoticons_grid)).setVisibility(View.GONE);
					((FrameLayout) layout.findViewById(R.id.layout_img)).setVisibility(View.VISIBLE);
					ImageView imageView = (ImageView) layout.findViewById(R.id.img_lock);
					final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progress_lock);
					// Shown before the load starts; this page's own listener hides it when the
					// load succeeds, fails or is cancelled.
					progressBar.setVisibility(View.VISIBLE);
					if (stPacks != null) com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(stPacks.getSmallthumb(), imageView, AppPreferenceManager.optionsCacheImage, new ImageLoadingListenerCustomer() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							if (progressBar != null) progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							if (progressBar != null) progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
							if (progressBar != null) progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							if (progressBar != null) progressBar.setVisibility(View.GONE);
						}
					});
					// The tag carries the pack to the click handler, which reads it back from the
					// clicked view.
					imageView.setTag(stPacks);
					imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							GKIMLog.l(Log.INFO, "Image Lock");
							CStickerPacks ccStickerPacks = (CStickerPacks) v.getTag();
							mListener.keyClickedIndex1(ccStickerPacks);
						}
					});
				}
			}
		}
		((ViewPager) collection).addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The page view itself is the key for this position: isViewFromObject compares it by
		// identity and destroyItem removes it.
		return layout;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
