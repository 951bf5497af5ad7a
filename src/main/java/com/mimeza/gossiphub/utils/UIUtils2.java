package com.mimeza.gossiphub.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.layout.DialogLoading;

/**
 * A second waiting dialog like UIUtils.showWaitingDialog, with its own dialog and flag so that the
 * two can be shown and dismissed independently.
 */
public class UIUtils2 {

	private static final String TAG = UIUtils2.class.getSimpleName();

	/**
	 * Static: keeps the last dialog, and its activity, until the next show replaces it.
	 */
	private static DialogLoading mDialogLoading = null;
	private static boolean isDialogLoading = false;

	public static void showWaitingDialog(Activity activity, boolean showOkay) {
		GKIMLog.l(1, TAG + " showWaitingDialog");
		// The flag blocks repeat calls; a second call keeps the first dialog and its showOkay.
		if (!isDialogLoading) {
			isDialogLoading = true;
			mDialogLoading = new DialogLoading(activity, R.style.DialogNoFrame);
			mDialogLoading.setShowOkay(showOkay);
			if (!mDialogLoading.isShowing()) {
				mDialogLoading.setCancelable(false);
				mDialogLoading.setCanceledOnTouchOutside(false);
				mDialogLoading.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Consume all keys so the dialog cannot be dismissed with the back key
						return true;
					}
				});
				mDialogLoading.show();
			}
		}
	}

	public static void dismissWaitingDialog() {
		GKIMLog.l(1, TAG + " dismissWaitingDialog");
		if (mDialogLoading != null && mDialogLoading.isShowing()) {
			mDialogLoading.OnDismiss();
		}
		// Reset even when nothing was showing, so the next call builds a new dialog.
		isDialogLoading = false;
	}
}
