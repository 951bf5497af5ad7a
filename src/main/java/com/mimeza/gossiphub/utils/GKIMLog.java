/*
 * Sends log messages to Android's Log under one fixed tag, picking the level method from an
 * Android priority constant. SERVER_DEBUG_ON copies DEBUG_ON, and both are false here, so l
 * returns at its first check and nothing is logged. lf passes its message to l and ignores the
 * context.
 */
package com.mimeza.gossiphub.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class GKIMLog {
	private static final String TAG = "Gossiphub";
	private static final String LABS_LOGFILE = "Gossiphub.txt";
	public static final boolean DEBUG_ON = false;
	public static final boolean SERVER_DEBUG_ON = DEBUG_ON;// true: debug on
	private static final boolean DEBUG_LOGFILE = false;
	private static File mLogFile;
	private static String mPathFile;
	private static int mCanWriteToFile = -1;
	private static Context mLastContext = null;

	public static void lf(Context context, int priority, String message) {
		l(priority, message);
	}

	public static void l(int priority, String message) {
		if (!SERVER_DEBUG_ON)
			return;

		if (DEBUG_ON) {
			switch (priority) {
			case Log.ASSERT:
				Log.wtf(TAG, message);
				break;
			case Log.ERROR:
				Log.e(TAG, message);
				break;
			case Log.WARN:
				Log.w(TAG, message);
				break;
			case Log.INFO:
				Log.i(TAG, message);
				break;
			case Log.DEBUG:
				Log.d(TAG, message);
				break;
			case Log.VERBOSE:
				Log.v(TAG, message);
				break;
			// Any priority outside the six Log constants is written as an error.
			default:
				Log.e(TAG, message);
				break;
			}
		}

	}

}
