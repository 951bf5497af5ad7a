package com.mimeza.gossiphub.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * In-memory cache of bitmaps keyed by image URI, sized to an eighth of the VM memory. init() is
 * called once at start.
 */
public class BitmapCache {

	private static BitmapCache instance = new BitmapCache();

	private LruCache<String, Bitmap> mMemoryCache;

	private BitmapCache() {
	}

	public static BitmapCache getInstance() {
		return instance;
	}

	public void init() {
		// Sizes are in kilobytes.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
		// With maxMemory 64 MB: 65536 KB / 8 = 8192 KB, about ten 1024x200 ARGB_8888 bitmaps of
		// 800 KB each.
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}

	/**
	 * null on a miss.
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		// Throws NullPointerException if init() has not run.
		return mMemoryCache.get(key);
	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		// LruCache throws on a null key or bitmap.
		mMemoryCache.put(key, bitmap);
	}
}
