package com.mimeza.gossiphub.layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mimeza.gossiphub.utils.GKIMLog;
import com.ixnorex.gossiphub.R;

/**
 * The splash picture shown in SplashActivity's content_splash while the activity logs in again.
 * Purely visual: the login and navigation stay in SplashActivity.
 */
public class SplashFrag extends BaseFragment {
	private static final String TAG = SplashFrag.class.getSimpleName();

	public SplashFrag() {
		screenName = "Splash Screen";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		// Only the picture is inflated, with no listeners. Taps here do nothing, and the activity
		// decides when to move on.
		return inflater.inflate(R.layout.frag_splash, container, false);
	}
}
