package com.mimeza.gossiphub;

import static org.robolectric.Shadows.shadowOf;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnorex.gossiphub.R;

import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.UIUtils;

import server.GossipServer;

/**
 * Base of the app's tests: the backend stand-in runs in-process on a free port and the app is
 * pointed at it through the gossiphub.server setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GossipTestBase {

	protected GossipServer server;

	@Before
	public void startServer() {
		// Port 0 lets the system pick a free port; getBaseUrl gives the real one after start.
		server = new GossipServer(0);
		server.start();
		// Set before any activity is built so the app's requests go to this server.
		System.setProperty("gossiphub.server", server.getBaseUrl());
		// An installed app always has a signing certificate; SplashActivity logs its hash.
		PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
		info.signatures = new Signature[] { new Signature("00") };
		// Static state outlives a test in the same sandbox, as it outlives an activity on a device.
		AppPreferenceManager.setUserInfo(null);
		AppPreferenceManager.setmCPurchaseList(null);
		AppPreferenceManager.setmCPurchaseStickers(null);
		AppPreferenceManager.setmUserScore(null);
		// Without this, waiting() could see a dialog left by an earlier test.
		UIUtils.mDialogLoading = null;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper (where async-http delivers its callbacks) until the condition holds. */
	protected static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after 30 s; each round runs due main-looper work, then sleeps 10 ms so HTTP
		// threads can answer.
		long deadline = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			Thread.sleep(10);
		}
		throw new AssertionError("condition not reached in 30 s");
	}

	/** Lets the main looper run for the given time (delayed posts included). */
	protected static void idleFor(long millis) {
		ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	/** The backend stand-in's lock: while a test holds it, the stand-in answers nothing. */
	protected Object backendLock() throws Exception {
		java.lang.reflect.Field backend = GossipServer.class.getDeclaredField("mBackend");
		backend.setAccessible(true);
		return backend.get(server);
	}

	/** Lets the replies held back by backendLock() come in and be handled. */
	protected static void handleLateReplies() throws Exception {
		// The real sleep lets server threads answer; the idle then delivers callbacks due within 1
		// s. Slower replies are missed.
		Thread.sleep(1000);
		idleFor(1000);
	}

	/** Takes the device off the network, as isConnectionAvailable sees it. */
	protected static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A disconnected Wi-Fi network: active info exists but reports no connection.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
	}

	/** True while the app's waiting dialog (UIUtils.showWaitingDialog) is on screen. */
	protected static boolean waiting() {
		return UIUtils.mDialogLoading != null && UIUtils.mDialogLoading.isShowing();
	}

	/** Stores the token and starts the launcher; returns the intent to home that its re-login starts. */
	protected Intent homeIntent(String token) throws Exception {
		// Stored first so the launcher finds it when it starts.
		AppPreferenceManager.setPrefAuthorization(token);
		final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
		// peek leaves the intent in place; get then removes it.
		return shadowOf(splash).getNextStartedActivity();
	}

	/** Stores the token, starts the launcher and follows its re-login to HomeActivity. */
	protected HomeActivity launchHome(String token) throws Exception {
		return Robolectric.buildActivity(HomeActivity.class, homeIntent(token)).setup().get();
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Text of the app's last toast (UIUtils.showToast gives it its own view). */
	protected static String toastText() {
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null : text(toast.getView(), R.id.toast_message);
	}

	/** Calls the backend directly (for a test's own setup), as JSON with an optional token. */
	protected JSONObject api(String path, String json, String token) throws Exception {
		// A 4xx or 5xx reply makes getInputStream throw IOException.
		HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		if (token != null)
			c.setRequestProperty("Authorization", token);
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes("UTF-8"));
		}
		try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter makes the whole body one token; an empty body throws
			// NoSuchElementException.
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}

	/** Posts a gossip as the token's user; extra holds optional fields (message, latitude, language...). */
	protected int post(String token, String title, JSONObject extra) throws Exception {
		// extra is changed in place and gains title and message.
		JSONObject o = extra == null ? new JSONObject() : extra;
		// A given message is kept; otherwise it becomes Heard it followed by the title.
		o.put("title", title).put("message", o.optString("message", "Heard it " + title));
		return api("/api/complaints/post/", o.toString(), token).getInt("complaint_id");
	}

	/** Signs a user up on the backend and returns the token. */
	protected String signUp(String alias, String email) throws Exception {
		// alias and email go in unescaped, so they must not contain quotes or backslashes.
		JSONObject o = api("/api/user/signup/", "{\"alias\":\"" + alias + "\",\"email\":\"" + email
				+ "\",\"password\":\"secret1\"}", null);
		return o.getString("Authorization");
	}
}
