package com.mimeza.gossiphub.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * File helpers for StickerImageLoader.
 */
public class FileUtils {

	/**
	 * The app's external files dir when external storage is mounted, else its internal files dir.
	 */
	public static String getAvailableStorageDir(Context context) {
		File dir = null;
		// getExternalFilesDir may still return null when mounted, hence the separate null check
		// below.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			dir = context.getExternalFilesDir(null);
		}
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath();
	}

	public static boolean exists(String path) {
		return new File(path).exists();
	}

	public static boolean mkdirs(String path) {
		// False also when the directory already exists.
		return new File(path).mkdirs();
	}
}
