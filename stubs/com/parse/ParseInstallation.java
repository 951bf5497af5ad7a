// Stand-in for the Parse Android SDK's com.parse.ParseInstallation. Only the members the app calls
// (GossiphubApp, HomeActivity, SplashActivity, LoginFrag, SignUpFrag). The installation id is a
// random UUID made on first use and kept in the app's SharedPreferences, so it stays the same
// across starts of this install. Parse.initialize must have run first.
package com.parse;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class ParseInstallation {

	private static final String PREFS_NAME = "com.parse.installation";
	private static final String KEY_INSTALLATION_ID = "installation_id";

	private static ParseInstallation sCurrentInstallation;

	public static synchronized ParseInstallation getCurrentInstallation() {
		if (sCurrentInstallation == null) {
			sCurrentInstallation = new ParseInstallation();
		}
		return sCurrentInstallation;
	}

	public synchronized String getInstallationId() {
		SharedPreferences prefs = Parse.sApplicationContext.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
		String installationId = prefs.getString(KEY_INSTALLATION_ID, null);
		if (installationId == null) {
			installationId = UUID.randomUUID().toString();
			prefs.edit().putString(KEY_INSTALLATION_ID, installationId).commit();
		}
		return installationId;
	}

	/**
	 * There is no parse.com server to register with; saving keeps the installation (its id) on
	 * the device. The app ignores the result.
	 */
	public void saveInBackground() {
		getInstallationId();
	}
}
