/*
 * Turns a list of theme entries into ViewPager pages, one inflated page per entry. instantiateItem
 * inflates the item layout and shows a progress bar. It then either sets a bundled drawable, for
 * an entry whose id is -1, or passes the entry's small thumbnail URL to the shared Universal Image
 * Loader, whose listener hides the bar. The page's root ViewGroup is both added to the pager and
 * returned as the page key, so isViewFromObject compares by identity and destroyItem removes that
 * same view.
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

public class ThemePageAdapter extends PagerAdapter {

    /**
     * Stored as passed in and read by getCount and instantiateItem, so it must be non-null;
     * position indexes straight into it.
     */
    ArrayList<CThemes> lstThemes;

    private Context mContext;

    public ThemePageAdapter(Context mContext, ArrayList<CThemes> lstThemes) {
        this.mContext = mContext;
        this.lstThemes = lstThemes;
    }

    @Override
    public int getCount() {
        return lstThemes.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so a reference comparison is
        // enough.
        return view == ((ViewGroup) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent, so MATCH_PARENT params are set explicitly before the view is
        // added to the container.
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.item_theme, null);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView imageView = (ImageView) layout.findViewById(R.id.imglogotheme);
        final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);
        // The bar starts visible; each branch below decides when it goes away.
        progressBar.setVisibility(View.VISIBLE);

        final CThemes item = lstThemes.get(position);
        // A null entry still produces a page, with the bar left visible and no image set.
        if (item != null) {

            // Entries with id -1 skip network loading and show the bundled pink theme drawable, so
            // the bar is hidden at once.
            if (item.getId() == -1) {
                progressBar.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.theme_pink);
            } else {
                String source = item.getSmallthumb();
                // Failure, completion and cancellation all hide the bar, so it does not stay up
                // once a load has ended by any path.
                ImageLoader.getInstance().displayImage(source, imageView, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        progressBar.setVisibility(View.GONE);
                    }
                });
            }
        }

        // The pager needs the page attached here; destroyItem detaches the same object.
        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(View collection, int position, Object view) {
        ((ViewPager) collection).removeView((ViewGroup) view);
    }
}
