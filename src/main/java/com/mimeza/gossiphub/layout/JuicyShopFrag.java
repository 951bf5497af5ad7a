/*
 * Shows the shop page inside JuicyShopDialog: a themed background, three buttons for stickers,
 * themes and premium, and their prices. Prices come from the purchase list in AppPreferenceManager
 * and from JuicyShopDialog.mPremiumPrice. They are filled when the view is built and again
 * whenever the dialog calls refreshPrices. Each button tells the owning dialog to open its popup
 * with a type number. closeFragAnimation slides the page out before dismissing the dialog. The
 * dialog reference comes only from the one-argument constructor; with the empty constructor the
 * page still shows, but its buttons and close reach no dialog.
 */
package com.mimeza.gossiphub.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.ScrollDownOnTouchListenerShop;
import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.widget.CustomScrollView;
import com.ixnorex.gossiphub.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Lint's fragment check is suppressed because of the constructor that takes the dialog.
 */
@SuppressLint("ValidFragment")
public class JuicyShopFrag extends BaseFragment {

    private String TAG = JuicyShopFrag.class.getSimpleName();
    private boolean isAnimationStar = true;
    protected HomeActivity mHomeActivity;

    /**
     * Set only by the one-argument constructor, and every use checks it for null.
     */
    private JuicyShopDialog mJuicyShopDialog;
    private CustomScrollView mCustomScrollView;
    private ScrollDownOnTouchListenerShop mDownOnTouchListenerShop = new ScrollDownOnTouchListenerShop();
    private ViewGroup mViewGroup;
    private RelativeLayout BtnSticker, BtnTheme, BtnPremium;
    private ImageView mViewBg;
    private TextView textPriceSticker, textPriceTheme, textPricePremium;

    public JuicyShopFrag(JuicyShopDialog mJuicyShopDialog) {
        this.mJuicyShopDialog = mJuicyShopDialog;
    }

