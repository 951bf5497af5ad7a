// Stand-in for the Google Play in-app billing result (the IAB helper's IabResult). Only the members
// CInAppPurchase calls: whether the billing step succeeded, and its message.
package com.mimeza.gossiphub.purchase.util;

public class IabResult {

	private boolean mSuccess;
	private String mMessage;

	/**
	 * Takes a success flag, not the helper's billing response code.
	 */
	public IabResult(boolean success, String message) {
		mSuccess = success;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mSuccess;
	}

	public boolean isFailure() {
		return !mSuccess;
	}

	public String getMessage() {
		return mMessage;
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage;
	}
}
