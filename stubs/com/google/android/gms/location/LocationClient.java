// Stand-in for Google Play services' com.google.android.gms.location.LocationClient (removed from
// Play services before any version on Maven Central). Only the members HomeActivity calls. It
// hands on to Android's LocationManager: connect() reports onConnected, getLastLocation() is the
// newest last known fix of the enabled providers, requestLocationUpdates delivers each fix of
// the providers to onLocationChanged until removeLocationUpdates, and disconnect has no connection
// to close.
package com.google.android.gms.location;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient {

	private LocationManager mLocationManager;
	private GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks;
	private final Map<LocationListener, android.location.LocationListener> mListeners =
			new HashMap<LocationListener, android.location.LocationListener>();

	/**
	 * Unlike Play services, this never calls connectionFailedListener, where an unavailable
	 * service would be reported.
	 */
	public LocationClient(Context context,
			GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mConnectionCallbacks = connectionCallbacks;
	}

	/** Connecting is asynchronous: onConnected arrives after the caller's current work is done. */
	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mConnectionCallbacks.onConnected(null);
			}
		});
	}

	public void disconnect() {
	}

	/** May be null when no provider has a fix yet. */
	public Location getLastLocation() {
		Location best = null;
		for (String provider : mLocationManager.getProviders(true)) {
			Location location = mLocationManager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		return best;
	}

	/**
	 * Fixes arrive on the calling thread's looper. A provider that is off now delivers once it is
	 * switched on. The passive provider is left out: it repeats the fixes of the other providers.
	 */
	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		removeLocationUpdates(listener);
		android.location.LocationListener managerListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		// The request's interval and priority are ignored.
		for (String provider : mLocationManager.getAllProviders()) {
			if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
				mLocationManager.requestLocationUpdates(provider, 0, 0, managerListener);
			}
		}
		mListeners.put(listener, managerListener);
	}

	/** A listener's request replaces its earlier one, and removing it stops its fixes. */
	public void removeLocationUpdates(LocationListener listener) {
		android.location.LocationListener managerListener = mListeners.remove(listener);
		if (managerListener != null) {
			mLocationManager.removeUpdates(managerListener);
		}
	}
}