    /**
     * Leaves mJuicyShopDialog null, as happens when the framework recreates the fragment. Taps
     * then only disable the button briefly.
     */
    public JuicyShopFrag() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onCreate");
        super.onCreate(savedInstanceState);
        screenName = "Shop Screen";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onCreateView");
        View view = initViewfragment(inflater);
        // setFont uses the price views found in initViewfragment, so it must run after it.
        setFont();
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onAttach");
        super.onAttach(activity);
        if (activity.getClass().getSimpleName()
                .equals(HomeActivity.class.getSimpleName())) {
            // Set only for a HomeActivity host, matched by simple class name; otherwise it stays
            // null.
            mHomeActivity = (HomeActivity) activity;
        }
    }

    @Override
    public void onDestroyView() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onStart");
        super.onStart();
        isAnimationStar = false;
    }

    @Override
    public void onResume() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>" + "onDestroy");
        super.onDestroy();
    }

    private View initViewfragment(LayoutInflater inflater) {
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(
                R.layout.frag_s13_juicy_shop, null);
        viewGroup.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mViewGroup = viewGroup;

        mViewBg = (ImageView) mViewGroup.findViewById(R.id.bg_juicy_shop);

        BtnSticker = (RelativeLayout) mViewGroup
                .findViewById(R.id.btn_layout_sticker_s13);
        BtnSticker.setOnClickListener(mOnClickListener);
        BtnTheme = (RelativeLayout) mViewGroup
                .findViewById(R.id.btn_layout_theme_s13);
        BtnTheme.setOnClickListener(mOnClickListener);
        BtnPremium = (RelativeLayout) mViewGroup
                .findViewById(R.id.btn_layout_premium_s13);
        BtnPremium.setOnClickListener(mOnClickListener);

        textPriceSticker = (TextView) mViewGroup.findViewById(R.id.textview_sticker_s13);
        textPriceTheme = (TextView) mViewGroup.findViewById(R.id.textview_theme_s13);
        textPricePremium = (TextView) mViewGroup.findViewById(R.id.textview_premium_s13);

        mCustomScrollView = (CustomScrollView) viewGroup
                .findViewById(R.id.scrollcutom_s13);
        // A screenheight of 1920 turns scrolling off, while 1184 leaves it on; only values above
        // 1200 disable it.
        if (UIUtils.screenheight > 1200) {
            mCustomScrollView.setScrollingEnabled(false);
        }
        // The shop touch listener is given the activity and the scroll view it works on.
        mDownOnTouchListenerShop.setmContext(getActivity());
        mDownOnTouchListenerShop.setmCustomScrollView(mCustomScrollView);

        loadThemeBg();

        // Fills prices from whatever purchase list is stored now; JuicyShopDialog.refreshPrices
        // calls this again later.
        refreshPrices();
        return viewGroup;
    }

    public void refreshPrices() {
        // All three labels are updated only when both the theme and the sticker lists exist and
        // are non-empty. Otherwise nothing changes, not even the premium price.
        if (AppPreferenceManager.getmCPurchaseList() != null
                && AppPreferenceManager.getmCPurchaseList().getThemes() != null && AppPreferenceManager.getmCPurchaseList().getThemes().size() > 0
                && AppPreferenceManager.getmCPurchaseList().getSticker_packs() != null && AppPreferenceManager.getmCPurchaseList().getSticker_packs().size() > 0) {

            GKIMLog.l(1, TAG + " refreshPrices:" + AppPreferenceManager.getmCPurchaseList().getSticker_packs().get(0).getPrice() + " :" +
                    AppPreferenceManager.getmCPurchaseList().getThemes().get(0).getPrice());

            // Only the first entry of each list is shown, and a price of "0" leaves the label as
            // the layout set it. For example, a first sticker price of "0.99" is shown, while "0"
            // is not.
            if (!AppPreferenceManager.getmCPurchaseList().getSticker_packs().get(0).getPrice().equalsIgnoreCase("0"))
                textPriceSticker.setText(AppPreferenceManager.getmCPurchaseList().getSticker_packs().get(0).getPrice());

            if (!AppPreferenceManager.getmCPurchaseList().getThemes().get(0).getPrice().equalsIgnoreCase("0"))
                textPriceTheme.setText(AppPreferenceManager.getmCPurchaseList().getThemes().get(0).getPrice());

            if (!JuicyShopDialog.mPremiumPrice.equalsIgnoreCase("0"))
                textPricePremium.setText(JuicyShopDialog.mPremiumPrice);
        } else {
            GKIMLog.l(1, TAG + " mPurchaseList is null");
        }
    }

    public void loadThemeBg() {

        if (mViewBg != null) {
            // A value of -1 for this key uses the bundled pink background. Any other value loads
            // the stored theme background image.
            if (AppPreferenceManager.getTheme("pref_keyname_theme") == -1) {
                mViewBg.setImageResource(R.drawable.pinkbg);
            } else {
                ImageLoader.getInstance().displayImage(AppPreferenceManager.getThemeBackground(), mViewBg);
            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The dialog's popup type is 0 for stickers, 1 for themes and 2 for premium.
                case R.id.btn_layout_sticker_s13:
                    delayView(v);
                    if (mJuicyShopDialog != null) {
                        mJuicyShopDialog.switchForGot(0);
                    }
                    break;
                case R.id.btn_layout_theme_s13:
                    delayView(v);
                    if (mJuicyShopDialog != null) {
                        mJuicyShopDialog.switchForGot(1);
                    }
                    break;
                case R.id.btn_layout_premium_s13:
                    delayView(v);
                    if (mJuicyShopDialog != null) {
                        mJuicyShopDialog.switchForGot(2);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    // Disables the view until the long animation time has passed to block repeated taps
    private void delayView(final View v) {
        if (v != null) {
            try {
                v.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        v.setEnabled(true);
                    }
                }, getResources().getInteger(
                        android.R.integer.config_longAnimTime));
            } catch (Exception e) {
            }
        }
    }

    private void setFont() {
        textPriceSticker.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.ROBOTO_BOLD));
        textPriceTheme.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.ROBOTO_BOLD));
        textPricePremium.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.ROBOTO_BOLD));
    }

    public void closeFragAnimation() {
        // Does nothing before the view is built. The dialog is dismissed only when the slide-out
        // animation ends, so JuicyShopDialog.dismiss and its trial check run after the page has
        // left the screen.
        if (mViewGroup != null) {
            UIUtils.slidecurrentoutbot(mViewGroup, getActivity());
            mViewGroup.getAnimation().setAnimationListener(
                    new Animation.AnimationListener() {

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (mJuicyShopDialog != null) {
                                mJuicyShopDialog.dismiss();
                            }
                        }
                    });
        }
    }
}
