package com.mimeza.gossiphub.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.mimeza.gossiphub.object.CPurchaseList;
import com.mimeza.gossiphub.object.CTags;
import com.mimeza.gossiphub.object.CUserInfo;
import com.mimeza.gossiphub.object.CUserScore;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

/**
 * The app-wide store. Values that must survive a restart are kept in the default SharedPreferences;
 * the login session (user info, purchases, score) is kept in static fields and set from server
 * replies. setContext must be called first.
 */
public class AppPreferenceManager {

	private static final String PREF_AUTHORIZATION = "pref_authorization";
	private static final String PREF_THEME_BACKGROUND = "pref_theme_background";
	private static final String PREF_FIRST_TOUR = "pref_first_tour";
	private static final String PREF_LAST_HASHTAG_SEARCH = "pref_last_hashtag_search";
	private static final String PREF_MENU_AUTO = "pref_menu_auto";
	private static final String PREF_TIMES_POPUP_HASHTAG = "pref_times_popup_hashtag";
	private static final String PREF_TIMES_POPUP_MENU = "pref_times_popup_menu";
	private static final String PREF_TIMES_POPUP_MYGOSSIP = "pref_times_popup_mygossip";
	private static final String PREF_CURRENT_TIMER = "pref_current_timer";
	private static final String PREF_CONTACT_GROUP = "pref_contact_group";

	private static Context mContext;

	/**
	 * The photo file CameraActivity writes and HomeActivity/S16WriteFrag read; set in setContext.
	 */
	public static File mFilePhoto;

	/**
	 * Favourite tags of the signed-in user; shared by reference.
	 */
	public static ArrayList<CTags> mListTags = new ArrayList<CTags>();

	/**
	 * One options object shared by every image load: memory and disc caching on.
	 */
	public static DisplayImageOptions optionsCacheImage = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisc(true).build();

	/**
	 * The session lives only in memory and is lost when the process dies, unlike the token. It can
	 * therefore be null while a token is still stored.
	 */
	private static CUserInfo mUserInfo;
	private static CPurchaseList mCPurchaseList;
	private static CPurchaseList mCPurchaseStickers;
	private static CUserScore mUserScore;

	/**
	 * Keeps the application context (an Activity may be passed), places the photo file in the app's
	 * storage and sets up the image loader.
	 */
	public static void setContext(Context context) {
		// Only the application context is kept, so this static field holds no Activity alive.
		mContext = context.getApplicationContext();
		// Resolved once here; the photo path depends on which storage was available at this call.
		mFilePhoto = new File(FileUtils.getAvailableStorageDir(mContext), "photo.jpg");
		// The only place the shared image loader is configured. Displaying images before
		// setContext has run fails.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext));
	}

	/**
	 * Until setContext has run, mContext is null and this throws NullPointerException.
	 */
	private static SharedPreferences getPrefs() {
		return PreferenceManager.getDefaultSharedPreferences(mContext);
	}

