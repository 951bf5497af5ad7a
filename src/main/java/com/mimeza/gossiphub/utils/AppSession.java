package com.mimeza.gossiphub.utils;

/**
 * Whether a user is signed in, i.e. an Authorization token is stored.
 */
public class AppSession {

	private static AppSession instance = new AppSession();

	private AppSession() {
	}

	public static AppSession getInstance() {
		return instance;
	}

	public boolean authorization() {
		String authorization = AppPreferenceManager.getPrefAuthorization();
		// Matches the check in UnfollowDialog: null and "" both mean signed out.
		return authorization != null && authorization.length() > 0;
	}
}
