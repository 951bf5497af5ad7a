// Stand-in for the Parse Android SDK's com.parse.PushService (its setDefaultPushCallback is in no
// parse-android version on Maven Central). Only the member the app calls (GossiphubApp.onCreate):
// the activity to open for a push is recorded. No push arrives here: there is no parse.com server.
package com.parse;

import android.app.Activity;
import android.content.Context;

public class PushService {

	private static Context sContext;
	private static Class<? extends Activity> sDefaultPushCallback;

	public static void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
		sContext = context.getApplicationContext();
		sDefaultPushCallback = cls;
	}
}