	/**
	 * Counts only a connected network; one still connecting or down counts as unavailable.
	 */
	public static boolean isConnectionAvailable() {
		ConnectivityManager cm = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getDeviceIMEI() {
		// Returns Settings.Secure.ANDROID_ID, which needs no telephony permission.
		return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getPrefAuthorization() {
		// null when no token is stored; callers also treat "" as signed out.
		return getPrefs().getString(PREF_AUTHORIZATION, null);
	}

	/**
	 * null logs out.
	 */
	public static void setPrefAuthorization(String authorization) {
		// commit() writes before returning, and putString with null removes the key.
		getPrefs().edit().putString(PREF_AUTHORIZATION, authorization).commit();
	}

	public static CUserInfo getUserInfo() {
		return mUserInfo;
	}

	public static void setUserInfo(CUserInfo userInfo) {
		mUserInfo = userInfo;
	}

	public static CPurchaseList getmCPurchaseList() {
		return mCPurchaseList;
	}

	public static void setmCPurchaseList(CPurchaseList purchaseList) {
		mCPurchaseList = purchaseList;
	}

	public static CPurchaseList getmCPurchaseStickers() {
		return mCPurchaseStickers;
	}

	public static void setmCPurchaseStickers(CPurchaseList purchaseStickers) {
		mCPurchaseStickers = purchaseStickers;
	}

	public static CUserScore getmUserScore() {
		return mUserScore;
	}

	public static void setmUserScore(CUserScore userScore) {
		mUserScore = userScore;
	}

	/**
	 * -1 is the built-in default theme.
	 */
	public static int getTheme(String key) {
		// -1 when the key was never set.
		return getPrefs().getInt(key, -1);
	}

	public static void setTheme(String key, int value) {
		getPrefs().edit().putInt(key, value).commit();
	}

	/**
	 * "" for the default theme.
	 */
	public static String getThemeBackground() {
		return getPrefs().getString(PREF_THEME_BACKGROUND, "");
	}

	public static void setThemeBackground(String url) {
		getPrefs().edit().putString(PREF_THEME_BACKGROUND, url).commit();
	}

	/**
	 * true once the first-run tour is done.
	 */
	public static boolean getFirstTour() {
		return getPrefs().getBoolean(PREF_FIRST_TOUR, false);
	}

	public static void setFirstTour(boolean done) {
		getPrefs().edit().putBoolean(PREF_FIRST_TOUR, done).commit();
	}

	/**
	 * Guest favourite tags as a JSON array of CTags; "" when unset.
	 */
	public static String getLastHashtagSearch() {
		return getPrefs().getString(PREF_LAST_HASHTAG_SEARCH, "");
	}

	public static void setLastHashtagSearch(String json) {
		getPrefs().edit().putString(PREF_LAST_HASHTAG_SEARCH, json).commit();
	}

	/**
	 * -1 when unset.
	 */
	public static int getMenuAuto() {
		// -1 tells "never set" apart from a stored count of 0.
		return getPrefs().getInt(PREF_MENU_AUTO, -1);
	}

	public static void setMenuAuto(int count) {
		getPrefs().edit().putInt(PREF_MENU_AUTO, count).commit();
	}

	public static int getTimesToShowPopupHashTag() {
		return getPrefs().getInt(PREF_TIMES_POPUP_HASHTAG, 0);
	}

	/**
	 * Adds 1 to the stored counter.
	 */
	public static void setTimesToShowPopupHashTag() {
		// The counter starts at 0, so the first call stores 1.
		getPrefs().edit().putInt(PREF_TIMES_POPUP_HASHTAG, getTimesToShowPopupHashTag() + 1).commit();
	}

	public static int getTimesToShowPopupMenu() {
		return getPrefs().getInt(PREF_TIMES_POPUP_MENU, 0);
	}

	/**
	 * Adds 1 to the stored counter.
	 */
	public static void setTimesToShowPopupMenu() {
		getPrefs().edit().putInt(PREF_TIMES_POPUP_MENU, getTimesToShowPopupMenu() + 1).commit();
	}

	public static int getTimesToShowPopupMyGossip() {
		return getPrefs().getInt(PREF_TIMES_POPUP_MYGOSSIP, 0);
	}

	/**
	 * Adds 1 to the stored counter.
	 */
	public static void setTimesToShowPopupMyGossip() {
		getPrefs().edit().putInt(PREF_TIMES_POPUP_MYGOSSIP, getTimesToShowPopupMyGossip() + 1).commit();
	}

	/**
	 * Server "current_time" in epoch seconds; "" when unset.
	 */
	public static String getCurrentTimer() {
		return getPrefs().getString(PREF_CURRENT_TIMER, "");
	}

	public static void setCurrentTimer(String time) {
		// Kept as text, as the server sends it, e.g. "1700000000".
		getPrefs().edit().putString(PREF_CURRENT_TIMER, time).commit();
	}

	/**
	 * JSON array of {name, phone, isLipon}; "" when unset.
	 */
	public static String getContactGroup() {
		return getPrefs().getString(PREF_CONTACT_GROUP, "");
	}

	public static void setContactGroup(String json) {
		getPrefs().edit().putString(PREF_CONTACT_GROUP, json).commit();
	}
}
