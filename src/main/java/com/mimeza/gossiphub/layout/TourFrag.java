/*
 * Inflates the first tour step and wires its Next button to the host activity. The fragment holds
 * no state and leaves every step change to HomeActivity.
 */
package com.mimeza.gossiphub.layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.ixnorex.gossiphub.R;

/**
 * First step of the first-run tour, shown over HomeActivity in view_main_first_tour. Next goes on
 * to the hashtag-search step through HomeActivity.changeToTourSearch().
 */
public class TourFrag extends BaseFragment {
	private static final String TAG = TourFrag.class.getSimpleName();

	public TourFrag() {
		screenName = "Tour Screen";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		// Inflated without attaching; the fragment manager adds the returned view to the
		// container.
		View view = inflater.inflate(R.layout.frag_tour, container, false);
		Button btnNext = (Button) view.findViewById(R.id.btn_next_tour);
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Under a host that is not HomeActivity, Next does nothing.
				if (getActivity() instanceof HomeActivity) {
					((HomeActivity) getActivity()).changeToTourSearch();
				}
			}
		});
		return view;
	}
}
