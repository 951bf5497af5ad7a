// Stand-in for Google Play item details (the IAB helper's SkuDetails). Only the member
// CInAppPurchase calls: the item's price as Google Play shows it.
package com.mimeza.gossiphub.purchase.util;

public class SkuDetails {

	private String mPrice;

	/**
	 * Takes the price itself, not the item's JSON.
	 */
	public SkuDetails(String price) {
		mPrice = price;
	}

	public String getPrice() {
		return mPrice;
	}
}
