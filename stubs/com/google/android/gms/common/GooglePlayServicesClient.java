// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesClient
// (removed from Play services before any version on Maven Central). Only the nested callback
// interfaces HomeActivity implements.
package com.google.android.gms.common;

import android.os.Bundle;

public interface GooglePlayServicesClient {

	public interface ConnectionCallbacks {
		public void onConnected(Bundle connectionHint);

		public void onDisconnected();
	}

	public interface OnConnectionFailedListener {
		public void onConnectionFailed(ConnectionResult result);
	}
}
