// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (no Play
// services artifact on Maven Central has LocationClient, which reports these). Only the members
// HomeActivity.onConnectionFailed calls. The LocationClient stand-in never fails to connect, and
// a failure here has no Play services activity that could resolve it.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {

	/**
	 * Always false, unlike the real class.
	 */
	public boolean hasResolution() {
		return false;
	}

	/** There is no resolution to start. */
	public void startResolutionForResult(Activity activity, int requestCode)
			throws IntentSender.SendIntentException {
	}
}
