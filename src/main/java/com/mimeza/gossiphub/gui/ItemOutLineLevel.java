/*
 * Builds an expandable level panel whose header shows the stored user's classic score. init
 * inflates the layout, hides the level group and styles its texts. It fills the score text only
 * when AppPreferenceManager holds a score. A click hides the keyboard in the optional ScrollView,
 * briefly disables the clicked view through delayView and toggles the group; only expanding
 * schedules a scroll that brings the opened group into view.
 */
package com.mimeza.gossiphub.gui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;

public class ItemOutLineLevel extends LinearLayout {
	private static final String TAG = ItemOutLineLevel.class.getSimpleName();
	private LinearLayout mGroupBonus;
	private View mViewClick;
	private TextView mTextView;
	private ScrollView mScrollView;
	/**
	 * Holds the inflate result, which is this panel itself because the layout is inflated with
	 * this as its root.
	 */
	private ViewGroup mViewGroup;

	/**
	 * Optional; without it a click still toggles the group but does no keyboard hiding or
	 * scrolling.
	 */
	public void setmScrollView(ScrollView scrollView) {
		mScrollView = scrollView;
	}

	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mScrollView != null) {
				UIUtils.hideKeyboardIfNeed(mScrollView);
			}
			delayView(v);
			// Only GONE counts as collapsed; any other visibility takes the collapse branch.
			if (mGroupBonus != null && mGroupBonus.getVisibility() == View.GONE) {
				mGroupBonus.setVisibility(View.VISIBLE);
				if (mScrollView != null) {
					Handler handler = new Handler();
					// Posted so the scroll uses the group's bottom after the layout pass, moved by
					// this panel's top into the scroll content; the extra dimension adds margin
					// beneath it.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (mScrollView != null) {
								mScrollView
										.smoothScrollTo(
												0,
												getTop() + mGroupBonus.getBottom()
														+ getResources().getDimensionPixelSize(R.dimen.dimentobot_outlinelevel_s16));
							}
						}
					});
				}
			} else {
				// Collapsing does not scroll, so the scroll position stays where the expanded
				// group left it.
				mGroupBonus.setVisibility(View.GONE);
			}
		}
	};

	public ItemOutLineLevel(Context context) {
		super(context);
		init();
	}

	public ItemOutLineLevel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ItemOutLineLevel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Order matters: mTextView must be found before setFont sets its typeface and before the score
	 * text is written.
	 */
	private void init() {
		mViewGroup = (ViewGroup) inflate(getContext(),
				R.layout.item_outlinelevel_s10, this);
		mGroupBonus = (LinearLayout) findViewById(R.id.layout_outlinelevelbot_s10);
		mViewClick = findViewById(R.id.view_clickoutlinelevel_s10);
		mTextView = ((TextView) findViewById(R.id.textvalue_point_s10));
		mViewClick.setOnClickListener(mClickListener);
		// Starts collapsed, so the first click takes the expand branch.
		mGroupBonus.setVisibility(View.GONE);
		setFont();
		// With no stored score, the text view keeps the visibility and text that the layout gives
		// it.
		if (AppPreferenceManager.getmUserScore() != null) {
			mTextView.setVisibility(VISIBLE);
			// The classic score is passed as the argument of the R.string.points format string.
			mTextView.setText(""
					+ String.format(getResources().getString(R.string.points),
							AppPreferenceManager.getmUserScore()
									.getClassic_score()));
		}
	}

	/**
	 * Disables v now and re-enables it after config_longAnimTime milliseconds; the listener calls
	 * this on every click, so a second tap in that window is ignored.
	 */
	private void delayView(final View v) {
		if (v != null) {
			try {
				v.setEnabled(false);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						v.setEnabled(true);
					}
				},
						getResources().getInteger(
								android.R.integer.config_longAnimTime));
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Sets light on the score, bold on the next-level text, and then bold on each of the five
	 * level titles and regular on each level's content.
	 */
	private void setFont() {
		mTextView.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_LIGHT));
		TextView textNextLevel = (TextView) findViewById(R.id.text_nextlevel_s10);
		textNextLevel.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_BOLD));
		// level
		TextView txt_title_level1 = (TextView) findViewById(R.id.title_level1_s16);
		txt_title_level1.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_BOLD));
		TextView txt_content_level1 = (TextView) findViewById(R.id.content_level1_s16);
		txt_content_level1.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_REGULAR));
		TextView txt_title_level2 = (TextView) findViewById(R.id.title_level2_s16);
		txt_title_level2.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_BOLD));
		TextView txt_content_level2= (TextView) findViewById(R.id.content_level2_s16);
		txt_content_level2.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_REGULAR));
		TextView txt_title_level3 = (TextView) findViewById(R.id.title_level3_s16);
		txt_title_level3.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_BOLD));
		TextView txt_content_level3= (TextView) findViewById(R.id.content_level3_s16);
		txt_content_level3.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_REGULAR));
		TextView txt_title_level4 = (TextView) findViewById(R.id.title_level4_s16);
		txt_title_level4.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_BOLD));
		TextView txt_content_level4= (TextView) findViewById(R.id.content_level4_s16);
		txt_content_level4.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_REGULAR));
		TextView txt_title_level5 = (TextView) findViewById(R.id.title_level5_s16);
		txt_title_level5.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_BOLD));
		TextView txt_content_level5= (TextView) findViewById(R.id.content_level5_s16);
		txt_content_level5.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_REGULAR));
	}
}
