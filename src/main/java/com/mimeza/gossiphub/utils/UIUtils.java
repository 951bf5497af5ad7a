package com.mimeza.gossiphub.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mimeza.gossiphub.layout.DialogLoading;
import com.ixnorex.gossiphub.R;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.LocalDateTime;
import org.joda.time.Period;
import org.joda.time.PeriodType;

@SuppressLint("SimpleDateFormat")
public class UIUtils {

	private static final boolean				DEBUG			= false;
	private static final String					HASHTAG			= "UIUtils";
	private static Context						applicationContext	= null;

	public static String						PACKNAME			= "com.mimeza.gossiphub";
	public static int							screenwidth			= 0;
	public static int							screenheight		=0;
	public static double						latitude			= 0;
	public static double						longitude			= 0;
	public final static TimeZone				VN_TIME_ZONE	= TimeZone.getTimeZone("GMT+7:00");

	private static SimpleDateFormat				shortDate		= new SimpleDateFormat("dd MMM yyyy");
	private static SimpleDateFormat				shortDate1		= new SimpleDateFormat("dd MMMM");

	private static final String					TAG				= UIUtils.class.getSimpleName();
	public static DialogLoading					mDialogLoading	= null;
	public static boolean						isDialogLoading	= false;

	private static Typeface	tfHelveticaneue				= null;
	private static Typeface	tfHelveticaneuebold			= null;
	private static Typeface	tfLavanderia_sturdy			= null;
	private static Typeface	tfRoboto_bold				= null;
	private static Typeface	tfRoboto_light				= null;
	private static Typeface	tfRoboto_Medium				= null;
	private static Typeface	tfRoboto_Regular			= null;
	private static Typeface	tfHelvetica_Light			= null;
	private static Typeface	tfHelvetica_Regular			= null;
	private static Typeface	tfDefaultTypeFace				= null;

	public final static int	HELVETICANEUE				= 1;
	public final static int	HELVETICANEUE_BOLD			= 2;
	public final static int	LAVANDERIA_STURDY			= 3;
	public final static int	ROBOTO_BOLD					= 4;
	public final static int	ROBOTO_LIGHT				= 5;
	public final static int	ROBOTO_REGULAR				= 6;
	public final static int	ROBOTO_MEDIUM				= 7;
	public final static int	HELVETICA_LIGHT				= 8;
	public final static int	HELVETICA_REGULAR			= 9;

	private static final int	TIME_FLAGS					= DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_WEEKDAY |
																	DateUtils.FORMAT_ABBREV_WEEKDAY;
	private static final int	SECOND_MILLIS				= 1000;
	private static final int	MINUTE_MILLIS				= 60 * SECOND_MILLIS;
	private static final int	HOUR_MILLIS					= 60 * MINUTE_MILLIS;
	private static final int	DAY_MILLIS					= 24 * HOUR_MILLIS;
	private static final long	sAppLoadTime				= System.currentTimeMillis();
	private static final int	BRIGHTNESS_THRESHOLD		= 130;
	private static Toast		mToast;
	private static TextView		mMessage;
	public static final long	TOAST_SHORT					= 1000 * 1;
	public static final long	TOAST_LONG					= 1000 * 3;

	/**
	 * Formats the given time range using {@link DateUtils#formatDateRange}, after switching the
	 * default time zone to GMT+7.
	 */
	public static String formatBlockTimeString(long blockStart, long blockEnd, Context context) {
		// This changes the default time zone of the whole process, not just this call; every later
		// Calendar, SimpleDateFormat and DateUtils call without an explicit zone then uses GMT+7.
		TimeZone.setDefault(VN_TIME_ZONE);
		return DateUtils.formatDateRange(context, blockStart, blockEnd, TIME_FLAGS);
	}

