// Stand-in for the Parse Android SDK's com.parse.ParseUser. Only the member the app calls
// (GossiphubApp.onCreate).
package com.parse;

public class ParseUser {

	private static boolean sAutomaticUserEnabled;

	/** Records that a current user exists without a login step. */
	public static void enableAutomaticUser() {
		sAutomaticUserEnabled = true;
	}
}
