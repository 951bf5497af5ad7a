/*
 * Binds one post item to a row view: it inflates a layout once, then shows a stored complaint
 * record's title, comment count, picture or hashtag-linked message, and author name, time and
 * avatar. setComplaints must be called before refreshData, which reads the stored record and shows
 * nothing while it is null. Both pictures load through ImageLoader.getInstance(), whose callbacks
 * toggle the matching progress bar and reveal the image only when loading completes. The item
 * picture is copied into a new bitmap and kept in BitmapCache under its URI so later loads reuse
 * it.
 */
package com.mimeza.gossiphub.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimeza.gossiphub.object.CComplaints;
import com.mimeza.gossiphub.utils.BitmapCache;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ItemHomePager extends ItemLayout {
	private static final String TAG = ItemHomePager.class.getSimpleName();

	private TextView mUserName;
	private TextView mTitlePager;
	private ProgressBar mProgressBarImage, mProgressBarAvatar;
	private TextView mTimer;
	private TextView mCount;
	private View mViewRoot;
	private ImageView mAvatarUser;
	private ImageView mAvatarItem;
	private ImageView mSpread, mPullDown;
	/**
	 * Record shown by refreshData; it is held apart from the inherited data field, which
	 * setComplaints does not set.
	 */
	private CComplaints mCComplaints;
	private TextView mMessage;
	private FrameLayout mSrollDownOpen;

	public ItemHomePager(Context context) {
		super(context);
		init();
	}

	public ItemHomePager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ItemHomePager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Each constructor runs this, so all view fields are bound before any setter. The layout is
	 * inflated with this view as parent, so findViewById searches its children.
	 */
	private void init() {
		type = ItemLayoutType.POST;
		mViewRoot = inflate(getContext(), R.layout.item_home_pager, this);

		mTitlePager = (TextView) this.findViewById(R.id.txt_title_pager);
		mUserName = (TextView) this.findViewById(R.id.txt_name_user);
		mTimer = (TextView) this.findViewById(R.id.txt_timer);
		mCount = (TextView) this.findViewById(R.id.txt_count);
		mAvatarUser = (ImageView) this.findViewById(R.id.img_avatar_user);
		mProgressBarAvatar = (ProgressBar) findViewById(R.id.loading);
		mAvatarItem = (ImageView) this.findViewById(R.id.img_avatar_items);
		mProgressBarImage = (ProgressBar) findViewById(R.id.loading_images);
		mSpread = (ImageView) this.findViewById(R.id.bt_spread);
		mPullDown = (ImageView) this.findViewById(R.id.bt_pulldown);
		mMessage = (TextView) this.findViewById(R.id.txt_message);

		mTitlePager.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_BOLD));
		mUserName.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_REGULAR));
		mTimer.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_REGULAR));
		mMessage.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.HELVETICA_REGULAR));

		mSrollDownOpen = (FrameLayout) this
				.findViewById(R.id.fl_scroll_down_open);

	}

	/**
	 * Stores the record and tags the root and spread views with it, so code holding only those
	 * views can get it back with getTag(); nothing on screen changes until refreshData runs.
	 */
	public void setComplaints(CComplaints data) {
		mCComplaints = data;
		mViewRoot.setTag(mCComplaints);
		if (mSpread != null) {
			mSpread.setTag(mCComplaints);
		}
	}

	public void refreshData() {
		int location[] = new int[2];
		mSrollDownOpen.getLocationOnScreen(location);
		GKIMLog.l(1, TAG + " refreshData:" + location[0] + " "
				+ location[1]);
		if (mCComplaints != null) {
			mTitlePager.setText(mCComplaints.getTitle());
			mCount.setText(mCComplaints.getTotal_comments());
			// A non-empty picture URI takes precedence, and the message is filled only when there
			// is no picture. getImage() and getMessage() must be non-null, as length() is called
			// on them.
			if (mCComplaints.getImage().length() > 0) {
				// Hidden while loading; only onLoadingComplete shows it again, so after a failed
				// or cancelled load it stays gone and only the progress bar is hidden.
				mAvatarItem.setVisibility(View.GONE);
				ImageLoader.getInstance().displayImage(
						mCComplaints.getImage(),
						mAvatarItem,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								mProgressBarImage.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								mProgressBarImage.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								mProgressBarImage.setVisibility(View.GONE);
								// A cached bitmap for this URI is preferred over the one just
								// loaded; otherwise the loaded one is copied, cached and shown. If
								// copying throws, the trace is printed and the view is still made
								// visible.
								Bitmap bm = BitmapCache.getInstance()
										.getBitmapFromMemCache(imageUri);
								if (bm != null) {
									mAvatarItem.setImageBitmap(bm);
								} else {
									try {
										bm = getCroppedBitmap(loadedImage);
										BitmapCache.getInstance()
												.addBitmapToMemoryCache(
														imageUri, bm);
										mAvatarItem.setImageBitmap(bm);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								mAvatarItem.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								mProgressBarImage.setVisibility(View.GONE);
							}
						});
			} else if (mCComplaints.getMessage().length() > 0) {
				mMessage.setText(mCComplaints.getMessage());
				setLinks(mMessage, mCComplaints.getMessage());
			}
			if (mCComplaints.getUser_info() != null) {
				// Author details appear only for a positive user id; an id of 0 or less leaves
				// name, time and avatar as they were.
				if (mCComplaints.getUser_info().getId() > 0) {
					mUserName.setText(mCComplaints.getUser_info().getAlias());
					String time_10m = UIUtils.getFormatTime(mCComplaints
							.getPost_date());
					mTimer.setText(time_10m);
					if (mCComplaints.getUser_info().getImage().length() > 0) {
						mAvatarUser.setVisibility(View.GONE);
						ImageLoader.getInstance().displayImage(
								mCComplaints.getUser_info().getImage(),
								mAvatarUser, new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(
											String imageUri, View view) {
										mProgressBarAvatar
												.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {
										mProgressBarAvatar
												.setVisibility(View.GONE);
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										mProgressBarAvatar
												.setVisibility(View.GONE);
										mAvatarUser
												.setVisibility(View.VISIBLE);
									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {
										mProgressBarAvatar
												.setVisibility(View.GONE);
									}
								});
					}

				}
			}
		}

	}

	/**
	 * Draws the source at offset 0,0 onto a new ARGB_8888 bitmap of the same size and returns that
	 * copy, so a 200x150 source gives a 200x150 result.
	 */
	public Bitmap getCroppedBitmap(Bitmap bitmap) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		int w_h_max = getResources().getDimensionPixelSize(
				R.dimen.w_h_avatar_home_pager);
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		int rr = getResources().getDimensionPixelSize(R.dimen.radius);
		if (bitmap.getWidth() != w_h_max || bitmap.getHeight() != w_h_max) {
			int w = bitmap.getWidth() * rr / 640;
		}
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();

		canvas.drawBitmap(bitmap, 0, 0, paint);

		return output;
	}

	/**
	 * Puts a colored span over each '#' followed by letters, digits, hyphens or underscores; "#a_b
	 * x #c" gets spans over 0..4 and 7..9. Offsets found in the view's text are used to cut data,
	 * so data must be the string the view shows.
	 */
	private void setLinks(TextView txtView, String data) {
		String hashtagRegex = "#[A-Za-z0-9-_]+";
		String regex_m[] = { hashtagRegex };
		for (String rg : regex_m) {

			Pattern pattern = Pattern.compile(rg);
			// The matcher keeps scanning the text taken here; setText below keeps the same
			// characters, so its offsets stay valid.
			Matcher matcher = pattern.matcher(txtView.getText());
			while (matcher.find()) {
				int matchStart = matcher.start();
				int matchEnd = matcher.end();

				// Each match rebuilds the spannable from the view's current text, which already
				// carries earlier spans, then sets it back.
				SpannableString sS = new SpannableString(txtView.getText());
				InternalURLSpan span = new InternalURLSpan();
				span.text = data.substring(matchStart, matchEnd);
				GKIMLog.l(1, TAG + " span.text:" + span.text);
				sS.setSpan(span, matchStart, matchEnd,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				txtView.setText(sS);
			}
		}

		txtView.setFocusable(false);
	}

	/**
	 * Draws the hashtag in a fixed color with no underline; text holds the matched hashtag.
	 */
	private class InternalURLSpan extends ClickableSpan {
		public String text;

		@Override
		public void onClick(View widget) {
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#FF205E9D"));
			ds.setUnderlineText(false);
		}
	}
}
