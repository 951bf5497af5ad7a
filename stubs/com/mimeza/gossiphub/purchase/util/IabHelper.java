// Stand-in for Google Play in-app billing (the IAB helper that talks to the Play Store), which
// cannot be had here. Only the members CInAppPurchase, HomeActivity and StartingActivity call.
// Setup succeeds, an inventory query finds no purchase and no item details, and a purchase flow
// ends unpaid (a failure result, as when the user cancels). Only a test's call to
// grantNextPurchase makes the next purchase flow for a SKU succeed. Results arrive later on the
// main thread, as the Play Store's do: callers (StoryDetailFrag, through CInAppPurchase) rely on
// the helper's constructor having returned before the first result.
package com.mimeza.gossiphub.purchase.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.mimeza.gossiphub.utils.GKIMLog;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class IabHelper {
	private static final String TAG = IabHelper.class.getSimpleName();

	public interface OnIabSetupFinishedListener {
		public void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private static Set<String> sGrantedSkus = new HashSet<String>();

	private Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog;
	private boolean mDisposed;

	/** The key would verify the Play Store's signatures; the stand-in store signs nothing. */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/** Test only: the next purchase flow for sku ends paid, with a Purchase of that sku. */
	public static synchronized void grantNextPurchase(String sku) {
		sGrantedSkus.add(sku);
	}

	private static synchronized boolean takeGrantedPurchase(String sku) {
		return sGrantedSkus.remove(sku);
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onIabSetupFinished(new IabResult(true, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	/** querySkuDetails and moreSkus ask for item details; the stand-in store has none. */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		deliver(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."),
						new Inventory());
			}
		});
	}

	/**
	 * No setup or busy check here; the helper throws IllegalStateException before setup ends or
	 * while another async operation runs.
	 */
	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, final String extraData) {
		final boolean granted = takeGrantedPurchase(sku);
		logDebug("launchPurchaseFlow " + sku + " granted:" + granted);
		deliver(new Runnable() {
			@Override
			public void run() {
				if (granted) {
					listener.onIabPurchaseFinished(new IabResult(true, "Success"),
							new Purchase(sku, "GPA." + UUID.randomUUID().toString(), extraData));
				} else {
					listener.onIabPurchaseFinished(new IabResult(false, "User canceled."), null);
				}
			}
		});
	}

	/** The stand-in starts no Play Store activity, so no activity result is its own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Results still pending are dropped. */
	public void dispose() {
		// Later calls still work; the helper throws IllegalStateException once disposed.
		mDisposed = true;
	}

	private void deliver(final Runnable result) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDisposed) {
					result.run();
				}
			}
		});
	}

	private void logDebug(String msg) {
		if (mDebugLog) {
			GKIMLog.l(1, TAG + " " + msg);
		}
	}
}
