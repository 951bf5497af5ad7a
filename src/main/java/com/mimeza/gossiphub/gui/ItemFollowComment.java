/*
 * Renders one comment row inside a follow card: a like counter with a heart icon, the author's
 * avatar, a relative time, and either an HTML-formatted text message or a sticker image. A caller
 * sets the comment with setComment, optionally hands over a click listener, and then calls
 * refreshData, which reads the comment and fills the views. The listener is attached only to the
 * like button, which carries the comment as its tag so the handler can tell which comment was
 * tapped.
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
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

public class ItemFollowComment extends LinearLayout {

	private static final String TAG = ItemFollowComment.class.getSimpleName();

	private TextView mTimer;
	private TextView mCount;
	private FrameLayout mCountClick;
	private View mViewRoot;
	private TextView mMessage;
	private CComment mComment;
	private ImageView mImageView;
	private ImageView mAvatarUser;
	private OnClickListener mOnClickListener;
	private ProgressBar mProgressBarAvatar;
	public ItemFollowComment(Context context) {
		super(context);
		init();
	}

	public ItemFollowComment(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ItemFollowComment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Inflating with this as the root attaches the layout to this view, so the findViewById
		// calls below search its children and mViewRoot refers to this view.
		mViewRoot = inflate(getContext(), R.layout.item_follow_comment, this);
		mTimer = (TextView) findViewById(R.id.txt_timer);		
		mCount = (TextView) findViewById(R.id.txt_count);
		mCountClick = (FrameLayout) findViewById(R.id.bt_count_click);
		mAvatarUser = (ImageView) findViewById(R.id.img_avatar_user);
		mProgressBarAvatar = (ProgressBar) findViewById(R.id.loading);
		mMessage = (TextView) findViewById(R.id.txt_message);
		mImageView = (ImageView) findViewById(R.id.imv_items_images);
		mTimer.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_REGULAR));	
		mMessage.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.HELVETICA_REGULAR));
	}

	/**
	 * Stores the listener instead of registering it on the row; refreshData later hands it to the
	 * like button only.
	 */
	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}

	public void setComment(CComment mComment) {
		this.mComment = mComment;
		// Tagging both this row and the like button lets a shared listener recover the comment
		// from whichever view it receives.
		mViewRoot.setTag(this.mComment);
		mCountClick.setTag(this.mComment);
	}

	public void refreshData() {
		GKIMLog.l(1, TAG + " refreshData()");
		// The listener is read at refresh time, so setOnClickListener must come before refreshData
		// for the like button to respond.
		if (mOnClickListener != null) {
			mCountClick.setOnClickListener(mOnClickListener);
		}
		if (mComment != null) {
			// A like count of "0" shows as an empty counter; any other string, such as "12", is
			// shown as is.
			if(mComment.getLike().equalsIgnoreCase("0")){			
				mCount.setText("");
			}else{			
				mCount.setText(mComment.getLike());
			}		
			if (mComment.getIslike().equalsIgnoreCase("1")){
				mCount.setBackgroundResource(R.drawable.heart);
			}
			else{
				mCount.setBackgroundResource(R.drawable.heart_outline);			
			}
			if (mComment.getUser_info() != null) {
				if (mComment.getUser_info().getImage().length() > 0) {
					// The avatar stays hidden and the spinner shows while loading; only a
					// completed load makes the avatar visible, while failure or cancel leaves it
					// hidden. Without user info or an image URL the avatar's visibility is left
					// untouched.
					mAvatarUser.setVisibility(View.GONE);
					ImageLoader.getInstance().displayImage(mComment.getUser_info().getImage(), mAvatarUser, new ImageLoadingListener() {
						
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
			}
			mTimer.setText(UIUtils.getFormatTime(mComment.getDate()));
			// Text wins over a sticker: the sticker view is hidden and the message is built from
			// the user_said resource with the author's alias and content, then parsed as HTML.
			if(mComment.getComment_content().length() > 0){
				mImageView.setVisibility(View.INVISIBLE);
				mMessage.setVisibility(View.VISIBLE);
				mMessage.setText(Html.fromHtml(String.format(getResources().getString(R.string.user_said), mComment.getUser_info().getAlias(), mComment.getComment_content())));
			}else if(mComment.getImage_sticker().length() > 0){
				// Both views stay hidden until the sticker finishes loading, so a failed or
				// cancelled load leaves the row with neither message nor image.
				mMessage.setVisibility(View.INVISIBLE);
				mImageView.setVisibility(View.INVISIBLE);
				ImageLoader.getInstance().displayImage(mComment.getImage_sticker(), mImageView, new ImageLoadingListener() {
					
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
			}else{
				mMessage.setVisibility(View.INVISIBLE);
				mImageView.setVisibility(View.INVISIBLE);
			}
			
		}
	}

}
