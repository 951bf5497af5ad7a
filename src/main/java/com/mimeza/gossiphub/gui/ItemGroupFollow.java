/*
 * Builds one card for a followed complaint: title, a status-dependent subtitle and icons, the
 * first comment, an optional summary row naming who follows it, and an arrow that expands the card
 * to every comment. A caller sets the complaint, stores a click listener, then calls refreshData,
 * which tags each actionable child with the complaint and attaches the stored listener, so one
 * external handler can act on any card. This class itself listens only to the arrow; tapping it
 * rebuilds the comment list through showFullComment. The isFollow flag picks between the current
 * user's follow summary and another user's.
 */
package com.mimeza.gossiphub.gui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimeza.gossiphub.object.CComment;
import com.mimeza.gossiphub.object.CFollowComplaint;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;

public class ItemGroupFollow extends LinearLayout implements View.OnClickListener {

	private static final String TAG = ItemGroupFollow.class.getSimpleName();
	/**
	 * refreshData adds at most this many comment rows; the rest appear only after the arrow is
	 * tapped.
	 */
	private final int MAX_SHOW_COMMENT = 1;
	private TextView mTitleBanner;
	private TextView mSubTitleBanner;
	private TextView mTotalFollow;
	private TextView mRemainComment;
	private ImageView mLipsFollow;
	private ImageView mTimer;
	private ImageView mReport;
	private ImageView mDelete;
	private FrameLayout mDeleteClear;
	private LinearLayout mLstCommmet;
	private FrameLayout mTouchIconTitle;
	private LinearLayout mBtTitleBanner;
	private View mViewRoot;
	private OnClickListener mOnClickListener;
	private CFollowComplaint mFollowComplaint;
	private LinearLayout mBtArrowDown;
	/**
	 * Only the three-argument constructor sets this; views built from attributes keep false and
	 * take the other-user branch of refreshData.
	 */
	private boolean isFollow;
	private Activity mActivity;
	private LinearLayout itemGroup;
	public ItemGroupFollow(Context context, Activity activity, boolean isFollow) {
		super(context);
		mActivity = activity;
		this.isFollow = isFollow;
		init();
	}

