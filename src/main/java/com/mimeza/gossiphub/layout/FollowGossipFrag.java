/*
 * Hosts two child fragments, one listing followed gossip and one listing the user's own gossip, in
 * two layout containers, and switches between them with two tab buttons. Both children are created
 * and added together, and switching only toggles container visibility and button images, so each
 * child keeps its state while hidden. The tab starts at MY_GOSSIP in onCreate and is not written
 * to the saved state. The screen background comes from the stored theme, and fullScreen and
 * downloadData are passed on to whichever children exist.
 */
package com.mimeza.gossiphub.layout;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.widget.CustomScrollView;
import com.ixnorex.gossiphub.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class FollowGossipFrag extends BaseFragment {
    private static final String TAG = FollowGossipFrag.class.getSimpleName();

    private ImageView mBtFollow;
    private ImageView mBtMyGossip;
    private MyFollowFrag mMyFollowFrag;
    private MyGossipFrag mMyGossipFrag;
    private int mCurrentTab;
    private ViewGroup mViewGroup;
    /**
     * Sent to both children on the first downloadData call only, then cleared.
     */
    boolean isFirstDownload = true;
    private ImageView mViewBg;
    private LinearLayout mLayoutFollow;
    private LinearLayout mLayoutMyGossip;

    /**
     * Tab indexes used by mCurrentTab and switchTab; only these two values are handled, and any
     * other index is treated as MY_FOLLOW.
     */
    public static final int MY_FOLLOW = 0;
    public static final int MY_GOSSIP = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GKIMLog.l(1, TAG + " onCreate");
        mMyFollowFrag = new MyFollowFrag();
        mMyGossipFrag = new MyGossipFrag();
        // Each creation starts on the own-gossip tab, because mCurrentTab is not restored.
        mCurrentTab = MY_GOSSIP;

        // Both children are added once here, which keeps them alive while their views are hidden.
        // On re-creation the restored children are kept instead (see onActivityCreated).
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        if (fragmentTransaction != null && savedInstanceState == null) {
            fragmentTransaction.add(R.id.frag_my_gossip, mMyGossipFrag);
            fragmentTransaction.add(R.id.frag_my_follow, mMyFollowFrag);
            fragmentTransaction.commit();
        }
        screenName = "Follow Screen";
    }

    @Override
    public void onDestroyView() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onResume");
        super.onResume();
    }

    @Override
    public void onPause() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onStop");
        super.onStop();
    }

    /**
     * References are cleared after the base teardown, so a later switchTab would throw on the null
     * layouts.
     */
    @Override
    public void onDestroy() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroy");
        super.onDestroy();
        mBtFollow = null;
        mBtMyGossip = null;
        mMyFollowFrag = null;
        mMyGossipFrag = null;
        mViewGroup = null;
        mLayoutFollow = null;
        mLayoutMyGossip = null;
    }

    @Override
    public void onStart() {
        GKIMLog.l(1, TAG + " onStart()");
        super.onStart();
    }

    /**
     * After re-creation the instances built in onCreate were never added, so the fields are
     * pointed at the restored children in their containers.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            mMyGossipFrag = (MyGossipFrag) getChildFragmentManager().findFragmentById(R.id.frag_my_gossip);
            mMyFollowFrag = (MyFollowFrag) getChildFragmentManager().findFragmentById(R.id.frag_my_follow);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Applies the same visibility and button images as switchTab for the current tab, but without
     * calling fullScreen on a child.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GKIMLog.l(1, TAG + " onCreateView");
        // Inflated without a parent, so the root's layout params come from the container when the
        // fragment is attached.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.frag_follow_gossip, null);
        mViewGroup = layout;
        CustomScrollView cScrollViewBg = (CustomScrollView) layout.findViewById(R.id.scroll_bg_s10_profile);
        // Scrolling on the background view is turned off, so touches cannot move the background.
        cScrollViewBg.setScrollingEnabled(false);
        mViewBg = (ImageView) layout.findViewById(R.id.bg_profile_s10);
        mBtFollow = (ImageView) layout.findViewById(R.id.bt_follow);
        mBtFollow.setOnClickListener(mOnClickListener);
        mBtMyGossip = (ImageView) layout.findViewById(R.id.bt_my_gossip);
        mBtMyGossip.setOnClickListener(mOnClickListener);
        mLayoutFollow = (LinearLayout) layout.findViewById(R.id.frag_my_follow);
        mLayoutMyGossip = (LinearLayout) layout.findViewById(R.id.frag_my_gossip);
        if (mCurrentTab == MY_GOSSIP) {
            mLayoutMyGossip.setVisibility(View.VISIBLE);
            mLayoutFollow.setVisibility(View.GONE);
            mBtFollow.setBackgroundResource(R.drawable.follow_off);
            mBtMyGossip.setBackgroundResource(R.drawable.my_gossip_on);
        } else {
            mBtFollow.setBackgroundResource(R.drawable.follow_on);
            mBtMyGossip.setBackgroundResource(R.drawable.my_gossip_off);
            mLayoutMyGossip.setVisibility(View.GONE);
            mLayoutFollow.setVisibility(View.VISIBLE);
        }
        loadThemeBg();
        return layout;
    }

    public void loadThemeBg() {
        GKIMLog.l(1, TAG + " loadThemeBg");
        if (mViewBg != null) {
            // A stored theme of -1 uses the bundled background. Any other value loads the theme
            // image URL into the view.
            if (AppPreferenceManager.getTheme("pref_keyname_theme") == -1) {
                mViewBg.setImageResource(R.drawable.pinkbg);
            } else {
                // The view stays hidden until loading ends, so a failed or cancelled load leaves
                // no background shown.
                mViewBg.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().displayImage(AppPreferenceManager.getThemeBackground(), mViewBg, new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        mViewBg.setVisibility(View.VISIBLE);
                        mViewBg.requestLayout();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });

            }
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            GKIMLog.l(1, TAG + " onClick:" + v);
            switch (v.getId()) {
            case R.id.bt_follow:
                switchTab(MY_FOLLOW);
                break;
            case R.id.bt_my_gossip:
                switchTab(MY_GOSSIP);
                break;

            default:
                break;
            }
        }
    };

    /**
     * Choosing the tab already shown does nothing. Otherwise the visibilities and images are
     * swapped and the newly shown child gets fullScreen.
     */
    private void switchTab(int tabIndex) {
        if (mCurrentTab != tabIndex) {
            mCurrentTab = tabIndex;
            if (mCurrentTab == MY_GOSSIP) {
                mLayoutMyGossip.setVisibility(View.VISIBLE);
                mLayoutFollow.setVisibility(View.GONE);
                mBtFollow.setBackgroundResource(R.drawable.follow_off);
                mBtMyGossip.setBackgroundResource(R.drawable.my_gossip_on);
                if (mMyGossipFrag != null) {
                    mMyGossipFrag.fullScreen();
                }
            } else {
                mBtFollow.setBackgroundResource(R.drawable.follow_on);
                mBtMyGossip.setBackgroundResource(R.drawable.my_gossip_off);
                mLayoutMyGossip.setVisibility(View.GONE);
                mLayoutFollow.setVisibility(View.VISIBLE);
                if (mMyFollowFrag != null) {
                    mMyFollowFrag.fullScreen();
                }
            }
        }
    }

    public void fullScreen() {
        if (mMyFollowFrag != null) {
            mMyFollowFrag.fullScreen();
        }
        if (mMyGossipFrag != null) {
            mMyGossipFrag.fullScreen();
        }
    }

    /**
     * Both children download page 1 with the same first-download flag, and a child that is null is
     * skipped.
     */
    public void downloadData() {
        Log.d("downloadData", "downloadData");
        if (mMyFollowFrag != null) {
            mMyFollowFrag.downloadData(isFirstDownload, 1, null);
        }
        if (mMyGossipFrag != null) {
            mMyGossipFrag.downloadData(isFirstDownload, 1, null);
        }
        isFirstDownload = false;
    }
}
