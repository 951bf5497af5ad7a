// Stand-in for a Google Play inventory (the IAB helper's Inventory). Only the members
// CInAppPurchase calls. The stand-in store holds no purchase and no item details: callers keep a
// price of "0" (shown as unknown) and find nothing owned.
package com.mimeza.gossiphub.purchase.util;

public class Inventory {

	public boolean hasDetails(String sku) {
		return false;
	}

	public SkuDetails getSkuDetails(String sku) {
		return null;
	}

	public Purchase getPurchase(String sku) {
		return null;
	}
}
