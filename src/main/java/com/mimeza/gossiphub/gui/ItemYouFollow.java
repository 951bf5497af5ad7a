/*
 * Shows one follow entry: an avatar loaded by URL and an HTML-formatted message. Callers store
 * both strings with setComment, then call refreshData to apply them; setComment alone changes
 * nothing on screen. While the avatar loads, its view stays hidden and the progress bar shows.
 */
package com.mimeza.gossiphub.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ItemYouFollow extends LinearLayout {
	
	private TextView mMessage;
	private ImageView mAvatarUser;
	private ProgressBar mProgressBarAvatar;
	
	private String mMsg;
	private String mURL;
	
	private View mViewRoot;
	
	public ItemYouFollow(Context context) {
		super(context);
		init();
	}
	
	public ItemYouFollow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public ItemYouFollow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		mViewRoot = inflate(getContext(), R.layout.item_you_follow, this);
		mAvatarUser = (ImageView) findViewById(R.id.img_avatar_user);
		mProgressBarAvatar = (ProgressBar) findViewById(R.id.loading);
		
		mMessage = (TextView) findViewById(R.id.txt_message);
		mMessage.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.HELVETICA_REGULAR));
	}
	
	/**
	 * Only stores the values; refreshData must follow before anything is displayed.
	 */
	public void setComment(String url, String message) {
		mURL = url;
		mMsg = message;
	}
	
	public void refreshData() {
		// An empty URL skips loading entirely and leaves the avatar view as it was.
		if (mURL.length() > 0) {
			// Hidden up front so that only a completed load reveals the avatar; failure and cancel
			// just hide the progress bar, leaving the avatar hidden.
			mAvatarUser.setVisibility(GONE);
			ImageLoader.getInstance().displayImage(mURL, mAvatarUser,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							mProgressBarAvatar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							mProgressBarAvatar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							mProgressBarAvatar.setVisibility(View.GONE);
							mAvatarUser.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							mProgressBarAvatar.setVisibility(View.GONE);
						}
					});
		}
		
		// An empty message leaves the text view untouched; otherwise HTML markup is rendered, so
		// "<b>name</b>" shows the word in bold.
		if (mMsg.length() > 0) {
			mMessage.setVisibility(View.VISIBLE);
			mMessage.setText(Html.fromHtml(mMsg));
		}
		
	}
}
