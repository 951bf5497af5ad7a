/*
 * Loads sticker images through a file cache keyed by sticker id. displayImage first decodes the
 * cached PNG; if that yields nothing, Universal Image Loader downloads the image and the result is
 * saved as PNG for later calls. The class is a singleton, and each getInstance call replaces its
 * shared context, so cache paths follow the context passed most recently.
 */
package com.mimeza.gossiphub.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import com.mimeza.gossiphub.object.CStickerItem;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.io.FileOutputStream;

public class StickerImageLoader{

	private static String SKICKER_DIR = "stiker";

	protected Context context;

	private static StickerImageLoader instance = new StickerImageLoader();
	private StickerImageLoader() {
		
	}
	public static StickerImageLoader getInstance(Context _context){
		instance.context = _context;
		return instance;
	}
	/**
	 * Creating the directory is a side effect. For example, item id 42 maps to "<storage
	 * dir>/stiker/42.png".
	 */
	public String getStickerImagePath(CStickerItem item) {

		String dirPath = FileUtils.getAvailableStorageDir(context) + "/" + SKICKER_DIR;

		if (!FileUtils.exists(dirPath)) {
			FileUtils.mkdirs(dirPath);
		}
		return dirPath + "/" + item.getId() +".png";
	}

	/**
	 * Returns null when the file is missing or decoding throws; decodeFile itself can also return
	 * null for unreadable data.
	 */
	public Bitmap getStickerImage(CStickerItem item) {
		String filePath = getStickerImagePath(item);
		if (FileUtils.exists(filePath)) {
			try{
				return BitmapFactory.decodeFile(filePath);
			}catch(Exception e){

			}
		}
	
		return null;
	}

	public void displayImage(final ImageView imgView, final CStickerItem item,
			final ImageLoadingListener listener) {
		Bitmap bitmap = getStickerImage(item);
		if (bitmap != null) {
			imgView.setImageBitmap(bitmap);
			// A cache hit notifies the listener at once with the item's URL, matching the download
			// path's callback.
			if (listener != null)
				listener.onLoadingComplete(item.getUrl(), imgView, bitmap);

		} else {
			ImageLoader.getInstance().displayImage(item.getUrl(), imgView,
					AppPreferenceManager.optionsCacheImage,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							if (listener != null)
								listener.onLoadingComplete(imageUri, view, loadedImage);
							// This runs after the caller's listener has been notified. Failures
							// while writing are only printed, and the stream is closed in finally.
							FileOutputStream os = null;
							try{
								String filePatch = getStickerImagePath(item);
								os = new FileOutputStream(filePatch);
								// PNG is lossless, so Android ignores the quality value of 90.
								loadedImage.compress(Bitmap.CompressFormat.PNG, 90, os);
								os.flush();

								
							}catch(Exception e){
								e.printStackTrace();
							}finally{
								try{
									if (os != null)
										os.close();
								}catch(Exception e){
								}
							}
							
						}
					});
		}
	}
}
