/*
 * Connects the app's shop to an in-app billing helper and keeps the shared purchase list in step
 * with the store and the app's server. The constructor starts asynchronous setup. On success,
 * getPriceItems asks for details of every sticker pack, theme and the premium SKU, and
 * mGotInventoryListener writes their prices into the shared list. The first time that query
 * succeeds, it also starts the owned-items query, and mOwnedInventoryListener marks items already
 * bought as paid. A purchase started by buyItems ends in purchaseSuccessful, which reports the
 * order to the server; responseHandlerPurchase then updates local state. Every callback reports
 * back through the current IPurchase.
 */
package com.mimeza.gossiphub.purchase;

import android.app.Activity;

import com.mimeza.gossiphub.GossiphubApp;
import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.StartingActivity;
import com.mimeza.gossiphub.inface.IPurchase;
import com.mimeza.gossiphub.layout.JuicyShopDialog;
import com.mimeza.gossiphub.object.CStickerPacks;
import com.mimeza.gossiphub.object.CThemes;
import com.mimeza.gossiphub.purchase.util.IabHelper;
import com.mimeza.gossiphub.purchase.util.IabResult;
import com.mimeza.gossiphub.purchase.util.Inventory;
import com.mimeza.gossiphub.purchase.util.Purchase;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.JsonHttpResponseHandlerCustomer;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class CInAppPurchase {
	// Debug tag, for logging
	public static final String TAG = CInAppPurchase.class.getSimpleName();

	// The helper object
	private IabHelper mHelper;

	// (arbitrary) request code for the purchase flow
	public static final int RC_REQUEST = 10001;
	/**
	 * Set on the first successful price query, so the owned-items query runs at most once per
	 * instance.
	 */
	private boolean checkOwned = false;

	/**
	 * Receives OnFail and OnReloadLayout from every callback; buyItems replaces it, so later
	 * results go to the caller of the newest purchase.
	 */
	private IPurchase mIPurchase;

	/**
	 * Used to launch the purchase flow, reach resources and the application object, and tie server
	 * requests to this context.
	 */
	private Activity mActivity;

	/**
	 * The helper is handed to the hosting activity only when its simple class name matches
	 * HomeActivity or StartingActivity, ignoring case; any other activity gets nothing. Setup runs
	 * asynchronously and this constructor returns before it ends.
	 */
	public CInAppPurchase(Activity m, IPurchase ipurchase) {
		GKIMLog.l(1, TAG + "CInAppPurchase.");

		String base64EncodedPublicKey;
		// compute your public key and store it in base64EncodedPublicKey
		base64EncodedPublicKey = m.getResources().getString(R.string.key_google_play);
        // Built from the public key held in the string resources; the same helper serves every
        // later query and purchase until onDestroy disposes of it.
        mHelper = new IabHelper(m, base64EncodedPublicKey);
        mActivity = m;
        mIPurchase = ipurchase;


        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);

        // Hand the helper to the hosting activity
        if (m.getClass().getSimpleName().equalsIgnoreCase(HomeActivity.class.getSimpleName())){
            ((HomeActivity)mActivity).setHelper(mHelper);
        }else if (m.getClass().getSimpleName().equalsIgnoreCase(StartingActivity.class.getSimpleName())){
            ((StartingActivity)mActivity).setHelper(mHelper);
        }

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // On setup failure the caller gets OnFail with the store's message, and no price
                // or ownership query is ever made.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    GKIMLog.l(1, TAG + "In-app Billing setup failed: " + result);
                    mIPurchase.OnFail(result.getMessage());
                    return;
                } else {
                    GKIMLog.l(1, TAG + "In-app Billing is set up OK");
                }

                // IAB is fully set up. Now query the prices of the items.
                if (mHelper != null) {
                    GKIMLog.l(1, TAG + "Setup successful. Querying inventory.");
                    // Setup success is the only place the price query starts, and only that query
                    // leads on to the owned-items query.
                    getPriceItems();
                }
            }
        });
    }

    /**
     * Calls the single-argument query, unlike getPriceItems, which passes an explicit SKU list
     * with details.
     */
    private void checkOwnedItems() {
        mHelper.queryInventoryAsync(mOwnedInventoryListener);
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener mOwnedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Marks owned items as paid. The premium SKU is checked first and ends the handler at
        // once. Otherwise every matching sticker pack and theme goes through purchaseOwned. When
        // none match, or the inventory is null, the layout is reloaded once here.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            GKIMLog.l(1, TAG + "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null){
                // onDestroy sets mHelper to null, so a query finishing after disposal changes
                // nothing.
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                GKIMLog.l(1, TAG + "Failed to query inventory: " + result);
                mIPurchase.OnFail(result.getMessage());
                return;
            } else {
                GKIMLog.l(1, TAG + "Query inventory was successful:");

                // mark the owned items as paid
                if (inventory != null) {
                    //iap premium
                    boolean isFound = false;
                    // Premium unlocks everything, so once its details are present the sticker and
                    // theme loops are skipped; purchaseOwned then does the layout reload.
                    if (inventory.hasDetails(CConfigIAP.PREMIUM_UNLIMITED)) {
                        GKIMLog.l(1, TAG + " Owned items: " + CConfigIAP.PREMIUM_UNLIMITED );
                        Purchase purchaseItem = inventory.getPurchase(CConfigIAP.PREMIUM_UNLIMITED);
                        purchaseOwned(purchaseItem.getSku(), purchaseItem.getOrderId());
                        return;
                    }

                    // Reads the shared purchase list from AppPreferenceManager without a null
                    // check; the price listener checks it before use.
                    for (CStickerPacks itemSticker : AppPreferenceManager.getmCPurchaseList().getSticker_packs()){
                        String sku = itemSticker.getAlias_item();
                        if (inventory.hasDetails(sku)) {
                            GKIMLog.l(1, TAG + " Owned items: " + sku);
                            Purchase purchaseItem = inventory.getPurchase(sku);
                            isFound = true;
                            purchaseOwned(purchaseItem.getSku(), purchaseItem.getOrderId());
                        }

                    }
                    for (CThemes itemTheme : AppPreferenceManager.getmCPurchaseList().getThemes()) {
                        String sku = itemTheme.getAlias_item();
                        if (inventory.hasDetails(sku)) {
                            GKIMLog.l(1, TAG + " Owned items: " + sku);
                            Purchase purchaseItem = inventory.getPurchase(sku);
                            isFound = true;
                            purchaseOwned(purchaseItem.getSku(), purchaseItem.getOrderId());
                        }
                    }

                    // Each item that is found already triggers OnReloadLayout inside
                    // purchaseOwned. This call covers the case of nothing owned, so the layout is
                    // reloaded at least once.
                    if (!isFound){
                        mIPurchase.OnReloadLayout();
                    }
                } else {
                    GKIMLog.l(1, TAG + "inventory is null");
                    // A null inventory is treated like owning nothing.
                    mIPurchase.OnReloadLayout();
                }

                GKIMLog.l(1, TAG + "Initial inventory query finished; enabling main UI.");
            }
        }
    };

    // Listener that's called when we finish querying the prices of the items
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Copies store prices into the shared purchase list. Items the store has no details for
        // keep their old price.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            GKIMLog.l(1, TAG + "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null){
                return;
            }

            // Is it a failure?
            if (result.isFailure()) {
                GKIMLog.l(1, TAG + "Failed to query inventory: " + result);
                mIPurchase.OnFail(result.getMessage());
                return;
            } else {
                GKIMLog.l(1, TAG + "Query inventory was successful:");

                // update the prices of the items and the premium version
                if (inventory != null && AppPreferenceManager.getmCPurchaseList() != null) {

                    // Prices are the store's formatted strings and are set on the same objects the
                    // shop screens read.
                    for (CStickerPacks itemSticker : AppPreferenceManager
                            .getmCPurchaseList().getSticker_packs()) {
                        String alias_item = itemSticker.getAlias_item();
                        if (inventory.hasDetails(alias_item)) {
                            String price = inventory.getSkuDetails(alias_item).getPrice();
                            itemSticker.setPrice(price);
                            GKIMLog.l(1, TAG + " price:" + price + " ===>item:" + alias_item);
                        }
                    }
                    for (CThemes itemTheme : AppPreferenceManager
                            .getmCPurchaseList().getThemes()) {
                        String alias_item = itemTheme.getAlias_item();
                        if (inventory.hasDetails(alias_item)) {
                            String price = inventory.getSkuDetails(alias_item).getPrice();
                            itemTheme.setPrice(price);
                            GKIMLog.l(1, TAG + " price:" + price + " ===>item:" + alias_item);
                        }
                    }

                    // The premium price goes into a static field of JuicyShopDialog rather than
                    // the list, since premium is not a list item.
                    if (inventory.hasDetails(CConfigIAP.PREMIUM_UNLIMITED)) {
                        String price = inventory.getSkuDetails(CConfigIAP.PREMIUM_UNLIMITED).getPrice();
                        JuicyShopDialog.mPremiumPrice = price;
                    }

                    // The owned-items query runs only after prices are loaded, so owned marking
                    // works on a list that already has prices.
                    if (!checkOwned){
                        checkOwned = true;
                        checkOwnedItems();
                    }
                } else {
                    GKIMLog.l(1, TAG + "inventory is null");
                }

                GKIMLog.l(1, TAG + "Initial inventory query finished; enabling main UI.");
            }
        }
    };

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Runs when the purchase flow started by buyItems ends. On success the order is sent to
        // the server. If the helper was disposed of first, or verification fails, it returns
        // without telling mIPurchase.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            GKIMLog.l(1, TAG + "OnIabPurchaseFinishedListener Purchase finished: " + result
                    + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) {
                GKIMLog.l(1,
                        TAG + "OnIabPurchaseFinishedListener mHelper is null ");
                return;
            }

            if (result.isFailure()) {
                GKIMLog.l(1, TAG + "OnIabPurchaseFinishedListener Error purchasing: " + result);
                if (mIPurchase != null){
                    mIPurchase.OnFail(result.getMessage());
                }
                return;
            }
            if (!verifyDeveloperPayload(purchase)) {
                GKIMLog.l(
                        1,
                        TAG
                                + "OnIabPurchaseFinishedListener Error purchasing. Authenticity verification failed.");
                return;
            }

            GKIMLog.l(1, TAG + "Purchase successful.");

            // Local items are not marked paid here; that waits for the server's reply in
            // responseHandlerPurchase.
            purchaseSuccessful(purchase.getSku(), purchase.getOrderId());
        }
    };

    /** Verifies the developer payload of a purchase; every payload is accepted. */
	boolean verifyDeveloperPayload(Purchase p) {
		p.getDeveloperPayload();
		return true;
	}

	/**
	 * Any SKU string is accepted, including ones not in the purchase list. The helper must be set
	 * up, and onDestroy must not have run, since mHelper is used without a null check.
	 */
	public void buyItems(String sku, IPurchase ipurchase) {
		mIPurchase = ipurchase;
		GKIMLog.l(1, TAG + " buyItems:" + sku);
		// An empty developer payload is sent, so there is nothing to check when the purchase
		// returns.
		String payload = "";
		mHelper.launchPurchaseFlow(mActivity, sku, RC_REQUEST,
				mPurchaseFinishedListener, payload);
		
	}

	/**
	 * Disposes of the billing helper and clears it, which makes any late billing callback return
	 * early. It also cancels a server report that is still running.
	 */
	public void onDestroy() {
		if (mHelper != null)
			mHelper.dispose();
		// Clearing the field is what the mHelper == null checks in all three listeners rely on.
		mHelper = null;

		if (mRequestHandlePurchase != null) {
			if (!mRequestHandlePurchase.isFinished()) {
				mRequestHandlePurchase.cancel(true);
			}
			mRequestHandlePurchase = null;
		}
	}

    /**
     * Builds the query list in a fixed order: sticker pack aliases, then theme aliases, then the
     * premium SKU. For example, two packs and one theme give four SKUs. An empty purchase list
     * still queries premium.
     */
    private void getPriceItems() {
        GKIMLog.l(1, TAG + " getPriceItems");

        ArrayList<String> skuList = new ArrayList<String> ();
        for (CStickerPacks itemSticker : AppPreferenceManager
                .getmCPurchaseList().getSticker_packs()) {
            String alias_item = itemSticker.getAlias_item();
            GKIMLog.l(1, TAG + " getPriceItems :" + alias_item);
            skuList.add(alias_item);
        }
        for (CThemes item : AppPreferenceManager.getmCPurchaseList().getThemes()) {
            String alias_item = item.getAlias_item();
            GKIMLog.l(1, TAG + " getPriceItems :" + alias_item);
            skuList.add(alias_item);
        }
        //full version
        skuList.add(CConfigIAP.PREMIUM_UNLIMITED);

        // Passing true asks for item details, which is where mGotInventoryListener reads the
        // prices.
        mHelper.queryInventoryAsync(true, skuList, mGotInventoryListener);
    }

    /**
     * Reports a completed purchase to the server and leaves local state to the server's reply.
     * Without a connection it only shows a toast. Without a stored authorization it silently sends
     * nothing, and no listener is told either way.
     */
    public void purchaseSuccessful(String item_id, String orderId) {
        GKIMLog.l(1, TAG + "purchaseSuccessful:" + item_id + " orderId:" + orderId);

        if (!AppPreferenceManager.isConnectionAvailable()){
            UIUtils.showToast(mActivity.getApplicationContext(),
                    mActivity.getResources().getString(R.string.internet_connection_lost));
        }else {
            String mAuthorization = AppPreferenceManager.getPrefAuthorization();

			// A null or empty authorization skips the request entirely.
			if (mAuthorization != null && mAuthorization.length() > 0) {
				// The body is a JSON object with item_id set to the SKU and transaction_id set to
				// the store order ID.
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("item_id", item_id);
					jsonObject.put("transaction_id", orderId);

				} catch (JSONException e) {
					e.printStackTrace();
				}
				StringEntity entity = null;
				try {
					entity = new StringEntity(jsonObject.toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
                GKIMLog.l(1, TAG + " jsonObject.toString():" + jsonObject.toString());
                // The stored authorization is sent as the Authorization header on the request.
                Header[] headers = {new BasicHeader("Authorization", AppPreferenceManager.getPrefAuthorization())};
                AsyncHttpClient httpClient = CAsyncHttpClient.getHttpClient();

                // The handle is kept so onDestroy can cancel the request if it is still running.
                mRequestHandlePurchase = httpClient.post(
					mActivity,
					CAsyncHttpClient
							.getAbsoluteUrl("/api/user/updatePurchasedList/"),
					headers,
					entity, "application/json", responseHandlerPurchase);
			}
		}
	}

    /**
     * Holds the latest server report; each purchaseSuccessful call replaces it.
     */
    private RequestHandle mRequestHandlePurchase;
	/**
	 * Handles the server's reply to a purchase report. On an OK status with an item_id, it marks
	 * premium or the matching items. It then asks the application to reload purchased items
	 * through getPurchaseBuyItem with the current IPurchase.
	 */
	private JsonHttpResponseHandlerCustomer responseHandlerPurchase = new JsonHttpResponseHandlerCustomer() {
		@Override
		public void onSuccess(JSONObject jsonObject) {
            GKIMLog.l(1, TAG + " API_UPDATE_PURCHASE_ITEM:" + jsonObject);
			UIUtils.dismissWaitingDialog();

			// A reply without a status field is ignored apart from the parent handler call.
			if (jsonObject.has("status")) {
				try {

					// Status matching ignores case, so ok and OK are treated alike. An OK reply
					// without item_id does nothing further.
					if (jsonObject.getString("status").equalsIgnoreCase("OK")) {
						if (jsonObject.has("item_id")) {
                            String sku = jsonObject.getString("item_id");
                            GKIMLog.l(1, TAG + " sku:" + sku);
                            // The SKU comes from the server's reply, not from the purchase, and is
                            // compared ignoring case.
                            if (sku.equalsIgnoreCase(CConfigIAP.PREMIUM_UNLIMITED)){
                                AppPreferenceManager.getUserInfo().setMode("premium");
                                GKIMLog.l(1, TAG + " getPurchaseItem");
                                ((GossiphubApp) mActivity.getApplication()).getPurchaseBuyItem(mIPurchase);
							} else {
                                // Every theme and sticker pack whose alias matches is set to paid,
                                // so duplicates are all marked. The list is read again on each
                                // pass.
                                int size = AppPreferenceManager.getmCPurchaseList().getThemes().size();
                                for (int i = 0; i < size; i++) {
                                    if (AppPreferenceManager.getmCPurchaseList().getThemes().get(i).getAlias_item().equalsIgnoreCase(sku)) {
                                        AppPreferenceManager.getmCPurchaseList().getThemes().get(i).setStatus("paid");
                                    }
                                }
                                size = AppPreferenceManager.getmCPurchaseList().getSticker_packs().size();
                                for (int i = 0; i < size; i++) {
                                    if (AppPreferenceManager.getmCPurchaseList().getSticker_packs().get(i).getAlias_item().equalsIgnoreCase(sku)) {
                                        AppPreferenceManager.getmCPurchaseList().getSticker_packs().get(i).setStatus("paid");
                                    }
                                }
                                GKIMLog.l(1, TAG + " getPurchaseItem");
                                ((GossiphubApp) mActivity.getApplication()).getPurchaseBuyItem(mIPurchase);
                            }
						}
					} else {
						// If the error field is missing, getString throws and the catch below only
						// logs it, so no toast appears.
						String errorString = jsonObject.getString("error");

						if (mActivity != null) {
							UIUtils.showToast(mActivity, errorString);
						}
						UIUtils.dismissWaitingDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The parent handler is called after this handler's own processing, whatever the
			// status.
			super.onSuccess(jsonObject);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			super.onFailure(e, errorResponse);
			UIUtils.dismissWaitingDialog();
		}
	};

	/**
	 * Marks an item found in the store inventory as owned, locally and without contacting the
	 * server, then dismisses the waiting dialog and asks for a layout reload.
	 */
	public void purchaseOwned(String item_id, String orderId) {
        GKIMLog.l(1, TAG + "purchaseOwned" + " sku:" + item_id + " orderId:" + orderId);

        // The premium SKU only switches the user's mode to premium; no list entry is changed for
        // it.
        if (item_id.equalsIgnoreCase(CConfigIAP.PREMIUM_UNLIMITED)){
            AppPreferenceManager.getUserInfo().setMode("premium");
        } else {
            // The same case-insensitive matching as the server reply handler, so an item ends with
            // the same paid status whichever path set it.
            int size = AppPreferenceManager.getmCPurchaseList().getThemes().size();
            for (int i = 0; i < size; i++) {
                if (AppPreferenceManager.getmCPurchaseList().getThemes().get(i).getAlias_item().equalsIgnoreCase(item_id)) {
                    AppPreferenceManager.getmCPurchaseList().getThemes().get(i).setStatus("paid");
                }
            }
            size = AppPreferenceManager.getmCPurchaseList().getSticker_packs().size();
            for (int i = 0; i < size; i++) {
                if (AppPreferenceManager.getmCPurchaseList().getSticker_packs().get(i).getAlias_item().equalsIgnoreCase(item_id)) {
                    AppPreferenceManager.getmCPurchaseList().getSticker_packs().get(i).setStatus("paid");
                }
            }
        }

        // Runs for premium and non-premium alike, so each owned item found causes one reload.
        UIUtils.dismissWaitingDialog();
        mIPurchase.OnReloadLayout();
    }
}
