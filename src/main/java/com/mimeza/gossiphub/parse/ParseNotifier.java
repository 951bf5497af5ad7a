package com.mimeza.gossiphub.parse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.utils.GKIMLog;

/**
 * Receiver for Parse pushes while HomeActivity is resumed (registered there dynamically). Each
 * push intent goes unchanged to the listener, which reads the push JSON from the extra
 * "com.parse.Data".
 */
public class ParseNotifier extends BroadcastReceiver {
	private static final String TAG = ParseNotifier.class.getSimpleName();

	/**
	 * The action Parse broadcasts a received push under.
	 */
	public static final String PARSE_PUSH_RECEIVE = "com.parse.push.intent.RECEIVE";

	/**
	 * Implemented by HomeActivity, which reads the push JSON from the intent's extras.
	 */
	public interface OnParseListener {
		public void onReceive(Context context, Intent intent);
	}

	private OnParseListener mOnParseListener;

	public ParseNotifier() {
	}

	/**
	 * Replaces any earlier listener; null stops forwarding.
	 */
	public void setOnParseListener(OnParseListener mOnParseListener) {
		this.mOnParseListener = mOnParseListener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		GKIMLog.l(1, TAG + " onReceive:" + intent.getAction());
		// A push arriving with no listener set is dropped; nothing is queued.
		if (mOnParseListener != null) {
			mOnParseListener.onReceive(context, intent);
		}
	}

	/**
	 * The app's own push action (HomeActivity.ACTION, set as "action" in the push) and Parse's
	 * standard push action.
	 */
	public static IntentFilter getParseNotifierReceiverIntentFilter() {
		// Pushes carrying an "action" arrive under that action, and others under
		// PARSE_PUSH_RECEIVE, so both must be registered.
		IntentFilter filter = new IntentFilter(HomeActivity.ACTION);
		filter.addAction(PARSE_PUSH_RECEIVE);
		return filter;
	}
}
