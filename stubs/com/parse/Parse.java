// Stand-in for the Parse Android SDK's com.parse.Parse (parse.com push backend), which cannot be had here.
// Only the member the app calls (GossiphubApp.onCreate). There is no parse.com server: initialize
// keeps the application context, which ParseInstallation uses to store the installation id.
package com.parse;

import android.content.Context;

public class Parse {

	static Context sApplicationContext;

	/** The app id and client key name the app on parse.com, which this stand-in does not reach. */
	public static void initialize(Context context, String applicationId, String clientKey) {
		sApplicationContext = context.getApplicationContext();
	}
}
