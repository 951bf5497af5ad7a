/*
 * Gives the instance methods one shared object, while the session calls are static. Each call only
 * writes one INFO-level line through GKIMLog, so none of them sends data anywhere.
 */
package com.mimeza.gossiphub.tracking;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mimeza.gossiphub.utils.GKIMLog;

/**
 * The analytics wrapper: sessions, screen views and events. No analytics service is reachable, so
 * everything is recorded through GKIMLog.
 */
public class Tracking {

	private static final String TAG = "Tracking";

	private static Tracking instance = new Tracking();

	private Tracking() {
	}

	public static Tracking getInstance() {
		return instance;
	}

	/**
	 * The activity must be non-null, because its class name is read for the log line.
	 */
	public static void startSession(Activity activity) {
		GKIMLog.l(Log.INFO, TAG + " startSession " + activity.getClass().getSimpleName());
	}

	public static void endSeesion(Activity activity) {
		GKIMLog.l(Log.INFO, TAG + " endSession " + activity.getClass().getSimpleName());
	}

	public void enableAutoTracking(Context context) {
		GKIMLog.l(Log.INFO, TAG + " enableAutoTracking");
	}

	public void sendView(Context context, String screenName) {
		GKIMLog.l(Log.INFO, TAG + " view:" + screenName);
	}

	/**
	 * For example, ("menu", "tap", "home") logs "Tracking event:menu|tap|home".
	 */
	public void sendEvent(Context context, String category, String action, String label) {
		GKIMLog.l(Log.INFO, TAG + " event:" + category + "|" + action + "|" + label);
	}

	/**
	 * An event with no label (ChangePasswordFrag).
	 */
	public void sendEvent(Context context, String category, String action) {
		// With an empty label, the log line ends in "|", as in "event:menu|tap|".
		sendEvent(context, category, action, "");
	}
}
