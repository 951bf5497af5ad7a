/*
 * Dialog fragment base whose back-press hook does nothing unless a subclass overrides it.
 */
package com.mimeza.gossiphub.layout;

import android.support.v4.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {

    public void onBackPress() {
    }
}
