/*
 * Feeds a ViewPager with one page per CThemes entry, each page showing the theme's main thumbnail
 * loaded asynchronously by Universal Image Loader. A page starts with its progress bar visible,
 * and the loader callbacks hide it once the image arrives, fails or is cancelled. The inflated
 * page layout is the key object returned from instantiateItem. isViewFromObject matches it by
 * identity, and destroyItem removes it from the pager.
 */
package com.mimeza.gossiphub.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mimeza.gossiphub.object.CThemes;
import com.ixnorex.gossiphub.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class ShopThemePageAdapter extends PagerAdapter {
    private Context mContext;
    private ArrayList<CThemes> mLst;

    public ShopThemePageAdapter(Context context, ArrayList<CThemes> lst){
        mContext = context;
        mLst = lst;
    }

    @Override
    public int getCount() {
        return mLst.size();
    }

    public CThemes getItem(int position) {
        // Returns null for a position at or past the list size instead of throwing.
        return mLst.size() > position ? mLst.get(position) : null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ViewGroup) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with no parent drops the XML root's layout params, so MATCH_PARENT is set by
        // hand on the next line to fill the page.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.item_shoptheme, null);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final ImageView imageView = (ImageView) layout.findViewById(R.id.imgshoptheme);
        final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);

        progressBar.setVisibility(View.VISIBLE);
        CThemes theme = getItem(position);
        // With no theme at this position no load starts, so the progress bar stays visible.
        if(theme != null) {
            ImageLoader.getInstance().displayImage(theme.getMainthumb(), imageView, new ImageLoadingListener() {
                
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }
                
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    progressBar.setVisibility(View.GONE);
                }
                
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Only a successful load shows the image view; failure and cancellation just
                    // hide the spinner.
                    imageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }
                
                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
        // ViewPager expects the adapter to attach the page to the container before returning it.
        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((ViewGroup)object);
    }
}
