/*
 * Shows one gossip story in full, with its author, tags, days left, follower count and comments.
 * The signed-in user can comment with text or stickers, like comments, follow the story, report
 * it, spread it and edit it when they wrote it. The story object must be set through setComplaints
 * or setmOneComplaint before the view is created; onCreateView binds the widgets, refreshData
 * copies the story into them and refreshListComment rebuilds the comment rows. Server calls post a
 * JSON body carrying the stored Authorization header, and their handlers write results back into
 * mOneComplaint and the widgets, with the story-loading handlers skipping their updates while
 * isSaveStance is true. Actions that need an account first run the home activity's sign-up flow
 * with a listener that resumes the action after sign-in, and a layout listener on the comment bar
 * tracks the soft keyboard height so the sticker popup opens at that height.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.gui.ItemComment;
import com.mimeza.gossiphub.inface.IPurchase;
import com.mimeza.gossiphub.object.CComment;
import com.mimeza.gossiphub.object.CCommentInfo;
import com.mimeza.gossiphub.object.CComplaints;
import com.mimeza.gossiphub.object.COneComplaint;
import com.mimeza.gossiphub.object.CStickerItem;
import com.mimeza.gossiphub.object.CStickerPacks;
import com.mimeza.gossiphub.purchase.CInAppPurchase;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.JsonHttpResponseHandlerCustomer;
import com.mimeza.gossiphub.utils.ObjectTagIOnListener;
import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.widget.CustomScrollView;
import com.mimeza.gossiphub.widget.PullToRefreshView;
import com.ixnorex.gossiphub.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The hosting activity must be a HomeActivity: onAttach casts to it, and the click handling and
 * callbacks call its sign-up, report, timer, close, pager and story-removal methods.
 */
public class StoryDetailFrag extends BaseFragment {

	private static final String TAG = StoryDetailFrag.class.getSimpleName();

	private LinearLayout mStoryDetail;
	/**
	 * Comment input bar. It is made visible when the user may comment, and hidden after a comment
	 * or sticker is posted, when the overlay is tapped, or when the keyboard fully closes.
	 */
	public LinearLayout mStoryComment;

	private ImageView mCommentKeyboard;
	private ImageView mCommentSticker;
	private EditText mCommentPost;
	private ImageView mCommentSend;
	private FrameLayout mFlComment;
	private ImageView imgLips;

	private ViewGroup mViewGroup;
	private ImageView mViewBg;

	private ImageView mAvatarItem;
	private ImageView mLips;
	private TextView mTitle;
	private TextView mContent;
	private TextView mTags;
	private TextView mTimeLeft;
	private ImageView mReport;
	private TextView mTotalFollow;
	private ImageView mUserAvatar;
	private ProgressBar mProgressBarAvatar;
	private TextView mUserName;
	private TextView mUserTimer;
	private ImageView mFollow;
	private ImageView mSpread;
	/**
	 * Holds one ItemComment row per comment; refreshListComment clears and refills it, and
	 * doShowFull appends rows.
	 */
	private LinearLayout mListComment;
	private Button mClose;
	/**
	 * Visible only while the story has at least one comment; tapping it runs doShowFull.
	 */
	private LinearLayout mArrowDown;
	private boolean isShowFull;
	/**
	 * Shows the total number of comments in the story, not a remainder computed from the visible
	 * rows.
	 */
	private TextView mRemainComment;
	private HomeActivity mHomeActivity;
	private PullToRefreshView mPullToRefreshScrollView;

	/**
	 * Alias of the sticker pack the user chose to buy. mIPurchase.OnReloadLayout reads it, so it
	 * is set before the CInAppPurchase object is created.
	 */
	String mItemsId;
	CInAppPurchase mCInAppPurchase;

	private Handler mHandler;

	private boolean isAnimationStar = true;

	private ImageView mEditMyStory;

	/**
	 * Stays -1 until setComplaintId is called. Report, comment posting, sticker posting and
	 * comment reloading all send this id rather than the id inside mOneComplaint.
	 */
	private int mComplaintId = -1;
	private CComplaints mCComplaints;
	/**
	 * Comment whose row was last tapped. It is kept in a field so the hide dialog can still be
	 * opened for it after a sign-up flow finishes.
	 */
	private CComment mCommentId = null;

	/**
	 * Builds a fresh COneComplaint from the list item one field at a time. The comment list is not
	 * copied, so the detail has no comments until the downloadComment response merges them in. It
	 * must run before onCreateView, which reads the story's author id.
	 */
	public void setComplaints(CComplaints aCComplaints) {
		mOneComplaint = new COneComplaint();
		mOneComplaint.setComplaint_id(aCComplaints.getComplaint_id());
		mOneComplaint.setTitle(aCComplaints.getTitle());
		mOneComplaint.setMessage(aCComplaints.getMessage());
		mOneComplaint.setTags(aCComplaints.getTags());
		mOneComplaint.setStatus(aCComplaints.getStatus());
		mOneComplaint.setImage(aCComplaints.getImage());
		mOneComplaint.setTotal_comments(aCComplaints.getTotal_comments());
		mOneComplaint.setPost_date(aCComplaints.getPost_date());
		mOneComplaint.setPost_modified(aCComplaints.getPost_modified());
		mOneComplaint.setFollower(aCComplaints.getFollower());
		// The list item carries days left as text while the detail object holds an int; null or
		// empty text leaves the object's default, "3" becomes 3, and non-numeric text makes
		// parseInt throw NumberFormatException.
		if (aCComplaints.getLeftday() != null
				&& aCComplaints.getLeftday().length() > 0)
			mOneComplaint.setLeftday(Integer.parseInt(aCComplaints.getLeftday()));
		mOneComplaint.setIsfollow(aCComplaints.getIsfollow());
		mOneComplaint.setUser_info(aCComplaints.getUser_info());
		// Its response goes to ResponseOneComplaintComment, which merges only the follower count,
		// follow flag and comment list into the object built above.
		downloadComment();
	}

	/**
	 * Story currently on screen. The full-load handlers replace it, the comment handler merges
	 * into it, and onDestroy clears it.
	 */
	private COneComplaint mOneComplaint = null;
	/**
	 * Handle of the last getOneComplaint request, whichever of downloadComment, downloadData or
	 * downloadDataFollow sent it. Each send overwrites it, and onDestroy cancels it if it has not
	 * finished.
	 */
	private RequestHandle mRequestHandleGetOneComplan;
	private boolean mReloadFollowGossip = false;

