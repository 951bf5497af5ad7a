package com.mimeza.gossiphub.layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.ixnorex.gossiphub.R;

/**
 * Last step of the first-run tour (hashtag search). Done records the tour as done, so
 * getFirstTour() is true and the tour is not shown again, then leaves through
 * HomeActivity.changeToHome().
 */
public class TourSearchFrag extends BaseFragment {
	private static final String TAG = TourSearchFrag.class.getSimpleName();

	public TourSearchFrag() {
		screenName = "Tour Search Screen";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		View view = inflater.inflate(R.layout.frag_tour_search, container, false);
		Button btnDone = (Button) view.findViewById(R.id.btn_done_tour_search);
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Saved before the host check, so the tour counts as done even when the host is
				// not HomeActivity and no navigation follows.
				AppPreferenceManager.setFirstTour(true);
				if (getActivity() instanceof HomeActivity) {
					((HomeActivity) getActivity()).changeToHome();
				}
			}
		});
		return view;
	}
}
