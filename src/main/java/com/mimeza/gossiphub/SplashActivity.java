/*
 * Runs the launch screen: it shows a splash fragment over a theme background, clears app-wide
 * static state, records screen size and location, then on each resume tries to log in with a
 * stored authorization token. A successful login stores the returned token, user info and purchase
 * list, then requests favourite tags; only a tag reply with status OK and a "tags" array moves on
 * to HomeActivity. A missing token, a non-OK login status or an expired free account leads to
 * StartingActivity instead. Network failures show a dialog that cannot be dismissed, offering Try
 * again, which restarts loginAuthorization, or Exit. The Runnable handle and mHandler carry the
 * delayed redirect to StartingActivity, which onPause cancels.
 */
package com.mimeza.gossiphub;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.ImageView;

import com.mimeza.gossiphub.inface.IFrag;
import com.mimeza.gossiphub.layout.SplashFrag;
import com.mimeza.gossiphub.object.CPurchaseList;
import com.mimeza.gossiphub.object.CTags;
import com.mimeza.gossiphub.object.CUserInfo;
import com.mimeza.gossiphub.soundeffect.Effects;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.BitmapCache;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.GPSTracker;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseInstallation;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends FragmentActivity implements IFrag {
	/**
	 * The only page id switchPage acts on.
	 */
	public static final int FRAG_SPLASH = 0;

	private static final String TAG = SplashActivity.class.getSimpleName();
	private ImageView mViewBg;

	/**
	 * Built when the activity is constructed, so handle runs on that thread's looper.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getApplicationContext(), 1, TAG + "=>onCreate");
		
		Log.d("Facebbok", "Start get keyhash");
		try {
            // For each signing certificate of the package with this literal name, logs the Base64
            // of its SHA digest. A lookup or digest failure is only printed and startup goes on.
            PackageInfo info = getPackageManager().getPackageInfo("com.ixnorex.gossiphub", PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("KeyHash:", "KeyHash: "+ Base64.encodeToString(md.digest(), Base64.DEFAULT));
                }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
		
		// Set before anything below reads AppPreferenceManager, including loadThemeBg.
		AppPreferenceManager.setContext(getApplicationContext());
		super.onCreate(savedInstanceState);
		getSupportFragmentManager().addOnBackStackChangedListener(
				mOnBackStackChangedListener);
		setContentView(R.layout.activity_splash);
		mViewBg = (ImageView) findViewById(R.id.bg_profile_s10);
		// Needs mViewBg from the line above; with a null view it does nothing.
		loadThemeBg();
		switchPage(FRAG_SPLASH);

		_dirChecker();

		// Static values can outlive an earlier run in the same process, so they are cleared here
		// and re-filled below or by the login.
		HomeActivity.mParseNotifier = null;
		UIUtils.mDialogLoading = null;
		UIUtils.latitude = 0;
		UIUtils.longitude = 0;
		UIUtils.screenwidth = 0;
		UIUtils.screenheight = 0;
		AppPreferenceManager.setmUserScore(null);
		AppPreferenceManager.setmCPurchaseList(null);
		AppPreferenceManager.setmCPurchaseStickers(null);
		GPSTracker gps = new GPSTracker(this);
		// Location is copied only when GPSTracker reports it can; otherwise it stays at the 0, 0
		// set above.
		if (gps.canGetLocation()) {
			UIUtils.latitude = gps.getLatitude();
			UIUtils.longitude = gps.getLongitude();
		}
		// Pixel size of the default display, e.g. a 1080 x 1920 screen gives screenwidth 1080 and
		// screenheight 1920.
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		GKIMLog.l(Log.INFO, "height : " + height);
		GKIMLog.l(Log.INFO, "width : " + width);
		UIUtils.screenwidth = width;
		UIUtils.screenheight = height;
		Effects.getInstance().init(this);
		BitmapCache.getInstance().init();
	}
	
	public void loadThemeBg() {
		if (mViewBg != null) {
			// A theme value of -1 uses the bundled pink drawable; any other value loads the stored
			// background through Universal Image Loader, which shows it asynchronously.
			if (AppPreferenceManager.getTheme("pref_keyname_theme") == -1) {
				mViewBg.setImageResource(R.drawable.pinkbg);
			} else {
				ImageLoader.getInstance().displayImage(
						AppPreferenceManager.getThemeBackground(), mViewBg);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
		public void onBackStackChanged() {
			GKIMLog.l(Log.INFO, "onBackStackChanged");
			getSupportFragmentManager().findFragmentById(R.id.content_splash);
		}
	};

	@Override
	protected void onDestroy() {
		GKIMLog.lf(getApplicationContext(), 1, TAG + "=>onDestroy");
		super.onDestroy();
		// Asks the VM to collect garbage after teardown; the VM may ignore both requests.
		System.gc();
		Runtime.getRuntime().gc();
	}

	@Override
	protected void onPause() {
		GKIMLog.lf(getApplicationContext(), 1, TAG + "=>onPause");
		super.onPause();
		// Cancels any pending redirect so StartingActivity is not launched while paused; the next
		// onResume runs the login again and may post it anew.
		mHandler.removeCallbacks(handle);
	}

	@Override
	protected void onResume() {
		GKIMLog.lf(getApplicationContext(), 1, TAG + "=>onResume");
		super.onResume();
		// The login runs on every resume, so coming back from the no-connection state tries it
		// again.
		loginAuthorization();
	}
	
	@Override
	protected void onStart() {
		GKIMLog.lf(getApplicationContext(), 1, TAG + "=>onStart");
		super.onStart();
		// Paired with Tracking.endSeesion in onStop.
		Tracking.startSession(this);
	}
	
	@Override
	protected void onStop() {
		GKIMLog.lf(getApplicationContext(), 1, TAG + "=>onStop");
		super.onStop();
		Tracking.endSeesion(this);
	}

	@Override
	public void switchPage(int nextFragViewId) {
		FragmentManager fragmentManager = getSupportFragmentManager();
		android.support.v4.app.FragmentTransaction transaction = fragmentManager
				.beginTransaction();

		switch (nextFragViewId) {
		case FRAG_SPLASH:
			SplashFrag keyFrag = new SplashFrag();
			transaction.replace(R.id.content_splash, keyFrag);
			transaction.commit();
			break;
		}
	}

	@Override
	public void onBackPressFrag() {
	}

	public void changeStartingScreen() {

		Intent mIntent = new Intent(this, StartingActivity.class);

		startActivity(mIntent);
		// Finishing removes the splash, so Back from the next screen does not land here.
		finish();

	}

	private void _dirChecker() {
	}

	/**
	 * Acts only on replies that carry "status". On OK it needs "Authorization" and
	 * "free_stickers"; if either is absent a JSONException is caught, the waiting dialog is
	 * dismissed and no screen change happens.
	 */
	private JsonHttpResponseHandler jsonHttpResponseHandlerAuthorization = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject responseObj) {
			GKIMLog.l(1, TAG + " response 1:" + responseObj);
			if (responseObj.has("status")) {
				try {
					if (responseObj.getString("status").equalsIgnoreCase("OK")) {
						AppPreferenceManager.setPrefAuthorization(responseObj
								.getString("Authorization"));
						Gson gostJson = new Gson();
						CUserInfo mUserInfo = null;
						CPurchaseList mCPurchaseList = null;

						if (responseObj.has("user_info")) {
							mUserInfo = new CUserInfo();
							mUserInfo = gostJson.fromJson(
									responseObj.getJSONObject("user_info")
											.toString(), CUserInfo.class);
							GKIMLog.l(1, TAG + " Login is ok :"
									+ mUserInfo.getAlias() + " "
									+ mUserInfo.getLeft_day());
							AppPreferenceManager.setUserInfo(mUserInfo);
							// A free account with left_day 0 or less, e.g. 0, goes to
							// StartingActivity and skips purchases, stickers and favourites.
							if (mUserInfo.getMode().equalsIgnoreCase("free")
									&& mUserInfo.getLeft_day() <= 0) {
								changeStartingScreen();
								return;
							}
						}

						if (responseObj.has("purchase_list")) {
							mCPurchaseList = gostJson.fromJson(
									responseObj.getJSONObject("purchase_list")
											.toString(), CPurchaseList.class);
							AppPreferenceManager
									.setmCPurchaseList(mCPurchaseList);
						}
						((GossiphubApp) getApplication()).getScoreUser();
						((GossiphubApp) getApplication())
								.loadListSticker(responseObj.getJSONObject("free_stickers"));
						// The move to HomeActivity happens in the favourites handler, not here.
						getFavoriteList();
						Tracking.getInstance().sendEvent(SplashActivity.this, "Home Activity",
								"Login Success", "");
					} else {
						// Any status other than OK, e.g. "ERROR", sends the user to
						// StartingActivity.
						UIUtils.dismissWaitingDialog();
						GKIMLog.l(Log.INFO, "response Error");
						changeStartingScreen();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					UIUtils.dismissWaitingDialog();
				}
			}
			super.onSuccess(responseObj);
		}

		// Try again runs the whole login again. Cancelable false, no outside-touch cancel and a
		// key listener that consumes every key, Back included, leave the two buttons as the only
		// ways out.
		public void onFailure(Throwable e, JSONObject errorResponse) {
			super.onFailure(e, errorResponse);
			GKIMLog.l(1, TAG + " onFailure:" + errorResponse);
			UIUtils.dismissWaitingDialog();
			AlertDialog mDialogConnectionLost = null;
			if (SplashActivity.this != null) {
				AlertDialog myAlertDialog = new AlertDialog.Builder(
						SplashActivity.this).create();
				myAlertDialog
						.setMessage(getString(R.string.internet_connection_lost));
				myAlertDialog.setButton2(getString(R.string.try_again),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								loginAuthorization();
							}
						});
				myAlertDialog.setButton3(getString(R.string.exit),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				myAlertDialog.setCancelable(false);
				myAlertDialog.setCanceledOnTouchOutside(false);
				myAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;
					}
				});
				mDialogConnectionLost = myAlertDialog;

				if (mDialogConnectionLost != null
						&& !mDialogConnectionLost.isShowing()) {
					try {
						mDialogConnectionLost.show();
					} catch (Exception e1) {
					}

				}

			}
		}

	};
	/**
	 * Adds show_trail "yes" when a stored user exists whose mode is not premium, e.g. "free"; with
	 * no stored user the extra is left out.
	 */
	private void changeHomeScreen() {
		GKIMLog.l(1, TAG + " changeHomeScreen");
		Intent mIntent = new Intent(this, HomeActivity.class);
		if (AppPreferenceManager.getUserInfo() != null && !AppPreferenceManager.getUserInfo().getMode().equalsIgnoreCase("premium"))
			mIntent.putExtra("show_trail", "yes");
		startActivity(mIntent);
		// The custom animation applies to this transition only.
		overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
		finish();
	}

	/**
	 * Set only by the no-connection branch of loginAuthorization, so repeated resumes can check
	 * whether that dialog still shows.
	 */
	private AlertDialog mDialogConnectionLost;

	/**
	 * Three outcomes: with a connection and a token it posts the login; with a connection and no
	 * token it schedules the redirect to StartingActivity; with no connection it shows a dialog.
	 */
	public void loginAuthorization() {
		if (AppPreferenceManager.isConnectionAvailable()) {
			String authorization = AppPreferenceManager.getPrefAuthorization();
			if (authorization != null && authorization.length() > 0) {
				GKIMLog.l(1, TAG + " loginAuthorization");
				Header[] headers = new Header[1];
				headers[0] = new BasicHeader("Authorization",
						AppPreferenceManager.getPrefAuthorization());
				StringEntity entity = null;
				JSONObject json = new JSONObject();
				try {
					// Any exception while filling the body schedules the redirect, yet the request
					// below is still sent with whatever fields were put.
					json.put("installation_id", ParseInstallation.getCurrentInstallation().getInstallationId());
					json.put("device_type", "android");
					json.put("device_token", AppPreferenceManager.getDeviceIMEI());
				} catch (Exception e) {
					mHandler.postDelayed(handle, 1);
				}
				try {
					entity = new StringEntity(json.toString());
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
					mHandler.postDelayed(handle, 1);
				}
				// Sends the token as an Authorization header and the JSON body; the reply goes to
				// jsonHttpResponseHandlerAuthorization.
				CAsyncHttpClient.post(getApplicationContext(),
						"/api/user/loginAuthorization/", headers, entity,
						"application/json", jsonHttpResponseHandlerAuthorization);
			} else {
				// No stored token means no session: after 1 ms handle opens StartingActivity.
				mHandler.postDelayed(handle, 1);
			}
		} else {
			// A resume while the dialog still shows adds no second one.
			if (mDialogConnectionLost != null && mDialogConnectionLost.isShowing())
				return;
			// This dialog has no retry button; a later loginAuthorization call, as on the next
			// resume, is the only way back to the login.
			AlertDialog myAlertDialog = new AlertDialog.Builder(this).create();
			myAlertDialog.setMessage(getString(R.string.internet_connection_lost));
			myAlertDialog.setButton3(getString(R.string.exit),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			myAlertDialog.setCancelable(false);
			myAlertDialog.setCanceledOnTouchOutside(false);
			myAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;
				}
			});
			mDialogConnectionLost = myAlertDialog;

			if (mDialogConnectionLost != null
					&& !mDialogConnectionLost.isShowing()) {
				mDialogConnectionLost.show();
			}
		}
	}

	/**
	 * Removes every pending copy of itself before navigating, so when it was posted twice, e.g.
	 * from both catch blocks, the first run drops the second and StartingActivity starts once.
	 */
	private final Runnable handle = new Runnable() {
		public void run() {
			try {
				mHandler.removeCallbacks(handle);
				changeStartingScreen();
			} catch (Exception e) {
				Log.d("Test", e.toString());
			}
		}
	};
	
	/**
	 * Sends nothing when no token is stored; with no connection it only shows a toast, and the
	 * splash stays.
	 */
	private void getFavoriteList() {
		if (AppPreferenceManager.isConnectionAvailable()) {
			String authorization = AppPreferenceManager.getPrefAuthorization();
			if (authorization != null && authorization.length() > 0) {
				GKIMLog.l(1, TAG + " loginAuthorization");
				Header[] headers = new Header[1];
				headers[0] = new BasicHeader("Authorization",
						AppPreferenceManager.getPrefAuthorization());
				CAsyncHttpClient.get(getApplicationContext(), "/api/tags/getFavouriteTagList/", headers, null,
						jsonHttpResponseHandlerFavorite);
			}
		} else {
			UIUtils.showToast(getApplicationContext(), getResources().getString(R.string.internet_connection_lost));
		}
	}

	/**
	 * Dismisses the waiting dialog first, then goes home only when status is OK and "tags" is
	 * present; any other reply leaves the splash showing.
	 */
	private JsonHttpResponseHandler jsonHttpResponseHandlerFavorite = new JsonHttpResponseHandler() {
		@Override
		public void onSuccess(JSONObject responseObj) {
			GKIMLog.l(1, TAG + " API_GET_FAVORITE_TAG:" + responseObj);
			UIUtils.dismissWaitingDialog();
			if (responseObj.has("status")) {
				try {
					if (responseObj.getString("status").equalsIgnoreCase("OK")) {
						if (responseObj.has("tags")) {
							Gson gostJson = new Gson();
							Type listType = new TypeToken<List<CTags>>() {
							}.getType();
							// The TypeToken makes Gson build CTags elements instead of generic
							// maps.
							ArrayList<CTags> listTags = gostJson.fromJson(responseObj.getJSONArray("tags").toString(), listType);
							// Replaces the shared tag list in place rather than assigning a new
							// list.
							AppPreferenceManager.mListTags.clear();
							AppPreferenceManager.mListTags.addAll(listTags);
							changeHomeScreen();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onSuccess(responseObj);
		}

		// Try again here restarts from the login, not from the favourites request alone.
		public void onFailure(Throwable e, JSONObject errorResponse) {
			GKIMLog.l(1, TAG + " onFailure:" + errorResponse);
			super.onFailure(e, errorResponse);
			UIUtils.dismissWaitingDialog();
			AlertDialog mDialogConnectionLost = null;
			if (SplashActivity.this != null) {
				AlertDialog myAlertDialog = new AlertDialog.Builder(
						SplashActivity.this).create();
				myAlertDialog
						.setMessage(getString(R.string.internet_connection_lost));
				myAlertDialog.setButton2(getString(R.string.try_again),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								loginAuthorization();
							}
						});
				myAlertDialog.setButton3(getString(R.string.exit),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
				myAlertDialog.setCancelable(false);
				myAlertDialog.setCanceledOnTouchOutside(false);
				myAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;
					}
				});
				mDialogConnectionLost = myAlertDialog;

				if (mDialogConnectionLost != null
						&& !mDialogConnectionLost.isShowing()) {
					// As for a failed login, a show on a finished activity is swallowed.
					try {
						mDialogConnectionLost.show();
					} catch (Exception e1) {
					}
				}
			}
		}
	};

}
