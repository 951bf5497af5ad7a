/*
 * Renders one comment row: like count over a heart, poster avatar, time, and either the text or a
 * sticker image. setComment stores the comment and tags the root and three touch targets with it,
 * so one shared click listener can tell which comment was tapped. setOnClickListener only stores
 * the listener. refreshData then attaches it and fills every view from the comment, so it runs
 * after both setters. Avatar and sticker go through the shared Universal Image Loader, and each is
 * shown only once its load completes.
 */
package com.mimeza.gossiphub.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimeza.gossiphub.object.CComment;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ItemComment extends LinearLayout{
    private View mViewRoot;

    private TextView mTimer;
    private TextView mCount;
    private FrameLayout mCountClick;
    private ImageView mAvatarUser;
    private TextView mMessage;
    /**
     * Current comment, also set as the tag on the clickable views.
     */
    private CComment mComment;

    /**
     * Stored rather than set on the row; refreshData hands it to the count button and both touch
     * areas.
     */
    private OnClickListener mOnClickListener;
    private ProgressBar mProgressBarAvatar;

    private ImageView mImageView;

    public ItemComment(Context context) {
        super(context);

        init();
    }

    public ItemComment(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public ItemComment(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init();
    }
    private FrameLayout mTouchComment;
    private LinearLayout mTouchComment1;

    private void init() {
        mViewRoot = inflate(getContext(), R.layout.item_comment, this);
        mTimer = (TextView) findViewById(R.id.txt_timer);
        mCount = (TextView) findViewById(R.id.txt_count);
        mCountClick = (FrameLayout) findViewById(R.id.bt_count_click);
        mAvatarUser = (ImageView) findViewById(R.id.img_avatar_user);
        mProgressBarAvatar = (ProgressBar) findViewById(R.id.loading);
        mMessage = (TextView) findViewById(R.id.txt_message);
        mImageView = (ImageView) findViewById(R.id.imv_items_images);


        mTimer.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_REGULAR));
        mMessage.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.HELVETICA_REGULAR));

        mTouchComment = (FrameLayout) findViewById(R.id.fl_touch_comment);
        mTouchComment1 = (LinearLayout) findViewById(R.id.ll_touch_comment);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void setComment(CComment comment) {
        mComment = comment;
        // Tags let a shared listener recover the comment with getTag on whichever view was tapped.
        mViewRoot.setTag(mComment);
        mCountClick.setTag(mComment);
        mTouchComment.setTag(mComment);
        mTouchComment1.setTag(mComment);
    }

    public void refreshData() {
        // Attached only when a listener exists; a null one leaves earlier listeners in place.
        if (mOnClickListener != null) {
            mCountClick.setOnClickListener(mOnClickListener);
            mTouchComment.setOnClickListener(mOnClickListener);
            mTouchComment1.setOnClickListener(mOnClickListener);
        }
        if (mComment != null) {
            // A like count of "0" shows as blank; any other string, e.g. "12", is shown as is.
            if ((mComment.getLike()).equalsIgnoreCase("0")) {
                mCount.setText("");
            } else {
                mCount.setText(mComment.getLike());
            }
            // Islike "1" gives the filled heart; any other value gives the outline.
            if (mComment.getIslike().equalsIgnoreCase("1")) {
                mCount.setBackgroundResource(R.drawable.heart);
            } else {
                mCount.setBackgroundResource(R.drawable.heart_outline);
            }

            // load avatar user
            if (mComment.getUser_info() != null && mComment.getUser_info().getImage().length() > 0) {
                // The avatar stays hidden while loading, with the progress bar shown, and becomes
                // visible only on completion; failure or cancel leave it hidden.
                mAvatarUser.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(mComment.getUser_info().getImage(), mAvatarUser,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                mProgressBarAvatar.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                mProgressBarAvatar.setVisibility(View.GONE);

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                mProgressBarAvatar.setVisibility(View.GONE);
                                mAvatarUser.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                mProgressBarAvatar.setVisibility(View.GONE);

                            }
                        });

            }

            // The time label comes from UIUtils.getFormatTime applied to the comment date.
            mTimer.setText(UIUtils.getFormatTime(mComment.getDate()));
            // Text takes priority: when both text and sticker are non-empty, only the text is
            // shown.
            if (mComment.getComment_content().length() > 0) {
                mImageView.setVisibility(View.INVISIBLE);
                mMessage.setVisibility(View.VISIBLE);
                // The user_said format gets the poster's alias then the content, and the result is
                // parsed as HTML.
                mMessage.setText(Html.fromHtml(String.format(getResources().getString(R.string.user_said),
                        mComment.getUser_info().getAlias(), mComment.getComment_content())));
            } else if (mComment.getImage_sticker().length() > 0) {
                // Both areas start hidden; the sticker appears only when its load completes and
                // stays hidden on failure.
                mMessage.setVisibility(View.INVISIBLE);
                mImageView.setVisibility(View.INVISIBLE);
                ImageLoader.getInstance().displayImage(mComment.getImage_sticker(), mImageView,
                        new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri, View view) {

                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                mImageView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {

                            }
                        });
            } else {
                // With neither text nor sticker, both areas are hidden but keep their space, since
                // INVISIBLE is used rather than GONE.
                mMessage.setVisibility(View.INVISIBLE);
                mImageView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
