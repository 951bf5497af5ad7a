/*
 * Takes one location snapshot when the object is built, trying the network provider's last fix
 * first and falling back to GPS, and stores the result in fields that the getters return
 * unchanged. Nothing updates these fields later, so a newer fix needs a new instance.
 */
package com.mimeza.gossiphub.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Reads the last known network or GPS position when built. Without an enabled provider
 * canGetLocation() is false and showSettingsAlert() offers the location settings.
 */
public class GPSTracker {

	private static final String TAG = "GPSTracker";

	/**
	 * Serves both as the source of the location service and as the host for showSettingsAlert's
	 * dialog and settings activity, so it must be able to show a dialog, such as an Activity.
	 */
	private final Context mContext;
	private boolean canGetLocation = false;
	private double latitude;
	private double longitude;

	public GPSTracker(Context context) {
		mContext = context;
		getLocation();
	}

	private void getLocation() {
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		boolean isNetworkEnabled = locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		// canGetLocation turns true as soon as either provider is enabled, even when both
		// last-known lookups return null.
		if (isGPSEnabled || isNetworkEnabled) {
			canGetLocation = true;
			Location location = null;
			if (isNetworkEnabled) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			// GPS is asked only when the network gave nothing: with both providers enabled and a
			// network fix present, the GPS fix is never read.
			if (location == null && isGPSEnabled) {
				location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			// With no fix yet the position stays 0,0.
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		}
		GKIMLog.l(1, TAG + " canGetLocation:" + canGetLocation + " " + latitude + "," + longitude);
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Asks the user to turn location on; "Settings" opens the location settings.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle("GPS settings");
		alertDialog.setMessage("Location is not enabled. Do you want to go to the settings menu?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				// Opens the system location settings; the dialog itself is left to close by the
				// button press.
				mContext.startActivity(intent);
			}
		});
		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
}
