/*
 * Hosts a three-page pager whose middle page 1 is the start page and the only one with swiping
 * turned off. Above the pager sit full-screen overlays for story detail, reports and the tour,
 * plus dialog fragments. Push messages come in through a static ParseNotifier receiver, are parsed
 * into CPNS, queued without duplicate push ids, and shown one at a time as top toasts. The shared
 * flags isShowDialog (open debounce), isSaveStance (no UI after state is saved) and isResume
 * (pager visibility across pause) gate much of the work. A LocationClient stores the current fix,
 * reverse-geocodes it into countryCode and asks the home fragment to refresh nearby content.
 */
package com.mimeza.gossiphub;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimeza.gossiphub.adapter.HomePagerAdapter;
import com.mimeza.gossiphub.camera.CameraActivity;
import com.mimeza.gossiphub.inface.IFrag;
import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.layout.BaseFragment;
import com.mimeza.gossiphub.layout.ComplaintsFrag;
import com.mimeza.gossiphub.layout.EditMyGossipDialog;
import com.mimeza.gossiphub.layout.ForgotPasswordDialog;
import com.mimeza.gossiphub.layout.HideInsultingDialog;
import com.mimeza.gossiphub.layout.JuicyShopDialog;
import com.mimeza.gossiphub.layout.LoginDialogNew;
import com.mimeza.gossiphub.layout.ProfileDialog;
import com.mimeza.gossiphub.layout.ReportFrag;
import com.mimeza.gossiphub.layout.SignUpDialog;
import com.mimeza.gossiphub.layout.StoryDetailFrag;
import com.mimeza.gossiphub.layout.TimerDialog;
import com.mimeza.gossiphub.layout.TourFrag;
import com.mimeza.gossiphub.layout.TourSearchFrag;
import com.mimeza.gossiphub.layout.TrailDialog;
import com.mimeza.gossiphub.layout.UnfollowDialog;
import com.mimeza.gossiphub.object.CComplaints;
import com.mimeza.gossiphub.object.COneComplaint;
import com.mimeza.gossiphub.object.CPNS;
import com.mimeza.gossiphub.object.CRegisterPNS;
import com.mimeza.gossiphub.parse.ParseNotifier;
import com.mimeza.gossiphub.purchase.util.IabHelper;
import com.mimeza.gossiphub.slide.TablePagerTransormation;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.JsonHttpResponseHandlerCustomer;
import com.mimeza.gossiphub.utils.ObjectTagIOnListener;
import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.widget.BluredBackground;
import com.mimeza.gossiphub.widget.CustomeViewPager;
import com.mimeza.gossiphub.widget.ToastWindow;
import com.ixnorex.gossiphub.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.parse.ParseInstallation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity implements IFrag,
		View.OnTouchListener,
		GooglePlayServicesClient.ConnectionCallbacks, GooglePlayServicesClient.OnConnectionFailedListener, LocationListener
{

	/**
	 * Prefix for every log line written by this activity, so its entries can be filtered from
	 * other classes.
	 */
	private static final String TAG = HomeActivity.class.getSimpleName();

	public static final String ACTION = "com.gossiphub.pns";

	/**
	 * Set on the first back press while page 1 is showing and reset 2000 ms later; a second press
	 * inside that window finishes the activity.
	 */
	private boolean mDoubleBackCheck = false;
	/**
	 * While true, onBackPressed ignores presses; it is cleared config_longAnimTime after a press
	 * is handled, so overlay animations are not started twice.
	 */
	private boolean mAnimationmenu = false;

	private ArrayList<CComplaints> mLstComplaintses = new ArrayList<CComplaints>();

	/**
	 * Latest detail fragment placed in view_main; onBackPressed reads its comment view to decide
	 * whether back closes the comment box or the whole detail.
	 */
	StoryDetailFrag mStoryDetailFrag = null;
	/**
	 * True until onStart or onResume runs and again after onSaveInstanceState; while true, push
	 * toasts and HTTP result dialogs are skipped so no fragment or dialog work happens after state
	 * is saved.
	 */
	private boolean isSaveStance = true;

	public static final String PARSE_EXTRA_DATA_KEY = "com.parse.Data";
	public static final String PARSE_EXTRA_RESULT_KEY = "results";

	/**
	 * Per-instance record of whether mParseNotifier is registered with this activity, so each
	 * registerReceiver in onCreate or onResume pairs with one unregisterReceiver in onPause.
	 */
	public boolean isRegistered = false;
	/**
	 * Static, so one receiver object is shared by every HomeActivity instance in the process.
	 */
	public static ParseNotifier mParseNotifier = null;

	/**
	 * Chosen by which openCamera overload ran last; true makes onActivityResult close the profile
	 * dialog and upload the photo as the profile image.
	 */
	private static boolean hasUpdateProfile = false;
	/**
	 * Request code for CameraActivity, matched in onActivityResult to decode the captured photo
	 * file.
	 */
	public static final int REQUEST_CODE_PHOTO = 16;

	public CustomeViewPager mViewPager;
	public HomePagerAdapter mHomePagerAdapter;
	private Handler mHandler;
	private LinearLayout mViewMain;
	private LinearLayout mViewMainReport;
	private LinearLayout mViewMainNoTouch;
	private LinearLayout mViewMainFirstTour;

	private ToastWindow mToastWindow;
	/**
	 * Queue of push messages not yet shown; addPNS appends when the push id is new, and hasPNS
	 * shows and removes the head.
	 */
	public ArrayList<CPNS> mListPNS = new ArrayList<CPNS>();
	public Handler mHandlerPNS, mHandlerHistoryPNS;
	public String mInstallationId = "";

	/**
	 * Count of distinct pushes added since page 0 was last selected; shown as a badge by the home
	 * screen fragment.
	 */
	public int mNumberNotification = 0;

	/**
	 * Ratio of the real display to a 1080x1920 reference; a 720x1280 display gives 0.667 for both
	 * axes and a 1440x2560 one gives 1.333.
	 */
	public float scaleScreenX, scaleScreenY;

	public float screenWidth;
	public BluredBackground mBlured = null;
	/**
	 * Canceled in onDestroy when still running, then released so the request cannot call back into
	 * a destroyed activity.
	 */
	private RequestHandle mRequestHandleListTag;

    /**
     * Request code handed to startResolutionForResult when location services offer a fix-up
     * activity.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	/**
	 * Stores the billing helper; onActivityResult forwards request 10001 to it and onDestroy
	 * disposes it.
	 */
	public void setHelper(IabHelper mHelper) {
		this.mHelper = mHelper;
	}

	private IabHelper mHelper;

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			FragmentManager mng = getSupportFragmentManager();
			mng.beginTransaction();
			v.getId();
		}
	};

	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
		}
	};

	/**
	 * Shows the pager again; called from onStart, and from onResume only after an onPause set
	 * isResume.
	 */
	public void resume() {
		mViewPager.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the pager while the activity is paused; called from onPause.
	 */
	public void pause() {
		mViewPager.setVisibility(View.GONE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(
				getApplicationContext(),
				1,
				TAG + "=>onCreate");
		super.onCreate(savedInstanceState);

        // Location connection starts before the layout exists; onConnected refreshes through
        // mHomePagerAdapter, which exists once onCreate has finished and until onDestroy.
        connectLocation();

		// False so the first onResume does not call resume again, since onStart already made the
		// pager visible.
		isResume = false;
		mHandler = new Handler();
		setContentView(R.layout.activity_home);

		// Found before loadThemeBg runs, because loadThemeBg does nothing while mViewBg is null.
		mViewBg = (ImageView) findViewById(R.id.bg_profile_s10);
		loadThemeBg();

		mHomePagerAdapter = new HomePagerAdapter(getSupportFragmentManager(), this);

		mBlured = (BluredBackground) findViewById(R.id.bg_blur_home);
		mBlured.setVisibility(View.GONE);
		mViewMain = (LinearLayout) findViewById(R.id.view_main);
		mViewMain.setVisibility(View.GONE);
		// Each overlay returns true for every touch, so taps land on the overlay and do not fall
		// through to the pager underneath while it is visible.
		mViewMain.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mViewMainReport = (LinearLayout) findViewById(R.id.view_main_report);
		mViewMainReport.setVisibility(View.GONE);
		mViewMainReport.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mViewMainNoTouch = (LinearLayout) findViewById(R.id.view_main_notouch);
		mViewMainNoTouch.setVisibility(View.GONE);
		mViewMainNoTouch.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mViewMainFirstTour = (LinearLayout) findViewById(R.id.view_main_first_tour);
		mViewMainFirstTour.setVisibility(View.GONE);
		mViewMainFirstTour.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		mViewPager = (CustomeViewPager) findViewById(R.id.pager);
		mViewPager.setAdapter(mHomePagerAdapter);
		// Start on middle page 1 with swiping off; pages 0 and 2 turn swiping on so the user can
		// swipe back, and an offscreen limit of 2 keeps all three pages alive.
		mViewPager.setCurrentItem(1);
		mViewPager.setScrollingEnabled(false);
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setPageTransformer(true, new TablePagerTransormation());
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int i, float v, int i2) {

			}

			@Override
			public void onPageSelected(int i) {
				// Opening page 0 clears the badge count and reloads the follow-gossip list, if
				// that fragment exists yet.
				if (i == 0) {
					mNumberNotification = 0;
					refreshNumberNotification();
					if (mHomePagerAdapter.mFolowGossipFrag != null) {
						mHomePagerAdapter.mFolowGossipFrag.downloadData();
					}
					mViewPager.setScrollingEnabled(true);
				}
				if (i == 2) {
					mViewPager.setScrollingEnabled(true);
				}
				if (i == 1) {
					mViewPager.setScrollingEnabled(false);
				}

				// Screen tracking uses the screen name of the fragment the adapter returns for the
				// selected index.
				BaseFragment mFrag = (BaseFragment) mHomePagerAdapter.getItem(i);
				Tracking.getInstance().sendView(HomeActivity.this, mFrag.getScreenName());
			}

			@Override
			public void onPageScrollStateChanged(int i) {

			}
		});

		Intent intent = getIntent();
		if (intent != null) {
			// The tour overlay opens only when the launch intent asks for it and the stored
			// preference says the tour has not been completed yet.
			boolean show = intent.getBooleanExtra("first_tour", false);
			if (show && !AppPreferenceManager.getFirstTour()) {
				changeToTour();
			} else {
				String bundleData = intent.getStringExtra("show_trail");
				// The trail dialog opens for a "yes" extra in any letter case; its listener
				// ignores every callback, and the extra is removed so the same intent does not
				// reopen the dialog.
				if (bundleData != null && bundleData.length() > 0 && bundleData.equalsIgnoreCase("yes")) {
					showDialogTrail(new IOnListener() {
						@Override
						public void OnError(String msg) {
						}

						@Override
						public void OnData(String msg) {

						}

						@Override
						public void OnDetroyDialog() {

						}

						@Override
						public void OnDetroyDialogAnimation() {

						}

						@Override
						public void OnVisiableViewBlur() {

						}

						@Override
						public void OnLoadPage() {

						}

						@Override
						public void OnLoadPageTrail() {

						}

						@Override
						public boolean isDialogTrail() {
							return false;
						}
					});
					intent.removeExtra("show_trail");
				}
			}
		}

		ParseInstallation installation = ParseInstallation.getCurrentInstallation();

		// The notifier is static and created once per process; later instances reuse it and point
		// its listener at themselves.
		if (mParseNotifier == null) {
			mParseNotifier = new ParseNotifier();

			// Registration happens only on the path that creates the notifier; later instances
			// register in onResume instead.
			if (!isRegistered) {
				isRegistered = true;
				registerReceiver(mParseNotifier,
						ParseNotifier.getParseNotifierReceiverIntentFilter());
			}
		}
		// Rebinding the listener on each create sends pushes to the newest activity instead of one
		// that has been destroyed.
		mParseNotifier.setOnParseListener(mParseNotierListener);

		// Keeps the installation id in mInstallationId and fills a CRegisterPNS with device type,
		// installation id and the stored IMEI.
		if (installation != null) {

			CRegisterPNS mPNSInfo = new CRegisterPNS();
			mPNSInfo.setDeviceType("android");
			mInstallationId = installation.getInstallationId();
			mPNSInfo.setInstallationId(mInstallationId);
			mPNSInfo.setDeviceToken(AppPreferenceManager.getDeviceIMEI());
			Gson gson = new Gson();
			gson.toJson(mPNSInfo);

		}

		mHandlerPNS = new Handler();
		mHandlerHistoryPNS = new Handler();
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Scale factors are taken from the real pixel size before any fragment can read
		// scaleScreenX, scaleScreenY or screenWidth.
		scaleScreenX = (float) metrics.widthPixels / (float) 1080;
		scaleScreenY = (float) metrics.heightPixels / (float) 1920;
		screenWidth = metrics.widthPixels;

		// Static flag, so resetting it here also affects any other instance in the process.
		isGetArround = false;
	}

	private ImageView mViewBg;

	/**
	 * A stored theme of -1 shows the bundled pinkbg drawable; any other value loads the stored
	 * background image URL through ImageLoader.
	 */
	public void loadThemeBg() {
		if (mViewBg != null) {
			int theme = AppPreferenceManager.getTheme("pref_keyname_theme");
			if (theme == -1) {
				mViewBg.setImageResource(R.drawable.pinkbg);
			} else {
				ImageLoader.getInstance().displayImage(AppPreferenceManager.getThemeBackground(), mViewBg);
			}
		}
	}

	/**
	 * Pulls the JSON string from the "com.parse.Data" extra and queues it with isShow true, so it
	 * may be shown at once.
	 */
	private ParseNotifier.OnParseListener mParseNotierListener = new ParseNotifier.OnParseListener() {
		@Override
		public void onReceive(Context context, Intent intent) {
			GKIMLog.l(1, TAG + " onReceive pns");
			String action = intent.getAction();
			GKIMLog.l(1, TAG + "  action " + action);

			if (intent != null && intent.getExtras() != null) {
				String json = intent.getExtras().getString(PARSE_EXTRA_DATA_KEY);
				readPNS(json, true);
			}
		}
	};

	public static boolean isGetArround = false;

	/**
	 * Gson turns the JSON into a CPNS; a null or empty string yields null and nothing is queued.
	 * After queuing, the head is shown immediately only when state is not saved and isShow is
	 * true.
	 */
	private void readPNS(String json, boolean isShow) {
		GKIMLog.l(1, TAG + " readPNS:" + json);
		CPNS mPNS = new CPNS();
		Gson gson = new Gson();
		mPNS = gson.fromJson(json, CPNS.class);
		if (mPNS != null) {
			addPNS(mPNS, isShow);
			GKIMLog.l(Log.DEBUG, TAG + " mListPNS.size:" + mListPNS.size());
			if (!isSaveStance) {
				if (isShow) {
					hasPNS();
				}
			}
		}
	}

	private void getHistoryPushPNS() {
	}

	/**
	 * Posted TIMER_PNS after each toast, so the queue drains at one message per 4000 ms; each run
	 * shows the next message and posts itself again.
	 */
	final Runnable runnablePNS = new Runnable() {
		public void run() {
			hasPNS();
		}
	};

	final Runnable runnableHistoryPNS = new Runnable() {
		public void run() {
			getHistoryPushPNS();
		}
	};

	private final int TIMER_PNS = 4000;

	/**
	 * Shows and removes index 0; on an empty queue it does nothing and no further run is posted,
	 * which ends the chain.
	 */
	private void hasPNS() {
		GKIMLog.l(1, TAG + " hasPNS");
		if (mListPNS.size() > 0) {
			showToastPNS(HomeActivity.this.getApplicationContext(), mListPNS.get(0));
			mListPNS.remove(0);
		}
	}

	/**
	 * A message whose push id equals a queued one by == returns early without raising the count.
	 * Otherwise the badge is raised before the message is appended.
	 */
	public void addPNS(CPNS mPNS, boolean isShow) {
		GKIMLog.l(1, TAG + " addPNS");
		for (CPNS item : mListPNS) {
			if (item.getPush_id() == mPNS.getPush_id()) {
				return;
			}
		}
		mNumberNotification++;
		refreshNumberNotification();
		mListPNS.add(mPNS);
	}

	/**
	 * Does nothing until the adapter and its home screen fragment exist, so pushes that arrive
	 * before the layout is ready only change the count.
	 */
	public void refreshNumberNotification() {
		if (mHomePagerAdapter != null) {
			if (mHomePagerAdapter.mHomeScreenFrag != null) {
				if (mListPNS != null) {
					mHomePagerAdapter.mHomeScreenFrag.setNumberNotification(mNumberNotification);
				}
			}
		}
	}

	public void showViewNoTouch() {
		if (mViewMainNoTouch != null) {
			mViewMainNoTouch.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Both overlays are hidden before the pager moves. For pages 0 and 2 a "Swipe to go back" hint
	 * appears after 500 ms while the stored count for that page is below 2, and the count setter
	 * is called each time the hint is scheduled.
	 */
	public void swipeViewPager(int pager) {

		mViewMain.setVisibility(View.GONE);
		mViewMainReport.setVisibility(View.GONE);
		mViewPager.setCurrentItem(pager);

		if (pager == 0) {
			int timeShow = AppPreferenceManager.getTimesToShowPopupMyGossip();
			if (timeShow < 2) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						UIUtils.showMessage(HomeActivity.this, "", "Swipe to go back");
					}
				}, 500);
				AppPreferenceManager.setTimesToShowPopupMyGossip();
			}
		}

		if (pager == 2) {

			int timeShow = AppPreferenceManager.getTimesToShowPopupMenu();
			if (timeShow < 2) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						UIUtils.showMessage(HomeActivity.this, "", "Swipe to go back");
					}
				}, 500);
				AppPreferenceManager.setTimesToShowPopupMenu();
			}
		}
	}

	public void setEnabledViewPager(boolean enabled) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Cancels the pending request, removes posted runnables, stops location updates and
	 * disconnects before fields are nulled, so delayed callbacks do not run against released
	 * views.
	 */
	@Override
	protected void onDestroy() {
		GKIMLog.l(1, "" + TAG
				+ "=>onDestroy");
		super.onDestroy();
		isResume = false;
		if (mRequestHandleListTag != null) {
			if (!mRequestHandleListTag.isFinished()) {
				mRequestHandleListTag.cancel(true);
			}
			mRequestHandleListTag = null;
		}
		mHandlerPNS.removeCallbacks(runnablePNS);
		mHandlerHistoryPNS.removeCallbacks(runnableHistoryPNS);
		// Removing mRunnable stops the debounce reset from firing after destruction.
		mHandler.removeCallbacks(mRunnable);
		if (mLocationClient != null) {
			mLocationClient.removeLocationUpdates(this);
			mLocationClient.disconnect();
		}
		mHomePagerAdapter = null;
		mViewPager = null;
		mViewMain = null;
		mViewMainReport = null;
		mViewMainNoTouch = null;
		mViewMainFirstTour = null;
		mLstComplaintses.clear();
		mStoryDetailFrag = null;
		juicyShopDialog = null;
		signUpDialog = null;
		loginDialogNew = null;
		forgotPasswordDialog = null;
		timerDialog = null;
		trailDialog = null;
		editMyGossipDialog = null;
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	private boolean isResume;

	@Override
	protected void onPause() {
		GKIMLog.l(1, "" + TAG
				+ "=>onPause");
		super.onPause();
		// Marks that a pause happened, so the next onResume shows the pager again.
		isResume = true;
		// Unregisters only when this instance registered, matching the register calls in onCreate
		// and onResume.
		if (isRegistered) {
			isRegistered = false;
			unregisterReceiver(mParseNotifier);
		}
		pause();
	}

	@Override
	protected void onResume() {
		GKIMLog.l(1, "" + TAG
				+ "=>onResume");
		super.onResume();
		// Resuming re-enables toasts and result dialogs that were held back after
		// onSaveInstanceState.
		isSaveStance = false;

		if (!isRegistered) {
			isRegistered = true;
			registerReceiver(mParseNotifier,
					ParseNotifier.getParseNotifierReceiverIntentFilter());
		}

		// Only a resume that follows onPause restores the pager and clears the flag; the first
		// resume after onCreate skips this.
		if (isResume) {
			mViewPager.getCurrentItem();
			resume();
			isResume = false;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Set after super saves state, so later HTTP and push callbacks skip fragment and dialog
		// work.
		isSaveStance = true;
	}

	@Override
	protected void onStop() {
		GKIMLog.l(1, "" + TAG
				+ "=>onStop");
		super.onStop();
		// Tracking sessions are bracketed by onStart and onStop of this activity.
		Tracking.endSeesion(this);
	}

	@Override
	protected void onStart() {
		GKIMLog.l(1, "" + TAG
				+ "=>onStart");
		super.onStart();
		isSaveStance = false;
		// AppPreferenceManager is handed this activity as its context on each start, before
		// anything reads preferences.
		AppPreferenceManager.setContext(this);
		Tracking.startSession(this);
		resume();
	}

	@Override
	public void onLowMemory() {
		GKIMLog.l(1, "" + TAG
				+ "=>onLowMemory");
		super.onLowMemory();

	}

	@Override
	public void onBackPressed() {
		// One press is handled per config_longAnimTime. The order is: report overlay first, then
		// the detail overlay (closing its comment box before the detail itself), then page
		// navigation.
		if (mAnimationmenu == false) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mAnimationmenu = false;
				}
			}, getResources().getInteger(android.R.integer.config_longAnimTime));
			mAnimationmenu = true;

			// The report slides out while the detail slides back in; the report fragment is
			// removed only when the animation ends, so its view stays on screen until then.
			if (mViewMainReport != null && mViewMainReport.getVisibility() == View.VISIBLE) {
				UIUtils.slidecurrentlefttoright(mViewMainReport, getApplicationContext());
				UIUtils.slidelefttoright(mViewMain, getApplicationContext());
				mViewMainReport.getAnimation().setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mViewMainReport.setVisibility(View.GONE);

						FragmentManager mng = getSupportFragmentManager();
						FragmentTransaction transaction = mng.beginTransaction();
						Fragment view = mng.findFragmentById(R.id.view_main_report);
						if (view != null) {
							transaction.remove(view);
							transaction.commit();
						}
					}
				});
			} else if (mViewMain != null && mViewMain.getVisibility() == View.VISIBLE && mStoryDetailFrag != null) {
				// With the comment box open, back only hides the keyboard and the comment box and
				// leaves the detail open.
				if (mStoryDetailFrag.mStoryComment.getVisibility() == View.VISIBLE) {
					UIUtils.hideKeyboardIfNeed(mViewMain);
					mStoryDetailFrag.mStoryComment.setVisibility(View.GONE);
				} else {
					// The detail zooms out, and the view_main fragment is removed in
					// onAnimationEnd once the overlay is hidden.
					UIUtils.AnimationZoomOut(mViewMain, getApplicationContext());
					mViewMain.getAnimation().setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mViewMain.setVisibility(View.GONE);

							FragmentManager mng = getSupportFragmentManager();
							FragmentTransaction transaction = mng.beginTransaction();
							Fragment view = mng.findFragmentById(R.id.view_main);
							if (view != null) {
								transaction.remove(view);
								transaction.commit();
							}
						}
					});
				}
			} else if (mViewMain == null || mViewMainReport == null || mViewMain.getVisibility() == View.VISIBLE || mViewMainReport.getVisibility() == View.VISIBLE) {

			} else {
				// Reached only when both overlays exist and are hidden; when views are null after
				// onDestroy, or an overlay is visible without a detail fragment, the empty branch
				// above makes back do nothing.
				if (mViewPager.getCurrentItem() == 1) {
					if (mDoubleBackCheck) {
						UIUtils.cancelToast(this);
						super.onBackPressed();
					} else {
						// First press on page 1 shows the exit hint and arms mDoubleBackCheck for
						// 2000 ms; a press inside that window cancels the toast and finishes.
						UIUtils.showToast(this,
								Gravity.BOTTOM,
								"Please click BACK again to exit");
						mDoubleBackCheck = true;
						Handler mHandler = new Handler();
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								mDoubleBackCheck = false;
							}
						}, 2000);
					}
				} else {
					// From page 0 or 2, back returns to the middle page instead of exiting.
					swipeViewPager(1);
				}
			}
		}
	}

	public void AnimationRightToLeftViewMain() {
		if (mViewMain != null) {
			UIUtils.slidecurrentrighttoleft(mViewMain, getApplicationContext());
		}
	}


	@Override
	public void switchPage(int itemofpage) {
		FragmentManager mng = getSupportFragmentManager();
		mng.beginTransaction();
	}

	@Override
	public void onBackPressFrag() {

	}

	/**
	 * Ids accepted by onCreateDialogFragment; an id that matches no case makes it return null.
	 */
	public static final int DIALOG_LOGIN_NEW = 0xF700;
	public static final int DIALOG_SIGN_UP = 0xF701;
	public static final int DIALOG_FORGOT = 0xF702;
	public static final int DIALOG_TRAIL = 0xF800;
	public static final int DIALOG_EXPLORE = 0xF801;
	public static final int DIALOG_UNFOLLOW = 0xF802;
	public static final int DIALOG_EDIT_MYGOSSIP = 0xF803;
	public static final int DIALOG_TIMER = 0xF804;
	public static final int DIALOG_HIDE_INSULTING = 0xF805;

	/**
	 * Builds a new dialog fragment for each call, so callers get a fresh instance and no dialog
	 * object is reused.
	 */
	private DialogFragment onCreateDialogFragment(int idDialog) {
		DialogFragment newFragment = null;
		switch (idDialog) {
			case DIALOG_LOGIN_NEW:
				newFragment = new LoginDialogNew();
				break;
			case DIALOG_SIGN_UP:
				newFragment = new SignUpDialog();
				break;
			case DIALOG_FORGOT:
				newFragment = new ForgotPasswordDialog();
				break;
			case DIALOG_TRAIL:
				newFragment = new TrailDialog();
				break;
			case DIALOG_UNFOLLOW:
				newFragment = new UnfollowDialog();
				break;
			case DIALOG_EDIT_MYGOSSIP:
				newFragment = new EditMyGossipDialog();
				break;
			case DIALOG_TIMER:
				newFragment = new TimerDialog();
				break;
			case DIALOG_HIDE_INSULTING:
				newFragment = new HideInsultingDialog();
				break;
		}
		return newFragment;
	}

	/**
	 * Clears the debounce flag; posted by delayShowDialog and removed in onDestroy.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			isShowDialog = false;
		}
	};

	private boolean isShowDialog = false;

	/**
	 * The flag set by the caller stays true for config_longAnimTime, so repeated taps in that
	 * window open only one sign-up, login, forgot-password or detail view.
	 */
	private void delayShowDialog() {
		mHandler.postDelayed(mRunnable, getResources().getInteger(android.R.integer.config_longAnimTime));
	}

	/**
	 * The blur view and caller listener are attached before show, so the dialog can use them as
	 * soon as it is created.
	 */
	public void doSignUp(IOnListener mIOnListener) {
		GKIMLog.l(Log.INFO, TAG
				+ " doSignUp");
		if (!isShowDialog) {
			delayShowDialog();
			isShowDialog = true;
			signUpDialog = (SignUpDialog) onCreateDialogFragment(DIALOG_SIGN_UP);
			signUpDialog.setmViewBlur(mBlured);
			signUpDialog.setmIOnListener(mIOnListener);
			// For a just-created fragment getDialog() returns null, so the fragment is shown.
			if (signUpDialog.getDialog() == null || !signUpDialog.getDialog().isShowing()) {
				signUpDialog.show(getSupportFragmentManager(), "DIALOG_SIGN_UP");
			}
		}
	}

	public void doLogin() {
		if (!isShowDialog) {
			delayShowDialog();
			isShowDialog = true;
			loginDialogNew = (LoginDialogNew) onCreateDialogFragment(DIALOG_LOGIN_NEW);
			if (loginDialogNew.getDialog() == null || !loginDialogNew.getDialog().isShowing()) {
				loginDialogNew.show(getSupportFragmentManager(), "DIALOG_LOGIN_NEW");
			}
		}
	}

	public void doForGot() {
		if (!isShowDialog) {
			delayShowDialog();
			isShowDialog = true;
			forgotPasswordDialog = (ForgotPasswordDialog) onCreateDialogFragment(DIALOG_FORGOT);
			if (forgotPasswordDialog.getDialog() == null || !forgotPasswordDialog.getDialog().isShowing()) {
				forgotPasswordDialog.show(getSupportFragmentManager(), "DIALOG_FORGOT");
			}
		}
	}

	/**
	 * Not debounced, unlike doLogin and doSignUp; every call creates and shows a new trail dialog.
	 */
	public void showDialogTrail(IOnListener mIOnListener) {
		trailDialog = (TrailDialog) onCreateDialogFragment(DIALOG_TRAIL);
		trailDialog.setmIOnListener(mIOnListener);
		if (trailDialog.getDialog() == null || !trailDialog.getDialog().isShowing()) {
			trailDialog.show(getSupportFragmentManager(), "DIALOG_TRAIL");
		}
	}

	/**
	 * day is handed to the dialog as the number of days left before it is shown.
	 */
	public void showDialogTimer(int day) {
		timerDialog = (TimerDialog) onCreateDialogFragment(DIALOG_TIMER);
		timerDialog.setDayLeft(day);
		if (timerDialog.getDialog() == null || !timerDialog.getDialog().isShowing()) {
			timerDialog.show(getSupportFragmentManager(), "DIALOG_TIMER");
		}
	}

	/**
	 * Kept only in a local, so dismissAllDialog cannot reach this dialog; the same holds for
	 * showDialogHideInsulting.
	 */
	public void showDialogUnfollow(IOnListener mIOnListener, int complaintId) {
		UnfollowDialog unfollowDialog = (UnfollowDialog) onCreateDialogFragment(DIALOG_UNFOLLOW);
		unfollowDialog.setIOnListener(mIOnListener);
		unfollowDialog.setComplaintId(complaintId);
		if (unfollowDialog.getDialog() == null || !unfollowDialog.getDialog().isShowing()) {
			unfollowDialog.show(getSupportFragmentManager(), "DIALOG_UNFOLLOW");
		}
	}

	public void showDialogHideInsulting(IOnListener mIOnListener, int commentId) {
		HideInsultingDialog hideInsultingDialog = (HideInsultingDialog) onCreateDialogFragment(DIALOG_HIDE_INSULTING);
		hideInsultingDialog.setIOnListener(mIOnListener);
		hideInsultingDialog.setCommentId(commentId);
		if (hideInsultingDialog.getDialog() == null || !hideInsultingDialog.getDialog().isShowing()) {
			hideInsultingDialog.show(getSupportFragmentManager(), "DIALOG_HIDE_INSULTING");
		}
	}

	private EditMyGossipDialog editMyGossipDialog;

	public void showDialogEditMyGossip(IOnListener mIOnListener, int complaintId) {
		editMyGossipDialog = (EditMyGossipDialog) onCreateDialogFragment(DIALOG_EDIT_MYGOSSIP);
		editMyGossipDialog.setIOnListener(mIOnListener);
		editMyGossipDialog.setComplaintId(complaintId);
		if (editMyGossipDialog.getDialog() == null || !editMyGossipDialog.getDialog().isShowing()) {
			editMyGossipDialog.show(getSupportFragmentManager(), "DIALOG_EDIT_MYGOSSIP");
		}
	}

	private JuicyShopDialog juicyShopDialog;
	/**
	 * These fields hold the last instance created by the matching do or show method, for
	 * dismissAllDialog, and are nulled in onDestroy.
	 */
	private SignUpDialog signUpDialog;
	private LoginDialogNew loginDialogNew;
	private ForgotPasswordDialog forgotPasswordDialog;
	private TimerDialog timerDialog;
	private TrailDialog trailDialog;

	/**
	 * Opens a new shop dialog held only in a local, tagged with the class simple name.
	 */
	public void changeToShop() {
		JuicyShopDialog mJuicyShopDialog = new JuicyShopDialog();
		if (mJuicyShopDialog.getDialog() == null || !mJuicyShopDialog.getDialog().isShowing()) {
			mJuicyShopDialog.show(getSupportFragmentManager(), JuicyShopDialog.class.getSimpleName());
		}
	}


	/**
	 * Set from showStoryDetailGossip's isReload and reset by showStoryDetailHS; closeStoryDetail
	 * reloads the follow-gossip page only when it is true.
	 */
	private boolean mReloadFollowGossip = false;

	/**
	 * The pager is hidden only when the detail opens, not when the debounce skips it.
	 */
	public void showStoryDetailHS(CComplaints mComplaints) {
		if (!isShowDialog) {
			delayShowDialog();
			isShowDialog = true;
			mReloadFollowGossip = false;
			GKIMLog.l(1, TAG
					+ " showStoryDetailHS:" + mComplaints.getComplaint_id());
			// replace() swaps out any detail already in view_main; the overlay is made visible and
			// only then is the pager hidden behind it.
			mStoryDetailFrag = new StoryDetailFrag();
			mStoryDetailFrag.setComplaints(mComplaints);
			mStoryDetailFrag.setComplaintId(mComplaints.getComplaint_id());
			FragmentManager mng = getSupportFragmentManager();
			FragmentTransaction transaction = mng.beginTransaction();
			transaction.replace(R.id.view_main, mStoryDetailFrag);
			transaction.commit();
			mViewMain.setVisibility(View.VISIBLE);

			Tracking.getInstance().sendEvent(this, "Home Screen", "User Tapped On Card", "View Detail");
			Tracking.getInstance().sendView(HomeActivity.this, mStoryDetailFrag.getScreenName());
			mViewPager.setVisibility(View.GONE);
		}
	}

	/**
	 * Same flow as showStoryDetailHS but records isReload; the first log line runs even when the
	 * debounce skips the open.
	 */
	public void showStoryDetailGossip(CComplaints mComplaints, boolean isReload) {
		GKIMLog.l(1, TAG
				+ " showStoryDetail:" + mComplaints.getComplaint_id() + " " + isReload);
		if (!isShowDialog) {
			delayShowDialog();
			isShowDialog = true;
			mReloadFollowGossip = isReload;
			GKIMLog.l(1, TAG
					+ " showStoryDetailHS:" + mComplaints.getComplaint_id());
			mStoryDetailFrag = new StoryDetailFrag();
			mStoryDetailFrag.setComplaints(mComplaints);
			mStoryDetailFrag.setComplaintId(mComplaints.getComplaint_id());
			FragmentManager mng = getSupportFragmentManager();
			FragmentTransaction transaction = mng.beginTransaction();
			transaction.replace(R.id.view_main, mStoryDetailFrag);
			transaction.commit();
			mViewMain.setVisibility(View.VISIBLE);

			Tracking.getInstance().sendEvent(this, "Home Screen", "User Tapped On Card", "View Detail");
			Tracking.getInstance().sendView(HomeActivity.this, mStoryDetailFrag.getScreenName());
			mViewPager.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a fully downloaded COneComplaint without the debounce; called from
	 * ResponseOneComplaint once the fetch succeeds.
	 */
	private void showViewStoryDetail(COneComplaint mComplaints, int complaintId) {
		mStoryDetailFrag = new StoryDetailFrag();
		mStoryDetailFrag.setmOneComplaint(mComplaints);
		mStoryDetailFrag.setComplaintId(complaintId);
		FragmentManager mng = getSupportFragmentManager();
		FragmentTransaction transaction = mng.beginTransaction();
		transaction.replace(R.id.view_main, mStoryDetailFrag);
		transaction.commit();
		mViewMain.setVisibility(View.VISIBLE);
		Tracking.getInstance().sendView(HomeActivity.this, mStoryDetailFrag.getScreenName());
		mViewPager.setVisibility(View.GONE);
	}

	/**
	 * This function is to get one complaint
	 *
     * @param complaintId
	 */
	private void downloadContent(int complaintId) {
		// Posts a JSON body {"complaint_id": id}; if the entity cannot be built it stays null and
		// is posted as null.
		if (AppPreferenceManager.isConnectionAvailable()) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("complaint_id", complaintId);
			} catch (Exception ex) {
			}
			GKIMLog.l(1, "" + TAG
					+ " jsonObject.toString():"
					+ jsonObject.toString());
			StringEntity entity = null;
			try {
				entity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// The handler is one shared field, so the id it carries is the one from the latest
			// call, and it is read back when the response shows the detail.
			ResponseOneComplaint.setObj(complaintId);
			AsyncHttpClient httpClient = CAsyncHttpClient.getHttpClient();
			CAsyncHttpClient.addHeaderAuthorization(httpClient);
			httpClient.post(this,
					CAsyncHttpClient.getAbsoluteUrl("/api/complaints/getOneComplaint/"),
					entity,
					"application/json",
					ResponseOneComplaint);
		} else {
			// Without a connection no request is sent; only the connection-lost dialog appears.
			AlertDialog dialog = (AlertDialog) UIUtils.onCreateDialog(this, getString(R.string.internet_connection_lost));
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	/**
	 * The waiting dialog is dismissed first. Status "OK" with a "complaint" object is parsed and
	 * shown unless state is saved; any other status shows the server's "error" text; a missing
	 * status does nothing more.
	 */
	private JsonHttpResponseHandlerCustomer ResponseOneComplaint = new JsonHttpResponseHandlerCustomer() {

		@Override
		public void onSuccess(JSONObject json) {

			GKIMLog.l(1, "" + TAG
					+ " API_GET_ONE_COMPLAINT:" + json);
			UIUtils.dismissWaitingDialog();

			if (json.has("status")) {
				try {
					String mStatus = json.getString("status");
					if (mStatus.equalsIgnoreCase("OK")) {

						if (json.has("complaint")) {
							JSONObject jsonObj = json.getJSONObject("complaint");
							Gson gson = new Gson();
							COneComplaint mOneComplaint = new COneComplaint();
							mOneComplaint = gson.fromJson(jsonObj.toString(), COneComplaint.class);

							if (mOneComplaint != null) {
								GKIMLog.l(1, "" + TAG
										+ " mOneComplaint:" + mOneComplaint.getComplaint_id());
								if (!isSaveStance) {
									// The id stored by setObj in downloadContent is cast back to
									// Integer here.
									int complaintId = (Integer) getObj();
									showViewStoryDetail(mOneComplaint, complaintId);
								}
							}
						}
					} else {
						if (!isSaveStance) {
							String error = json.getString("error");
							AlertDialog dialog = (AlertDialog) UIUtils.onCreateDialog(HomeActivity.this, error);
							if (dialog != null && !dialog.isShowing()) {
								dialog.show();
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onSuccess(json);
		}

		@Override
		public void onFailure(Throwable t, JSONObject error) {
			// Failures dismiss the waiting dialog and show connection-lost only while state is not
			// saved.
			if (!isSaveStance) {
				UIUtils.dismissWaitingDialog();
				AlertDialog dialog = (AlertDialog) UIUtils.onCreateDialog(HomeActivity.this, getString(R.string.internet_connection_lost));
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
			}
			super.onFailure(t, error);
		}
	};

	/**
	 * Does nothing unless the detail overlay is visible. After zoom-out, the fragment in the
	 * overlay is removed, and the follow-gossip page reloads when the detail was opened with
	 * isReload true.
	 */
	public void closeStoryDetail() {
		if (mViewMain != null && mViewMain.getVisibility() == View.VISIBLE) {
			UIUtils.AnimationZoomOut(mViewMain, getApplicationContext());
			mViewMain.getAnimation().setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					mViewMain.setVisibility(View.GONE);
					FragmentManager mng = getSupportFragmentManager();
					FragmentTransaction transaction = mng.beginTransaction();
					Fragment view = mng.findFragmentById(mViewMain.getId());
					if (view != null) {
						transaction.remove(view);
						transaction.commit();
					}

					if (mReloadFollowGossip) {
						if (mHomePagerAdapter.mFolowGossipFrag != null) {
							mHomePagerAdapter.mFolowGossipFrag.downloadData();
						}
					}
				}
			});
		}
	}

	/**
	 * A user with no stored info must sign up first; the complaint id rides on mIOnListenerReport,
	 * and the report opens from its OnLoadPage callback.
	 */
	public void showReport(int complaintId) {
		if (AppPreferenceManager.getUserInfo() == null) {
			SignUpDialog mSignUpDialog = new SignUpDialog();
			mIOnListenerReport.setObj(complaintId);
			mSignUpDialog.setmIOnListener(mIOnListenerReport);
			mSignUpDialog.setmViewBlur(mBlured);
			if (mSignUpDialog.getDialog() == null || !mSignUpDialog.getDialog().isShowing()) {
				mSignUpDialog.show(getSupportFragmentManager(), "SignUpDialog");
			}
		} else {
			showViewReport(complaintId);
		}
	}

	/**
	 * OnLoadPage reads the complaint id set in showReport, opens the report overlay and then a new
	 * trail dialog; every other callback does nothing.
	 */
	private ObjectTagIOnListener mIOnListenerReport = new ObjectTagIOnListener() {

		@Override
		public void OnError(String msg) {
		}

		@Override
		public void OnData(String msg) {
		}

		@Override
		public void OnDetroyDialog() {
		}

		@Override
		public void OnDetroyDialogAnimation() {
		}

		@Override
		public void OnLoadPage() {
			int complaintId = (Integer) getObj();
			showViewReport(complaintId);
			TrailDialog trailFrag = new TrailDialog();
			if (trailFrag.getDialog() == null || !trailFrag.getDialog().isShowing()) {
				trailFrag.show(getSupportFragmentManager(), "DIALOG_TRAIL");
			}
		}
	};

	/**
	 * Each call replaces the fragment in view_main_report with a new ReportFrag for the given id,
	 * then shows the overlay.
	 */
	private void showViewReport(int complaintId) {
		ReportFrag viewFrag = new ReportFrag();
		viewFrag.setComplaintId(complaintId);
		FragmentManager mng = getSupportFragmentManager();
		FragmentTransaction transaction = mng.beginTransaction();
		transaction.replace(R.id.view_main_report, viewFrag);
		transaction.commit();
		mViewMainReport.setVisibility(View.VISIBLE);
		Tracking.getInstance().sendView(HomeActivity.this, viewFrag.getScreenName());
	}

	public void checkRemoveStory(int complaintId) {
	}

	private ProfileDialog mProfileDialog;
	private ProgressBar mProgressBarAvatar;
	private ImageView mImageView;

	/**
	 * A ProfileDialog stored as the image view's tag overrides the passed dialog; a tag of another
	 * type fails the cast, which is swallowed, so the argument is kept.
	 */
	public void openCamera(ProfileDialog mProfileDialog, ImageView imageView) {
		GKIMLog.l(1, "" + TAG
				+ " openCamera edit avatar of profile");
		hasUpdateProfile = true;
		this.mProfileDialog = mProfileDialog;
		mImageView = imageView;
		if (mImageView != null) {
			if (mImageView.getTag() != null) {
				try {
					this.mProfileDialog = (ProfileDialog) mImageView.getTag();
				} catch (Exception ex) {

				}
			}
		}
		takePicture();
	}

	/**
	 * Story-post mode: the photo is only shown in imageView and no upload follows.
	 */
	public void openCamera(ImageView imageView) {
		GKIMLog.l(1, "" + TAG
				+ " openCamera post a story");
		mImageView = imageView;
		hasUpdateProfile = false;
		takePicture();
	}

	/**
	 * Deleting the old photo first means onActivityResult decodes nothing when the camera writes
	 * no new file, so a stale image is not shown.
	 */
	private void takePicture() {
		File file = new File(AppPreferenceManager.mFilePhoto.getAbsolutePath());
		if (file.exists()) {
			file.delete();
		}
		CameraActivity.isOpenGallery = false;
		Intent mIntent = new Intent(this, CameraActivity.class);
		startActivityForResult(mIntent, REQUEST_CODE_PHOTO);
	}

	/**
	 * Request 16 decodes the shared photo file into mImageView and, in profile mode, closes the
	 * dialog and uploads. Request 100 goes to page 1's fragment. Request 10001 goes to the billing
	 * helper, returning early when the helper is null. Every other path then forwards the result
	 * to the first child fragment of the home screen fragment and to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		GKIMLog.l(1, "" + TAG
				+ " onActivityResult :" + requestCode + " " + resultCode);
		Bitmap bitmap = null;
		switch (requestCode) {
			case REQUEST_CODE_PHOTO:
				if (AppPreferenceManager.mFilePhoto != null) {
					bitmap = BitmapFactory.decodeFile(AppPreferenceManager.mFilePhoto.getPath());
					if (bitmap != null) {
						mImageView.setImageBitmap(bitmap);
						if (hasUpdateProfile) {
							if (mProfileDialog != null) {
								mProfileDialog.closeViewDialog();
							}
							uploadImage();
						}
					}
				}
				break;
			case 100:
				Fragment homeFrament = mHomePagerAdapter.getItem(1);
				homeFrament.onActivityResult(requestCode, resultCode, imageReturnedIntent);
				break;
			case 10001:
				// in-app billing purchase result
				if (mHelper == null) {
					GKIMLog.l(1, TAG + " mHelper is null");
					return;
				}
				// Pass on the activity result to the helper for handling
				if (!mHelper.handleActivityResult(requestCode,
						resultCode, imageReturnedIntent)) {
					GKIMLog.l(1, TAG + "not handled, so handle it ourselves");
					super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
				} else {
					GKIMLog.l(1, TAG + "onActivityResult handled by IABUtil.");
				}
				break;
		}
		ComplaintsFrag complaintsFrag =
				(ComplaintsFrag) mHomePagerAdapter.mHomeScreenFrag.getFragments().get(0);
		complaintsFrag.onActivityResult(
				requestCode,
				resultCode,
				imageReturnedIntent);
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
	}

	/**
	 * Copies in 1024-byte chunks until read returns -1, leaving both streams open; 2500 bytes are
	 * written as 1024, 1024 and 452.
	 */
	public static void copyStream(InputStream input, OutputStream output)
			throws IOException {
		byte[] buffer = new byte[1024];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}


	/**
	 * Sends the photo as multipart field "file_image" typed image/jpg; the waiting dialog is shown
	 * before the file check, and the offline message appears only in profile mode.
	 */
	public void uploadImage() {
		if (AppPreferenceManager.isConnectionAvailable()) {
			UIUtils.showWaitingDialog(this, false);
			File file = new File(AppPreferenceManager.mFilePhoto.getAbsolutePath());
			if (file != null && file.exists() && file.isFile()) {
				try {
					RequestParams params = new RequestParams();
					params.put("file_image", file,
							"image/jpg");
					AsyncHttpClient httpClient = CAsyncHttpClient.getHttpClient();
					CAsyncHttpClient.addHeaderAuthorization(httpClient);
					httpClient.post(this,
							CAsyncHttpClient.getAbsoluteUrl("/api/user/updateProfileImage/"),
							params,
							jsonHttpResponseHandlerUploadImage);
				} catch (Exception ex) {

				}
			}
		} else {
			if (mProfileDialog != null) {
				AlertDialog dialog = (AlertDialog) UIUtils.onCreateDialog(
						this,
						getResources().getString(R.string.internet_connection_lost));
				if (dialog != null && !dialog.isShowing()) {
					dialog.show();
				}
			}
		}
	}

	/**
	 * On "OK" in profile mode, the returned image URL is stored in the user info and then the
	 * local photo file is deleted. A non-OK status shows the server's "error" text.
	 */
	private JsonHttpResponseHandlerCustomer jsonHttpResponseHandlerUploadImage = new JsonHttpResponseHandlerCustomer() {
		@Override
		public void onSuccess(int statusCode, JSONObject response) {
			GKIMLog.l(Log.INFO, "statusCode : " + statusCode);
			GKIMLog.l(Log.INFO, "response : " + response);
			UIUtils.dismissWaitingDialog();
			if (response.has("status")) {
				try {
					String mStatus = response.getString("status");
					if (mStatus.equalsIgnoreCase("OK")) {
						if (mProfileDialog != null) {
							String message = response.getString("message");
							String image = response.getString("image");
							AppPreferenceManager.getUserInfo().setImage(image);
							String urlimage = AppPreferenceManager.getUserInfo().getImage() + "";

							// Only http or https URLs ending in .jpg or .png are loaded: one
							// ending in "a.png" loads, while "a.gif" or a relative path only hides
							// the progress bar.
							if ((urlimage.startsWith("http:") || urlimage.startsWith("https:")) && (urlimage.endsWith(".jpg") || urlimage.endsWith(".png"))) {
								if (mImageView != null) {
									ImageLoader.getInstance().displayImage(AppPreferenceManager.getUserInfo().getImage(), mImageView, AppPreferenceManager.optionsCacheImage, mImageLoadingListener);
								}
							} else {
								if (mProgressBarAvatar != null) {
									mProgressBarAvatar.setVisibility(View.GONE);
								}
							}

							AlertDialog dialog = (AlertDialog) UIUtils.onCreateDialog(
									HomeActivity.this, message);
							if (dialog != null && !dialog.isShowing()) {
								dialog.show();
							}
						}
						// The local photo is deleted only after a successful upload; if the file
						// is already gone the handler returns here.
						File file = new File(AppPreferenceManager.mFilePhoto.getAbsolutePath());
						if (file == null || !file.exists() || !file.isFile()) {
							return;
						}

						try {
							file.delete();
						} catch (Exception e) {

						}
					} else {
						String error = response.getString("error");
						AlertDialog dialog = (AlertDialog) UIUtils.onCreateDialog(
								HomeActivity.this, error);
						if (dialog != null && !dialog.isShowing()) {
							dialog.show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure(Throwable e, JSONObject response) {
			GKIMLog.l(1, "" + TAG
					+ " onFailure:" + response);
			UIUtils.dismissWaitingDialog();
			AlertDialog dialog = (AlertDialog) UIUtils.onCreateDialog(
					HomeActivity.this,
					getString(R.string.internet_connection_lost));
			if (dialog != null && !dialog.isShowing()) {
				dialog.show();
			}
			super.onFailure(e, response);
		}
	};

	/**
	 * Shows the avatar progress bar while ImageLoader works and hides it on finish, failure or
	 * cancel; each callback does nothing while mProgressBarAvatar is null.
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
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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

	/**
	 * Places the tour fragment in the first-tour overlay and shows it; the overlay swallows
	 * touches, so the pager cannot be used during the tour.
	 */
	public void changeToTour() {
		GKIMLog.l(1, "" + TAG
				+ " changeToTour");
		FragmentManager mng = getSupportFragmentManager();
		FragmentTransaction transaction = mng.beginTransaction();
		TourFrag mFrag = new TourFrag();
		transaction.replace(R.id.view_main_first_tour, mFrag);
		transaction.commit();
		mViewMainFirstTour.setVisibility(View.VISIBLE);
	}

	/**
	 * Reuses the same overlay container, so replace() swaps the tour fragment for the search tour.
	 */
	public void changeToTourSearch() {
		FragmentManager mng = getSupportFragmentManager();
		FragmentTransaction transaction = mng.beginTransaction();
		TourSearchFrag mFrag = new TourSearchFrag();
		transaction.replace(R.id.view_main_first_tour, mFrag);
		transaction.commit();
		mViewMainFirstTour.setVisibility(View.VISIBLE);
	}

	/**
	 * Removes the tour fragment and hides every overlay. With no location yet, it shows a waiting
	 * dialog, requests updates, and dismisses the dialog after 3000 ms or sooner when
	 * onLocationChanged delivers a fix.
	 */
	public void changeToHome() {
		FragmentManager mng = getSupportFragmentManager();
		FragmentTransaction transaction = mng.beginTransaction();
		Fragment view = mng.findFragmentById(R.id.view_main_first_tour);
		if (view != null) {
			transaction.remove(view);
			transaction.commit();
		}
		mViewMainFirstTour.setVisibility(View.GONE);
		mViewMain.setVisibility(View.GONE);
		mViewMainReport.setVisibility(View.GONE);
		mViewMainNoTouch.setVisibility(View.GONE);

        if (mCurrentLocation == null) {
            Log.d("show Loading", "can not get current location");
            UIUtils.showWaitingDialog(this, false);
            if (mLocationClient != null) {
                mLocationClient.requestLocationUpdates(new LocationRequest(), this);
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UIUtils.dismissWaitingDialog();
                }
            }, 3000);
        } else {
            Log.d("not show Loading", "get current location");
        }
	}

	public void cancelToast() {
		if (mToastWindow != null) {
			mToastWindow.dismissShow();
		}
	}

	/**
	 * Inflates the toast layout and puts the push alert text in it; the CPNS is stored as the
	 * root's tag so the click handler reads the message it belongs to.
	 */
	private void showToastWindows(Context mContext, CPNS mPNS) {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (inflater != null) {
			ViewGroup root = (ViewGroup) inflater.inflate(R.layout.toast_pns, null);
			if (root != null) {
				TextView mMessage = (TextView) root.findViewById(R.id.toast_message);
				mMessage.setText(mPNS.getAlert());

				RelativeLayout touchToast = (RelativeLayout) root.findViewById(R.id.toast_view_root);
				touchToast.setTag(mPNS);
				touchToast.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GKIMLog.l(1, "" + TAG
								+ " show pns on click ");
						CPNS mPNS = (CPNS) v.getTag();
						if (mPNS != null) {
							GKIMLog.l(1, "" + TAG
									+ " show pns:"
									+ mPNS.getPush_type() + " " + mPNS.getAlert());
							// Push type 5 opens this app's store listing through a market URI,
							// falling back to the web store address when no app handles that URI.
							if (mPNS.getPush_type() == 5) {
								final String appPackageName = getPackageName();
								GKIMLog.l(1, "" + TAG
										+ " show pns appPackageName:"
										+ appPackageName);
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
								} catch (ActivityNotFoundException anfe) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
								}
							} else {
								GKIMLog.l(1, "" + TAG
										+ " show pns FRAG_FOLLOW_GOSSIP ");
								// Other push types move to page 0, then cancel the toast and
								// dismiss tracked dialogs; when page 0 is already showing the tap
								// does nothing.
								if (mViewPager != null && mViewPager.getCurrentItem() != 0) {
									swipeViewPager(0);
									cancelToast();
									dismissAllDialog();
								}
							}
						}
					}
				});

				// Each toast replaces mToastWindow, so cancelToast can dismiss only the most
				// recent one.
				mToastWindow = new ToastWindow(mContext, root);
				mToastWindow.setGravity(Gravity.TOP);
				mToastWindow.show();
			}
		}
	}

	/**
	 * After showing one message, the next queue check is scheduled 4000 ms later through
	 * runnablePNS.
	 */
	private void showToastPNS(Context mContext, CPNS mPNS) {
		showToastWindows(mContext, mPNS);
		mHandlerPNS.postDelayed(runnablePNS, TIMER_PNS);
	}

	/**
	 * Dismisses only the dialogs tracked in fields; dialogs held in locals, such as unfollow or
	 * hide-insulting, stay open.
	 */
	private void dismissAllDialog() {
		if (juicyShopDialog != null) {
			juicyShopDialog.dismiss();
		}

		if (signUpDialog != null) {
			signUpDialog.dismiss();
		}

		if (loginDialogNew != null) {
			loginDialogNew.dismiss();
		}

		if (forgotPasswordDialog != null) {
			forgotPasswordDialog.dismiss();
		}

		if (timerDialog != null) {
			timerDialog.dismiss();
		}

		if (trailDialog != null) {
			trailDialog.dismiss();
		}

		if (editMyGossipDialog != null) {
			editMyGossipDialog.dismiss();
		}
	}

	/**
	 * Logs the touch and returns false, so the event continues to the view's own handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		GKIMLog.l(1, "" + TAG
				+ " onTouch:" + v.getX() + "  " + v.getY() + " " + event.getAction());
		return false;
	}

	/**
	 * Any exception thrown by dismiss is swallowed, so hiding the trail dialog never propagates an
	 * error to the caller.
	 */
	public void hideTrialDialog() {
		try {
			if (trailDialog != null) {
				trailDialog.dismiss();
			}
		} catch (Exception ex) {

		}
	}

    /**
     * mCurrentLocation is null until onConnected finds a last location or an update arrives.
     */
    LocationClient mLocationClient;
    Location mCurrentLocation;
    /**
     * Empty until the first GetAddressTask finishes; afterwards it holds a country code or one of
     * the task's status strings, such as "No address found".
     */
    String countryCode = "";

    /**
     * The activity serves as both connection callback and failure listener; connect() is
     * asynchronous and reports back through onConnected or onConnectionFailed.
     */
    public void connectLocation(){
        mLocationClient = new LocationClient(this, this, this);
        mLocationClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        /*
         * Google Play services can resolve some errors it detects.
         * If the error has a resolution, try sending an Intent to
         * start a Google Play services activity that can resolve
         * error.
         */
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(
                        this,
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
                /*
                 * Thrown if Google Play services canceled the original
                 * PendingIntent
                 */
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        }
    }

    /**
     * getLastLocation can return null; the geocoding task then returns "No address found", and the
     * home fragment is refreshed either way when it exists.
     */
    @Override
    public void onConnected(Bundle bundle) {
        // getting location
        mCurrentLocation = mLocationClient.getLastLocation();

        new GetAddressTask(this).execute(mCurrentLocation);

        if (mHomePagerAdapter != null && mHomePagerAdapter.mHomeScreenFrag != null) {
            mHomePagerAdapter.mHomeScreenFrag.refreshArround();
        }
    }

    @Override
    public void onDisconnected() {

    }

    public void onLocationUpdated(Address address) {
    }

    /**
     * doInBackground reverse-geocodes the location off the UI thread into at most one address, and
     * onPostExecute writes the result into countryCode on the UI thread.
     */
    public class GetAddressTask extends AsyncTask<Location, Void, String> {

        Context mContext;

        public GetAddressTask(Context context) {
            super();
            mContext = context;

        }

        @Override
        protected void onPostExecute(String address) {
            super.onPostExecute(address);
            countryCode = address;
        }

        @Override
        protected String doInBackground(Location... params) {
            Geocoder geocoder =
                    new Geocoder(mContext, Locale.getDefault());
            Location loc = params[0];

            List<Address> addresses = null;

            String result = "";

            // A null location skips the lookup and leaves addresses null, giving "No address
            // found".
            if (loc != null && geocoder != null) {
                try {

                    addresses = geocoder.getFromLocation(
                            loc.getLatitude(), loc.getLongitude(), 1);

                } catch (IOException ioException) {
                    // Catch network or other I/O problems
                    Log.e("LocationSampleActivity", "IO Exception in getFromLocation()");
                    ioException.printStackTrace();

                    // A network or I/O failure returns this message, which then becomes
                    // countryCode instead of a country code.
                    return "IO Exception trying to get address";

                } catch (IllegalArgumentException illegalArgumentException) {
                    // Catch invalid latitude or longitude values
                    result = "Illegal arguments " +
                            Double.toString(loc.getLatitude()) +
                            " , " +
                            Double.toString(loc.getLongitude()) +
                            " passed to address service";
                    Log.e("LocationSampleActivity", result);

                    illegalArgumentException.printStackTrace();

                    // Out-of-range coordinates return a message naming the latitude and longitude,
                    // which also ends up in countryCode.
                    return result;
                }
            }
            // If an address is found, return its country code
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                result = address.getCountryCode();

                return result;
            } else {
                return "No address found";
            }

        }
    }

    /**
     * Returns the latest task result; callers must allow for "" and for the status messages as
     * well as a real country code.
     */
    public String getCountryCode() {
        return countryCode;
    }

    /**
     * Reloads the menu page's data through the adapter; does nothing before the adapter exists or
     * after onDestroy.
     */
    public void refresh() {
        if (mHomePagerAdapter != null) {
            mHomePagerAdapter.mMenuFrag.refreshData();
        }
    }

    /**
     * Each fix replaces mCurrentLocation, starts a new geocoding task and refreshes the home page;
     * it also dismisses the waiting dialog that changeToHome showed.
     */
    @Override
    public void onLocationChanged(Location location) {
        Log.d("onLocationChanged", "Refresh data");
        mCurrentLocation = location;

        new GetAddressTask(this).execute(mCurrentLocation);
        if (mHomePagerAdapter != null && mHomePagerAdapter.mHomeScreenFrag != null) {
            mHomePagerAdapter.mHomeScreenFrag.refreshArround();
        }
        UIUtils.dismissWaitingDialog();
    }

    /**
     * Returns null until a last location or an update has been received.
     */
    public Location getLocation(){
        return mCurrentLocation;
    }
}