	public static boolean isSameDay(long day1, long day2) {
		// Same process-wide side effect as formatBlockTimeString; the comparison is by calendar
		// day in GMT+7.
		TimeZone.setDefault(VN_TIME_ZONE);
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTimeInMillis(day1);
		cal2.setTimeInMillis(day2);
		// Both year and day of year must match; day of year alone would equate the same date in
		// different years.
		return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR));
	}

	public static String getTimeAgo(long time, Context ctx) {
		// Values below 10^12 are treated as seconds. Example: 1400000000 becomes 1400000000000 ms,
		// while a real millisecond value from before late 2001 would also be multiplied.
		if (time < 1000000000000L) {
			// if timestamp given in seconds, convert to millis
			time *= 1000;
		}

		long now = getCurrentTime(ctx);
		// Future times and non-positive times have no text; callers must handle null.
		if (time > now || time <= 0) {
			return null;
		}

		final long diff = now - time;
		if (diff < MINUTE_MILLIS) {
			return "just now";
		} else if (diff < 2 * MINUTE_MILLIS) {
			return "a minute ago";
		} else if (diff < 50 * MINUTE_MILLIS) {
			return diff / MINUTE_MILLIS + " minutes ago";
		} else if (diff < 90 * MINUTE_MILLIS) {
			return "an hour ago";
		} else if (diff < 24 * HOUR_MILLIS) {
			return diff / HOUR_MILLIS + " hours ago";
		} else if (diff < 48 * HOUR_MILLIS) {
			return "yesterday";
		} else {
			return diff / DAY_MILLIS + " days ago";
		}
	}

	public static void setTextMaybeHtml(TextView view, String text) {
		if (TextUtils.isEmpty(text)) {
			view.setText("");
			return;
		}
		// Any text holding both '<' and '>' is parsed as HTML and its links are made clickable;
		// other text is shown as is.
		if (text.contains("<") && text.contains(">")) {
			view.setText(Html.fromHtml(text));
			view.setMovementMethod(LinkMovementMethod.getInstance());
		} else {
			view.setText(text);
		}
	}

	public static Spannable buildStyledSnippet(String snippet) {
		final SpannableStringBuilder builder = new SpannableStringBuilder(snippet);

		// Walk through string, inserting bold snippet spans
		int startIndex = -1, endIndex = -1, delta = 0;
		// Each pair "{...}" loses its two braces and the text between them gets its own bold
		// span; delta counts braces already removed, so indexes from the original snippet must be
		// shifted left by delta to land on the same character in the builder.
		while ((startIndex = snippet.indexOf('{', endIndex)) != -1) {
			endIndex = snippet.indexOf('}', startIndex);

			// Remove braces from both sides
			builder.delete(startIndex - delta, startIndex - delta + 1);
			// After the opening brace is deleted, the closing brace sits one further left, hence
			// the extra -1. Example: "a{bc}d" with delta 0 deletes index 1, then index 3, leaving
			// "abcd" with bold over 1..3.
			builder.delete(endIndex - delta - 1, endIndex - delta);

			// Insert bold style
			builder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), startIndex - delta, endIndex - delta - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			// Two characters removed per pair. A "{" with no later "}" makes endIndex -1 and the
			// deletes receive negative indexes; input must balance its braces.
			delta += 2;
		}
		return builder;
	}

	/**
	 * Does nothing; kept so that existing callers still compile.
	 */
	public static void loadToImageView(String url, ImageView imageView) {
	}

	/**
	 * Does nothing; kept so that existing callers still compile.
	 */
	public static void loadToImageView(String url, ImageView imageView, int screenwidth) {
	}

	/**
	 * Given a session hashtags string (e.g. "#io2010", "#foo #bar"), returns it prefixed with "#" if needed
	 * and with {@link #HASHTAG} prepended if not already contained. Returns {@link #HASHTAG} for empty input.
	 *
	 * @param hashtagsString hashtags string (e.g. "#io2010", "#foo #bar")
	 */
	public static String getSessionHashtagsString(String hashtagsString) {
		if (!TextUtils.isEmpty(hashtagsString)) {
			String val = hashtagsString;
			if (!val.startsWith("#")) {
				val = "#" + val;
			}
			if (!val.contains(HASHTAG)) {
				val = HASHTAG + " " + val;
			}
			return val;
		}
		else {
			return HASHTAG;
		}
	}

	/**
	 * Decide if given {@link Color} is considered dark.
	 */
	public static boolean isColorDark(int color) {
		// Weighted luma with weights 30/59/11 out of 100, compared on the 0..255 scale. Example:
		// pure red gives 30*255/100 = 76, which is dark; white gives 255, which is not.
		if (((30 * Color.red(color) + 59 * Color.green(color) + 11 * Color.blue(color)) / 100) <= BRIGHTNESS_THRESHOLD) {
			return true;
		}
		return false;
	}

	/**
	 * Prefer the given app package when resolving the given intent.
	 */
	public static void preferPackageForIntent(Context context, Intent intent, String packageName) {
		PackageManager pm = context.getPackageManager();
		// The package is set only when one of its activities can handle the intent, so an absent
		// app leaves the intent resolvable by anything.
		for (ResolveInfo resolveInfo : pm.queryIntentActivities(intent, 0)) {
			if (resolveInfo.activityInfo.packageName.equals(packageName)) {
				intent.setPackage(packageName);
				break;
			}
		}
	}

	/**
	 * Checks if a notification was already fired for the given blockId. If not, it remembers that one was fired and
	 * returns false. If yes, it returns true. This can be used to prevent the same notification from being fired
	 * twice.
	 */
	public static boolean isNotificationFiredForBlock(Context context, String blockId) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		// One preference key per blockId; the flag is never cleared here, so a block can report
		// "not fired" only once per install.
		String key = String.format("notification_fired_%s", blockId);
		boolean val = sp.getBoolean(key, false);
		// The flag is written before returning the old value, so a second call with the same id
		// returns true even if the first caller did not fire anything.
		sp.edit().putBoolean(key, true).commit();
		return val;
	}

	/**
	 * The context is unused; this is device wall-clock time.
	 */
	public static long getCurrentTime(final Context context) {
		return System.currentTimeMillis();
	}

	/**
	 * Invokes startActivity on the intent and displays a UI indicating no activity could respond to the
	 * intent, if applicable.
	 */
	public static void safeOpenLink(Context context, Intent linkIntent) {
		try {
			context.startActivity(linkIntent);
		} catch (ActivityNotFoundException ex) {
			UIUtils.showToast(context, "Couldn't open link");
		}
	}

	/**
	 * Implementation of view.setActivated that can be called pre-v11 safely.
	 * Before v11 it does nothing, so callers still need to be coded defensively.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setActivatedCompat(View view, boolean activated) {
		if (hasHoneycomb()) {
			view.setActivated(activated);
		}
	}

	/**
	 * Returns true when running on GoogleTV.
	 */
	public static boolean isGoogleTV(Context context) {
		return context.getPackageManager().hasSystemFeature("com.google.android.tv");
	}

	/**
	 * Are we running on an FroYo+ Android version (build 8) or higher
	 *
	 * @return True if Build.VERSION.SDK_INT >= 8
	 */
	@SuppressLint("InlinedApi")
	public static boolean hasFroyo() {
		// Can use static final constants like FROYO, declared in later versions
		// of the OS since they are inlined at compile time. This is guaranteed behavior.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	/**
	 * Are we running on an Gingerbread+ Android version (build 9) or higher
	 *
	 * @return True if Build.VERSION.SDK_INT >= 9
	 */
	@SuppressLint("InlinedApi")
	public static boolean hasGingerbread() {
		// Can use static final constants like GINGERBREAD, declared in later versions
		// of the OS since they are inlined at compile time. This is guaranteed behavior.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * Are we running on an Honeycomb+ Android version (build 3.0) or higher
	 *
	 * @return True if Build.VERSION.SDK_INT >= 11
	 */
	@SuppressLint("InlinedApi")
	public static boolean hasHoneycomb() {
		// Can use static final constants like FROYO, declared in later versions
		// of the OS since they are inlined at compile time. This is guaranteed behavior.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	/**
	 * Are we running on an Honeycomb MR1+ Android version (build 3.1) or higher
	 *
	 * @return True if Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1
	 */
	@SuppressLint("InlinedApi")
	public static boolean hasHoneycombMR1() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}
	
	/**
	 * Are we running on an ICS+ Android version (build 4.0) or higher
	 *
	 * @return True if Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
	 */
	@SuppressLint("InlinedApi")
	public static boolean hasICS() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * Are we running on an Jelly Bean+ Android version (build 4.1) or higher
	 *
	 * @return True if Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
	 */
	@SuppressLint("InlinedApi")
	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	/**
	 * to hide or remove a toast
	 */
	public static void cancelToast(Context context) {
		if (mToast != null) {
			mToast.cancel();
		}
	}

	/**
	 * to show the specified text to the user as a toast
	 *
	 * @param iContext
	 * @param iGravity
	 * @param iDisplayText
	 */
	public static void showToast(Context iContext, int iGravity, String iDisplayText) {
		// The application context is cached on first use and kept for the process lifetime, so a
		// later Activity context is never held here.
		if (applicationContext == null && iContext != null) {
			applicationContext = iContext.getApplicationContext();
		}
		if (applicationContext != null) {
			// One Toast and one message view are created once and reused; each call only changes
			// gravity and text and shows it again, replacing the previous text.
			if (mToast == null) {
				LayoutInflater inflater = (LayoutInflater) applicationContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				if (inflater == null) {
					return;
				}
				ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.toast, null);
				if (layout == null) {
					return;
				}
				if (mMessage == null) {
					mMessage = (TextView) layout.findViewById(R.id.toast_message);
				}
				mToast = new Toast(applicationContext);
				mToast.setView(layout);
			}
			mToast.setGravity(iGravity, 0, 0);
			// If the layout has no toast_message view the toast is shown with its previous text.
			if (mMessage != null) {
				mMessage.setText(iDisplayText);
			}
			mToast.show();
		}

	}

	public static void showToast(Context iContext, String iDisplayText) {
		showToast(iContext, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, iDisplayText);
	}

	/**
	 * To build a gradient row item colors in a list view
	 *
	 * @param iStartColor
	 * @param iEndColor
	 * @return
	 */
	public static Drawable buildGadientDrawableFromColor(int iStartColor, int iEndColor) {
		return new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM,
				(new int[] {
						iStartColor,
						iEndColor
				}));
	}

	/**
	 * @return the device width in pixels/solution
	 */
	public static int getDeviceWidth() {
		// Returns 0 until showToast or getDefaultTypeFace has cached the application context.
		if (applicationContext != null) {
			DisplayMetrics dm = applicationContext.getResources().getDisplayMetrics();
			return dm.widthPixels;
		} else {
			return 0;
		}
	}

	/**
	 * Scales the given drawable to the given target width and height.
	 *
	 * @param iDrawable input drawable
	 * @param targetWidth fixed target width in pixels
	 * @param targetHeight fixed target height in pixels
	 * @return scaled drawable
	 */
	public static Drawable getDrawableDensityScaled(Drawable iDrawable, int targetWidth, int targetHeight) {
		if (iDrawable instanceof BitmapDrawable) {
			BitmapDrawable aBitmapDrawable = (BitmapDrawable) iDrawable;
			Bitmap scaledImage = Bitmap.createScaledBitmap(aBitmapDrawable.getBitmap(), targetWidth, targetHeight, false);
			if (scaledImage != null) {
				// Uses the cached application context; if none has been cached yet this line
				// throws.
				iDrawable = new BitmapDrawable(applicationContext.getResources(), scaledImage);
			}
		}
		return iDrawable;
	}

	/**
	 * Check if the device is in landscape mode.
	 *
	 * @param iContext
	 * @return true if device is in landscape
	 */
	public static boolean isLandscape(Context iContext) {
		int orientation = iContext.getResources().getConfiguration().orientation;
		return orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Hide the keyboard attached to the window of the given view, if the input method is active.
	 *
	 * @param input View whose window holds the keyboard.
	 */
	public static void hideKeyboardIfNeed(View input) {
		if (input == null) {
			GKIMLog.l(1, TAG + " hideKeyboardIfNeed view null");
			return;
		}
		InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		GKIMLog.l(1, TAG + " hideKeyboardIfNeed imm.isActive() " + imm.isActive());
		// hideSoftInputFromWindow needs the window token, so the view must be attached to a
		// window.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		}
	}

	/**
	 * Show the keyboard while the focus on edit text.
	 *
	 * @param input View object of edit text
	 */
	public static void showKeyboardWithView(View input) {
		if (input instanceof EditText) {
			input.requestFocus();
			InputMethodManager imm = (InputMethodManager) input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(input, 0);
		}
	}

	public static int getMaxDaysofMonth() {
		return Calendar.getInstance().getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static String setFormatDay(String sday) {
		String result = null;
		// The empty check compares references, so a non-literal empty string passes it; split then
		// yields [""] and the result stays null. Example: "25/12/2014" becomes "12/25/2014".
		if (sday != null && sday != "") {
			String[] arrS = sday.split("/");
			if (arrS.length >= 2) {
				if (arrS.length > 2) {
					result = arrS[1] + "/" + arrS[0] + "/" + arrS[2];
				} else {
					result = arrS[1] + "/" + arrS[0];
				}
			}
		}
		return result;
	}

	public static int getCurrentDay() {
		return Calendar.getInstance().get(Calendar.DATE);
	}

	public static boolean toDayIsMonday() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
	}

	public static int getCurrentWeek() {
		return Calendar.getInstance().get(Calendar.WEEK_OF_YEAR);
	}

	public static int getCurrentMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int getWeekOfMonth() {
		return Calendar.getInstance().get(Calendar.WEEK_OF_MONTH);
	}

	public static int getDayOfMonth() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	public static int getHourOfDay() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	public static int getMinsOfHour() {
		return Calendar.getInstance().get(Calendar.MINUTE);
	}

	public static int getSecondOfMins() {
		return Calendar.getInstance().get(Calendar.SECOND);
	}

	public static int getNextMonth() {
		Calendar today = Calendar.getInstance();
		today.add(Calendar.MONTH, 1);
		// Calendar months run from 0; adding one month on December rolls to January, and the +1
		// gives 1.
		return today.get(Calendar.MONTH) + 1;
	}

	public static String getHourMinute() {
		Calendar today = Calendar.getInstance();
		return today.get(Calendar.HOUR_OF_DAY) + "h" + today.get(Calendar.MINUTE);
	}

	public static String getNextMonthName() {
		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] months = dfs.getMonths();
		return months[getNextMonth() - 1];
	}

	public static String getNameMonth(int noMonth) {
		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] months = dfs.getMonths();
		// noMonth is 1-based; values outside 1..12 throw, and 13 would fetch the empty thirteenth
		// entry.
		return months[noMonth - 1];
	}

	public static boolean isThisWeek(int week) {
		if (week == getCurrentWeek()) {
			return true;
		} else {
			return false;
		}
	}

	public static boolean isNextWeek(int week) {
		// Week numbers are compared directly, so in the last week of the year the next week (1)
		// never equals current + 1.
		if (week == getCurrentWeek() + 1) {
			return true;
		} else {
			return false;
		}
	}

	public static void getKeyhash(Activity mActivity) {
		PackageInfo info;
		try {
			info = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// The Base64 of the digest of each signing certificate is written to the error
				// log, one line per signature.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
				Log.e("hash key", keyHash);
			}
		} catch (PackageManager.NameNotFoundException e1) {
			Log.e("name not found", e1.toString());
		} catch (NoSuchAlgorithmException e) {
			Log.e("no such an algorithm", e.toString());
		} catch (Exception e) {
			Log.e("exception", e.toString());
		}

	}

	public static String getFormatShortDate(String intdate) {
		Calendar cal1 = Calendar.getInstance();
		String result = "";
		try {
			// Non-numeric input leaves the result as an empty string.
			cal1.setTimeInMillis(Long.parseLong(intdate));
			result = shortDate.format(cal1.getTime());

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * convert timeline when user join minutes, hours, days, week,month
	 * ago
	 * 
	 * @param date time in milliseconds, as a string
	 * @return
	 */
	public static String getFormatDateActivities(String date) {
		String result = "";
		if (date != null && !date.isEmpty()) {

			Calendar cal1 = Calendar.getInstance();
			Calendar calNow = Calendar.getInstance();
			// The string must be numeric milliseconds; a non-numeric value throws
			// NumberFormatException to the caller.
			cal1.setTimeInMillis(Long.parseLong(date));

			GKIMLog.l(1, "getFormatDateActivities:" + date + " " + cal1.getTimeInMillis() + " " + calNow.getTimeInMillis());

			int diffInYear = calNow.get(Calendar.YEAR) - cal1.get(Calendar.YEAR);
			// Calendar-month difference, ignoring days. Example: Jan 31 to Feb 1 counts as 1
			// month.
			int diffInMonth = diffInYear * 12 + calNow.get(Calendar.MONTH) - cal1.get(Calendar.MONTH);

			long diff = calNow.getTimeInMillis() - cal1.getTimeInMillis();

			long diffSec = (diff / 1000) % 60;
			long diffMinutes = diff / (60 * 1000);
			long diffHours = diff / (60 * 60 * 1000);
			int diffInDays = (int) (diff / (24 * 60 * 60 * 1000));
			int diffInWeek = diffInDays / 7;

			// Two minutes or less, including any future time, reads "now"; the following branch on
			// the same test is never reached.
			if (diffMinutes <= 1) {
				result = "now";
			} else if (diffMinutes <= 1) {
				result = diffMinutes + " min ago";
			} else if (diffMinutes < 59) {
				result = diffMinutes + " mins ago";
			} else if (diffHours <= 1) {
				result = diffHours + " hour ago";
			} else if (diffHours <= 23) {
				result = diffHours + " hours ago";
			} else if (diffInWeek <= 1) {
				if (diffInDays <= 1)
					result = diffInDays + " day ago";
				else {
					result = diffInDays + " days ago";
				}
			} else if (diffInWeek < 4 || diffInMonth < 1) {
				result = diffInWeek + " weeks ago";
			} else if (diffInMonth <= 1) {
				result = diffInMonth + " month ago";
			} else {
				result = diffInMonth + " months ago";
			}
		}
		return result;
	}

	public static String getFormatShortDate1(String intdate) {
		Calendar cal1 = Calendar.getInstance();
		String result = "";
		try {
			cal1.setTimeInMillis(Long.parseLong(intdate));
			result = shortDate1.format(cal1.getTime());

		} catch (Exception e) {
		}
		return result;
	}

	@SuppressLint("DefaultLocale")
	public static String capitalizeFirstLetter(String original) {
		String sResut = "";
		// Each space-separated word gets its first letter capitalised and a trailing space is
		// always added. Two adjacent spaces make an empty word, which keeps only its space.
		if (original == null || original.length() <= 0) {

			return sResut;
		}
		String[] arr = original.split(" ");
		for (String string : arr) {
			sResut += (string.length() > 0 ? string.substring(0, 1).toUpperCase() + string.substring(1) : "") + " ";
		}
		return sResut;
	}

	@SuppressLint("SimpleDateFormat")
	public static long convertDateToMills(String someDate) {
		long dateInMiles = 0;
		GKIMLog.l(1, TAG + " convertDateToMills :" + someDate);
		if (someDate != null && someDate != "") {
			SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
			// The parse is at midnight GMT and the result is in seconds, not milliseconds.
			// Example: "01-01-1970" gives 0.
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
			try {

				Date date = sdf.parse(someDate);
				// Parse failures leave 0; the empty check compares references, as in setFormatDay.
				dateInMiles = date.getTime() / 1000;

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return dateInMiles;
	}

	@SuppressLint("SimpleDateFormat")
	public static String convertMillsToDate(long millis) {
		SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
		df.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		// Input is seconds, the inverse of convertDateToMills, formatted in GMT.
		return df.format(millis * 1000);
	}

	/**
	 * Parses the given milliseconds string into a GMT+0 calendar and returns its time in milliseconds.
	 * 
	 * @param time
	 * @return
	 */
	public static long convertMillsGMT(String time) {

		GKIMLog.l(1, TAG + " "+"convertMillsGMT:" + time);
		// milliseconds
		long millis;
		Calendar calNow = Calendar.getInstance();
		calNow.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		// Setting millis after the zone returns the same instant, so the result equals the parsed
		// input.
		calNow.setTimeInMillis(Long.parseLong(time));
		
		millis = (calNow.getTimeInMillis());
		GKIMLog.l(1, TAG+" convertMillsGMT new time :"+millis);
		return millis;
	}

	public static void slidebotintop(ViewGroup v, Context ctx) {
		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.slide_bot_in_top);
		v.startAnimation(anim);
	}

	/**
	 * slide current screen out to the bottom
	 */
	public static void slidecurrentoutbot(ViewGroup v, Context ctx) {
		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.slide_current_out_bottom);
		v.startAnimation(anim);
	}

	public static void alphain(View v, Context ctx) {
		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.alpha_in);
		v.startAnimation(anim);
	}

	public static void alphain(ViewGroup v, Context ctx) {
		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.alpha_in);
		v.startAnimation(anim);
	}

	public static void alphaout(View v, Context ctx) {
		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.alpha_out);
		v.startAnimation(anim);
	}

	public static void alphaout(ViewGroup v, Context ctx) {
		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.alpha_out);
		v.startAnimation(anim);
	}

	public static void AnimationZoomIn(ViewGroup v, Context ctx) {
		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.zoom_in);
		v.startAnimation(anim);
	}

	public static void AnimationZoomOut(ViewGroup v, Context ctx) {
		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.zoom_out);
		v.startAnimation(anim);
	}

	public static void scaleInY(ViewGroup v, Context ctx) {
		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.scale_in_y);
		v.startAnimation(anim);
	}

	public static void scaleOutY(ViewGroup v, Context ctx) {
		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.scale_out_y);
		v.startAnimation(anim);
	}

	public static void slidetoptobot(ViewGroup v, Context ctx) {
		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.slide_top_to_bot);
		v.startAnimation(anim);
	}

	public static void slidelefttoright(ViewGroup v, Context ctx) {
		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.slide_left_to_right);
		v.startAnimation(anim);
	}

	public static void sliderighttoleft(ViewGroup v, Context ctx) {
		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.slide_right_to_left);
		v.startAnimation(anim);
	}

	public static void slidecurrentrighttoleft(ViewGroup v, Context ctx) {
		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.slide_current_right_to_left);
		v.startAnimation(anim);
	}

	public static void slidecurrentlefttoright(ViewGroup v, Context ctx) {
		Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.slide_current_left_to_right);
		v.startAnimation(anim);
	}

	public static Typeface getDefaultTypeFace(Context context, int iType) {
		// Fonts are loaded lazily once each and cached for the process lifetime.
		if (applicationContext == null && context != null) {
			applicationContext = context.getApplicationContext();
		}
		if (applicationContext != null) {
			try {
				switch (iType) {
					// ROBOTO_REGULAR loads Roboto-Regular into the field named light, and
					// ROBOTO_LIGHT loads Roboto-Light into the field named Regular; each constant
					// still maps to its own font file.
					case ROBOTO_REGULAR:
						if (tfRoboto_light == null) {
							tfRoboto_light = Typeface.createFromAsset(applicationContext.getAssets(),
									"fonts/Roboto-Regular.ttf");
						}
						tfDefaultTypeFace = tfRoboto_light;
						break;
					case ROBOTO_LIGHT:
						if (tfRoboto_Regular == null) {
							tfRoboto_Regular = Typeface.createFromAsset(applicationContext.getAssets(),
									"fonts/Roboto-Light.ttf");
						}
						tfDefaultTypeFace = tfRoboto_Regular;
						break;
					case ROBOTO_MEDIUM:
						if (tfRoboto_Medium == null) {
							tfRoboto_Medium = Typeface.createFromAsset(applicationContext.getAssets(),
									"fonts/Roboto-Medium.ttf");
						}
						tfDefaultTypeFace = tfRoboto_Medium;
						break;
					case ROBOTO_BOLD:
						if (tfRoboto_bold == null) {
							tfRoboto_bold = Typeface.createFromAsset(applicationContext.getAssets(),
									"fonts/Roboto-Bold.ttf");
						}
						tfDefaultTypeFace = tfRoboto_bold;
						break;
					case HELVETICANEUE_BOLD:
						if (tfHelveticaneuebold == null) {
							tfHelveticaneuebold = Typeface.createFromAsset(applicationContext.getAssets(),
									"fonts/HelveticaNeue-Bold.otf");
						}
						tfDefaultTypeFace = tfHelveticaneuebold;
						break;
					case HELVETICANEUE:
						if (tfHelveticaneue == null) {
							tfHelveticaneue = Typeface.createFromAsset(applicationContext.getAssets(),
									"fonts/HelveticaNeue.ttf");
						}
						tfDefaultTypeFace = tfHelveticaneue;
						break;
					case HELVETICA_LIGHT:
						if (tfHelvetica_Light == null) {
							tfHelvetica_Light = Typeface.createFromAsset(applicationContext.getAssets(),
									"fonts/HelveticaNeueLight.ttf");
						}
						tfDefaultTypeFace = tfHelvetica_Light;
						break;
					// Shares the font file with HELVETICANEUE but is cached in its own field, so
					// it is loaded a second time.
					case HELVETICA_REGULAR:
						if (tfHelvetica_Regular == null) {
							tfHelvetica_Regular = Typeface.createFromAsset(applicationContext.getAssets(),
									"fonts/HelveticaNeue.ttf");
						}
						tfDefaultTypeFace = tfHelvetica_Regular;
						break;
					case LAVANDERIA_STURDY:
						if (tfLavanderia_sturdy == null) {
							tfLavanderia_sturdy = Typeface.createFromAsset(applicationContext.getAssets(),
									"fonts/Lavanderia_Sturdy.otf");
						}
						tfDefaultTypeFace = tfLavanderia_sturdy;
						break;

					// Unknown type codes fall back to Roboto Bold.
					default:
						if (tfRoboto_bold == null) {
							tfRoboto_bold = Typeface.createFromAsset(applicationContext.getAssets(),
									"fonts/Roboto-Bold.ttf");
						}
						tfDefaultTypeFace = tfRoboto_bold;
						break;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

			return tfDefaultTypeFace;
		}
		return Typeface.DEFAULT;
	}

	/**
	 * This is a shared loading dialog for the whole application.
	 * Call this as long as you want to show a loading.
	 */
	public static void showWaitingDialog(Activity activity, boolean showOkay) {
		GKIMLog.l(1, TAG + " showWaitingDialog");
		// isDialogLoading stops a second dialog from being created while one is up; it is reset
		// only in dismissWaitingDialog.
		if (!isDialogLoading) {
			isDialogLoading = true;
			// A new dialog is always built for the given activity, so the previous one is never
			// reused.
			mDialogLoading = null;
			if (mDialogLoading == null) {
				mDialogLoading = new DialogLoading(activity, R.style.DialogNoFrame);
			}
			mDialogLoading.setShowOkay(showOkay);
			if (mDialogLoading != null && !mDialogLoading.isShowing()) {
				mDialogLoading.setCancelable(false);
				mDialogLoading.setCanceledOnTouchOutside(false);
				mDialogLoading.setOnKeyListener(new DialogInterface.OnKeyListener() {

					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Consume all keys so the dialog cannot be dismissed with the back key
						return true;
					}
				});
				mDialogLoading.show();
			}
		}
	}

	/**
	 * hide loading dialog show at waiting
	 */
	public static void dismissWaitingDialog() {
		GKIMLog.l(1, TAG + " dismissWaitingDialog");
		if (mDialogLoading != null && mDialogLoading.isShowing()) {
			mDialogLoading.OnDismiss();
		}
		// The flag is cleared even when no dialog was showing, which lets the next
		// showWaitingDialog build a new one.
		isDialogLoading = false;
	}

	public static boolean validateEmailFormat(final String strEmail) {
		boolean result = false;
		// Null input throws in either branch.
		if (UIUtils.hasFroyo()) {
			Pattern aEmailPattern = Patterns.EMAIL_ADDRESS;
			Matcher aMatchLogin = aEmailPattern.matcher(strEmail);
			result = aMatchLogin.matches();
		} else {
			// The fallback pattern accepts only lowercase-letter domains split by dots, checked
			// case-insensitively.
			String expression = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
			CharSequence inputStr = strEmail;

			Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
			Matcher matcher = pattern.matcher(inputStr);
			if (matcher.matches()) {
				result = true;
			}
		}
		return result;
	}

	public static Dialog onCreateDialog(Context context, String message) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Message
		alertDialog.setMessage(message);
		// On pressing OK button
		alertDialog.setButton2(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		return alertDialog;
	}

	/**
	 * convert timeline when user join minutes, hours, days, week,month,year
	 * ago
	 * 
	 * @param date time in seconds, as a string
	 * @return
	 */
	public static String getFormatTime(String date) {
		String result = "";
		if (date != null && !date.isEmpty()) {

			Calendar cal1 = Calendar.getInstance();
			Calendar calNow = Calendar.getInstance();
			// The clock of the device is used unless a saved server time is present; that value is
			// in seconds.
			calNow = Calendar.getInstance();
			String timeServer = AppPreferenceManager.getCurrentTimer();
			// The empty check compares references; length then decides.
			if (timeServer != "" && timeServer.length() > 0) {
				calNow.setTimeInMillis(Long.parseLong(timeServer) * 1000);
			}

			// Input is in seconds, unlike getFormatDateActivities, which takes milliseconds.
			cal1.setTimeInMillis(Long.parseLong(date) * 1000);
			GKIMLog.l(1, "getFormatTime:" + date + " " + cal1.getTimeInMillis() + " " + calNow.getTimeInMillis());

			// LocalDateTime uses the default time zone, which formatBlockTimeString and isSameDay
			// may have set to GMT+7.
			LocalDateTime startA = new LocalDateTime(cal1.getTimeInMillis());
			LocalDateTime startB = new LocalDateTime(calNow.getTimeInMillis());
			int diffInDays = new Period(startA, startB, PeriodType.days()).getDays();
			int diffInMonth = new Period(startA, startB, PeriodType.months()).getMonths();
			int diffInYear = new Period(startA, startB, PeriodType.years()).getYears();
			int diffInWeek = new Period(startA, startB, PeriodType.weeks()).getWeeks();
			int diffHours = new Period(startA, startB, PeriodType.hours()).getHours();
			long diffMinutes = new Period(startA, startB, PeriodType.minutes()).getMinutes();
			long diffSeconds = new Period(startA, startB, PeriodType.seconds()).getSeconds();
			long diff = calNow.getTimeInMillis() - cal1.getTimeInMillis();

			GKIMLog.l(1, "getFormatTime diff:" + diff + " diffSeconds:" + diffSeconds + " diffMinutes:" + diffMinutes + " diffHours:" + diffHours + " diffInDays:" + diffInDays);
			// Largest whole unit wins. Example: 40 days reads "1 m" and 10 days reads "1 w"; a
			// future time has negative periods and reads "now".
			if (diffInYear > 0) {
				result = diffInYear + " y";
			} else if (diffInMonth > 0) {
				result = diffInMonth + " m";
			} else if (diffInWeek > 0) {
				result = diffInWeek + " w";
			} else if (diffInDays > 0) {
				result = diffInDays + " d";
			} else if (diffHours > 0) {
				result = diffHours + " h";
			} else if (diffMinutes > 0) {
				result = diffMinutes + " min";
			} else {
				result = "now";
			}

		}
		return result;
	}

	public static void toggleSoftInput(Activity activity) {
		if (activity != null) {
			InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (im != null) {
				im.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

	}

	/**
	 * register a touch listener on each given view that does not consume touch events
	 * 
	 * @param views
	 */
	public static void registerDisableOnTouchListener(View... views) {
		if (views != null && views.length > 0) {
			for (View view : views) {
				if (view != null) {
					// The listener returns false, so the view still receives the event.
					view.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});
				}
			}
		}
	}

	public static void showMessage(Context context, String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		builder.show();
	}

}