	/**
	 * A quiet fetch that shows no waiting dialog and no toast; nothing is sent when offline or
	 * when no authorization value is stored.
	 */
	private void downloadComment() {
		if (AppPreferenceManager.isConnectionAvailable()) {
			JSONObject jsonObject = new JSONObject();
			try {
				// The id comes from the story object here, not from mComplaintId.
				jsonObject.put("complaint_id", mOneComplaint.getComplaint_id());
			} catch (Exception e) {
				e.printStackTrace();
			}
			GKIMLog.l(1, TAG
					+ " jsonObject.toString():" + jsonObject.toString());
			StringEntity entity = null;
			try {
				entity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String autho = AppPreferenceManager.getPrefAuthorization();
			if (autho != null && autho.length() > 0) {
				Header[] headers = {
						new BasicHeader("Authorization", AppPreferenceManager
								.getPrefAuthorization()),};
				AsyncHttpClient httpClient = CAsyncHttpClient.getHttpClient();
				// The returned handle is kept so onDestroy can cancel the request if the fragment
				// goes away first.
				mRequestHandleGetOneComplan = httpClient
						.post(getActivity(), CAsyncHttpClient
								.getAbsoluteUrl("/api/complaints/getOneComplaint/"),
								headers, entity, "application/json",
								ResponseOneComplaintComment);
			}
		}
	}

	/**
	 * Sets the story directly without a fetch, so the comment list shown is whatever the given
	 * object carries.
	 */
	public void setmOneComplaint(COneComplaint aOneComplaint) {
		mOneComplaint = aOneComplaint;
	}

	/**
	 * Must name the same story as mOneComplaint, because several requests read this value instead
	 * of the object's id.
	 */
	public void setComplaintId(int aComplaintId) {
		mComplaintId = aComplaintId;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(
				getActivity(),
				1,
				TAG + "=>onAttach");
		super.onAttach(activity);
		// getActivity() already returns the attaching activity after super.onAttach; any other
		// activity type fails here with ClassCastException.
		mHomeActivity = (HomeActivity) getActivity();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GKIMLog.lf(
				getActivity(),
				1,
				TAG + "=>onCreate");
		isShowFull = false;
		mHandler = new Handler();
		screenName = "Detail Post Screen";
	}

	@Override
	public void onStart() {
		GKIMLog.lf(
				getActivity(),
				1,
				TAG + "=>onStart");
		super.onStart();
		// Clearing isSaveStance in both onStart and onResume lets the story-loading handlers apply
		// server results again after a saved state.
		isAnimationStar = true;
		isSaveStance = false;
	}

	@Override
	public void onResume() {
		GKIMLog.lf(
				getActivity(),
				1,
				TAG + "=>onResume");
		super.onResume();
		isSaveStance = false;
		// pause() here is paired with the resume() calls in onPause, onStop and onDestroy,
		// bracketing the time this fragment is resumed.
		mHomeActivity.pause();
	}

	@Override
	public void onPause() {
		// Runs before super.onPause and again in onStop and onDestroy, so resume() can be called
		// more than once per pause.
		mHomeActivity.resume();
		GKIMLog.lf(
				getActivity(),
				1,
				TAG + "=>onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		mHomeActivity.resume();
		GKIMLog.lf(
				getActivity(),
				1,
				TAG + "=>onStop");
		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// From here until the next onStart or onResume, the story-loading handlers leave
		// mOneComplaint, the widgets and the alert dialogs untouched.
		isSaveStance = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		GKIMLog.lf(
				getActivity(),
				1,
				TAG + "=>onCreateView");
		// Inflated with no parent, so no container supplies layout params; the next lines set
		// MATCH_PARENT on both axes.
		ViewGroup layout = (ViewGroup) inflater.inflate(
				R.layout.frag_s30_story_detail, null);
		mViewGroup = layout;
		mViewGroup.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		CustomScrollView mScrollView = (CustomScrollView) layout
				.findViewById(R.id.scroll_bg_s10_profile);
		mScrollView.setScrollingEnabled(false);
		mViewBg = (ImageView) layout.findViewById(R.id.bg_profile_s10);
		FrameLayout buttonShowTimer = (FrameLayout) layout
				.findViewById(R.id.bt_show_timer);
		buttonShowTimer.setOnClickListener(mOnClickListener);

		FrameLayout buttonShowTimer1 = (FrameLayout) layout
				.findViewById(R.id.bt_show_timer_1);
		buttonShowTimer1.setOnClickListener(mOnClickListener);
		mEditMyStory = (ImageView) layout.findViewById(R.id.bt_edit_my_story);
		mEditMyStory.setOnClickListener(mOnClickListener);
		this.mTitle = ((TextView) layout.findViewById(R.id.txt_title_story));
		this.mAvatarItem = ((ImageView) layout
				.findViewById(R.id.img_avatar_items));
		mAvatarItem.setOnClickListener(mOnClickListener);
		this.mTitle.setTypeface(UIUtils.getDefaultTypeFace(getActivity()
				.getApplicationContext(), UIUtils.HELVETICANEUE_BOLD));
		this.mReport = ((ImageView) layout.findViewById(R.id.bt_report));
		this.mReport.setOnClickListener(mOnClickListener);
		this.mContent = ((TextView) layout.findViewById(R.id.txt_content));
		RelativeLayout flDetail = (RelativeLayout) layout
				.findViewById(R.id.rl_detail_story);
		flDetail.setOnClickListener(mOnClickListener);
		this.mContent.setTypeface(UIUtils.getDefaultTypeFace(getActivity()
				.getApplicationContext(), UIUtils.HELVETICA_REGULAR));
		this.mTags = ((TextView) layout.findViewById(R.id.txt_tags));
		this.mTags.setTypeface(UIUtils.getDefaultTypeFace(getActivity()
				.getApplicationContext(), UIUtils.HELVETICA_REGULAR));

		this.mTotalFollow = ((TextView) layout
				.findViewById(R.id.txt_total_follow));
		this.mTotalFollow.setTypeface(UIUtils.getDefaultTypeFace(getActivity()
				.getApplicationContext(), UIUtils.ROBOTO_REGULAR));
		this.mTimeLeft = ((TextView) layout.findViewById(R.id.txt_time_left));
		this.mTimeLeft.setTypeface(UIUtils.getDefaultTypeFace(getActivity()
				.getApplicationContext(), UIUtils.HELVETICANEUE));
		this.mUserAvatar = ((ImageView) layout
				.findViewById(R.id.img_avatar_user));
		this.mProgressBarAvatar = ((ProgressBar) layout
				.findViewById(R.id.loading));
		this.mUserName = ((TextView) layout.findViewById(R.id.txt_username));
		this.mUserName.setTypeface(UIUtils.getDefaultTypeFace(getActivity()
				.getApplicationContext(), UIUtils.ROBOTO_MEDIUM));
		this.mUserTimer = ((TextView) layout.findViewById(R.id.txt_user_time));
		this.mUserTimer.setTypeface(UIUtils.getDefaultTypeFace(getActivity()
				.getApplicationContext(), UIUtils.ROBOTO_MEDIUM));
		this.mFollow = ((ImageView) layout.findViewById(R.id.bt_follow));
		this.mFollow.setOnClickListener(mOnClickListener);

		this.mSpread = ((ImageView) layout.findViewById(R.id.bt_spread));
		this.mSpread.setOnClickListener(mOnClickListener);
		// The tag holds the story object present at this moment. Later replacement of
		// mOneComplaint does not update it, and a bt_spread tap hands this tag to sendSMS.
		this.mSpread.setTag(mOneComplaint);
		this.mListComment = ((LinearLayout) layout
				.findViewById(R.id.ll_list_comment));
		this.mFlComment = ((FrameLayout) layout
				.findViewById(R.id.fl_storydetail_comment));
		this.imgLips = ((ImageView) layout.findViewById(R.id.bt_lips));
		// bt_lips may be missing from the layout, so its listener is attached only when the view
		// is found.
		if (imgLips != null)
			this.imgLips.setOnClickListener(mOnClickListener);
		this.mClose = ((Button) layout.findViewById(R.id.bt_close_1));
		this.mClose.setOnClickListener(mOnClickListener);
		this.mArrowDown = ((LinearLayout) layout.findViewById(R.id.bt_arrow_down));
		this.mArrowDown.setOnClickListener(mOnClickListener);
		this.mRemainComment = ((TextView) layout
				.findViewById(R.id.txt_remain_comment));
		this.mRemainComment.setTypeface(UIUtils.getDefaultTypeFace(getActivity()
				.getApplicationContext(), UIUtils.HELVETICA_REGULAR));

		mStoryDetail = (LinearLayout) layout.findViewById(R.id.ll_story_detail);
		mStoryComment = (LinearLayout) layout
				.findViewById(R.id.ll_story_comment);
		mStoryComment.setOnClickListener(mOnClickListener);
		mCommentKeyboard = (ImageView) layout
				.findViewById(R.id.bt_keyboard_icon);
		mCommentKeyboard.setOnClickListener(mOnClickListener);
		mCommentSticker = (ImageView) layout.findViewById(R.id.bt_sticker_icon);
		mCommentSticker.setOnClickListener(mOnClickListener);

		mCommentPost = (EditText) layout.findViewById(R.id.txt_comment_post);
		mCommentPost.setTypeface(UIUtils.getDefaultTypeFace(getActivity()
				.getApplicationContext(), UIUtils.HELVETICA_REGULAR));
		mCommentSend = (ImageView) layout.findViewById(R.id.bt_comment_send);
		mCommentSend.setOnClickListener(mOnClickListener);

		// The popup content is inflated before enablePopUpView, which looks up the pager and
		// indicator inside it.
		mEmotionPopupView = inflater.inflate(R.layout.emoticons_popup, null);
		float popUpheight = getResources().getDimension(
				R.dimen.story_comment_emotion_keyboard_height);
		// Seeds the sticker popup height from a dimension resource; the layout listener later
		// replaces it with the measured keyboard height. Values of 100 px or less are ignored.
		changeKeyboardHeight((int) popUpheight);
		checkKeyboardHeight(mStoryComment);
		// The popup is created with the height set just above; bt_sticker_icon sets the height
		// again before each showing.
		enablePopUpView();
		// The edit button is visible only to the signed-in author. This step reads mOneComplaint's
		// author, so the story must already be set.
		if (AppPreferenceManager.getUserInfo() == null)
			mEditMyStory.setVisibility(View.INVISIBLE);
		else {
			if (mOneComplaint.getUser_info().getId() == AppPreferenceManager
					.getUserInfo().getId())
				mEditMyStory.setVisibility(View.VISIBLE);
			else
				mEditMyStory.setVisibility(View.INVISIBLE);
		}

		mPullToRefreshScrollView = (PullToRefreshView) layout
				.findViewById(R.id.pull_refresh_scrollview);
		mPullToRefreshScrollView.setModeTop(true);
		// Pulling the header reloads the whole story with no waiting dialog; the view is passed on
		// so the response handler can end the refresh animation.
		mPullToRefreshScrollView
				.setOnHeaderRefreshListener(new com.mimeza.gossiphub.widget.PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						downloadData(false, view);
					}
				});
		loadThemeBg();
		refreshData();
		return layout;
	}

	/**
	 * A stored theme value of -1 selects the bundled pink image; any other value loads the theme
	 * background address through the image loader, which fills the view asynchronously.
	 */
	public void loadThemeBg() {
		if (mViewBg != null) {
			if (AppPreferenceManager
					.getTheme("pref_keyname_theme") == -1) {
				mViewBg.setImageResource(R.drawable.pinkbg);
			} else {
				ImageLoader.getInstance().displayImage(
						AppPreferenceManager.getThemeBackground(), mViewBg);
			}
		}
	}

