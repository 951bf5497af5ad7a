/*
 * Supplies one grid page of sticker images for a pager page. Each cell is inflated from a shared
 * item layout and gets its picture from the image loader using the sticker's URL. A tap on the
 * image passes that cell's CStickerItem to keyClickedIndex. Once a bitmap arrives, resizeStickers
 * runs a short delay later and resizes the image view to fit configured dimensions. The list
 * passed in is kept as given, and getCount, getItem and getView all read it directly.
 */
package com.mimeza.gossiphub.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mimeza.gossiphub.object.CStickerItem;
import com.mimeza.gossiphub.object.CStickerPacks;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.ixnorex.gossiphub.R;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class EmoticonsGridAdapter extends BaseAdapter {
	private static final String TAG = EmoticonsGridAdapter.class.getSimpleName();
	/**
	 * The stickers for this page, indexed by grid position; a null entry still gets a cell, but no
	 * image is loaded for it.
	 */
	private ArrayList<CStickerItem> paths;
	/**
	 * Page index handed in by the pager and returned by getPageNumber; drawing does not use it.
	 */
	private int pageNumber;
	Context mContext;
	KeyClickListener mListener;

	public class ViewHolder {
		ImageView imageView;
		ProgressBar progressBar;
	}

	/**
	 * Callback contract shared with the lock-grid and pager adapters: keyClickedIndex receives a
	 * tapped sticker and keyClickedIndex1 a tapped pack.
	 */
	public interface KeyClickListener {
		public abstract void keyClickedIndex(CStickerItem path);
		public abstract void keyClickedIndex1(CStickerPacks cStickerPacks);
	}

	public EmoticonsGridAdapter(Context context, ArrayList<CStickerItem> paths, int pageNumber, KeyClickListener listener) {
		super();
		this.mContext = context;
		this.paths = paths;
		this.pageNumber = pageNumber;
		mListener = listener;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A recycled cell is reused as it is; its child views are looked up again on every call
		// because no holder is stored in its tag.
		if (view == null) {
			LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = mInflater.inflate(R.layout.emoticons_item_lock, parent, false);
		}
		final ImageView imageView = (ImageView) view.findViewById(R.id.img_lock);
		final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_lock);
		final CStickerItem path = paths.get(position);
		// Shown at once so a recycled cell starts in the loading state; the listener hides it when
		// the load fails, is cancelled or completes.
		progressBar.setVisibility(View.VISIBLE);
		if (path != null) {
			com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(path.getUrl(), imageView, AppPreferenceManager.optionsCacheImage, new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, final Bitmap bitmap) {
					progressBar.setVisibility(View.GONE);
					// Resizing is posted to the view's own queue 100 ms later, so it runs on the
					// UI thread after the loader has set the bitmap.
					imageView.postDelayed(new Runnable() {
						public void run() {
							resizeStickers(bitmap, imageView);
						}
					}, 100);
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					progressBar.setVisibility(View.GONE);
				}
			});
		}
			view.findViewById(R.id.img_lock).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The captured item goes to the listener as is, so a null item is passed through
				// as null.
				mListener.keyClickedIndex(path);
			}
		});
		return view;
	}

	/**
	 * Does nothing when the sticker_width string resource reads "0"; otherwise it replaces the
	 * view's layout params with a fitted size.
	 */
	private void resizeStickers(Bitmap bitmap, ImageView im) {
		String widthSticker = mContext.getResources().getString(R.string.sticker_width);
			if (!widthSticker.equalsIgnoreCase("0")) {
				// fit the sticker inside the sticker_width x sticker_height box, keeping its aspect ratio
		    	float width = mContext.getResources().getDimensionPixelOffset(R.dimen.sticker_width), scaleW = width / bitmap.getWidth(), height = mContext.getResources().getDimensionPixelOffset(R.dimen.sticker_height), scaleH = height / bitmap.getHeight(), scale;
		    	// Taking the smaller factor makes the larger side touch the box. Example: a
		    	// 200x100 bitmap in a 100x100 box gives scaleW 0.5 and scaleH 1.0, so scale is 0.5
		    	// and the view becomes 100x50.
		    	scale  = scaleW > scaleH ? scaleH : scaleW;
				GKIMLog.l(1, TAG + " widthSticker:" + widthSticker);
				GKIMLog.l(1, TAG + " scale:" + scale + " width:" + bitmap.getWidth() + " height:" + bitmap.getHeight());

				// The int cast truncates fractional sizes; the gravity centres the resized view
				// inside its parent.
				FrameLayout.LayoutParams layJava = new FrameLayout.LayoutParams((int) (bitmap.getWidth() * scale), (int) (bitmap.getHeight() * scale));
				layJava.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
				im.setLayoutParams(layJava);
			}
	}

	@Override
	public int getCount() {
		return paths.size();
	}

	@Override
	public CStickerItem getItem(int position) {
		return paths.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change whenever the list order changes.
		return position;
	}

	public int getPageNumber() {
		return pageNumber;
	}
}
