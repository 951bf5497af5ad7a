/*
 * Builds an expandable panel that lists bonus rows, each a title plus a formatted points string.
 * init inflates the layout, wires the click target and seeds arrayBonus with six default entries,
 * which setArrayBonus can replace. Each click toggles the bonus group: expanding rebuilds one row
 * per entry through loadItemBonus, and collapsing hides the group and drops the rows. Both
 * branches then post a scroll of the optional ScrollView to this panel's bottom, and delayView
 * briefly disables the clicked view so quick taps cannot toggle twice.
 */
package com.mimeza.gossiphub.gui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mimeza.gossiphub.object.CBonus;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;

import java.util.ArrayList;

public class ItemOutLine extends LinearLayout {
	private static final String TAG = ItemOutLine.class.getSimpleName();
	/**
	 * Read on every expand, so the rows always match whatever list is held at that moment;
	 * setArrayBonus swaps in the caller's list reference.
	 */
	private ArrayList<CBonus> arrayBonus;
	private LinearLayout mGroupBonus;
	private LinearLayout mLayoutBonus;
	private View mViewClick;
	private TextView mTextView;
	private ScrollView mScrollView;

	/**
	 * Optional; when it is null a click still toggles the group but skips hiding the keyboard and
	 * scrolling.
	 */
	public void setmScrollView(ScrollView scrollView) {
		mScrollView = scrollView;
	}

	private OnClickListener mClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			delayView(v);
			if (mScrollView != null) {
				UIUtils.hideKeyboardIfNeed(mScrollView);
			}
			// Only GONE counts as collapsed; VISIBLE or INVISIBLE both take the collapse branch.
			if (mGroupBonus != null && mGroupBonus.getVisibility() == View.GONE) {
				if (arrayBonus != null && arrayBonus.size() > 0) {
					// Clears leftovers first so repeated expands never stack rows; with the six
					// defaults the layout ends up holding exactly six children.
					if (mLayoutBonus != null && mLayoutBonus.getChildCount() > 0) {
						mLayoutBonus.removeAllViews();
					}

					for (int i = 0; i < arrayBonus.size(); i++) {
						CBonus cBonus = arrayBonus.get(i);
						loadItemBonus(cBonus);
					}

					// Posted rather than run at once so the scroll happens after the new rows are
					// laid out and getBottom already includes them.
					if (mScrollView != null) {
						Handler handler = new Handler();
						handler.post(new Runnable() {

							@Override
							public void run() {
								if (mScrollView != null) {
									mScrollView.smoothScrollTo(0, ItemOutLine.this.getBottom());
								}
							}
						});
					}
				}

				mGroupBonus.setVisibility(View.VISIBLE);
			} else {
				// Rows are removed on collapse and rebuilt on the next expand, which is what lets
				// a replaced arrayBonus show up.
				mGroupBonus.setVisibility(View.GONE);
				if (mLayoutBonus != null && mLayoutBonus.getChildCount() > 0) {
					mLayoutBonus.removeAllViews();
				}
				if (mScrollView != null) {
					Handler handler = new Handler();
					handler.post(new Runnable() {

						@Override
						public void run() {
							if (mScrollView != null) {
								mScrollView.smoothScrollTo(0, ItemOutLine.this.getBottom());
							}
						}
					});
				}
			}

		}
	};

	public void setArrayBonus(ArrayList<CBonus> array) {
		arrayBonus = array;
	}

	public ItemOutLine(Context context) {
		super(context);
		init();
	}

	public ItemOutLine(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ItemOutLine(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		inflate(getContext(), R.layout.item_outline_s10, this);
		mGroupBonus = (LinearLayout) findViewById(R.id.layout_outlinebot_s10);
		mLayoutBonus = (LinearLayout) findViewById(R.id.contentbonus_s10);
		mViewClick = findViewById(R.id.view_clickoutline_s10);
		mTextView = ((TextView) findViewById(R.id.textvalue_point_s10));
		mViewClick.setOnClickListener(mClickListener);
		// Starts collapsed, so the first click takes the expand branch.
		mGroupBonus.setVisibility(View.GONE);
		setFont();
		arrayBonus = new ArrayList<CBonus>();
		CBonus cBonus = new CBonus();
		cBonus.setBonus_title("Spread a gossip");
		cBonus.setBonus_score(10);
		arrayBonus.add(cBonus);

		CBonus cBonus1 = new CBonus();
		cBonus1.setBonus_title("Comment any gossip");
		cBonus1.setBonus_score(5);
		arrayBonus.add(cBonus1);

		CBonus cBonus2 = new CBonus();
		cBonus2.setBonus_title("Follow a post");
		cBonus2.setBonus_score(2);
		arrayBonus.add(cBonus2);

		CBonus cBonus3 = new CBonus();
		cBonus3.setBonus_title("Add a favorite #");
		cBonus3.setBonus_score(5);
		arrayBonus.add(cBonus3);

		CBonus cBonus4 = new CBonus();
		cBonus4.setBonus_title("Like a comment");
		cBonus4.setBonus_score(2);
		arrayBonus.add(cBonus4);

		CBonus cBonus5 = new CBonus();
		cBonus5.setBonus_title("Share with a friend");
		cBonus5.setBonus_score(5);
		arrayBonus.add(cBonus5);
	}

	/**
	 * Puts score into the R.string.points format string and shows the result in the header text.
	 */
	public void setTextpoint(String score) {
		if (mTextView != null) {
			mTextView.setText(""
					+ String.format(getResources().getString(R.string.points),
							score));
		}
	}

	/**
	 * Inflates one row and gives it full width and the h_itembonus_s10 height. It then sets the
	 * title and the formatted score, each with its own font, and appends the row to mLayoutBonus;
	 * a null entry adds nothing.
	 */
	private void loadItemBonus(CBonus cBonus) {
		if (cBonus == null) {
			return;
		}
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, so the XML root's layout params are dropped; the next
		// statement supplies them explicitly.
		View v = inflater.inflate(R.layout.item_bonus_s10, null);
		v.setLayoutParams(new android.widget.LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, getResources()
						.getDimensionPixelSize(R.dimen.h_itembonus_s10)));

		TextView textContent = (TextView) v.findViewById(R.id.text_content_s10);
		textContent.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_REGULAR));
		textContent.setText("" + cBonus.getBonus_title());

		TextView textNumberPoint = (TextView) v
				.findViewById(R.id.textnumber_point_s10);
		textNumberPoint.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_BOLD));
		textNumberPoint.setText(""
				+ String.format(getResources().getString(R.string.points),
						cBonus.getBonus_score()));

		if (mLayoutBonus != null) {
			mLayoutBonus.addView(v);
		}
	}

	/**
	 * Disables v at once and posts a re-enable after config_longAnimTime milliseconds, so a second
	 * tap inside that window is ignored.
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
	 * Called from init only after mTextView has been found, because it sets that view's typeface
	 * first.
	 */
	private void setFont() {
		mTextView.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_LIGHT));
		TextView textNextLevel = (TextView) findViewById(R.id.text_nextlevel_s10);
		textNextLevel.setTypeface(UIUtils.getDefaultTypeFace(getContext(), UIUtils.ROBOTO_BOLD));
		TextView textMoveUpYourInfluence = (TextView) findViewById(R.id.text_move_up_your_influence_s10);
		textMoveUpYourInfluence.setTypeface(UIUtils.getDefaultTypeFace(
				getContext(), UIUtils.ROBOTO_REGULAR));
	}
}