	/**
	 * With no story set, only fullScreen runs and the widgets keep their current content.
	 */
	private void refreshData() {
		GKIMLog.l(1, TAG + " refreshData()");
		if (mOneComplaint != null) {
			mTitle.setText(mOneComplaint.getTitle());
			mContent.setText(mOneComplaint.getMessage());
			// Turns hashtags inside the message into clickable spans that switch the home pager.
			if (mOneComplaint.getMessage() != null
					&& mOneComplaint.getMessage().length() > 0)
				setLinks(mContent, mOneComplaint.getMessage());
			// Any status other than "publish", compared case-insensitively, shows the dimmed lips
			// image; the bt_lips click opens the comment bar only for published stories.
			if (mFlComment != null)
				if (!mOneComplaint.getStatus().equalsIgnoreCase("publish"))
					imgLips.setBackgroundResource(R.drawable.lips_2_over);
			// On the user's own story the follow button is disabled and half transparent and the
			// report button is hidden; nothing here reverses that for other stories.
			if (AppPreferenceManager.getUserInfo() != null)
				if (AppPreferenceManager.getUserInfo().getId() == mOneComplaint
						.getUser_info().getId()) {
					this.mFollow.setEnabled(false);
					this.mFollow.setBackgroundResource(R.drawable.follow_over);
					this.mFollow.setAlpha(0.5f);
					mReport.setVisibility(View.INVISIBLE);
				}
			// With a story image, the content is laid out below the image view, which is made
			// visible only once loading completes. With an empty image address the image view is
			// hidden but still takes its space.
			if (mOneComplaint.getImage().length() > 0) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mContent
						.getLayoutParams();
				params.addRule(RelativeLayout.BELOW, R.id.img_avatar_items);
				mContent.setLayoutParams(params);
				ImageLoader.getInstance().displayImage(mOneComplaint.getImage(),
						mAvatarItem, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String paramString,
									android.view.View paramView) {
							}

							@Override
							public void onLoadingFailed(String paramString,
									android.view.View paramView,
									FailReason paramFailReason) {
							}

							@Override
							public void onLoadingComplete(String paramString,
									android.view.View paramView,
									Bitmap paramBitmap) {
								if (mAvatarItem != null)
									mAvatarItem.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingCancelled(String paramString,
									android.view.View paramView) {
							}
						});
			} else
				mAvatarItem.setVisibility(View.INVISIBLE);
			if (mOneComplaint.getTags() != null
					&& mOneComplaint.getTags().length > 0) {
				// Joins the non-empty tags into one string; for tags {"cats", "", "dogs"} it
				// builds "#cats #dogs " with a trailing space. A null or empty tag array leaves
				// the tag view as it was.
				String txtTag = "";
				for (int i = 0; i < mOneComplaint.getTags().length; i++) {
					if (mOneComplaint.getTags()[i] != null
							&& mOneComplaint.getTags()[i].length() > 0)
						txtTag = txtTag + "#" + mOneComplaint.getTags()[i]
								+ " ";
				}
				if (txtTag.length() > 0) {
					mTags.setText(txtTag);
					mTags.setVisibility(View.VISIBLE);
					setLinks(mTags, txtTag);
				} else {
					mTags.setText("");
					mTags.setVisibility(View.GONE);
				}
			}
			// Chooses the plural only above 1: 3 gives "3 days left", while 1, 0 or a negative
			// value gives "day left".
			if (mOneComplaint.getLeftday() > 1)
				mTimeLeft.setText(mOneComplaint.getLeftday() + " days left");
			else
				mTimeLeft.setText(mOneComplaint.getLeftday() + " day left");
			if (mOneComplaint.getUser_info() != null) {
				if (mOneComplaint.getUser_info().getImage().length() > 0) {
					// The avatar stays hidden while it loads and the progress bar shows instead.
					// The listener null-checks both views because loading can finish after
					// onDestroy has cleared them.
					mUserAvatar.setVisibility(View.INVISIBLE);
					ImageLoader.getInstance().displayImage(
							mOneComplaint.getUser_info().getImage(),
							mUserAvatar, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String paramString,
										android.view.View paramView) {
									if (mProgressBarAvatar != null)
										mProgressBarAvatar
												.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingFailed(String paramString,
										android.view.View paramView,
										FailReason paramFailReason) {
									if (mProgressBarAvatar != null)
										mProgressBarAvatar
												.setVisibility(View.GONE);
								}

								@Override
								public void onLoadingComplete(
										String paramString,
										android.view.View paramView,
										Bitmap paramBitmap) {
									if (mProgressBarAvatar != null)
										mProgressBarAvatar
												.setVisibility(View.GONE);
									if (mUserAvatar != null)
										mUserAvatar.setVisibility(View.VISIBLE);
								}

								@Override
								public void onLoadingCancelled(
										String paramString,
										android.view.View paramView) {
									if (mProgressBarAvatar != null)
										mProgressBarAvatar
												.setVisibility(View.GONE);
								}
							});
				}
				// The alias and formatted post date are set even when the author has no avatar
				// image.
				mUserName.setText(mOneComplaint.getUser_info().getAlias());
				mUserTimer.setText(UIUtils.getFormatTime(mOneComplaint
						.getPost_date()));
			}
			refreshListComment();
		}
		fullScreen();
	}

	/**
	 * Has an empty body; refreshData calls it as its last step.
	 */
	public void fullScreen() {
	}

	/**
	 * Sets the follow icon and follower count, then rebuilds every comment row. It reads the
	 * comment list outside the first null check, so the list is expected to exist once a story is
	 * set.
	 */
	private void refreshListComment() {
		if (mOneComplaint != null) {
			// Follow flag "0" means not following and shows follow_over; any other value shows
			// unfollow.
			if (mOneComplaint.getIsfollow().equalsIgnoreCase("0"))
				this.mFollow.setBackgroundResource(R.drawable.follow_over);
			else
				this.mFollow.setBackgroundResource(R.drawable.unfollow);
			mTotalFollow.setText(mOneComplaint.getFollower());
		}
		if (mOneComplaint.getComment_list() != null) {
			// All rows are removed before rebuilding, so repeated calls never duplicate comments.
			if (mListComment.getChildCount() > 0)
				mListComment.removeAllViews();
			for (int i = 0; i < mOneComplaint.getComment_list().size(); i++) {
				ItemComment aItemComment = new ItemComment(getActivity()
						.getApplicationContext());
				aItemComment.setComment(mOneComplaint.getComment_list().get(i));
				// Rows of an unpublished story get no click listener, so they cannot be liked or
				// hidden from here.
				if (mOneComplaint.getStatus().equalsIgnoreCase("publish"))
					aItemComment.setOnClickListener(mOnClickListener);
				else
					aItemComment.setOnClickListener(null);
				aItemComment.refreshData();
				mListComment.addView(aItemComment);
			}
		}
		// With 5 comments the arrow is shown and the count reads "5"; with none the arrow is
		// removed from the layout.
		if (mOneComplaint.getComment_list().size() > 0) {
			mArrowDown.setVisibility(View.VISIBLE);
			mRemainComment.setText(String.valueOf(mOneComplaint.getComment_list().size()));
		} else {
			mArrowDown.setVisibility(View.GONE);
		}
	}

	/**
	 * Set when a close is requested so repeated taps do not call closeStoryDetail again;
	 * delayShowDialog is the step that clears it.
	 */
	private boolean isShowDialog = false;

	/**
	 * Clears isShowDialog after the platform's long animation duration.
	 */
	private void delayShowDialog() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isShowDialog = false;
			}
		}, getResources().getInteger(android.R.integer.config_longAnimTime));
	}

	/**
	 * Disables the view for the platform's long animation duration, so a fast double tap triggers
	 * its action once; any exception along the way is ignored.
	 */
	private void delayView(final View v) {
		try {
			if (v != null) {
				v.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, getResources().getInteger(android.R.integer.config_longAnimTime));
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * One listener shared by the story widgets and the comment rows; it dispatches on the clicked
	 * view's id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GKIMLog.l(1, TAG + " onClick: " + v);
			// This local shadows the field and can be null when the fragment is detached, so each
			// branch checks it before use.
			HomeActivity mHomeActivity = ((HomeActivity) getActivity());
			switch (v.getId()) {
			case R.id.bt_lips:
				delayView(v);
				// A signed-out user goes through sign-up first, and mIOnListenerComment opens the
				// comment bar once that completes.
				if (AppPreferenceManager.getUserInfo() == null) {
					if (mHomeActivity != null) {
						mHomeActivity.doSignUp(mIOnListenerComment);
					}
				} else {
					// The comment bar opens and the keyboard is shown only for a published story.
					if (mOneComplaint != null
							&& mOneComplaint.getStatus().equalsIgnoreCase(
									"publish")) {
						mStoryComment.setVisibility(View.VISIBLE);
						UIUtils.showKeyboardWithView(mCommentPost);
					}
				}
				break;
			case R.id.bt_follow:
				// After sign-up, mIOnListenerDoFollow reloads the story and follows only if the
				// account does not already follow it.
				if (AppPreferenceManager.getUserInfo() == null) {
					if (mHomeActivity != null) {
						mHomeActivity.doSignUp(mIOnListenerDoFollow);
					}
				} else {
					Log.d("mFollow", "Value:"
							+ mOneComplaint.getIsfollow());
					doFollow();
				}
				break;
			case R.id.bt_edit_my_story:
				// Editing is offered only while the story is published.
				if (mOneComplaint.getStatus().equalsIgnoreCase("publish")) {
					editMyStory();
				}
				break;
			case R.id.bt_report:
				delayView(v);
				if (mHomeActivity != null) {
					// Reports use mComplaintId, which is -1 if setComplaintId was never called.
					mHomeActivity.showReport(mComplaintId);
				}
				break;
			case R.id.bt_keyboard_icon:
				delayView(v);
				// Passing true shows the sticker button and hides the keyboard button, then any
				// open sticker popup is dismissed.
				changeEmotionButtonsState(true);
				if (mEmotionPopupWindow != null
						&& mEmotionPopupWindow.isShowing()) {
					// hide emotions
					mEmotionPopupWindow.dismiss();
				}
				GKIMLog.l(1, TAG + " bt_keyboard_icon");
				break;
			// Tapping the story body, its image or the close button all close the detail, guarded
			// by isShowDialog.
			case R.id.rl_detail_story:
			case R.id.img_avatar_items:
			case R.id.bt_close_1:
				delayView(v);
				if (mHomeActivity != null) {
					if (!isShowDialog) {
						isShowDialog = true;
						mHomeActivity.closeStoryDetail();
					}
				}
				break;
			case R.id.bt_show_timer:
			case R.id.bt_show_timer_1:
				delayView(v);
				if (mHomeActivity != null) {
					// The timer dialog receives the story's days left.
					mHomeActivity.showDialogTimer(mOneComplaint.getLeftday());
				}
				break;
			case R.id.bt_arrow_down:
				delayView(v);
				// isShowFull is set before doShowFull appends any rows not yet shown.
				isShowFull = true;
				doShowFull();
				break;
			case R.id.ll_story_comment:
				delayView(v);
				// Tapping the bar's overlay closes the bar and hides the keyboard.
				mStoryComment.setVisibility(View.GONE);
				UIUtils.hideKeyboardIfNeed(mViewGroup);
				break;
			case R.id.bt_sticker_icon:
				delayView(v);
				// Passing false swaps in the keyboard button; the popup then opens at the bottom
				// of the comment bar using the latest measured keyboard height, so it covers the
				// space the keyboard used.
				changeEmotionButtonsState(false);
				if (mEmotionPopupWindow != null
						&& !mEmotionPopupWindow.isShowing()) {
					// show emotions
					mEmotionPopupWindow.setHeight(mEmotionsHeight);
					mEmotionPopupWindow.showAtLocation(mStoryComment,
							Gravity.BOTTOM, 0, 0);
					if (mEmotionAdapter != null)
						mEmotionAdapter.notifyDataSetChanged();
				}
				GKIMLog.l(1, TAG + " bt_sticker_icon");
				break;
			case R.id.bt_comment_send:
				delayView(v);
				GKIMLog.l(1, TAG + " bt_comment_send");
				doSendComment();
				break;
			// The clicked view's tag must be the row's CComment. It is stored in mCommentId before
			// any sign-up so the listener can reach it later, and the hide dialog opens only for
			// comments written by someone else. Comment ids must be numeric text, because they are
			// parsed as int.
			case R.id.ll_touch_comment:
			case R.id.fl_touch_comment:
				delayView(v);
				CComment aComment = (CComment) v.getTag();
				if (aComment != null) {
					mCommentId = aComment;
					if (AppPreferenceManager.getUserInfo() == null) {
						if (mHomeActivity != null) {
							mHomeActivity.doSignUp(mIOnListenerHideInsulting);
						}
					} else {
							if (AppPreferenceManager.getUserInfo().getId() != aComment.getUser_info().getId()) {
								if (mHomeActivity != null) {
									mHomeActivity.showDialogHideInsulting(
											mIOnListenerHideInsulting1, Integer.parseInt(aComment.getComment_id()));
								}
							}
						}
					}
				break;
			// For a signed-out user the clicked view is stored on the listener, and the like is
			// replayed against it after sign-in.
			case R.id.bt_count_click:
				delayView(v);
				if (AppPreferenceManager.getUserInfo() == null) {
					if (mHomeActivity != null) {
						mIOnListenerDoCommentLike.setObj(v);
						mHomeActivity.doSignUp(mIOnListenerDoCommentLike);
					}
				} else {
					CComment aComment1 = (CComment) v.getTag();
					if (aComment1 != null) {
						doCommentLike(aComment1, v);
					}
				}
				break;
			// Spreading is only for published stories; this case then runs on into default, which
			// just breaks.
			case R.id.bt_spread:
				if(mOneComplaint.getStatus().equalsIgnoreCase("publish"))
				{
				delayView(v);
				if (AppPreferenceManager.getUserInfo() == null) {
					if (mHomeActivity != null) {
						mIOnListenerSendSms.setObj(v.getTag());
						mHomeActivity.doSignUp(mIOnListenerSendSms);
					}
				} else {
					sendSMS(v.getTag());
				}
				}
			default:
				break;
			}
		}
	};

	/**
	 * Creates a new SpreadDialog on each call, hands it the given object and shows it in this
	 * fragment's child fragment manager.
	 */
	private void sendSMS(Object aCComplaints) {
		SpreadDialog dialog = new SpreadDialog();
		dialog.setObj(aCComplaints);
		if (dialog.getDialog() == null || !dialog.getDialog().isShowing())
			dialog.show(getChildFragmentManager(), "spreadDialog");
	}

	/**
	 * Handles the text comment reply; comment_info is parsed only for logging, then the bar is
	 * hidden, the field cleared and the comment list reloaded without a waiting dialog.
	 */
	private JsonHttpResponseHandler jsonHttpResponseHandlerSendComment = new JsonHttpResponseHandlerCustomer() {
		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " API_POST_COMMENT:" + response);
			UIUtils.dismissWaitingDialog();
			if (response.has("status")) {
				try {
					if (response.getString("status").equalsIgnoreCase("OK")) {
						if (response.has("comment_info")) {
							Gson gson = new Gson();
							CCommentInfo aCommentInfo = new CCommentInfo();
							aCommentInfo = gson.fromJson(
									response.getJSONObject("comment_info")
											.toString(), CCommentInfo.class);
							GKIMLog.l(1, TAG + " commentInfo:"
									+ aCommentInfo.getComment_id());
							if (mStoryComment != null) {
								mStoryComment.setVisibility(View.GONE);
								if (mCommentPost != null)
									mCommentPost.setText("");
							}
							changeEmotionButtonsState(true);
							getCommentComplaint(false);
						}
					} else {
						String error = response.getString("error");
						if (getActivity() != null)
							UIUtils.showToast(getActivity()
									.getApplicationContext(), error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after any reply that has a status, OK or not, and follows the story only
				// while the flag is "0".
				if (mOneComplaint.getIsfollow().equalsIgnoreCase("0"))
					doFollow();
			}
			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable arg0, JSONObject arg1) {
			super.onFailure(arg0, arg1);
			UIUtils.dismissWaitingDialog();
		}
	};

	/**
	 * Empty input shows a prompt instead of sending; offline input shows the connection-lost
	 * message and returns.
	 */
	private void doSendComment() {
		if (mCommentPost.getText().length() > 0) {
			if (!AppPreferenceManager.isConnectionAvailable()) {
				UIUtils.showToast(mHomeActivity.getApplicationContext(),
						getResources().getString(
								R.string.internet_connection_lost));
				return;
			}
			String encodeString = "";
			try {
				// The text is URL-encoded before it goes into the JSON, so "hi there" is sent as
				// "hi+there"; on the unlikely encoding failure an empty string is sent.
				encodeString = URLEncoder.encode(mCommentPost.getText()
						.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			JSONObject jsonObject = new JSONObject();
			try {
				// The story id comes from mComplaintId, and both location fields are sent as empty
				// strings.
				jsonObject.put("complaint_id", mComplaintId);
				jsonObject.put("comment_content", encodeString);
				jsonObject.put("longitude",
						"");
				jsonObject.put("latitude", "");
			} catch (Exception e) {
			}
			GKIMLog.l(1, TAG + " jsonObject.toString():"
					+ jsonObject.toString());
			StringEntity entity = null;
			try {
				entity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String autho = AppPreferenceManager.getPrefAuthorization();
			if (autho != null && autho.length() > 0) {
				// The waiting dialog is shown only when a request actually goes out; the handler
				// dismisses it on success or failure.
				UIUtils.showWaitingDialog(mHomeActivity, false);
				Header[] headers = {
						new BasicHeader("Authorization", AppPreferenceManager
								.getPrefAuthorization()),};
				CAsyncHttpClient
						.post(mHomeActivity.getApplicationContext(),
								"/api/complaints/postcomment/", headers, entity,
								"application/json",
								jsonHttpResponseHandlerSendComment);
			}
		} else
			UIUtils.showToast(getActivity().getApplicationContext(),
					"Please enter your comment!");
	}

	/**
	 * Unlike refreshListComment, this attaches the click listener to every new row regardless of
	 * status. With 3 rows shown and 5 comments it appends the comments at index 3 and 4.
	 */
	private void doShowFull() {
		mArrowDown.setVisibility(View.GONE);
		// Appends the rows that the list does not show yet.
		for (int i = mListComment.getChildCount(); i < mOneComplaint.getComment_list().size(); i++) {
			ItemComment aItemComment = new ItemComment(getActivity()
					.getApplicationContext());
			aItemComment.setComment(mOneComplaint.getComment_list().get(i));
			aItemComment.setOnClickListener(mOnClickListener);
			aItemComment.refreshData();
			mListComment.addView(aItemComment);
		}
	}

	/**
	 * Only the follower count is taken from the reply; doFollow already flipped the icon and the
	 * follow flag before sending.
	 */
	private JsonHttpResponseHandler jsonHttpResponseHandlerFollow = new JsonHttpResponseHandlerCustomer() {
		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " API_FOLLOW_COMPLAINT:" + response);
			if (response.has("status")) {
				try {
					if (response.getString("status").equalsIgnoreCase("OK")) {
						if (response.has("numfollow")) {
							if (mTotalFollow != null)
								mTotalFollow.setText(String.valueOf(response
										.getInt("numfollow")));
						}
					} else {
						String error = response.getString("error");
						if (getActivity() != null)
							UIUtils.showToast(getActivity()
									.getApplicationContext(), error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable arg0, JSONObject arg1) {
			super.onFailure(arg0, arg1);
		}
	};

	/**
	 * Returns before any request when offline or when the signed-in user wrote the story. It
	 * dereferences the signed-in user, and every caller shown reaches it only on a signed-in path.
	 */
	private void doFollow() {
		if (!AppPreferenceManager.isConnectionAvailable()
				|| AppPreferenceManager.getUserInfo().getId() == mOneComplaint
						.getUser_info().getId()) {
			UIUtils.showToast(getActivity().getApplicationContext(),
					getResources().getString(R.string.internet_connection_lost));
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("complaint_id", mOneComplaint.getComplaint_id());
			// The body asks for the opposite of the current flag: follow 1 when the flag is "0",
			// otherwise 0.
			if (mOneComplaint.getIsfollow().equalsIgnoreCase("0"))
				jsonObject.put("follow", 1);
			else
				jsonObject.put("follow", 0);
		} catch (Exception e) {
		}
		// The icon and the flag are flipped before the request is sent; starting from "0" the body
		// sends follow 1, the icon becomes unfollow and the flag "1", and a second tap sends 0.
		if (mOneComplaint.getIsfollow().equalsIgnoreCase("0")) {
			this.mFollow.setBackgroundResource(R.drawable.unfollow);
			mOneComplaint.setIsfollow("1");
		} else {
			this.mFollow.setBackgroundResource(R.drawable.follow_over);
			mOneComplaint.setIsfollow("0");
		}
		GKIMLog.l(1, TAG + " jsonObject.toString():"
				+ jsonObject.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonObject.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String autho = AppPreferenceManager.getPrefAuthorization();
		if (autho != null && autho.length() > 0) {
			Header[] headers = {
					new BasicHeader("Authorization", AppPreferenceManager
							.getPrefAuthorization()),};
			CAsyncHttpClient
					.post(getActivity().getApplicationContext(),
							"/api/complaints/follow/", headers, entity,
							"application/json", jsonHttpResponseHandlerFollow);
		}
	}

	/**
	 * The view and comment of the latest like tap. A second tap before the reply arrives replaces
	 * both, so the reply updates the newest one.
	 */
	private View viewLike = null;
	private CComment commentLike;
	/**
	 * Finds the liked comment in the story's list by id and stores the server's like count and
	 * toggled flag. viewLike must be a FrameLayout holding txt_count and progress_bar, as it is
	 * cast and searched here.
	 */
	private JsonHttpResponseHandler jsonHttpResponseHandlerLike = new JsonHttpResponseHandlerCustomer() {
		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " API_COMMENT_LIKE:" + response);
			if (response.has("status")) {
				try {
					if (response.getString("status").equalsIgnoreCase("OK")) {
						if (response.has("numlike") && viewLike != null) {
							TextView txtTotalLike = (TextView) ((FrameLayout) viewLike)
									.findViewById(R.id.txt_count);
							for (int i = 0; i < mOneComplaint.getComment_list()
									.size(); i++) {
								if (mOneComplaint.getComment_list().get(i)
										.getComment_id()
										.equalsIgnoreCase(commentLike.getComment_id())) {
									mOneComplaint.getComment_list().get(i)
											.setLike((response.getString("numlike")));
									// A flag of "0" becomes "1" with a filled heart; any other
									// value becomes "0" with the outline heart.
									if (commentLike.getIslike()
											.equalsIgnoreCase("0")){
										mOneComplaint.getComment_list().get(i)
												.setIslike("1");
										txtTotalLike
										.setBackgroundResource(R.drawable.heart);
									}
									else
									{
										mOneComplaint.getComment_list().get(i)
										.setIslike("0");
										txtTotalLike
										.setBackgroundResource(R.drawable.heart_outline);
									}
									// A count of "0" is shown as empty text rather than a zero.
									if (mOneComplaint.getComment_list().get(i)
											.getLike().equalsIgnoreCase("0"))
										txtTotalLike.setText("");
									else
										txtTotalLike.setText(mOneComplaint
												.getComment_list().get(i)
												.getLike());
								}
							}
						}
					}else {
						// A non-OK status shows the row's progress bar and the server's error
						// text; onFailure shows the progress bar too.
						if (viewLike != null) {
							FrameLayout llLike = (FrameLayout) viewLike;
							if (llLike != null) {
								ProgressBar pb = (ProgressBar) llLike
										.findViewById(R.id.progress_bar);
								pb.setVisibility(View.VISIBLE);
							}
						}
						String error = response.getString("error");
						if (getActivity() != null)
							UIUtils.showToast(getActivity()
									.getApplicationContext(), error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onSuccess(response);
		}
		@Override
		public void onFailure(Throwable arg0, JSONObject arg1) {
			super.onFailure(arg0, arg1);
			if (viewLike != null) {
				FrameLayout llLike = (FrameLayout) viewLike;
				if (llLike != null) {
					ProgressBar pb = (ProgressBar) llLike
							.findViewById(R.id.progress_bar);
					pb.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	/**
	 * Updates the row at once before the server answers. With like "4" and flag "0", the row shows
	 * 5 with a filled heart and sends like 1; with flag "1" it shows 3 with an outline heart and
	 * sends like 0.
	 */
	private void doCommentLike(CComment aCComment, View v) {
		GKIMLog.l(1, TAG + " doCommentLike:"
				+ aCComment.getComment_id());
		if (!AppPreferenceManager.isConnectionAvailable()) {
			UIUtils.showToast(getActivity().getApplicationContext(),
					getResources().getString(R.string.internet_connection_lost));
			return;
		}
		viewLike = v;
		commentLike = aCComment;
		if (viewLike != null) {
			TextView txtTotalLike = (TextView) viewLike
					.findViewById(R.id.txt_count);
			// The like count must be numeric text, because it is parsed as int.
			int numberLike = Integer.parseInt(commentLike.getLike());
			if (aCComment.getIslike().equalsIgnoreCase("1")) {
				numberLike--;
				txtTotalLike.setBackgroundResource(R.drawable.heart_outline);
			} else {
				numberLike++;
				txtTotalLike.setBackgroundResource(R.drawable.heart);
			}
			txtTotalLike.setText(String.valueOf(numberLike));
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("comment_id", aCComment.getComment_id());
			if (aCComment.getIslike().equalsIgnoreCase("1"))
				jsonObject.put("like", 0);
			else
				jsonObject.put("like", 1);
		} catch (Exception e) {
		}
		GKIMLog.l(1, TAG + " jsonObject.toString():"
				+ jsonObject.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonObject.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String autho = AppPreferenceManager.getPrefAuthorization();
		// Unlike the other calls, the like is still sent, without the header, when no
		// authorization value is stored.
		if (autho != null && autho.length() > 0) {
			Header[] headers = {
					new BasicHeader("Authorization", AppPreferenceManager
							.getPrefAuthorization()),};
			CAsyncHttpClient.post(getActivity()
					.getApplicationContext(), "/api/comments/like/",
					headers, entity, "application/json",
					jsonHttpResponseHandlerLike);
		} else {
			CAsyncHttpClient.post(getActivity()
					.getApplicationContext(), "/api/comments/like/",
					entity, "application/json", jsonHttpResponseHandlerLike);
		}
	}

	/**
	 * Clears the story's existing comment list and refills it in place before rebuilding the rows;
	 * the result is dropped when the story or its list is null.
	 */
	private JsonHttpResponseHandler jsonHttpResponseHandlerCommmentComplaint = new JsonHttpResponseHandlerCustomer() {
		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " API_GET_COMMENT_COMPLAINT:"
					+ response);
			UIUtils.dismissWaitingDialog();
			if (response.has("status")) {
				try {
					if (response.getString("status").equalsIgnoreCase("OK")) {
						if (response.has("comment_list")) {
							Gson gson = new Gson();
							Type listType = new TypeToken<List<CComment>>() {
							}.getType();
							List<CComment> lst = gson.fromJson(response
									.getJSONArray("comment_list").toString(),
									listType);
							if (mOneComplaint != null
									&& mOneComplaint.getComment_list() != null) {
								mOneComplaint.getComment_list().clear();
								mOneComplaint.getComment_list().addAll(lst);
								refreshListComment();
							}
						}
					} else {
						String error = response.getString("error");
						if (getActivity() != null)
							UIUtils.showToast(getActivity()
									.getApplicationContext(), error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable arg0, JSONObject arg1) {
			super.onFailure(arg0, arg1);
			UIUtils.dismissWaitingDialog();
		}
	};

	/**
	 * Reloads only the comments, by mComplaintId. Every caller shown passes false, so no waiting
	 * dialog appears.
	 */
	private void getCommentComplaint(boolean showWaiting) {
		GKIMLog.l(1, TAG + " getCommentComplaint");
		if (!AppPreferenceManager.isConnectionAvailable()) {
			UIUtils.showToast(getActivity().getApplicationContext(),
					getResources().getString(R.string.internet_connection_lost));
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("complaint_id", mComplaintId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		GKIMLog.l(1, TAG + " jsonObject.toString():"
				+ jsonObject.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonObject.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String autho = AppPreferenceManager.getPrefAuthorization();
		if (autho != null && autho.length() > 0) {
			if (showWaiting)
				UIUtils.showWaitingDialog(getActivity(), false);
			Header[] headers = {
					new BasicHeader("Authorization", AppPreferenceManager
							.getPrefAuthorization()),};
			CAsyncHttpClient.post(getActivity()
					.getApplicationContext(),
					"/api/comments/getCommentComplaint/", headers, entity,
					"application/json", jsonHttpResponseHandlerCommmentComplaint);
		}
	}

	/**
	 * Pager adapter for the sticker pages, built in enablePopUpView and refreshed after purchases
	 * while the emoticon flag is set.
	 */
	private EmoticonsPagerAdapter mEmotionAdapter;
	private View mEmotionPopupView;
	protected PopupWindow mEmotionPopupWindow;
	/**
	 * True while the layout listener measures an open keyboard (more than 100 px); the purchase
	 * callbacks refresh the adapter only then.
	 */
	protected boolean mEmotionVisible;
	/**
	 * Height given to the sticker popup; it starts from a resource and follows the last measured
	 * keyboard height above 100 px.
	 */
	private int mEmotionsHeight;
	/**
	 * Keyboard height measured at the previous layout pass, compared with the current one to spot
	 * the keyboard closing.
	 */
	protected int previousHeightDiffrence = 0;

	// is showing emoticons or keyboard
	private boolean isCommentImage = false;

	/**
	 * Heights of 100 px or less, such as 0 while the keyboard is closed, are ignored so the popup
	 * keeps the last plausible height.
	 */
	private void changeKeyboardHeight(int aHeight) {

		if (aHeight > 100) {
			mEmotionsHeight = aHeight;
		}
	}

	private ViewTreeObserver.OnGlobalLayoutListener mKeyboardHeightListener;

	/**
	 * The listener runs on every global layout pass and is kept in a field so onDestroy can remove
	 * it.
	 */
	private void checkKeyboardHeight(final View parentLayout) {

		parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				mKeyboardHeightListener = new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						GKIMLog.l(1, TAG + "=>onGlobalLayout");
						if (mStoryComment != null) {
							Rect r = new Rect();

							mStoryComment.getWindowVisibleDisplayFrame(r);

							int screenHeight = mStoryComment.getRootView()
									.getHeight();
							// The keyboard height is the root view height minus the visible
							// frame's bottom; with a root of 1920 px and a bottom of 1200 px that
							// is 720, and with the keyboard closed it is 0.
							int heightDifference = screenHeight - (r.bottom);

							// A drop of more than 50 px since the last pass means the keyboard is
							// closing, so the sticker popup is dismissed; from 720 to 0 the drop
							// is 720, and a result of exactly 0 also hides the comment bar.
							if (previousHeightDiffrence - heightDifference > 50) {
								if (mEmotionPopupWindow != null) {
									mEmotionPopupWindow.dismiss();
								}
								if (heightDifference == 0) {
									mStoryComment.setVisibility(View.GONE);
								}
							}

							previousHeightDiffrence = heightDifference;
							// Above 100 px the keyboard counts as open and its height is kept;
							// otherwise it counts as closed and the sticker button is shown again.
							if (heightDifference > 100) {

								mEmotionVisible = true;
								changeKeyboardHeight(heightDifference);
							} else {

								mEmotionVisible = false;
								changeEmotionButtonsState(!mEmotionVisible);
							}
						}

					}
				});
	}

	/**
	 * Works depth first: each view's background drawable loses its callback, and a group's
	 * children are handled before the group removes them all.
	 */
	private void unbindDrawables(View view) {
		// Background
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		// Check if we need to recycle any views
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	/**
	 * Calls resume() once more, cancels the last pending story load and clears the view fields;
	 * several callbacks null-check these fields before use.
	 */
	@Override
	public void onDestroy() {
		GKIMLog.lf(
				getActivity(),
				1,
				TAG + "=>onDestroy");
		super.onDestroy();
		mHomeActivity.resume();
		if (mRequestHandleGetOneComplan != null) {
			if (!mRequestHandleGetOneComplan.isFinished())
				mRequestHandleGetOneComplan.cancel(true);
			mRequestHandleGetOneComplan = null;
		}

		mViewGroup = null;
		mCComplaints = null;
		mAvatarItem = null;
		mTitle = null;
		mContent = null;
		mTags = null;
		mReport = null;
		mTotalFollow = null;
		mTimeLeft = null;
		mUserAvatar = null;
		mProgressBarAvatar = null;
		mUserName = null;
		mUserTimer = null;
		mFollow = null;
		mSpread = null;
		unbindDrawables(mListComment);
		mListComment = null;
		mClose = null;
		mArrowDown = null;
		mLips = null;
		mRemainComment = null;
		mOneComplaint = null;
		mEmotionPopupWindow = null;
		mEmotionPopupView = null;
		mEmotionAdapter = null;
		// The listener moved to the window's observer when the view was attached, so it is removed
		// there.
		mHomeActivity.getWindow().getDecorView().getViewTreeObserver()
				.removeGlobalOnLayoutListener(mKeyboardHeightListener);
		mHomeActivity = null;
		mStoryDetail = null;
		mStoryComment = null;
		mCommentKeyboard = null;
		mCommentSticker = null;
		mCommentPost = null;
		mCommentSend = null;
	}

	/**
	 * The pager keeps three pages on each side of the current one alive; the indicator scales its
	 * size by screen density, so at density 2 the radius is 8 px and the stroke 3 px.
	 */
	private void enablePopUpView() {
		ViewPager pager = (ViewPager) (mEmotionPopupView
				.findViewById(R.id.emoticons_pager));

		pager.setOffscreenPageLimit(3);

		mEmotionAdapter = new EmoticonsPagerAdapter(getActivity(), null,
				mEmotionClickListener);
		pager.setAdapter(mEmotionAdapter);

		CirclePageIndicator indicator = (CirclePageIndicator) (mEmotionPopupView
				.findViewById(R.id.indicator_emoticons));
		indicator.setViewPager(pager);

		indicator.setCurrentItem(0);
		final float density = getResources().getDisplayMetrics().density;

		indicator.setRadius(4 * density);
		indicator.setFillColor(0xFFFFFFFF);
		indicator.setStrokeColor(0xFFA9A9A9);
		indicator.setStrokeWidth((float) (1.5 * density));
		indicator.setCentered(true);

		// The popup is created non-focusable, so input focus stays in the comment field while
		// stickers are shown.
		mEmotionPopupWindow = new PopupWindow(mEmotionPopupView,
				LinearLayout.LayoutParams.MATCH_PARENT, mEmotionsHeight, false);

	}

	/**
	 * Only one of the two buttons is visible at a time: true shows the sticker button, false shows
	 * the keyboard button. The chosen state is also recorded in isCommentImage.
	 */
	protected void changeEmotionButtonsState(boolean bVisible) {

		this.isCommentImage = bVisible;

		if (bVisible) {

			if (mCommentKeyboard != null) {

				mCommentKeyboard.setVisibility(View.INVISIBLE);
			}
			if (mCommentSticker != null) {

				mCommentSticker.setVisibility(View.VISIBLE);
			}

		} else {

			if (mCommentKeyboard != null) {

				mCommentKeyboard.setVisibility(View.VISIBLE);
			}
			if (mCommentSticker != null) {

				mCommentSticker.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Tapping a sticker posts it by id; tapping a pack starts a purchase.
	 */
	private EmoticonsGridAdapter.KeyClickListener mEmotionClickListener = new EmoticonsGridAdapter.KeyClickListener() {
		@Override
		public void keyClickedIndex(CStickerItem sticker) {
			GKIMLog.l(1, TAG + "=>keyClickedIndex: "
					+ sticker.getTitle());
			doPostSticker(sticker.getId());
		}

		@Override
		public void keyClickedIndex1(CStickerPacks index) {
			if (index != null) {
				// The pack alias is stored before the purchase object is created, because
				// mIPurchase.OnReloadLayout reads it to buy the pack.
				mItemsId = index.getAlias_item();
				mCInAppPurchase = new CInAppPurchase(mHomeActivity,
						mIPurchase);
			}
		}
	};

	/**
	 * Hides the keyboard, then posts the sticker id with mComplaintId and empty location fields;
	 * the waiting dialog is shown only when a request goes out.
	 */
	private void doPostSticker(int aStickerId) {
		if (!AppPreferenceManager.isConnectionAvailable()) {
			UIUtils.showToast(mHomeActivity.getApplicationContext(),
					getResources().getString(R.string.internet_connection_lost));
			return;
		}
		UIUtils.hideKeyboardIfNeed(mViewGroup);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("complaint_id", mComplaintId);
			jsonObject.put("sticker_id", aStickerId);
			jsonObject.put("longitude", "");
			jsonObject.put("latitude", "");
		} catch (Exception e) {
		}
		GKIMLog.l(1, TAG + " jsonObject.toString():"
				+ jsonObject.toString());
		StringEntity entity = null;
		try {
			entity = new StringEntity(jsonObject.toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String autho = AppPreferenceManager.getPrefAuthorization();
		if (autho != null && autho.length() > 0) {
			UIUtils.showWaitingDialog(mHomeActivity, false);
			Header[] headers = {
					new BasicHeader("Authorization", AppPreferenceManager
							.getPrefAuthorization()),};
			CAsyncHttpClient.post(mHomeActivity.getApplicationContext(),
					"/api/comments/postSticker/", headers, entity,
					"application/json", jsonHttpResponseHandlerSendSticker);
		}
	}

	/**
	 * Handles a full story reload and ends the pull-to-refresh animation when a view was attached;
	 * once setObj stores a view it stays set for later replies too.
	 */
	private JsonHttpResponseHandlerCustomer ResponseOneComplaint = new JsonHttpResponseHandlerCustomer() {
		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " API_GET_ONE_COMPLAINT:" + response);
			UIUtils.dismissWaitingDialog();
			if(getObj()!=null)
			{
				PullToRefreshView pullToRefreshView = (PullToRefreshView)getObj();
				pullToRefreshView.onHeaderRefreshComplete();
			}
			if (response.has("status")) {
				try {
					if (response.getString("status").equalsIgnoreCase("OK")) {
						if (response.has("complaint")) {
							Gson gson = new Gson();
							COneComplaint aOneComplaint = new COneComplaint();
							aOneComplaint = gson.fromJson(
									response.getJSONObject("complaint")
											.toString(), COneComplaint.class);
							GKIMLog.l(1, TAG + " mOneComplaint:"
									+ aOneComplaint.getComplaint_id());
							// The reply replaces the whole story object, and refreshData redraws
							// every widget from it.
							if (!isSaveStance) {
								if (aOneComplaint != null) {
									mOneComplaint = new COneComplaint();
									mOneComplaint = aOneComplaint;
									refreshData();
								}
								// When the signed-in user wrote the story, the home activity is
								// handed its id through checkRemoveStory.
								if (AppPreferenceManager.getUserInfo() != null)
									if (AppPreferenceManager.getUserInfo()
											.getId() == aOneComplaint
											.getUser_info().getId()) {
										HomeActivity aHomeActivity = ((HomeActivity) getActivity());
										if (aHomeActivity != null) {
											aHomeActivity.checkRemoveStory(aOneComplaint.getComplaint_id());
									}
								}
							}
						}
					} else if (!isSaveStance) {
						String error = response.getString("error");
						if (getActivity() != null) {
							AlertDialog mdialog = (AlertDialog) UIUtils.onCreateDialog(
									getActivity(), error);
							if (mdialog != null && !mdialog.isShowing())
								mdialog.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onSuccess(response);
		}

		// A transport failure ends the refresh animation and, unless the state has been saved,
		// shows the connection-lost message in a dialog.
		@Override
		public void onFailure(Throwable arg0, JSONObject arg1) {
			if(getObj()!=null)
			{
				PullToRefreshView pullToRefreshView = (PullToRefreshView)getObj();
				pullToRefreshView.onHeaderRefreshComplete();
			}
			if (!isSaveStance) {
				UIUtils.dismissWaitingDialog();
				if (getActivity() != null) {
					AlertDialog mdialog = (AlertDialog) UIUtils.onCreateDialog(getActivity(),
							getString(R.string.internet_connection_lost));
					if (mdialog != null && !mdialog.isShowing())
						mdialog.show();
				}
			}
			super.onFailure(arg0, arg1);
		}
	};
	/**
	 * Merges only the follower count, follow flag and comment list into the current story, keeping
	 * the title, message, tags and image that setComplaints copied.
	 */
	private JsonHttpResponseHandlerCustomer ResponseOneComplaintComment = new JsonHttpResponseHandlerCustomer() {
		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " API_GET_ONE_COMPLAINT:" + response);
			UIUtils.dismissWaitingDialog();
			if(getObj()!=null)
			{
				PullToRefreshView pullToRefreshView = (PullToRefreshView)getObj();
				pullToRefreshView.onHeaderRefreshComplete();
			}
			if (response.has("status")) {
				try {
					if (response.getString("status").equalsIgnoreCase("OK")) {
						if (response.has("complaint")) {
							Gson gson = new Gson();
							COneComplaint aOneComplaint = new COneComplaint();
							aOneComplaint = gson.fromJson(
									response.getJSONObject("complaint")
											.toString(), COneComplaint.class);
							GKIMLog.l(1, TAG + " mOneComplaint:"
									+ aOneComplaint.getComplaint_id());
							if (!isSaveStance) {
								if (aOneComplaint != null
										&& mOneComplaint != null) {
									mOneComplaint.setFollower(aOneComplaint
											.getFollower());
									mOneComplaint.setIsfollow(aOneComplaint
											.getIsfollow());
									mOneComplaint
											.setComment_list(aOneComplaint
													.getComment_list());
									refreshListComment();
								}
							}
						}
					} else if (!isSaveStance) {
						String error = response.getString("error");
						if (getActivity() != null) {
							AlertDialog mdialog = (AlertDialog) UIUtils.onCreateDialog(
									getActivity(), error);
							if (mdialog != null && !mdialog.isShowing())
								mdialog.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable arg0, JSONObject arg1) {
			if(getObj()!=null)
			{
				PullToRefreshView pullToRefreshView = (PullToRefreshView)getObj();
				pullToRefreshView.onHeaderRefreshComplete();
			}
			if (!isSaveStance) {
				UIUtils.dismissWaitingDialog();
				if (getActivity() != null) {
					AlertDialog mdialog = (AlertDialog) UIUtils.onCreateDialog(getActivity(),
							getString(R.string.internet_connection_lost));
					if (mdialog != null && !mdialog.isShowing())
						mdialog.show();
				}
			}
			super.onFailure(arg0, arg1);
		}
	};
	/**
	 * Replaces the story and then follows it only if the fresh flag is "0". Because doFollow
	 * toggles, checking the reloaded flag keeps a follow the account already had from being
	 * undone.
	 */
	private JsonHttpResponseHandlerCustomer ResponseOneComplaintFollow = new JsonHttpResponseHandlerCustomer() {
		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " API_GET_ONE_COMPLAINT:" + response);
			UIUtils.dismissWaitingDialog();
			if(getObj()!=null)
			{
				PullToRefreshView pullToRefreshView = (PullToRefreshView)getObj();
				pullToRefreshView.onHeaderRefreshComplete();
			}
			if (response.has("status")) {
				try {
					if (response.getString("status").equalsIgnoreCase("OK")) {
						if (response.has("complaint")) {
							Gson gson = new Gson();
							COneComplaint aOneComplaint = new COneComplaint();
							aOneComplaint = gson.fromJson(
									response.getJSONObject("complaint")
											.toString(), COneComplaint.class);
							GKIMLog.l(1, TAG + " mOneComplaint:"
									+ aOneComplaint.getComplaint_id());
							if (!isSaveStance) {
								if (aOneComplaint != null) {
									mOneComplaint = aOneComplaint;
									refreshData();
									if (mOneComplaint.getIsfollow().equalsIgnoreCase("0")) {
										doFollow();
									}
								}
							}
						}
					} else if (!isSaveStance) {
						String error = response.getString("error");
						if (getActivity() != null) {
							AlertDialog mdialog = (AlertDialog) UIUtils.onCreateDialog(
									getActivity(), error);
							if (mdialog != null && !mdialog.isShowing())
								mdialog.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable arg0, JSONObject arg1) {
			if(getObj()!=null)
			{
				PullToRefreshView pullToRefreshView = (PullToRefreshView)getObj();
				pullToRefreshView.onHeaderRefreshComplete();
			}
			if (!isSaveStance) {
				UIUtils.dismissWaitingDialog();
				if (getActivity() != null) {
					AlertDialog mdialog = (AlertDialog) UIUtils.onCreateDialog(getActivity(),
							getString(R.string.internet_connection_lost));
					if (mdialog != null && !mdialog.isShowing())
						mdialog.show();
				}
			}
			super.onFailure(arg0, arg1);
		}
	};

	/**
	 * Handles the sticker reply: the popup is dismissed and the bar hidden, and the comment list
	 * is reloaded.
	 */
	private JsonHttpResponseHandler jsonHttpResponseHandlerSendSticker = new JsonHttpResponseHandlerCustomer() {
		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " API_POST_STICKER:" + response);
			UIUtils.dismissWaitingDialog();
			if (response.has("status")) {
				try {
					if (response.getString("status").equalsIgnoreCase("OK")) {
						if (response.has("comment_info")) {
							Gson gson = new Gson();
							CCommentInfo aCommentInfo = new CCommentInfo();
							aCommentInfo = gson.fromJson(
									response.getJSONObject("comment_info")
											.toString(), CCommentInfo.class);
							GKIMLog.l(1, TAG + " commentInfo:"
									+ aCommentInfo.getComment_id());
							mEmotionPopupWindow.dismiss();
							mStoryComment.setVisibility(View.GONE);
							// The sticker icon is set to GONE, then
							// changeEmotionButtonsState(true) makes it visible again and hides the
							// keyboard button.
							mCommentSticker.setVisibility(View.GONE);
							changeEmotionButtonsState(true);
							getCommentComplaint(false);
						}
					} else {
						String error = response.getString("error");
						if (getActivity() != null)
							UIUtils.showToast(getActivity()
									.getApplicationContext(), error);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// As with text comments, any reply carrying a status follows the story while the
				// flag is "0".
				if (mOneComplaint.getIsfollow().equalsIgnoreCase("0"))
					doFollow();
			}
			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable arg0, JSONObject arg1) {
			super.onFailure(arg0, arg1);
			UIUtils.dismissWaitingDialog();
			if (getActivity() != null) {
				AlertDialog mdialog = (AlertDialog) UIUtils.onCreateDialog(getActivity(),
						getString(R.string.internet_connection_lost));
				if (mdialog != null && !mdialog.isShowing())
					mdialog.show();
			}
		}
	};

	// set once the instance state is saved; server responses are not applied while true
	private boolean isSaveStance = true;

	public void refreshDetail() {
		// The header refresh triggers downloadData through the refresh listener. The waiting
		// dialog is dismissed by that response, or by downloadData when it sends nothing.
		UIUtils.showWaitingDialog(getActivity(), false);
		if (mPullToRefreshScrollView != null)
			mPullToRefreshScrollView.headerRefreshing();
	}

	/**
	 * Copies each story field into the dialog's own story object and gives the dialog a reference
	 * to this fragment; the dialog is shown through the activity's support fragment manager.
	 */
	private void editMyStory() {
		if (mHomeActivity != null) {
			S16WriteDialog dialogwrite = new S16WriteDialog(true);
			dialogwrite.setmStoryDetailFrag(StoryDetailFrag.this);
			COneComplaint aCOneComplain = dialogwrite.getmOneComplaint();
			aCOneComplain.setComplaint_id(mOneComplaint.getComplaint_id());
			aCOneComplain.setTitle(mOneComplaint.getTitle());
			aCOneComplain.setMessage(mOneComplaint.getMessage());
			aCOneComplain.setTags(mOneComplaint.getTags());
			aCOneComplain.setStatus(mOneComplaint.getStatus());
			aCOneComplain.setImage(mOneComplaint.getImage());
			aCOneComplain.setTotal_comments(mOneComplaint.getTotal_comments());
			aCOneComplain.setPost_date(mOneComplaint.getPost_date());
			aCOneComplain.setPost_modified(mOneComplaint.getPost_modified());
			aCOneComplain.setFollower(mOneComplaint.getFollower());
			aCOneComplain.setLeftday(mOneComplaint.getLeftday());
			aCOneComplain.setIsfollow(mOneComplaint.getIsfollow());
			aCOneComplain.setUser_info(mOneComplaint.getUser_info());
			aCOneComplain.setComment_list(mOneComplaint.getComment_list());
			if (dialogwrite.getDialog() == null || !dialogwrite.getDialog().isShowing())
				dialogwrite.show(mHomeActivity.getSupportFragmentManager(),
						"DIALOG_S16_WRITE");
		}
	}

	/**
	 * Reloads the full story into ResponseOneComplaint. Offline, it dismisses the waiting dialog,
	 * shows the connection-lost message and ends the refresh animation; with no authorization
	 * value it only dismisses the dialog.
	 */
	private void downloadData(boolean showWaiting, PullToRefreshView aPullToRefreshView) {
		if (AppPreferenceManager.isConnectionAvailable()) {

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("complaint_id", mOneComplaint.getComplaint_id());
			} catch (Exception e) {
				e.printStackTrace();
			}
			GKIMLog.l(1, TAG + " jsonObject.toString():"
					+ jsonObject.toString());
			StringEntity entity = null;
			try {
				entity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String autho = AppPreferenceManager.getPrefAuthorization();
			if (autho != null && autho.length() > 0) {
				if (showWaiting)
					UIUtils.showWaitingDialog(getActivity(), false);
				Header[] headers = {
						new BasicHeader("Authorization", AppPreferenceManager
								.getPrefAuthorization()),};
				// The pull view is stored on the handler only when one is given, so the reply
				// knows which refresh to end.
				if(aPullToRefreshView!=null)
				ResponseOneComplaint.setObj(aPullToRefreshView);
				AsyncHttpClient httpClient = CAsyncHttpClient.getHttpClient();
				mRequestHandleGetOneComplan = httpClient
						.post(getActivity(), CAsyncHttpClient
								.getAbsoluteUrl("/api/complaints/getOneComplaint/"),
								headers, entity, "application/json",
								ResponseOneComplaint);
			} else
				UIUtils.dismissWaitingDialog();
		} else {
			UIUtils.dismissWaitingDialog();
			UIUtils.showToast(getActivity().getApplicationContext(),
					getResources().getString(R.string.internet_connection_lost));
			if(aPullToRefreshView!=null)
			aPullToRefreshView.onHeaderRefreshComplete();
		}
	}

	/**
	 * Sends the same story request as downloadData but routes the reply to
	 * ResponseOneComplaintFollow, which follows afterwards when needed.
	 */
	private void downloadDataFollow(boolean showWaiting, PullToRefreshView aPullToRefreshView) {
		if (AppPreferenceManager.isConnectionAvailable()) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("complaint_id", mOneComplaint.getComplaint_id());
			} catch (Exception e) {
				e.printStackTrace();
			}
			GKIMLog.l(1, TAG + " jsonObject.toString():"
					+ jsonObject.toString());
			StringEntity entity = null;
			try {
				entity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String autho = AppPreferenceManager.getPrefAuthorization();
			if (autho != null && autho.length() > 0) {
				if (showWaiting)
					UIUtils.showWaitingDialog(getActivity(), false);
				Header[] headers = {
						new BasicHeader("Authorization", AppPreferenceManager
								.getPrefAuthorization()),};
				if(aPullToRefreshView!=null)
				ResponseOneComplaintFollow.setObj(aPullToRefreshView);
				AsyncHttpClient httpClient = CAsyncHttpClient.getHttpClient();
				mRequestHandleGetOneComplan = httpClient
						.post(getActivity(), CAsyncHttpClient
								.getAbsoluteUrl("/api/complaints/getOneComplaint/"),
								headers, entity, "application/json",
								ResponseOneComplaintFollow);
			}
		} else {
			UIUtils.showToast(getActivity().getApplicationContext(),
					getResources().getString(R.string.internet_connection_lost));
			if(aPullToRefreshView!=null)
			aPullToRefreshView.onHeaderRefreshComplete();
		}
	}

	/**
	 * Runs after sign-up started from the follow button. Another author's story is reloaded and
	 * followed if needed; the user's own story gets a disabled, half-transparent follow button and
	 * a hidden report button.
	 */
	private ObjectTagIOnListener mIOnListenerDoFollow = new ObjectTagIOnListener() {
		@Override
		public void OnError(String message) {}
		@Override
		public void OnDetroyDialog() {}
		@Override
		public void OnDetroyDialogAnimation() {}
		@Override
		public void OnData(String data) {}
		@Override
		public void OnLoadPage() {
			if(AppPreferenceManager.getUserInfo()!= null)
			{
				if(AppPreferenceManager.getUserInfo().getId() != mOneComplaint.getUser_info().getId())
				{
					downloadDataFollow(false,mPullToRefreshScrollView);
				}
				else
				{
					mFollow.setEnabled(false);
					mFollow.setBackgroundResource(R.drawable.follow_over);
					mFollow.setAlpha(0.5f);
					mReport.setVisibility(View.INVISIBLE);
				}
			}
		}
	};
	/**
	 * After sign-up, reloads the story and opens the spread dialog with the object stored before
	 * sign-up began.
	 */
	private ObjectTagIOnListener mIOnListenerSendSms = new ObjectTagIOnListener() {
		@Override
		public void OnError(String message) {}
		@Override
		public void OnDetroyDialog() {}
		@Override
		public void OnDetroyDialogAnimation() {}
		@Override
		public void OnData(String data) {}
		@Override
		public void OnLoadPage() {
			downloadData(false,mPullToRefreshScrollView);
			sendSMS(getObj());
		}
	};
	/**
	 * After sign-up, starts the story reload and then likes the comment on the view stored before
	 * sign-up, without waiting for the reload.
	 */
	private ObjectTagIOnListener mIOnListenerDoCommentLike = new ObjectTagIOnListener() {
		@Override
		public void OnError(String message) {}
		@Override
		public void OnDetroyDialog() {}
		@Override
		public void OnDetroyDialogAnimation() {}
		@Override
		public void OnData(String data) {}
		@Override
		public void OnLoadPage() {
			downloadData(false,mPullToRefreshScrollView);
			if(getObj()!=null)
			{
				View v = (View)getObj();
				CComment aCComment1 = (CComment) v.getTag();
				if (aCComment1 != null) {
					doCommentLike(aCComment1, v);
				}
			}
		}
	};

	/**
	 * Resumes commenting after sign-up. OnDetroyDialog shows the comment frame again, and the load
	 * callbacks reload the story, refresh the sticker pages and open the comment bar.
	 */
	private ObjectTagIOnListener mIOnListenerComment = new ObjectTagIOnListener() {
		@Override
		public void OnError(String message) {
			GKIMLog.lf(getActivity(), 1,
					TAG + "=>OnError");
		}

		@Override
		public void OnDetroyDialog() {
			GKIMLog.lf(getActivity(), 1,
					TAG + "=>OnDetroyDialog");
			if (mFlComment != null)
				mFlComment.setVisibility(View.VISIBLE);
		}

		@Override
		public void OnDetroyDialogAnimation() {
			GKIMLog.lf(getActivity(), 1,
					TAG + "=>OnDetroyDialogAnimation");
		}

		@Override
		public void OnData(String data) {
			GKIMLog.lf(getActivity(), 1,
					TAG + "=>OnData: " + data);
		}

		@Override
		public void OnLoadPage() {
			GKIMLog.lf(getActivity(), 1,
					TAG + "=>OnLoadPage");
			downloadData(false, mPullToRefreshScrollView);
			getPurchaseItem();
			// The comment bar and keyboard open only for a published story; otherwise the dimmed
			// lips image is set.
			if (mOneComplaint != null) {
				if (mOneComplaint.getStatus().equalsIgnoreCase("publish")) {
					if (mFlComment != null
							&& mFlComment.getVisibility() == View.INVISIBLE)
						mFlComment.setVisibility(View.VISIBLE);
					mStoryComment.setVisibility(View.VISIBLE);
					UIUtils.showKeyboardWithView(mCommentPost);
				} else {
					imgLips.setBackgroundResource(R.drawable.lips_2_over);
				}
			}
		}

		// Opens the comment bar without checking the story's status, and shows the keyboard 500 ms
		// later.
		@Override
		public void OnLoadPageTrail() {
			downloadData(false, mPullToRefreshScrollView);
			getPurchaseItem();
			if (mFlComment != null
					&& mFlComment.getVisibility() == View.INVISIBLE)
				mFlComment.setVisibility(View.VISIBLE);
			mStoryComment.setVisibility(View.VISIBLE);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					UIUtils.showKeyboardWithView(mCommentPost);
				}
			}, 500L);
		}

		@Override
		public boolean isDialogTrail() {
			return true;
		}
	};
	
	/**
	 * Purchase callbacks for a tapped sticker pack: OnReloadLayout buys the stored pack alias with
	 * mBuyItems as its callback, and failures show their message as a toast.
	 */
	private IPurchase mIPurchase = new IPurchase() {

		@Override
		public void OnReloadLayout() {
			GKIMLog.l(1, TAG
					+ " OnReloadLayout to call buy item");
			mCInAppPurchase.buyItems(mItemsId, mBuyItems);
		}

		@Override
		public void OnFail(String msg) {
			if (mHomeActivity != null) {
				UIUtils.showToast(mHomeActivity.getApplicationContext(), msg);
			}
		}

		@Override
		public void OnDismiss() {

		}

		@Override
		public void OnBuyCompleted() {
			// Sticker pages are redrawn only while the keyboard is measured as open.
			if (mEmotionAdapter != null && mEmotionVisible) {
				mEmotionAdapter.notifyDataSetChanged();
			}
		}
	};
	/**
	 * Callbacks for the buy step itself; a completed purchase redraws the sticker pages under the
	 * same keyboard-open condition.
	 */
	private IPurchase mBuyItems = new IPurchase() {

		@Override
		public void OnReloadLayout() {

		}

		@Override
		public void OnFail(String msg) {
			if (mHomeActivity != null) {
				UIUtils.showToast(mHomeActivity.getApplicationContext(), msg);
			}
		}

		@Override
		public void OnDismiss() {

		}

		@Override
		public void OnBuyCompleted() {
			GKIMLog.l(1, TAG
					+ " OnBuyCompleted refreshing layout");
			if (mEmotionAdapter != null && mEmotionVisible) {
				mEmotionAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Finds "#" followed by a run of word characters; in "Hi #cat_1 and #dog!" it spans "#cat_1"
	 * and "#dog". Offsets come from the view's text while span text is cut from the given string,
	 * so both must match, as each caller sets the text just before.
	 */
	private void setLinks(TextView tv, String text) {
		String[] linkPatterns = { "#[A-Za-z0-9-_]+" };
		for (String link : linkPatterns) {
			Pattern pattern = Pattern.compile(link);
			Matcher matcher = pattern.matcher(tv.getText());
			while (matcher.find()) {
				int matchStart = matcher.start();
				int matchEnd = matcher.end();
				// Each match rebuilds the spannable from the view's current text, so spans set on
				// earlier matches carry over.
				SpannableString f = new SpannableString(tv.getText());
				InternalURLSpan span = new InternalURLSpan();
				span.text = text.substring(matchStart, matchEnd);
				GKIMLog.l(1, TAG + " span.text:" + span.text);
				f.setSpan(span, matchStart, matchEnd,
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv.setText(f);

			}
		}
		tv.setLinksClickable(true);
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		// Taken out of focus after the movement method is set, so the text view does not take
		// focus.
		tv.setFocusable(false);
	}

	/**
	 * Clickable span that draws its text in a fixed blue with no underline and forwards the
	 * matched text on click.
	 */
	private class InternalURLSpan extends ClickableSpan {
		public String text;

		public void onClick(View widget) {
			handleLinkClicked(text, widget);
		}

		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.parseColor("#FF205E9D"));
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Any "#" match briefly disables the tapped widget and switches the home pager to page index
	 * 1; the tag text itself is not passed on.
	 */
	private void handleLinkClicked(String match, View widget) {
		GKIMLog.l(1, TAG + " handleLinkClicked:" + match);
		if (match.startsWith("#")) {
			delayView(widget);
			String str = match.substring(1);
			if (str != null) {
				if (mHomeActivity != null) {
					mHomeActivity.swipeViewPager(1);
				}
			}
		}
	}

	/**
	 * Redraws the sticker pages only while the keyboard is measured as open.
	 */
	private void getPurchaseItem() {
		if (mEmotionAdapter != null && mEmotionVisible) {
			mEmotionAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * Opens the hide dialog for mCommentId once sign-up completes; mCommentId must have been set
	 * by the row click beforehand.
	 */
	private ObjectTagIOnListener mIOnListenerHideInsulting = new ObjectTagIOnListener() {
		@Override
		public void OnError(String message) {
			GKIMLog.lf(getActivity(), 1,
					TAG + "=>OnError");
		}

		@Override
		public void OnDetroyDialog() {
		}
		
		@Override
		public void OnDetroyDialogAnimation() {
			GKIMLog.lf(getActivity(), 1,
					TAG + "=>OnDetroyDialogAnimation");
		}
		

		@Override
		public void OnData(String data) {
			GKIMLog.lf(getActivity(), 1,
					TAG + "=>OnData: " + data);
		}

		@Override
		public void OnLoadPage() {
			GKIMLog.lf(getActivity(), 1,
					TAG + "=>OnLoadPage");
			if (AppPreferenceManager.getUserInfo() != null) {

				// The hide dialog is offered only for comments written by someone else, and the
				// comment id must be numeric text.
				if (AppPreferenceManager.getUserInfo().getId() != mCommentId.getUser_info().getId()) {
					HomeActivity aActivity = ((HomeActivity) getActivity());
					if (aActivity != null) {
						aActivity.showDialogHideInsulting(mIOnListenerHideInsulting1,
								Integer.parseInt(mCommentId.getComment_id()));
					}
				}
			}
		}

		@Override
		public void OnLoadPageTrail() {
			// Opens the hide dialog without the author check made in OnLoadPage.
			HomeActivity aActivity = ((HomeActivity) getActivity());
			if (aActivity != null) {
				aActivity.showDialogHideInsulting(mIOnListenerHideInsulting1,
						Integer.parseInt(mCommentId.getComment_id()));
			}
		}

		@Override
		public boolean isDialogTrail() {
			return true;
		}
	};
	
	/**
	 * Callback for the hide dialog itself; when it calls OnLoadPage, the comment list is reloaded
	 * without a waiting dialog.
	 */
	private ObjectTagIOnListener mIOnListenerHideInsulting1 = new ObjectTagIOnListener() {
		@Override
		public void OnError(String message) {
			GKIMLog.lf(getActivity(), 1,
					TAG + "=>OnError");
		}

		@Override
		public void OnDetroyDialog() {
		}

		@Override
		public void OnDetroyDialogAnimation() {
			GKIMLog.lf(getActivity(), 1,
					TAG + "=>OnDetroyDialogAnimation");
		}
		
		@Override
		public void OnLoadPage() {
			GKIMLog.l(1, TAG + " OnLoadPage");
			getCommentComplaint(false);
		}

		@Override
		public void OnData(String data) {
			GKIMLog.lf(getActivity(), 1,
					TAG + "=>OnData: " + data);
		}
	};
}
