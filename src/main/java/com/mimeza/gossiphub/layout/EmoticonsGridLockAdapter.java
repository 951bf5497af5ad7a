/*
 * Shows a single cell for a sticker pack that is still locked. The pack's small thumbnail loads
 * into the image while a progress bar tracks the load. Tapping the image sends the pack to the
 * listener's keyClickedIndex1. Views are cached in a ViewHolder kept as the cell's tag, and the
 * pack is kept as the image view's tag, where the click handler reads it back.
 */
package com.mimeza.gossiphub.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mimeza.gossiphub.object.CStickerPacks;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.ImageLoadingListenerCustomer;
import com.ixnorex.gossiphub.R;
import com.nostra13.universalimageloader.core.assist.FailReason;

public class EmoticonsGridLockAdapter extends BaseAdapter {

	Context mContext;
	EmoticonsGridAdapter.KeyClickListener mListener;
	private CStickerPacks mStickerPacks;

	public class ViewHolder {
		ImageView imageView;
		ProgressBar progressBar;
	}

	public EmoticonsGridLockAdapter(Context context, CStickerPacks mStickerPacks, EmoticonsGridAdapter.KeyClickListener listener) {
		super();
		this.mContext = context;
		this.mStickerPacks = mStickerPacks;
		this.mListener = listener;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Inflate and cache the child views only for a new cell; a recycled cell already carries
		// its holder in its tag.
		if (view == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.emoticons_item_lock, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) view.findViewById(R.id.img_lock);
			viewHolder.progressBar = (ProgressBar) view.findViewById(R.id.progress_lock);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		// Hidden first; the shared listener shows it only once a load actually starts.
		viewHolder.progressBar.setVisibility(View.GONE);
		// One listener instance serves every call, so setObj points it at the progress bar of the
		// cell bound most recently.
		mImageLoadingListener.setObj(viewHolder.progressBar);
		// With no pack, no load starts and the image keeps whatever it last showed.
		if (mStickerPacks != null) com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(mStickerPacks.getSmallthumb(), viewHolder.imageView, AppPreferenceManager.optionsCacheImage, mImageLoadingListener);
		// The tag carries the pack to the click handler, and it is null when no pack was given.
		viewHolder.imageView.setTag(mStickerPacks);
		viewHolder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GKIMLog.l(Log.INFO, "Image Lock");
				CStickerPacks ccStickerPacks = (CStickerPacks) v.getTag();
				mListener.keyClickedIndex1(ccStickerPacks);
			}
		});
		return view;
	}

	/**
	 * Forwards loader events to the View stored by setObj: it becomes visible on start and gone on
	 * failure, completion or cancel, and nothing happens when no view is stored.
	 */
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

	@Override
	public int getCount() {
		// Always exactly one cell, the pack itself, so getItem returns null and getItemId returns
		// 0.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
