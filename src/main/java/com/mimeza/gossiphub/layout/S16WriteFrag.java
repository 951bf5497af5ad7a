/*
 * Runs the slide-up compose screen, shown inside an S16WriteDialog, for writing a new gossip post
 * or editing an existing one. onCreateView builds the views, prefills them from suggested hashtags
 * or a COneComplaint, and wires one shared click listener. The first onStart slides the panel in
 * and then opens the icon popup automatically. Sending checks the title, the message and the
 * hashtags, then posts multipart parameters to the post or edit endpoint; both requests share one
 * JSON response handler. On success the panel slides out, then either moves the home pager or
 * refreshes the caller, and finally dismisses the dialog.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.inface.IOnListenerTouch;
import com.mimeza.gossiphub.object.COneComplaint;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.JsonHttpResponseHandlerCustomer;
import com.mimeza.gossiphub.utils.ScrollDownOnTouchListener;
import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.widget.CustomScrollView;
import com.ixnorex.gossiphub.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor and setters (dialog, edit flag, complaint, callers) must be in place before
 * onCreateView, since view setup and the send path read that state.
 */
public class S16WriteFrag extends BaseFragment {

	private String TAG = S16WriteFrag.class.getSimpleName();

	private Button btClosePopup;

	private ViewGroup mViewGroup;
	private ImageView mViewGroupBg;
	private View mViewTitle;
	private View mViewTouchScrollDown;

	/** Title */
	private EditText mEditTitle;
	/** Description */
	private EditText mEditText;
	private Button BtnClose, buttonIconList, buttonSend, buttonCheck;
	private ImageView ImgCamera;

	private TextView mTextView;

	/**
	 * True only until the first onStart, so the slide-in animation and the popup auto-open run
	 * once per instance, not on every restart.
	 */
	private boolean isAnimationStar = true;
	/**
	 * Chooses the edit endpoint with the check button, or the post endpoint with the send button;
	 * set only by the two-argument constructor.
	 */
	private boolean isedit = false;
	/**
	 * The complaint being edited; initViewfragment reads it to prefill the form, so it must be set
	 * through setmOneComplaint before the view is created. EditComplant sends nothing without it.
	 */
	private COneComplaint mOneComplaint = null;
	/**
	 * Set when the camera image is tapped and never cleared; while true, each post or edit
	 * attaches AppPreferenceManager.mFilePhoto if that path is an existing file.
	 */
	private boolean isuploadimage = false;

	private S16WriteDialog mS16WriteDialog;

	private HomeActivity homeActivity;

	private StoryDetailFrag mStoryDetailFrag;
	private MyGossipFrag myGossipFrag;

	private IOnListener mIOnListener;

	/**
	 * With this constructor mS16WriteDialog stays null, so no hashtags are prefilled and the
	 * closing animations end without dismissing anything.
	 */
	public S16WriteFrag() {

	}

	public S16WriteFrag(S16WriteDialog s16WriteDialog, boolean edit) {
		this.mS16WriteDialog = s16WriteDialog;
		isedit = edit;

	}

	public void setmOneComplaint(COneComplaint mOneComplaint) {
		this.mOneComplaint = mOneComplaint;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		GKIMLog.lf(getActivity(), 1,
				TAG + "=>onCreate");

		super.onCreate(savedInstanceState);

		// screenName is the screen label for the Tracking events sent from the response handler.
		screenName = "Write New Post Screen";
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, Bundle savedInstanceState) {

		GKIMLog.lf(getActivity(), 1,
				TAG + "=>onCreateView");

		return initViewfragment(inflater);
	}

