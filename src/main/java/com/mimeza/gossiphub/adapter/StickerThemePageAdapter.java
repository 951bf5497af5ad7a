/*
 * Feeds a ViewPager with one page per CStickerPacks entry, each showing the pack's main thumbnail
 * fetched by Universal Image Loader. When a page is built, the image view is hidden and the
 * progress bar shown. The loader callbacks reveal the image on success and hide the progress bar
 * on success, failure or cancellation. The inflated layout is both the page view and the key
 * object that isViewFromObject matches by identity and destroyItem removes.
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

import com.mimeza.gossiphub.object.CStickerPacks;
import com.ixnorex.gossiphub.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.ArrayList;

public class StickerThemePageAdapter extends PagerAdapter {
    private Context mContext;
    /**
     * The initial empty list is replaced by the constructor's argument.
     */
    private ArrayList<CStickerPacks> mLst = new ArrayList<CStickerPacks>();

    public StickerThemePageAdapter(Context context, ArrayList<CStickerPacks> lst){
        mContext = context;
        mLst = lst;
    }

    @Override
    public int getCount() {
        return mLst.size();
    }

    public CStickerPacks getItem(int position) {
        // Returns null for any position at or past the list size.
        return mLst.size() > position ? mLst.get(position) : null;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ViewGroup) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // The default PagerAdapter answer keeps existing pages in place, so notifyDataSetChanged
        // does not rebuild pages already created.
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.item_shopsticker, null);
        // Inflated without a parent, so the XML root's layout params are lost and MATCH_PARENT is
        // set here.
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final ImageView imageView = (ImageView) layout.findViewById(R.id.imgshopsticker);
        // Hidden until loading completes, so only the spinner is visible meanwhile.
        imageView.setVisibility(View.INVISIBLE);
        final ProgressBar progressBar = (ProgressBar) layout.findViewById(R.id.progress_bar);

        progressBar.setVisibility(View.VISIBLE);
        CStickerPacks theme = getItem(position);
        // With no pack at this position no load starts, and the spinner stays visible.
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
                    imageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    progressBar.setVisibility(View.GONE);
                }
            });
        }
        // ViewPager expects the adapter to attach the page; the returned layout is the object
        // later passed to destroyItem.
        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((ViewGroup)object);
    }
}
