/*
 * Hosts the in-app shop as a dialog whose child fragments form two layers: the shop page in
 * content_juicyshop and a popup over it in content_juicyshopdialog. Purchase setup starts when a
 * user record exists, or once the sign-up dialog reports OnLoadPage. It creates one CInAppPurchase
 * bound to whichever host activity attached, and that helper's OnReloadLayout places a
 * JuicyShopFrag. The shop page's buttons call switchForGot to show a JuicyShopPopupFrag. Purchases
 * go through buyItem and report back through buyItems, which refreshes the popup. Back presses
 * close the popup first and then the shop page, and dismissal may lead into the host's trial
 * dialog.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.StartingActivity;
import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.inface.IPurchase;
import com.mimeza.gossiphub.purchase.CInAppPurchase;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;
import com.loopj.android.http.RequestHandle;

public class JuicyShopDialog extends DialogFragment {

    private static final String TAG = JuicyShopDialog.class.getSimpleName();
    /**
     * True while a close animation runs. onBackPress sets it and a delayed task clears it after
     * the long animation time, so back presses in that window are ignored.
     */
    private boolean mAnimationmenu = false;
    /**
     * Shared by all instances and read by JuicyShopFrag.refreshPrices. The value "0" means no
     * premium price is known, so the layout's own text stays.
     */
    public static String mPremiumPrice = "0";

    public JuicyShopPopupFrag juicyShopPopupFrag;

    private RequestHandle mRequestHandle;
    private ViewGroup mViewGroupDialog;
    /**
     * onAttach sets at most one of these two, depending on the host. Code that needs a Context
     * tries them in turn.
     */
    private StartingActivity mStartingActivity;
    private HomeActivity mHomeActivity;
    private ViewGroup mViewGroup;
    private CInAppPurchase mInAppPurchase = null;

    private JuicyShopFrag juicyShopFrag = null;
    private CInAppPurchase appPurchase = null;

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        return super.getLayoutInflater(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onAttach");
        super.onAttach(activity);

        // The match is on simple class name, so a subclass of either activity sets neither field;
        // purchase setup and toasts then do nothing.
        if (activity.getClass().getSimpleName().equals(StartingActivity.class.getSimpleName())) {
            mStartingActivity = (StartingActivity) activity;
        } else if (activity.getClass().getSimpleName().equals(HomeActivity.class.getSimpleName())) {
            mHomeActivity = (HomeActivity) activity;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onCreate");
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogNoFrame);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onCreateDialog");
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onCreateView");
        view = initViewfragment(inflater);

        // With no stored user the shop waits. The sign-up dialog is shown as a child, and its
        // OnLoadPage callback starts the purchase setup skipped here.
        if (AppPreferenceManager.getUserInfo() == null) {
            SignUpDialog signUpDialog = new SignUpDialog();
            signUpDialog.setmIOnListener(mIOnListener);
            if (mHomeActivity != null) {
                signUpDialog.setmViewBlur(mHomeActivity.mBlured);
            }

            // A freshly created dialog has no Dialog until it is shown, so this check passes on
            // the first call.
            if (signUpDialog.getDialog() == null
                    || !signUpDialog.getDialog().isShowing()) {
                signUpDialog.show(getChildFragmentManager(),
                        "SignUpDialog");
            }
        } else {
            getDataInAppPurchase();
        }

        return view;
    }

    //入力された時
    private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean ishandle = false;
            // Only the release of back triggers onBackPress, so one press runs it once rather than
            // for both the down and the up event.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                onBackPress();
                ishandle = true;
            }
            return ishandle;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroyView() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onDestroyView");
        super.onDestroyView();
        UIUtils.dismissWaitingDialog();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    public void onBackPress() {
        // Child back-stack entries are undone first; only when none remain does back start closing
        // a layer.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStackImmediate();
        } else {
            if (!mAnimationmenu) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        mAnimationmenu = false;
                    }
                }, getResources().getInteger(android.R.integer.config_longAnimTime));
                mAnimationmenu = true;
                // An open popup is closed before the shop page. It zooms out, and when the
                // animation ends it is hidden and its fragment removed, so nothing stays attached
                // under the hidden container.
                if (mViewGroupDialog != null && mViewGroupDialog.getVisibility() == ViewGroup.VISIBLE) {
                    UIUtils.AnimationZoomOut(mViewGroupDialog, getActivity());
                    mViewGroupDialog.getAnimation().setAnimationListener(new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {}

                        @Override
                        public void onAnimationRepeat(Animation animation) {}

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mViewGroupDialog.setVisibility(ViewGroup.GONE);
                            FragmentManager fm = getChildFragmentManager();
                            FragmentTransaction fragmentTransaction = fm.beginTransaction();
                            Fragment fragment = fm.findFragmentById(R.id.content_juicyshopdialog);
                            if (fragment != null) {
                                fragmentTransaction.remove(fragment);
                                fragmentTransaction.commit();
                            }
                        }
                    });
                } else {
                    // With no popup open, back asks the shop page to slide out, and that animation
                    // ends in dismiss. If no shop page has been placed yet, for instance while
                    // prices still load, back does nothing.
                    Fragment fragment = getChildFragmentManager().findFragmentById(R.id.content_juicyshop);
                    if (fragment != null && fragment.getClass().getSimpleName().equals(JuicyShopFrag.class.getSimpleName())) {
                        ((JuicyShopFrag) fragment).closeFragAnimation();
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onStart");
        // Shown as a page of the menu it has no dialog, and back goes to the host activity.
        if (getDialog() != null) {
            getDialog().setOnKeyListener(mOnKeyListener);
        }
        // Non-cancelable, so the framework does not close the dialog by itself; back reaches
        // onBackPress only through mOnKeyListener.
        setCancelable(false);
    }

    @Override
    public void onStop() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onStop");
        super.onStop();
    }

    @Override
    public void onPause() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onPause");
        super.onPause();
    }

    @Override
    public void onDestroy() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onDestroy");

        System.gc();
        Runtime.getRuntime().gc();
        super.onDestroy();
        if (mRequestHandle != null) {
            if (!mRequestHandle.isFinished())
                mRequestHandle.cancel(true);
            mRequestHandle = null;
        }
        // The helper getDataInAppPurchase created is released with the dialog.
        if (appPurchase != null) {
            appPurchase.onDestroy();
        }
    }

    private View initViewfragment(LayoutInflater inflater) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_juicyshop, null);
        mViewGroup = viewGroup;
        // Starts hidden; switchForGot shows it and the back handling hides it again.
        mViewGroupDialog = (ViewGroup) mViewGroup.findViewById(R.id.content_juicyshopdialog);
        mViewGroupDialog.setVisibility(ViewGroup.GONE);
        // Swallow touches so they do not reach the shop behind the popup
        mViewGroupDialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return viewGroup;
    }

    private IOnListener mIOnListener = new IOnListener() {

        @Override
        public void OnVisiableViewBlur() {

        }

        @Override
        public void OnLoadPageTrail() {

        }

        @Override
        public void OnLoadPage() {
            // Reached from the sign-up dialog given this listener in onCreateView, and starts the
            // purchase setup that onCreateView skipped.
            getDataInAppPurchase();
        }

        @Override
        public boolean isDialogTrail() {
            return false;
        }

        @Override
        public void OnError(String message) {

        }

        @Override
        public void OnDetroyDialogAnimation() {

        }

        @Override
        public void OnDetroyDialog() {
            // Calls the base dismiss directly, so closing this way skips the trial check in this
            // class's dismiss.
            JuicyShopDialog.super.dismiss();
        }

        @Override
        public void OnData(String deviceID) {

        }
    };

    /**
     * Given to the CInAppPurchase created in getDataInAppPurchase. A failure closes the waiting
     * dialog and shows the message as a toast on the host activity.
     */
    public IPurchase initInappPurchse = new IPurchase() {

        @Override
        public void OnFail(String message) {
            UIUtils.dismissWaitingDialog();

            if (mHomeActivity != null) {
                UIUtils.showToast(mHomeActivity, message);
            } else if (mStartingActivity != null) {
                UIUtils.showToast(mStartingActivity, message);
            }
        }

        @Override
        public void OnDismiss() {
            dismiss();
        }

        @Override
        public void OnBuyCompleted() {
        }

        @Override
        public void OnReloadLayout() {
            // Purchase data is ready, so the shop page is placed, replacing any earlier one. The
            // waiting dialog opened in getDataInAppPurchase is then closed.
            switchJuicyShop();
            UIUtils.dismissWaitingDialog();
        }
    };

    public void switchJuicyShop() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransactions = fragmentManager.beginTransaction();
        juicyShopFrag = new JuicyShopFrag(JuicyShopDialog.this);
        fragmentTransactions.replace(R.id.content_juicyshop, juicyShopFrag);
        fragmentTransactions.commit();
    }

    public void switchForGot(int type) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransactions = fragmentManager.beginTransaction();
        // type selects the item group: JuicyShopFrag passes 0 for stickers, 1 for themes and 2 for
        // premium. Each call replaces the old popup with a new one, and refreshGUI reaches it
        // through juicyShopPopupFrag.
        juicyShopPopupFrag = new JuicyShopPopupFrag(JuicyShopDialog.this, type);
        fragmentTransactions.replace(R.id.content_juicyshopdialog, juicyShopPopupFrag);
        fragmentTransactions.commit();

        // The container was hidden by initViewfragment or by the back handling, so it is made
        // visible before the zoom-in runs.
        mViewGroupDialog.setVisibility(ViewGroup.VISIBLE);
        UIUtils.AnimationZoomIn(mViewGroupDialog, getActivity());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // After closing, a free user with no days left is sent to the trial dialog. For example,
        // mode "Free" with left_day 0 triggers it, while left_day 3 or another mode does not.
        if (AppPreferenceManager.getUserInfo() != null) {
            if (AppPreferenceManager.getUserInfo().getMode().equalsIgnoreCase("free")
                    && AppPreferenceManager.getUserInfo().getLeft_day() <= 0) {
                if (mStartingActivity != null) {
                    mStartingActivity.showDialogTrail();
                } else if (mHomeActivity != null) {
                    mHomeActivity.showDialogTrail(null);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        GKIMLog.l(1, TAG + " onActivityResult:" + requestCode + " resultCode:" + resultCode);


    }

    public void buyItem(String sku) {
        GKIMLog.l(1, TAG + " buyItem:" + sku);
        // Before getDataInAppPurchase has created a helper, the purchase request is dropped
        // without notice.
        if (appPurchase != null) {
            appPurchase.buyItems(sku, buyItems);
        }
    }

    private void getDataInAppPurchase() {

        if (mHomeActivity != null) {
            // The null check makes repeat calls harmless. Only the first creates a helper and
            // opens a waiting dialog, which OnReloadLayout or OnFail later closes. With neither
            // host set, nothing happens.
            if (appPurchase == null) {
                UIUtils.showWaitingDialog(mHomeActivity, false);
                appPurchase = new CInAppPurchase(mHomeActivity, initInappPurchse);
            }
        } else if (mStartingActivity != null) {
            if (appPurchase == null) {
                UIUtils.showWaitingDialog(mStartingActivity, false);
                appPurchase = new CInAppPurchase(mStartingActivity, initInappPurchse);
            }
        }
    }

    /**
     * Closes the waiting dialog and forwards to the shop page, which exists only after
     * OnReloadLayout has placed it.
     */
    public void refreshPrices() {
        UIUtils.dismissWaitingDialog();
        if (juicyShopFrag != null) {
            juicyShopFrag.refreshPrices();
        }
    }

    public void refreshGUI() {
        GKIMLog.l(1, TAG + " refreshGUI()");
        if (juicyShopPopupFrag != null) {
            GKIMLog.l(1, TAG + " refreshGUI() 111111");
            juicyShopPopupFrag.refreshGUI();
        }
    }

    /**
     * Passed to the helper with each buyItem call. A completed purchase refreshes the popup rather
     * than the shop page.
     */
    public IPurchase buyItems = new IPurchase() {

        @Override
        public void OnFail(String message) {
            UIUtils.dismissWaitingDialog();

            if (mHomeActivity != null) {
                UIUtils.showToast(mHomeActivity, message);
            } else if (mStartingActivity != null) {
                UIUtils.showToast(mStartingActivity, message);
            }
        }

        @Override
        public void OnDismiss() {
            dismiss();
        }

        @Override
        public void OnBuyCompleted() {
            refreshGUI();
        }

        @Override
        public void OnReloadLayout() {
        }
    };
}
