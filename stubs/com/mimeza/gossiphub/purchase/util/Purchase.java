// Stand-in for a Google Play in-app purchase (the IAB helper's Purchase). Only the members
// CInAppPurchase calls.
package com.mimeza.gossiphub.purchase.util;

public class Purchase {

	private String mSku;
	private String mOrderId;
	private String mDeveloperPayload;

	public Purchase(String sku, String orderId, String developerPayload) {
		mSku = sku;
		mOrderId = orderId;
		mDeveloperPayload = developerPayload;
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}
}