	public ItemGroupFollow(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ItemGroupFollow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mViewRoot = inflate(getContext(), R.layout.item_group_follow, this);
		mTitleBanner = (TextView) findViewById(R.id.txt_title_banner);
		mSubTitleBanner = (TextView) findViewById(R.id.txt_sub_title_banner);
		mTotalFollow = (TextView) findViewById(R.id.txt_total_follow);
		mLipsFollow = (ImageView) findViewById(R.id.bt_lips_follow);
		mTouchIconTitle = (FrameLayout) findViewById(R.id.fl_touch_icon_title);
		mTimer = (ImageView) findViewById(R.id.bt_time);
		mReport = (ImageView) findViewById(R.id.bt_report);
		mDelete = (ImageView) findViewById(R.id.imgv_delete);
		mDeleteClear = (FrameLayout) findViewById(R.id.bt_delete_clear);
		mBtTitleBanner = (LinearLayout) findViewById(R.id.bt_title_banner);
		mTotalFollow.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_REGULAR));
		mTitleBanner.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_REGULAR));
		mSubTitleBanner.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_REGULAR));
		mLstCommmet = (LinearLayout) findViewById(R.id.ll_list_comment);
		mBtArrowDown = (LinearLayout) findViewById(R.id.bt_arrow_down);
		// This view handles the arrow itself; every other clickable child gets the external
		// listener in refreshData.
		mBtArrowDown.setOnClickListener(this);
		itemGroup = (LinearLayout) findViewById(R.id.ll_item_group_follow);
		mRemainComment = (TextView) findViewById(R.id.txt_remain_comment);
	}
	
	public void setFollowComplaint(CFollowComplaint mFollowComplaint) {
		this.mFollowComplaint = new CFollowComplaint();
		this.mFollowComplaint = mFollowComplaint;
		GKIMLog.l(1, TAG + " mFollowComplaint:" + this.mFollowComplaint.getComplaint_id());
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}

	public void refreshData(boolean pmFollow) {
		GKIMLog.l(1, TAG + " refreshData:" + (this.mFollowComplaint != null ? this.mFollowComplaint.getComplaint_id() : null));
		if (this.mFollowComplaint != null) {
			mViewRoot.setOnClickListener(mOnClickListener);

			mBtTitleBanner.setOnClickListener(mOnClickListener);
			
			itemGroup.setOnClickListener(mOnClickListener);

			// Each child is tagged with the complaint so the shared listener can read it back from
			// the tapped view.
			mDeleteClear.setTag(this.mFollowComplaint);

			mBtTitleBanner.setTag(this.mFollowComplaint);
			
			itemGroup.setTag(this.mFollowComplaint);

			mTitleBanner.setText(this.mFollowComplaint.getTitle());

			// Status is matched ignoring case against publish, inapproriate and expired; any other
			// value leaves the icons and subtitle as the layout set them.
			if (this.mFollowComplaint.getStatus().equalsIgnoreCase("publish")) {
				mLipsFollow.setVisibility(View.VISIBLE);
				mTimer.setVisibility(View.GONE);
				mReport.setVisibility(View.GONE);
				// A leftday of 3 reads "3 days left" and 1 reads "1 day left"; 0 or below leaves
				// the subtitle unchanged.
				if (this.mFollowComplaint.getLeftday() >1) {
					mSubTitleBanner.setText(this.mFollowComplaint.getLeftday() + " days left");
				} else if (this.mFollowComplaint.getLeftday() > 0){
					mSubTitleBanner.setText(this.mFollowComplaint.getLeftday() + " day left");
				}
			} else if (this.mFollowComplaint.getStatus().equalsIgnoreCase("inapproriate")) {
				mLipsFollow.setVisibility(View.GONE);
				mTimer.setVisibility(View.GONE);
				mReport.setVisibility(View.VISIBLE);
				mSubTitleBanner.setText("Content has been reported as inappropriate");
			} else if (this.mFollowComplaint.getStatus().equalsIgnoreCase("expired")) {
				mLipsFollow.setVisibility(View.GONE);
				mTimer.setVisibility(View.VISIBLE);
				mReport.setVisibility(View.GONE);
				mSubTitleBanner.setText("Content has expired");
			}

			mDeleteClear.setTag(this.mFollowComplaint);
			mDeleteClear.setOnClickListener(mOnClickListener);
			mLipsFollow.setTag(this.mFollowComplaint);
			mLipsFollow.setOnClickListener(mOnClickListener);

			mTouchIconTitle.setTag(this.mFollowComplaint);
			mTouchIconTitle.setOnClickListener(mOnClickListener);

			mTimer.setTag(this.mFollowComplaint);
			mTimer.setOnClickListener(mOnClickListener);

			mReport.setTag(this.mFollowComplaint);
			mReport.setOnClickListener(mOnClickListener);

			GKIMLog.l(1, TAG + " refreshData111 :" + this.mFollowComplaint.getComment_list().size());
			
			//Check if is cleared to show
			if(this.mFollowComplaint.getIs_cleared().equalsIgnoreCase("0")){
				// Comment rows get the listener only while the complaint is published; otherwise
				// they receive null, so their like buttons stay without a handler.
				if (this.mFollowComplaint.getComment_list().size() > 0) {
					for (int index = 0; index < this.mFollowComplaint.getComment_list().size() && index < MAX_SHOW_COMMENT; index++) {
						CComment mComment = this.mFollowComplaint.getComment_list().get(index);
						ItemFollowComment mItem = new ItemFollowComment(getContext());
						mItem.setComment(mComment);
						if (this.mFollowComplaint.getStatus().equalsIgnoreCase("publish")) {
							mItem.setOnClickListener(mOnClickListener);
						} else {
							mItem.setOnClickListener(null);
						}
						mItem.refreshData();
						mLstCommmet.addView(mItem);
					}
					mDelete.setVisibility(View.VISIBLE);
					mDeleteClear.setEnabled(true);
				}
				else{
					// With no comments, or when is_cleared is anything but "0", the follower count
					// is shown instead and the delete control is hidden and disabled.
					mTotalFollow.setText(this.mFollowComplaint.getFollower());
					mDelete.setVisibility(View.INVISIBLE);
					mDeleteClear.setEnabled(false);
				}
			}
			else{
				mTotalFollow.setText(this.mFollowComplaint.getFollower());
				mDelete.setVisibility(View.INVISIBLE);
				mDeleteClear.setEnabled(false);
			}

			// The arrow is tagged with the complaint id as an Integer, and its counter is the
			// comment count minus one, so 5 comments show "4".
			if (this.mFollowComplaint.getComment_list().size() > 1) {
				mBtArrowDown.setTag(Integer.valueOf(this.mFollowComplaint.getComplaint_id()));
				mBtArrowDown.setVisibility(View.VISIBLE);
				mRemainComment.setText((this.mFollowComplaint.getComment_list().size() - 1) + "");
			} else {
				mBtArrowDown.setVisibility(View.GONE);
			}
			
			if(this.mFollowComplaint.getIs_cleared().equalsIgnoreCase("0")){
				//Add item your follow
				if (isFollow) {
					//My follow
					int countFollower = Integer.parseInt(this.mFollowComplaint.getFollower());
					// The follower count includes the current user, so "5" followers passes 4 to
					// your_other_followed next to the current user's avatar; a non-numeric value
					// makes parseInt throw NumberFormatException.
					if (countFollower > 1) {
						ItemYouFollow mItemYouFollow = new ItemYouFollow(getContext());
						String message = "";
						message = String.format(getResources().getString(R.string.your_other_followed), (countFollower-1));
						mItemYouFollow.setComment(AppPreferenceManager.getUserInfo().getImage(), message);
						mItemYouFollow.refreshData();
						mLstCommmet.addView(mItemYouFollow);
					}
				} else {			
					//Other follow on timeline home
					int countFollower = Integer.parseInt(this.mFollowComplaint.getFollower());
					// On the home timeline a summary needs at least one follower and a non-empty
					// following_users list; the first listed user supplies the alias and avatar,
					// and the number passed is followers minus one, so 3 followers give the alias
					// and 2.
					if (countFollower > 0) {
						if(this.mFollowComplaint.getFollowing_users() != null){
							if(this.mFollowComplaint.getFollowing_users().size() > 0){
								ItemYouFollow mItemYouFollow = new ItemYouFollow(getContext());
								String message = "";
								if (countFollower == 1) {
									message = String.format(getResources().getString(R.string.user_followed), this.mFollowComplaint.getFollowing_users().get(0).getAlias());
								}else {
									message = String.format(getResources().getString(R.string.user_other_followed), this.mFollowComplaint.getFollowing_users().get(0).getAlias(), (countFollower-1));
								}
								mLstCommmet.addView(mItemYouFollow);
								// The avatar is the named follower's.
								mItemYouFollow.setComment(this.mFollowComplaint.getFollowing_users().get(0).getImage(), message);
								mItemYouFollow.refreshData();
							}
						}
					}
				}
			}
		}
	}

	private void showFullComment() {
		// Expansion is one-way: the arrow hides, and clearing the list also removes any
		// follow-summary row from refreshData, which is not re-added before every comment is
		// appended with the same published-only listener rule.
		mBtArrowDown.setVisibility(View.GONE);
		if (mLstCommmet.getChildCount() > 0) {
			mLstCommmet.removeAllViews();
		}
		for (int index = 0; index < this.mFollowComplaint.getComment_list().size(); index++) {
			CComment mComment = this.mFollowComplaint.getComment_list().get(index);
			ItemFollowComment mItem = new ItemFollowComment(getContext());
			mItem.setComment(mComment);
			if (this.mFollowComplaint.getStatus().equalsIgnoreCase("publish")) {
				mItem.setOnClickListener(mOnClickListener);
			} else {
				mItem.setOnClickListener(null);
			}
			mItem.refreshData();
			mLstCommmet.addView(mItem);
		}
	}

	@Override
	public void onClick(View v) {
		GKIMLog.l(1, TAG + " onClick:" + v);
		// Only the arrow's id is handled here; any other view falls through without action.
		switch (v.getId()) {
		case R.id.bt_arrow_down:
			showFullComment();
			break;
		default:
			break;
		}
	}

}