	/**
	 * this will be invoked first before initializing and creating fragment
	 */
	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(getActivity(), 1,
				TAG + "=>onAttach");
		super.onAttach(activity);
		// Matching is by simple class name; for any other host activity homeActivity stays null,
		// and the camera tap and the pager switch are skipped.
		if (activity.getClass().getSimpleName()
				.equals(HomeActivity.class.getSimpleName()))
			homeActivity = (HomeActivity) activity;
	}

	@Override
	public void onDestroyView() {
		GKIMLog.lf(getActivity(), 1,
				TAG + "=>onDestroyView");
		super.onDestroyView();

	}

	@Override
	public void onStart() {

		GKIMLog.lf(getActivity(), 1,
				TAG + "=>onStart");

		super.onStart();

		// On the first start only: when the slide-in ends, a counter kept by AppPreferenceManager
		// is incremented (a stored -1 counts as 0, so it becomes 1) and the icon-list button is
		// clicked to open its popup.
		if (isAnimationStar) {

			UIUtils.slidebotintop(mViewGroup, getActivity());
			mViewGroup.getAnimation().setAnimationListener(
					new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

							int count = AppPreferenceManager.getMenuAuto();

							if (count == -1) {
								count = 0;
							}

							count++;

							AppPreferenceManager.setMenuAuto(count);
							buttonIconList.performClick();

						}
					});
		}
		isAnimationStar = false;
	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1,
				TAG + "=>onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		GKIMLog.lf(getActivity(), 1,
				TAG + "=>onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1,
				TAG + "=>onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1,
				TAG + "=>onDestroy");
		super.onDestroy();
	}

	private View initViewfragment(LayoutInflater inflater) {

		// Inflated with no parent, so MATCH_PARENT layout params are set explicitly, because
		// inflating with a null root drops the layout's own root params.
		ViewGroup mViewGroup = (ViewGroup) inflater.inflate(
				R.layout.frag_s16_write, null);
		mViewGroup
				.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		this.mViewGroup = mViewGroup;

		CustomScrollView customScrollViewBg = (CustomScrollView) mViewGroup
				.findViewById(R.id.scroll_bg_s16_write);
		customScrollViewBg.setScrollingEnabled(false);

		mViewGroupBg = (ImageView) mViewGroup.findViewById(R.id.bg_write_s16);

		mViewTitle = mViewGroup.findViewById(R.id.view_bgtitle_s16);

		buttonIconList = (Button) mViewGroup
				.findViewById(R.id.btn_list_icon_s16);
		buttonIconList.setOnClickListener(mOnClickListener);

		btClosePopup = (Button) mViewGroup.findViewById(R.id.btn_close_popup);
		btClosePopup.setOnClickListener(mOnClickListener);

		mEditTitle = (EditText) mViewGroup
				.findViewById(R.id.text_valuetitle_s16);

		// The title EditText is stored as a keyed tag on three views so the click handler can
		// fetch it from whichever view was clicked; the plain setTag("") sets only the unkeyed tag
		// and leaves the keyed ones as they are.
		btClosePopup.setTag(R.id.text_valuetitle_s16, mEditTitle);
		btClosePopup.setTag("");

		buttonIconList.setTag(R.id.text_valuetitle_s16, mEditTitle);
		buttonIconList.setTag("");

		mViewTitle.setTag(R.id.text_valuetitle_s16, mEditTitle);
		mViewTitle.setTag(R.id.btn_list_icon_s16, buttonIconList);
		mViewTitle.setTag(R.id.btn_close_popup, btClosePopup);
		mViewTitle.setTag("");

		BtnClose = (Button) mViewGroup.findViewById(R.id.bt_close_s16_write);
		BtnClose.setOnClickListener(mOnClickListener);

		mEditText = (EditText) mViewGroup.findViewById(R.id.edittext_s16);
		// Suggested hashtags are prefilled with one leading '#', so "news" becomes "#news"; a
		// complaint's message set further down replaces this text.
		if (mS16WriteDialog != null
				&& mS16WriteDialog.getSuggestHashTags() != null
				&& mS16WriteDialog.getSuggestHashTags().length() > 0) {

			mEditText.setText("#"
					+ mS16WriteDialog.getSuggestHashTags().trim());
		}
		
		// Registered after the hashtag prefill, so that prefill does not update the counter and
		// the label below starts at 800; the complaint message set later does update it.
		mEditText.addTextChangedListener(mTextWatcherEdit);

		buttonSend = (Button) mViewGroup.findViewById(R.id.btn_send_s16);
		buttonCheck = (Button) mViewGroup.findViewById(R.id.btn_check_edit_s16);

		buttonSend.setOnClickListener(mOnClickListener);
		buttonCheck.setOnClickListener(mOnClickListener);

		mTextView = (TextView) mViewGroup.findViewById(R.id.text_value_s16);
		mTextView
				.setText(String.format(getString(R.string.left800), "800"));

		ImgCamera = (ImageView) mViewGroup.findViewById(R.id.img_camera_s16);

		ImgCamera.setOnClickListener(mOnClickListener);

		// In edit mode the fields are filled from the complaint, the cursor moves to the end of
		// the title, and any existing image is shown in the camera view with the cache options.
		if (mOneComplaint != null) {
			mEditTitle.setText(mOneComplaint.getTitle());
			mEditTitle.setSelection(mEditTitle.getText().length());
			mEditText.setText(mOneComplaint.getMessage());
			if (mOneComplaint.getImage() != null
					&& mOneComplaint.getImage().length() > 0) {

				ImageLoader.getInstance().displayImage(
						mOneComplaint.getImage(), ImgCamera,
						AppPreferenceManager.optionsCacheImage, mImageLoadingListener);

			}
		}

		// Both buttons lead to the same validation branch, so only the visible one differs;
		// INVISIBLE keeps the send button's space in the layout.
		if (isedit) {
			buttonSend.setVisibility(View.INVISIBLE);
			buttonCheck.setVisibility(View.VISIBLE);
		} else {
			buttonSend.setVisibility(View.VISIBLE);
			buttonCheck.setVisibility(View.GONE);
		}


		// A downward gesture on this view calls mIOnListenerTouch, which runs the close branch of
		// the click listener.
		mViewTouchScrollDown = mViewGroup.findViewById(R.id.touch_down_s16);
		mScrollDownOnTouchListener.setmContext(getActivity());
		mScrollDownOnTouchListener.setmIOnListenerTouch(mIOnListenerTouch);
		mViewTouchScrollDown.setOnTouchListener(mScrollDownOnTouchListener);

		loadThemeBg();

		setFont();

		return mViewGroup;
	}

	private void setFont() {
		
		mTextView.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.HELVETICANEUE));
		TextView mTextView = (TextView) mViewGroup.findViewById(R.id.text_title_s16);
		mTextView.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.HELVETICANEUE));
		mEditText.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.HELVETICANEUE));
		mEditTitle.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.ROBOTO_REGULAR));
		
	}

	/**
	 * Public so the theme can be applied again from outside; it does nothing before the view
	 * exists. A stored theme of -1 uses the bundled pink drawable, and any other value loads the
	 * saved background through ImageLoader.
	 */
	public void loadThemeBg() {

		if (mViewGroupBg != null) {
			if (AppPreferenceManager
					.getTheme("pref_keyname_theme") == -1) {

				mViewGroupBg.setImageResource(R.drawable.pinkbg);

			} else {
				ImageLoader.getInstance().displayImage(
						AppPreferenceManager.getThemeBackground(), mViewGroupBg);
			}

		}

	}
	
	/**
	 * Slides the panel out and dismisses the dialog when the slide ends; if the view was never
	 * created, nothing happens and the dialog stays open.
	 */
	public void closeFragAnimation() {

		if (mViewGroup != null) {
			UIUtils.slidecurrentoutbot(mViewGroup, getActivity());
			mViewGroup.getAnimation().setAnimationListener(
					new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							if (mS16WriteDialog != null) {

								mS16WriteDialog.dismiss();

							}
						}

					});

		}
	}

	/**
	 * Runs after a successful post or edit. A new post switches the home pager to page 1 with
	 * smooth scrolling; an edit asks the story detail to refresh and fires OnLoadPage. Both paths
	 * dismiss the dialog when the slide ends.
	 */
	public void sendCloseFragAnimation() {

		if (mViewGroup != null) {
			UIUtils.slidecurrentoutbot(mViewGroup, getActivity());
			mViewGroup.getAnimation().setAnimationListener(
					new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {

							if (!isedit) {

								if (homeActivity != null) {

									homeActivity.mViewPager.setCurrentItem(1,
											true);

									// Hashtags are collected from the current title and message
									// and stripped of '#', so "#a-b" becomes "a-b".
									ArrayList<String> arrayList = getListTagWrite();

									if (arrayList != null && arrayList.size() > 0) {

										String[] arr_str = new String[arrayList
												.size()];

										for (int i = 0; i < arrayList.size(); i++) {

											arr_str[i] = arrayList.get(i)
													.replace("#", "");

										}

									}
								}

							} else {
								if (mStoryDetailFrag != null)
									mStoryDetailFrag.refreshDetail();

								if (mIOnListener != null)
									mIOnListener.OnLoadPage();

							}

							if (mS16WriteDialog != null) {

								mS16WriteDialog.dismiss();

							}
						}

					});

		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.bt_close_s16_write: {

				Log.d("Close", "Close Frag");

				delayView(v);

				Rect r = new Rect();
				mViewGroup.getWindowVisibleDisplayFrame(r);
				// If the visible frame ends more than 100 px above the screen's bottom, the keyboard
				// is taken to be open. Closing waits 200 ms so the keyboard can go down before the
				// slide-out starts.
				if (UIUtils.screenheight - r.bottom > 100) {
					UIUtils.hideKeyboardIfNeed(mViewGroup);
					mViewGroup.postDelayed(new Runnable() {
						@Override
						public void run() {
							closeFragAnimation();

						}

					}, 200);
				} else {
					UIUtils.hideKeyboardIfNeed(mViewGroup);
					closeFragAnimation();
				}

			}

				break;
			// Opens the icon popup: the icon button hides and the close-popup button takes its
			// place, and the dialog receives the title bar view, the current title text and the
			// title field.
			case R.id.btn_list_icon_s16: {

				delayView(v);

				UIUtils.hideKeyboardIfNeed(mViewGroup);

				TextView mTitleView = (TextView) v
						.getTag(R.id.text_valuetitle_s16);

				btClosePopup.setVisibility(View.VISIBLE);

				buttonIconList.setVisibility(View.INVISIBLE);

				if (mS16WriteDialog != null && mTitleView != null) {

					mS16WriteDialog.switchPopup(mViewTitle, ""
							+ mTitleView.getText(), mEditTitle);

				}

			}
				break;
			// Reverse of the icon-list case: swaps the buttons back and calls switchPopup with the
			// same arguments, so the dialog toggles state. This branch skips delayView and the
			// keyboard hide.
			case R.id.btn_close_popup: {

				TextView mTitleView = (TextView) v
						.getTag(R.id.text_valuetitle_s16);

				btClosePopup.setVisibility(View.INVISIBLE);

				buttonIconList.setVisibility(View.VISIBLE);

				if (mS16WriteDialog != null && mTitleView != null) {

					mS16WriteDialog.switchPopup(mViewTitle, ""
							+ mTitleView.getText(), mEditTitle);

				}

			}
				break;
			case R.id.btn_send_s16:
			case R.id.btn_check_edit_s16: {

				delayView(v);

				UIUtils.hideKeyboardIfNeed(mViewGroup);

				// Checks run in the order title, message, hashtags, and the first failure shows
				// its own dialog. Whitespace-only input counts as empty because the text is
				// trimmed before the length test.
				if (mEditTitle.getText().toString().trim() != null
						&& mEditTitle.getText().toString().trim().length() > 0
						&& !mEditTitle.getText().toString().trim().equals("")) {

					if (mEditText.getText().toString().trim() != null
							&& mEditText.getText().toString().trim().length() > 0
							&& !mEditText.getText().toString().trim().equals("")) {
						// title and message together must contain at least one hashtag
						if (isTagValid()) {
							{

								// An edit goes to EditComplant, which checks connectivity itself;
								// a new post goes through RequestPostComplaint for the same check.
								if (isedit) {
									EditComplant();

								} else {

									RequestPostComplaint();

								}

							}
						} else { /* notify user to add hashtags */
							AlertDialog dialog = (AlertDialog) UIUtils.onCreateDialog(
									getActivity(), getString(R.string.you_need_minimum_hashtag_in_your_gossip));
							if (dialog != null && !dialog.isShowing()) {
								dialog.show();
							}

						}
					} else {
						AlertDialog dialog = (AlertDialog) UIUtils
								.onCreateDialog(getActivity(),
										getString(R.string.please_input_message));
						if (dialog != null && !dialog.isShowing()) {
							dialog.show();
						}
					}

				} else {
					AlertDialog dialog = (AlertDialog) UIUtils.onCreateDialog(
							getActivity(), getString(R.string.please_choose_title));
					if (dialog != null && !dialog.isShowing()) {
						dialog.show();
					}
				}

			}
				break;

			// The flag is set before the camera opens, even when no HomeActivity is attached, so
			// the next send tries to attach the stored photo file.
			case R.id.img_camera_s16:
				isuploadimage = true;
				delayView(v);
				UIUtils.hideKeyboardIfNeed(mViewGroup);

				if (homeActivity != null) {

					homeActivity.openCamera((ImageView) (v));
				}

				break;

			default:
				break;
			}
		}

	};

	/**
	 * Disables the tapped view for the platform's long animation time to absorb repeated taps,
	 * then enables it again from a Handler on the current thread's looper; exceptions are ignored.
	 */
	private void delayView(final View v) {

		if (v != null) {
			try {
				v.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
					}
				}, getResources().getInteger(android.R.integer.config_longAnimTime));

			} catch (Exception e) {

			}

		}

	}

	/**
	 * Sends the swipe-down gesture through the close button's click branch, so it gets the same
	 * keyboard check and delayed slide-out.
	 */
	private IOnListenerTouch mIOnListenerTouch = new IOnListenerTouch() {

		@Override
		public void onAction() {
			if (mOnClickListener != null && BtnClose != null) {

				mOnClickListener.onClick(BtnClose);

			}
		}
	};

	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {

		}
	};

	private ScrollDownOnTouchListener mScrollDownOnTouchListener = new ScrollDownOnTouchListener();

	/**
	 * Keeps the remaining-characters label at 800 minus the message length: 0 characters shows 800
	 * and 150 shows 650. Lengths over 800 match neither branch, so the label keeps its last value.
	 */
	private TextWatcher mTextWatcherEdit = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			if (s.length() <= 0) {
				mTextView
						.setText(String.format(getString(R.string.left800),
								"800"));
			}

			else if (s.length() > 0 && s.length() <= 800) {
				mTextView.setText(String.format(getString(R.string.left800),
						Integer.valueOf(800 - s.length())));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Shared by the post and edit requests. Every response first dismisses the waiting dialog; a
	 * body without "status" does nothing more.
	 */
	private JsonHttpResponseHandlerCustomer ResponsePostComplaint = new JsonHttpResponseHandlerCustomer() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			GKIMLog.l(Log.INFO, "statusCode : " + statusCode);
			GKIMLog.l(Log.INFO, "response : " + response);

			UIUtils.dismissWaitingDialog();

			if (response.has("status")) {
				try {

					// Any status other than OK, compared case-insensitively, is a failure whose
					// "error" text is both tracked and shown to the user.
					if (!response.getString("status").equalsIgnoreCase(
							"OK")) {

						String errMsg = response.getString("error");

						Tracking.getInstance().sendEvent(getActivity(),
								screenName, "Failed To Write New Post",
								errMsg);

						if (getActivity() != null) {
							AlertDialog dialog = (AlertDialog) UIUtils
									.onCreateDialog(getActivity(),
											errMsg);
							if (dialog != null && !dialog.isShowing()) {
								dialog.show();
							}
						}

					} else {

						// The tracked label for a successful post is the title text.
						Tracking.getInstance()
								.sendEvent(getActivity(), screenName,"Write New Post Successfully", mEditTitle.getText().toString());
						
						response.getString("message");

						// Only the slide-out starts here; the home screen is told to go to its
						// around view at once, before the animation ends. This path requires
						// homeActivity to be set.
						sendCloseFragAnimation();

						homeActivity.mHomePagerAdapter.mHomeScreenFrag.goToArround();

						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Network or HTTP failures show the connection-lost message whatever the body holds, then
		// pass on to the base handler.
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			GKIMLog.l(
					1,
					TAG
							+ " onFailure:" + errorResponse);

			UIUtils.dismissWaitingDialog();

			if (getActivity() != null) {

				AlertDialog dialog = (AlertDialog) UIUtils
						.onCreateDialog(
								getActivity(),
								getString(R.string.internet_connection_lost));
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}

			}

			super.onFailure(e, errorResponse);
		}
	};

	/**
	 * 
	 * @return true if title and message together contain a hashtag
	 */
	private boolean isTagValid() {

		// a hashtag cannot contain spaces and has at least one word character
		String TAG_PATTERN = "^(([\\w|\\W]+)?\\s)?#[A-Za-z0-9-_]+([\\w|\\W]+)?$";

		// Title and message are joined with a space, so a message that starts with '#' still
		// follows whitespace. The pattern needs '#' at the very start or right after a whitespace
		// character, followed by letters, digits, '-' or '_'. So "Trip #beach" matches, "a#b"
		// alone does not, and "#" followed by a space does not.
		String inString = mEditTitle.getText().toString().trim() + " "
				+ mEditText.getText().toString().trim();

		Pattern pattern = Pattern.compile(TAG_PATTERN);
		Matcher matcher = pattern.matcher(inString);

		return matcher.matches();
	}

	/**
	 * 
	 * @return list of hashtags found in title and message
	 */
	private ArrayList<String> getListTagWrite() {
		// get pure hashtags in form: #xxxx-xxxx-xxxx

		String TAG_PATTERN = "#[A-Za-z0-9-_]+";

		// Unlike isTagValid, find() does not need whitespace before '#', so "a#b" yields "#b", and
		// "Hi #x" with "#y-z" gives ["#x", "#y-z"]. Each match ends at the first character outside
		// letters, digits, '-' and '_'.
		String inString = mEditTitle.getText().toString().trim() + " "
				+ mEditText.getText().toString().trim();

		Pattern pattern = Pattern.compile(TAG_PATTERN);
		Matcher matcher = pattern.matcher(inString);

		ArrayList<String> arrtag = new ArrayList<String>();

		while (matcher.find()) {

			GKIMLog.l(Log.INFO,
					"Tag: " + matcher.group());
			arrtag.add(matcher.group() + "");

		}

		return arrtag;
	}

	/**
	 * Shows the connection-lost dialog instead of posting when AppPreferenceManager reports no
	 * connection.
	 */
	private void RequestPostComplaint() {
		if (AppPreferenceManager.isConnectionAvailable()) {
			PostComplant();
		} else {
			AlertDialog dialog = (AlertDialog) UIUtils
					.onCreateDialog(getActivity(), getResources().getString(
							R.string.internet_connection_lost));
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}

		}
	}

	private void PostComplant() {

		GKIMLog.l(1, TAG + " PostComplant play sound");

		UIUtils.showWaitingDialog(getActivity(), true);

		File f = null;

		RequestParams params = new RequestParams();

		// The photo is attached as file_image with a JPEG content type only if the stored path is
		// an existing regular file. Errors while adding it are ignored, and the post goes ahead
		// without it.
		if (isuploadimage) {

			f = new File(AppPreferenceManager.mFilePhoto.getAbsolutePath());
			if (f != null && f.exists() && f.isFile()) {
				try {
					params.put("file_image", f, "image/jpg");
				} catch (Exception e) {
				}
			}

		}

		String encodedText = "";

		try {
			// Title and message are URL-encoded as UTF-8 before they go into the params, so "a b"
			// is put in as "a+b".
			encodedText = URLEncoder.encode(mEditTitle.getText().toString()
					.trim(), "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		params.put("title", encodedText);

		try {
			encodedText = URLEncoder.encode(mEditText.getText().toString().trim(),
					"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		params.put("message", encodedText);
		// Coordinates come from UIUtils' static fields as strings, and the language is the device
		// locale's code, such as "en".
		params.put("longitude", UIUtils.longitude + "");
		params.put("latitude", UIUtils.latitude + "");
		params.put("language", Locale.getDefault().getLanguage());

		AsyncHttpClient client = CAsyncHttpClient.getHttpClient();
		CAsyncHttpClient.addHeaderAuthorization(client);
		// The request runs asynchronously; ResponsePostComplaint dismisses the waiting dialog
		// shown above.
		client.post(getActivity(),
				CAsyncHttpClient.getAbsoluteUrl("/api/complaints/post/"),
				params, ResponsePostComplaint);
	}

	private void EditComplant() {

		GKIMLog.l(1, TAG + " EditComplant play sound");

		if (AppPreferenceManager.isConnectionAvailable()) {

			// Without a complaint to edit, nothing is sent and no dialog appears.
			if (mOneComplaint != null) {
				UIUtils.showWaitingDialog(getActivity(), true);

				File f = null;

				RequestParams params = new RequestParams();

				if (isuploadimage) {

					f = new File(AppPreferenceManager.mFilePhoto
							.getAbsolutePath());

					if (f != null && f.exists() && f.isFile()) {
						try {
							params.put("file_image", f, "image/jpg");
						} catch (Exception e) {
						}
					}

				}
				GKIMLog.l(Log.INFO, "mOneComplaint: " + mOneComplaint);

				// complaint_id names the post to change; unlike a new post, no language is sent.
				params.put("complaint_id", mOneComplaint.getComplaint_id() + "");

				String encodedText = "";

				try {
					encodedText = URLEncoder.encode(mEditTitle.getText()
							.toString().trim(), "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				params.put("title", encodedText);

				try {
					encodedText = URLEncoder.encode(mEditText.getText().toString()
							.trim(), "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}

				params.put("message", encodedText);

				params.put("longitude", UIUtils.longitude + "");
				params.put("latitude", UIUtils.latitude + "");

				AsyncHttpClient client = CAsyncHttpClient.getHttpClient();
				CAsyncHttpClient.addHeaderAuthorization(client);

				client.post(getActivity(),
						CAsyncHttpClient
								.getAbsoluteUrl("/api/complaints/edit/"),
						params, ResponsePostComplaint);

			}
		} else {
			AlertDialog dialog = (AlertDialog) UIUtils.onCreateDialog(
					getActivity(), getResources().getString(
							R.string.internet_connection_lost));
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}

		}
	}

	/**
	 * Set by whatever opens an edit; refreshed when the edit succeeds.
	 */
	public void setmStoryDetailFrag(StoryDetailFrag mStoryDetailFrag) {
		this.mStoryDetailFrag = mStoryDetailFrag;
	}

	public void setMyGossipFrag(MyGossipFrag myGossipFrag) {
		this.myGossipFrag = myGossipFrag;
	}

	public void setmIOnListener(IOnListener mIOnListener) {
		this.mIOnListener = mIOnListener;
	}

}
