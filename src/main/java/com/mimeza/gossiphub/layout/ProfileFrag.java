/*
 * Builds the profile screen shown inside a ProfileDialog. It fills email, level, alias and avatar
 * from the cached user in AppPreferenceManager, and offers a theme pager listing the default theme
 * plus purchased themes. Choosing a theme page stores its id and background and tells HomeActivity
 * and its pager fragments to reload their backgrounds. Button clicks hand off to the dialog
 * (forgot/change password, edit avatar), open a feedback email, or log out locally. An alias edit
 * is posted to the server, and the JSON handler saves the new alias on success. onCreate must
 * build lstThemes before onCreateView builds the pager over it.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.StartingActivity;
import com.mimeza.gossiphub.adapter.ThemePageAdapter;
import com.mimeza.gossiphub.gui.ItemAliasName;
import com.mimeza.gossiphub.gui.ItemLevel;
import com.mimeza.gossiphub.gui.ItemOutLine;
import com.mimeza.gossiphub.gui.ItemOutLineLevel;
import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.inface.IOnListenerTouch;
import com.mimeza.gossiphub.object.CThemes;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.JsonHttpResponseHandlerCustomer;
import com.mimeza.gossiphub.utils.ScrollDownOnTouchListener;
import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.widget.CustomScrollView;
import com.mimeza.gossiphub.widget.Tviewautomarquee;
import com.ixnorex.gossiphub.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFrag extends BaseFragment {

	private String TAG = ProfileFrag.class.getSimpleName();
	private ViewGroup mViewGroup;
	private ProgressBar mProgressBarAvatar;
	private ImageView imageAvatar;
	private Tviewautomarquee mTextmarqueeEmail;
	private HomeActivity mHomeActivity;
	private ItemOutLineLevel mItemOutLineLevel;
	private ItemLevel mItemLevel;
	private ItemOutLine mItemOutLine;
	private ItemAliasName mItemAliasName;

	private ImageView mViewBg;

	private ViewPager mViewPagerTheme;
	private Button btnArrowLeft, btnArrowRight;
	private boolean isAnimationStar = true;

	private ProfileDialog mProfileDialog;
	
	/**
	 * Pager index into lstThemes. onPageSelected overwrites it with the real selected page, and
	 * the arrow buttons step it.
	 */
	private int currentTheme = 0;
	/**
	 * Index 0 is always the default theme (id -1), followed by paid themes in purchase-list order.
	 * The same list object is handed to ThemePageAdapter.
	 */
	private ArrayList<CThemes> lstThemes = new ArrayList<CThemes>();
	
	/**
	 * The buttons call this dialog's switch methods, and closeFragAnimation calls its dismiss.
	 */
	public ProfileFrag(ProfileDialog profileDialog) {
		mProfileDialog = profileDialog;
	}

	/**
	 * Used when the system re-creates the fragment; onCreate then takes the ProfileDialog that
	 * holds it.
	 */
	public ProfileFrag() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		// On system re-creation the no-arg constructor leaves the dialog null, so it is recovered
		// as the parent fragment. The cast assumes that parent is a ProfileDialog.
		if (mProfileDialog == null) {
			mProfileDialog = (ProfileDialog) getParentFragment();
		}
		
		// Cleared so a repeated onCreate on the same instance does not add the default and paid
		// themes twice.
		lstThemes.clear();

		// Id -1 stands for the built-in default theme
		CThemes defaultTheme = new CThemes();

		defaultTheme.setId(-1);
		lstThemes.add(defaultTheme);
		
		// Without a purchase list or its themes, only the default theme is offered. Status is
		// compared to "paid" ignoring case, so "PAID" also counts.
		if(AppPreferenceManager.getmCPurchaseList()!=null &&
				AppPreferenceManager.getmCPurchaseList().getThemes()!=null){
			for(CThemes themes : AppPreferenceManager.getmCPurchaseList().getThemes()){
				if(themes.getStatus().equalsIgnoreCase("paid")){
					this.lstThemes.add(themes);
				}
			}
		}
		
		// screenName labels the tracking events sent from the alias handlers.
		screenName = "Profile Screen";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		View view = initViewfragment(inflater);
		setFont();
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onAttach");
		super.onAttach(activity);
		// Matched by simple class name. Under any other activity mHomeActivity stays null, and a
		// theme change then only refreshes this screen's background.
		if (activity.getClass().getSimpleName()
				.equals(HomeActivity.class.getSimpleName())) {
			mHomeActivity = (HomeActivity) activity;
		}
	}

	@Override
	public void onDestroyView() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
		super.onStart();
		isAnimationStar = false;
	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onResume");
		super.onResume();
		// With no cached user the views keep their layout defaults. The "" + prefix turns a null
		// field into the text "null" rather than throwing.
		if (AppPreferenceManager.getUserInfo() != null) {
			mTextmarqueeEmail
					.setText("" + AppPreferenceManager.getUserInfo().getEmail());
			mItemLevel.setTextNameLevel(""
					+ AppPreferenceManager.getUserInfo().getLevel_name());
			mItemLevel.setLevel(AppPreferenceManager.getUserInfo().getLevel());
			mItemAliasName.setTextAlias("" + AppPreferenceManager.getUserInfo().getAlias());
			String urlimage = "" + AppPreferenceManager.getUserInfo().getImage();
			// The avatar is loaded only for an http or https URL ending in .jpg or .png. A value
			// ending in .gif, or a null image (which becomes "null"), skips loading and just hides
			// the spinner.
			if ((urlimage.startsWith("http:") || urlimage.startsWith("https:"))
					&& (urlimage.endsWith(".jpg") || urlimage.endsWith(".png"))) {
				ImageLoader.getInstance().displayImage(
						AppPreferenceManager.getUserInfo().getImage(),
						imageAvatar,
						AppPreferenceManager.optionsCacheImage,
						mImageLoadingListener);
			} else {
				if (mProgressBarAvatar != null) {
					mProgressBarAvatar.setVisibility(View.GONE);
				}
			}
		}
		// The outline item is shown only while a user score is cached.
		if(AppPreferenceManager.getmUserScore()!=null){
			mItemOutLine.setVisibility(View.VISIBLE);
		}else{
			mItemOutLine.setVisibility(View.GONE);
		}
	}
	
	
	
	@Override
	public void onPause() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroy");
		System.gc();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}

	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Stores the theme id, not the page position, and getIndexCurrentTheme maps the id
			// back to a page. A saved choice therefore still finds its theme if the list order
			// changes.
			currentTheme = position;
			AppPreferenceManager.setTheme("pref_keyname_theme",
					lstThemes.get(position).getId());

			if(lstThemes.get(position).getId() == -1){
				AppPreferenceManager.setThemeBackground("");
			}else{
				// The phone_size string picks which of the three background URLs is stored. Any
				// value other than small, medium or large stores an empty background.
				String phone_name_size = getResources().getString(R.string.phone_size);
				String theme_background = "";
				if(phone_name_size.equalsIgnoreCase("small")){
					theme_background = lstThemes.get(position).getSmall_background_android();
				}else	if(phone_name_size.equalsIgnoreCase("medium")){
					theme_background = lstThemes.get(position).getMedium_background_android();
				}else	if(phone_name_size.equalsIgnoreCase("large")){
					theme_background = lstThemes.get(position).getLarge_background_android();
				}
				AppPreferenceManager.setThemeBackground(theme_background);
			}
			loadThemeBg();
			checkBgArrowLeftRight();
			// Other screens are refreshed only under HomeActivity. The adapter and each of its
			// fragments are null-checked, since any of them may be null when a page is selected.
			if(mHomeActivity!=null){
				mHomeActivity.loadThemeBg();
				if(mHomeActivity.mHomePagerAdapter!=null){
					if(mHomeActivity.mHomePagerAdapter.mMenuFrag!=null){
						mHomeActivity.mHomePagerAdapter.mMenuFrag.loadThemeBg();
					}
					if(mHomeActivity.mHomePagerAdapter.mHomeScreenFrag!=null){
						mHomeActivity.mHomePagerAdapter.mHomeScreenFrag.loadThemeBg();
					}
					if(mHomeActivity.mHomePagerAdapter.mFolowGossipFrag!=null){
						mHomeActivity.mHomePagerAdapter.mFolowGossipFrag.loadThemeBg();
					}
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
		
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every case first calls delayView to block a quick second tap, then hides the
			// keyboard before acting.
			switch (v.getId()) {
			case R.id.btn_forgot_pass_s10:
				delayView(v);
				UIUtils.hideKeyboardIfNeed(mViewGroup);
				if(mProfileDialog!=null){
					mProfileDialog.switchForGot();
				}
				break;

			case R.id.btn_change_pass_s10:
				delayView(v);
				UIUtils.hideKeyboardIfNeed(mViewGroup);
				if(mProfileDialog!=null){
					mProfileDialog.switchChangePassword();
				}
				break;

			case R.id.btn_feedback_s10:
				delayView(v);
				UIUtils.hideKeyboardIfNeed(mViewGroup);
				sendEmail();
				break;

			case R.id.btn_logout_s10:
				delayView(v);
				UIUtils.hideKeyboardIfNeed(mViewGroup);
				logOut();
				break;

			case R.id.img_avatar_s10:
				delayView(v);
				UIUtils.hideKeyboardIfNeed(mViewGroup);
				if(mProfileDialog!=null){
					mProfileDialog.switchEditAvatar((ImageView)v);
				}
				break;
				
			case R.id.btn_arrowleft_s10:
				delayView(v);
				UIUtils.hideKeyboardIfNeed(mViewGroup);
				// Left stops at page 0.
				if(currentTheme>0){
					currentTheme--;
					mViewPagerTheme.setCurrentItem(currentTheme, true);
				}
				break;
				
			case R.id.btn_arrowright_s10:
				delayView(v);
				UIUtils.hideKeyboardIfNeed(mViewGroup);
				// checkBgArrowLeftRight hides this arrow on the last page, so a visible right
				// arrow means a later page exists.
				if (currentTheme < mViewPagerTheme.getAdapter().getCount()) {
					currentTheme++;
					mViewPagerTheme.setCurrentItem(currentTheme, true);
				}
				break;
				
			default:
				break;
			}
		}
	};

	private View initViewfragment(LayoutInflater inflater) {
		// Inflating with a null parent drops the root's XML layout params, so full-size params are
		// set by hand right after.
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.frag_s10_profile, null);
		mViewGroup = rootView;
		rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		CustomScrollView mScrollViewBg = (CustomScrollView) rootView
				.findViewById(R.id.scroll_bg_s10_profile);
		// The background sits in a scroll view the user cannot scroll.
		mScrollViewBg.setScrollingEnabled(false);

		mViewBg = (ImageView) rootView
				.findViewById(R.id.bg_profile_s10);


		ScrollView mScrollView = (ScrollView) rootView
				.findViewById(R.id.scroll_s10);
		

		Button btn_forgot_pass_s10 = (Button) rootView
				.findViewById(R.id.btn_forgot_pass_s10);
		btn_forgot_pass_s10.setOnClickListener(mOnClickListener);
		
		Button btn_change_pass_s10 = (Button) rootView
				.findViewById(R.id.btn_change_pass_s10);
		btn_change_pass_s10.setOnClickListener(mOnClickListener);

	Button btn_feedback_s10 = (Button) rootView
			.findViewById(R.id.btn_feedback_s10);
	btn_feedback_s10.setOnClickListener(mOnClickListener);
	Button btnlogout = (Button) rootView.findViewById(R.id.btn_logout_s10);
	btnlogout.setOnClickListener(mOnClickListener);
	mScrollDownOnTouchListener.setmContext(getActivity());
	mScrollDownOnTouchListener.setmIOnListenerTouch(mIOnListenerTouch);
	mProgressBarAvatar = (ProgressBar) rootView
			.findViewById(R.id.progress_avatar_s10);
	mProgressBarAvatar.setVisibility(View.GONE);
	imageAvatar = (ImageView) rootView.findViewById(R.id.img_avatar_s10);
	imageAvatar.setOnClickListener(mOnClickListener);
	// Attaching the spinner as the tag lets the ImageView passed to switchEditAvatar carry its own
	// progress bar.
	imageAvatar.setTag(mProgressBarAvatar);

	mTextmarqueeEmail = (Tviewautomarquee) rootView
			.findViewById(R.id.textvalue_email_s10);
	mItemLevel = (ItemLevel) rootView.findViewById(R.id.layout_itemlevel);
	mItemAliasName = (ItemAliasName) rootView.findViewById(R.id.layout_edit_s10);
	// The alias widget reports a new alias or an error through mIOnListener.
	mItemAliasName.setmIOnListener(mIOnListener);
	mItemOutLineLevel = (ItemOutLineLevel) rootView
			.findViewById(R.id.layout_outlinelevel_10);
	// Both outline widgets receive the same content scroll view.
	mItemOutLineLevel.setmScrollView(mScrollView);

	mItemOutLine = (ItemOutLine) rootView.findViewById(R.id.layout_outline_10);
	mItemOutLine.setmScrollView(mScrollView);

	
	mViewPagerTheme = (ViewPager) mViewGroup.findViewById(R.id.viewpagetheme_s10);
	// The adapter reads lstThemes, so onCreate must already have filled it.
	mViewPagerTheme.setAdapter(new ThemePageAdapter(getActivity(), lstThemes));
	mViewPagerTheme.setOnPageChangeListener(mOnPageChangeListener);
	// Restores the page of the saved theme id. An id missing from the list falls back to page 0,
	// the default theme.
	currentTheme = getIndexCurrentTheme();
	mViewPagerTheme.setCurrentItem(currentTheme);
	btnArrowLeft = (Button) mViewGroup.findViewById(R.id.btn_arrowleft_s10);
	btnArrowRight = (Button) mViewGroup.findViewById(R.id.btn_arrowright_s10);
	btnArrowLeft.setOnClickListener(mOnClickListener);
	btnArrowRight.setOnClickListener(mOnClickListener);
	// Must run after the pager is positioned, because checkBgArrowLeftRight reads the current item
	// and the page count.
	loadThemeBg();
	checkBgArrowLeftRight();
	return rootView;
}

	/**
	 * Maps the saved theme id to its page. With ids [-1, 3, 7] and saved id 7 it returns 2; with
	 * saved id 9 it returns 0.
	 */
	private int getIndexCurrentTheme(){
		int chooseThem = AppPreferenceManager.getTheme("pref_keyname_theme");
		for(int i=0; i<lstThemes.size(); i++){
			if(lstThemes.get(i).getId() == chooseThem){
				return i;
			}
		}
		return 0;
	}
	
	private void checkBgArrowLeftRight(){
		// Guards calls arriving before the arrows are looked up in initViewfragment.
		if (btnArrowLeft == null || btnArrowRight == null) {
			return;
		}

		// Each branch pairs arrow visibility with a drawable. With one theme both arrows hide.
		// With 3 themes, page 0 shows only right, page 2 shows only left, and page 1 shows both.
		if (mViewPagerTheme.getAdapter().getCount() == 1) {
			btnArrowLeft.setVisibility(View.INVISIBLE);
			btnArrowRight.setVisibility(View.INVISIBLE);
			btnArrowLeft.setBackgroundResource(R.drawable.arrowleft_s10_over);
			btnArrowRight.setBackgroundResource(R.drawable.arrowright_s10_over);
		} else if (mViewPagerTheme.getCurrentItem() == 0) {
			btnArrowLeft.setVisibility(View.INVISIBLE);
			btnArrowRight.setVisibility(View.VISIBLE);
			btnArrowLeft.setBackgroundResource(R.drawable.arrowleft_s10);
			btnArrowRight.setBackgroundResource(R.drawable.arrowright_s10_over);
		} else if (mViewPagerTheme.getCurrentItem() == (mViewPagerTheme.getAdapter()
				.getCount() - 1)) {
			btnArrowLeft.setVisibility(View.VISIBLE);
			btnArrowRight.setVisibility(View.INVISIBLE);
			btnArrowLeft.setBackgroundResource(R.drawable.arrowleft_s10_over);
			btnArrowRight.setBackgroundResource(R.drawable.arrowright_s10);
		} else {
			btnArrowLeft.setVisibility(View.VISIBLE);
			btnArrowRight.setVisibility(View.VISIBLE);
			btnArrowLeft.setBackgroundResource(R.drawable.arrowleft_s10);
			btnArrowRight.setBackgroundResource(R.drawable.arrowright_s10);
		}
	}
	
	
	/**
	 * Theme id -1 uses the bundled drawable. Any other id loads the stored background URL, which
	 * is empty when phone_size matched no size. Does nothing before the view exists.
	 */
	public void loadThemeBg() {
		if (mViewBg != null) {
			if (AppPreferenceManager.getTheme("pref_keyname_theme") == -1) {
				mViewBg.setImageResource(R.drawable.pinkbg);
			} else {
				ImageLoader.getInstance()
						.displayImage(AppPreferenceManager.getThemeBackground(), mViewBg);
			}
		}
	}

	// Disables the view briefly to prevent repeated clicks
	private void delayView(final View v) {
		// The view is re-enabled after the system long-animation duration. Any exception, such as
		// from getResources on a detached fragment, is swallowed.
		if (v != null) {
			try {
				v.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						v.setEnabled(true);
					}
				}, getResources().getInteger(android.R.integer.config_longAnimTime));
			} catch (Exception e) {
			}
		}
	}
	
	private JsonHttpResponseHandlerCustomer jsonHttpResponseHandler = new JsonHttpResponseHandlerCustomer() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			UIUtils.dismissWaitingDialog();
			if (response.has("status")) {
				try {
					// A status other than OK shows the server's "error" text and tracks it with
					// mAliasName. OK stores the alias and shows the server's "message". Dialogs
					// appear only while the fragment is attached.
					if (!response.getString("status").equalsIgnoreCase("OK")) {
						String str = response.getString("error");
						if (getActivity() != null) {
							AlertDialog alertDialog = (AlertDialog) UIUtils
									.onCreateDialog(getActivity(), str);
							if (alertDialog != null
									&& !alertDialog.isShowing()) {
								alertDialog.show();
							}
						}
						Tracking.getInstance().sendEvent(getActivity(),
								screenName,
								"Failed To Update AliasAlias Success",
								mAliasName + "|" + str);
					} else {
						Tracking.getInstance().sendEvent(getActivity(),
								screenName, "Update AliasAlias Success",
								mAliasName);
						// getObj returns the value updateAliasName passed to setObj before
						// posting, so the cached user gets exactly the alias that was sent.
						AppPreferenceManager.getUserInfo().setAlias(
								"" + getObj());
						String str = response.getString("message");
						if (getActivity() != null) {
							AlertDialog alertDialog = (AlertDialog) UIUtils
									.onCreateDialog(getActivity(), str);
							if (alertDialog != null
									&& !alertDialog.isShowing()) {
								alertDialog.show();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Throwable error, JSONObject errorResponse) {
			// On a network or server failure a connection-lost toast replaces the result dialog.
			GKIMLog.l(1, TAG + " onFailure:" + errorResponse);
			UIUtils.dismissWaitingDialog();
			if (getActivity() != null) {
				UIUtils.showToast(getActivity().getApplicationContext(),
						getResources().getString(
								R.string.internet_connection_lost));
			}
			super.onFailure(error, errorResponse);
		}

	};

	private JsonHttpResponseHandler jsonHttpResponseHandlerLogout = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject response) {
			UIUtils.dismissWaitingDialog();
			
			GKIMLog.l(1, TAG + " API_LOGOUT:" + response);
			if (response.has("status")) {
				try {
					if (response.getString("status").equalsIgnoreCase("OK")) {
						AppPreferenceManager.setUserInfo(null);
						AppPreferenceManager.setmUserScore(null);
						AppPreferenceManager.setPrefAuthorization(null);
						if (getActivity() != null) {
							startActivity(new Intent(getActivity(),
									StartingActivity.class));
							getActivity().overridePendingTransition(
									R.anim.left_to_right,
									R.anim.right_to_left);
							getActivity().finish();
						}
						AppPreferenceManager.mListTags.clear();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable error, JSONObject errorResponse) {
			GKIMLog.l(1, TAG + " onFailure:" + errorResponse);
			UIUtils.dismissWaitingDialog();
			super.onFailure(error, errorResponse);
		}
	};

	/**
	 * Logs out locally with no server request. Tracking reads the cached user's id and alias
	 * before it is cleared, so a user must be cached when this runs.
	 */
	protected void logOut() {
		Tracking.getInstance().sendEvent(getActivity(),
				"Profile Screen",
				"User Logged Out",
				AppPreferenceManager.getUserInfo().getId() + "|"
						+ AppPreferenceManager.getUserInfo().getAlias());
		AppPreferenceManager.setUserInfo(null);
		AppPreferenceManager.setmUserScore(null);
		AppPreferenceManager.setPrefAuthorization(null);
		AppPreferenceManager.setmCPurchaseList(null);
		AppPreferenceManager.setmCPurchaseStickers(null);
		
		// Resets to the default theme with no background, so the next session starts on the
		// built-in background.
		AppPreferenceManager.setTheme("pref_keyname_theme", -1);
		AppPreferenceManager.setThemeBackground("");
		
		// The transition is applied right after startActivity. finish only schedules closing, so
		// mListTags is still cleared afterwards.
		startActivity(new Intent(getActivity(), StartingActivity.class));
		getActivity().overridePendingTransition(R.anim.left_to_right,
				R.anim.right_to_left);
		getActivity().finish();
		AppPreferenceManager.mListTags.clear();
	}

	/**
	 * Slides the root view out and dismisses the dialog only when the animation ends. This relies
	 * on slidecurrentoutbot having set an animation on mViewGroup, since getAnimation is read
	 * straight after. Nothing happens before the view exists.
	 */
	public void closeFragAnimation() {
		if (mViewGroup != null) {
			UIUtils.slidecurrentoutbot(mViewGroup, getActivity());
			mViewGroup.getAnimation().setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if(mProfileDialog!=null){
						mProfileDialog.dismiss();
					}
				}
			});
			
		}
	}
	/**
	 * Opens a chooser for a feedback message with a fixed recipient and subject. If no app can
	 * handle it, a toast says no email client is installed.
	 */
	protected void sendEmail() {
		String[] TO = { "feedback@mail.example" };
		Intent emailIntent = new Intent(Intent.ACTION_SEND,
				Uri.parse("mailto:"));
		emailIntent.setType("message/rfc822");

		emailIntent.putExtra(Intent.EXTRA_EMAIL, TO);
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Your feedback is important !");

		try {
			startActivity(Intent.createChooser(emailIntent,
					"Choose an email..."));
		} catch (ActivityNotFoundException ex) {
			UIUtils.showToast(
					getActivity().getApplicationContext(),
					getResources().getString(
							R.string.no_email_client_installed));
		}
	}

	/**
	 * The last alias requested, used only as the tracking label in the response handler.
	 */
	String mAliasName;
	private IOnListener mIOnListener = new IOnListener() {

		@Override
		public void OnData(String value) {
			// The alias widget delivers the new alias here, which starts the server update.
			updateAliasName(value);
		}

		@Override
		public void OnError(String value) {
			// Shows the widget's error text in a dialog. The remaining callbacks are no-ops here.
			AlertDialog alertDialog = (AlertDialog) UIUtils.onCreateDialog(
					getActivity(), value);
			if (alertDialog != null && !alertDialog.isShowing()) {
				alertDialog.show();
			}
		}

		@Override
		public void OnDetroyDialog() {
		}

		@Override
		public void OnLoadPage() {
		}

		@Override
		public void OnVisiableViewBlur() {
		}

		@Override
		public void OnDetroyDialogAnimation() {
		}

		@Override
		public void OnLoadPageTrail() {
		}

		@Override
		public boolean isDialogTrail() {
			return false;
		}

	};
	/**
	 * For value "abc" this posts the body {"alias":"abc"} with the authorization header to
	 * /api/user/updateAlias/.
	 */
	public void updateAliasName(String value) {
		mAliasName = value;
		
		Tracking.getInstance().sendEvent(getActivity(),
				screenName,
				"Update Alias",
				value);
		
		// When offline, only a connection-lost dialog is shown and nothing is sent.
		if (AppPreferenceManager.isConnectionAvailable()) {
			// The response handler dismisses this waiting dialog on both success and failure.
			UIUtils.showWaitingDialog(getActivity(), false);
			JSONObject paramObj = new JSONObject();
			try {
				paramObj.put("alias", value);
			} catch (Exception e) {
			}
			StringEntity entity = null;
			try {
				entity = new StringEntity(paramObj.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			AsyncHttpClient client = CAsyncHttpClient.getHttpClient();
			CAsyncHttpClient.addHeaderAuthorization(client);
			// Set before posting so the shared response handler knows which alias to save.
			jsonHttpResponseHandler.setObj(value);
			client.post(getActivity(),
					CAsyncHttpClient.getAbsoluteUrl("/api/user/updateAlias/"),
					entity, "application/json",
					jsonHttpResponseHandler);
		} else {
			AlertDialog alertDialog = (AlertDialog) UIUtils.onCreateDialog(
					getActivity(),
					getResources().getString(R.string.internet_connection_lost));
			if (alertDialog != null && !alertDialog.isShowing()) {
				alertDialog.show();
			}
		}
	}
	
	
	private void setFont(){
		// The UIUtils constants select font variants from getDefaultTypeFace. This needs
		// initViewfragment to have run first, because it uses mViewGroup.
		mTextmarqueeEmail.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.ROBOTO_MEDIUM));
		Button btnlogout = (Button) mViewGroup.findViewById(R.id.btn_logout_s10);
		btnlogout.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.ROBOTO_LIGHT));
		
		TextView textAlias = (TextView) mViewGroup.findViewById(R.id.text_alias_s10);
		textAlias.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.ROBOTO_MEDIUM));
		
		
		TextView textEmail = (TextView) mViewGroup.findViewById(R.id.text_email_s10);
		textEmail.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.ROBOTO_MEDIUM));
		
	}
	
	/**
	 * No-op touch callback handed to mScrollDownOnTouchListener in initViewfragment.
	 */
	private IOnListenerTouch mIOnListenerTouch = new IOnListenerTouch() {

		@Override
		public void onAction() {
		}
	};
	/**
	 * Built at construction, so it already exists when initViewfragment configures it.
	 */
	private ScrollDownOnTouchListener mScrollDownOnTouchListener = new ScrollDownOnTouchListener();
	
	/**
	 * Applies the same URL rules as onResume, but also null-checks imageAvatar, so it is harmless
	 * before the view exists.
	 */
	public void loadAvatar(){
		if (AppPreferenceManager.getUserInfo() != null) {
			String urlimage = "" + AppPreferenceManager.getUserInfo().getImage();
			if (imageAvatar != null) {
				if((urlimage.startsWith("http:") || urlimage.startsWith("https:")) && 
						(urlimage.endsWith(".jpg") || urlimage.endsWith(".png"))){
					ImageLoader.getInstance().displayImage(
							AppPreferenceManager.getUserInfo().getImage(),
							imageAvatar, AppPreferenceManager.optionsCacheImage, mImageLoadingListener);
				}else{
					if (mProgressBarAvatar != null) {
						mProgressBarAvatar.setVisibility(View.GONE);
					}
				}
			}
		}
	}
	
	/**
	 * Shows the avatar spinner while an image loads, and hides it whether loading completes, fails
	 * or is cancelled.
	 */
	private ImageLoadingListener mImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			if (mProgressBarAvatar != null) {
				mProgressBarAvatar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			if (mProgressBarAvatar != null) {
				mProgressBarAvatar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (mProgressBarAvatar != null) {
				mProgressBarAvatar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			if (mProgressBarAvatar != null) {
				mProgressBarAvatar.setVisibility(View.GONE);
			}
		}
	};
}
