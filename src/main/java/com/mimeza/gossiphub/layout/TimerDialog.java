/*
 * Displays a full-screen dialog with a transparent window, whose text is built from the day count
 * stored by setDayLeft. The text is set once, when the view is created. setDayLeft therefore has
 * to be called before show(); a later call does not change a dialog already on screen.
 */
package com.mimeza.gossiphub.layout;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.mimeza.gossiphub.utils.GKIMLog;
import com.ixnorex.gossiphub.R;

/**
 * Shows how many days a gossip has left before it expires. Set the days before showing; OK, a tap
 * on the backdrop or Back closes it.
 */
public class TimerDialog extends DialogFragment {
	private static final String TAG = TimerDialog.class.getSimpleName();
	/**
	 * Defaults to 0, which shows 0 days left.
	 */
	private int mDayLeft;

	public TimerDialog() {
	}

	public void setDayLeft(int day) {
		this.mDayLeft = day;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TrailDialog);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateDialog");
		return super.onCreateDialog(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		// The title feature is requested before the view becomes the window's content, as
		// requestFeature requires.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return initViewfragment(inflater);
	}

	@Override
	public void onStart() {
		super.onStart();
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
		// Sized in onStart, once the window exists, so the root view fills the screen and receives
		// taps beside the content.
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
	}

	private View initViewfragment(LayoutInflater inflater) {
		ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.dialog_timer, null);
		viewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		TextView txtDayLeft = (TextView) viewGroup.findViewById(R.id.txt_day_left_timer);
		// Singular only for exactly 1: 1 gives 1 day left, 3 gives 3 days left, and 0 or a
		// negative count uses days.
		txtDayLeft.setText(mDayLeft + (mDayLeft == 1 ? " day left" : " days left"));

		View.OnClickListener closeListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		Button btnClose = (Button) viewGroup.findViewById(R.id.btn_close_timer);
		btnClose.setOnClickListener(closeListener);
		viewGroup.setOnClickListener(closeListener);
		return viewGroup;
	}
}
