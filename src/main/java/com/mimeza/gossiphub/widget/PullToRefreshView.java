package com.mimeza.gossiphub.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A vertical LinearLayout around one scrolling child (a ScrollView or ListView). Pulling down while
 * the child is at its top shows the header and, once released past the refresh distance, calls
 * OnHeaderRefreshListener; pulling up at the child's bottom does the same with the footer and
 * OnFooterRefreshListener. Each stays in its refreshing state until its RefreshComplete method is
 * called. Header pulls need setModeTop(true), footer pulls setModeEndless(true).
 */
public class PullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private static final String TEXT_PULL_DOWN = "Pull down to refresh";
	private static final String TEXT_PULL_UP = "Pull up to load more";
	private static final String TEXT_RELEASE = "Release to refresh";
	private static final String TEXT_LOADING = "Loading...";

	private LinearLayout mHeaderView;
	private ProgressBar mHeaderProgress;
	private TextView mHeaderText;
	private LinearLayout mFooterView;
	private ProgressBar mFooterProgress;
	private TextView mFooterText;

	private boolean mModeTop = false;
	private boolean mModeEndless = false;
	private boolean mHeaderRefreshing = false;
	private boolean mFooterRefreshing = false;

	/**
	 * Kept from the first move past the slop until up or cancel; intercept and touch handlers
	 * share it.
	 */
	private int mPullState = PULL_NONE;
	private float mDownY;
	private int mTouchSlop;
	private int mRefreshDistance;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels; at density 2.0 the bar must be pulled 120 px before release refreshes.
		mRefreshDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The XML child fills the space left by the header and footer, so both stay on screen.
		View content = getContentView();
		// Runs before the bars exist, so this is the first XML child; null when the layout has
		// none.
		if (content != null) {
			LayoutParams lp = (LayoutParams) content.getLayoutParams();
			lp.height = 0;
			lp.weight = 1;
			content.setLayoutParams(lp);
		}
		mHeaderView = createBar();
		// Child 0 is the spinner and 1 the text, as createBar adds them; these casts rely on that
		// order.
		mHeaderProgress = (ProgressBar) mHeaderView.getChildAt(0);
		mHeaderText = (TextView) mHeaderView.getChildAt(1);
		addView(mHeaderView, 0);
		mFooterView = createBar();
		mFooterProgress = (ProgressBar) mFooterView.getChildAt(0);
		mFooterText = (TextView) mFooterView.getChildAt(1);
		addView(mFooterView);
	}

	/**
	 * A hidden bar with a small spinner and a line of text, used for both the header and the
	 * footer.
	 */
	private LinearLayout createBar() {
		LinearLayout bar = new LinearLayout(getContext());
		bar.setOrientation(HORIZONTAL);
		bar.setGravity(Gravity.CENTER);
		int pad = mRefreshDistance / 6;
		bar.setPadding(pad, pad, pad, pad);
		ProgressBar progress = new ProgressBar(getContext(), null,
				android.R.attr.progressBarStyleSmall);
		bar.addView(progress, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		TextView text = new TextView(getContext());
		text.setPadding(pad, 0, 0, 0);
		bar.addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		bar.setVisibility(View.GONE);
		return bar;
	}

	/**
	 * The first child that is neither the header nor the footer.
	 */
	private View getContentView() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != mHeaderView && child != mFooterView)
				return child;
		}
		return null;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener l) {
		mOnHeaderRefreshListener = l;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener l) {
		mOnFooterRefreshListener = l;
	}

	/**
	 * Turns the pull-down header refresh on or off.
	 */
	public void setModeTop(boolean enabled) {
		mModeTop = enabled;
	}

	/**
	 * Turns the pull-up footer "load more" on or off.
	 */
	public void setModeEndless(boolean enabled) {
		mModeEndless = enabled;
	}

	/**
	 * Shows the header spinner and calls the header listener, as a release past the refresh
	 * distance does.
	 */
	public void headerRefreshing() {
		// Blocks further header pulls in getPullState until onHeaderRefreshComplete; a listener
		// may call that synchronously, hiding the bar at once.
		mHeaderRefreshing = true;
		showBar(mHeaderView, mHeaderProgress, mHeaderText, TEXT_LOADING, true);
		if (mOnHeaderRefreshListener != null)
			mOnHeaderRefreshListener.onHeaderRefresh(this);
	}

	private void footerRefreshing() {
		mFooterRefreshing = true;
		showBar(mFooterView, mFooterProgress, mFooterText, TEXT_LOADING, true);
		if (mOnFooterRefreshListener != null)
			mOnFooterRefreshListener.onFooterRefresh(this);
	}

	/**
	 * Also used when a pull ends short or is cancelled; does nothing visible before inflation when
	 * the header is null.
	 */
	public void onHeaderRefreshComplete() {
		mHeaderRefreshing = false;
		if (mHeaderView != null)
			mHeaderView.setVisibility(View.GONE);
	}

	public void onFooterRefreshComplete() {
		mFooterRefreshing = false;
		if (mFooterView != null)
			mFooterView.setVisibility(View.GONE);
	}

	private void showBar(LinearLayout bar, ProgressBar progress, TextView text,
			String message, boolean loading) {
		// Null before onFinishInflate, e.g. when headerRefreshing is called early; the refreshing
		// flag is still set.
		if (bar == null)
			return;
		progress.setVisibility(loading ? View.VISIBLE : View.GONE);
		text.setText(message);
		bar.setVisibility(View.VISIBLE);
	}

	/**
	 * Decides whether a vertical move of deltaY starts a pull: down when the child cannot scroll
	 * further up, up when it cannot scroll further down. Neither starts while its own refresh
	 * is running.
	 */
	private int getPullState(float deltaY) {
		// Moves within the touch slop, either way, never start a pull.
		if (Math.abs(deltaY) <= mTouchSlop)
			return PULL_NONE;
		View content = getContentView();
		// canScrollVertically(-1) false means the child is at its top; a missing child counts as
		// at top and at bottom.
		if (deltaY > 0 && mModeTop && !mHeaderRefreshing
				&& (content == null || !content.canScrollVertically(-1)))
			return PULL_DOWN;
		if (deltaY < 0 && mModeEndless && !mFooterRefreshing
				&& (content == null || !content.canScrollVertically(1)))
			return PULL_UP;
		return PULL_NONE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mPullState = PULL_NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			// True steals the gesture: the child gets a cancel and later events reach
			// onTouchEvent.
			mPullState = getPullState(ev.getY() - mDownY);
			if (mPullState != PULL_NONE)
				return true;
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Reached when no child takes the touch; the pull is then decided on the moves.
			mDownY = ev.getY();
			mPullState = PULL_NONE;
			return true;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getY() - mDownY;
			// Kept once set, so the direction chosen at interception holds even if the finger
			// turns back.
			if (mPullState == PULL_NONE)
				mPullState = getPullState(deltaY);
			if (mPullState == PULL_DOWN)
				showBar(mHeaderView, mHeaderProgress, mHeaderText,
						deltaY >= mRefreshDistance ? TEXT_RELEASE : TEXT_PULL_DOWN, false);
			else if (mPullState == PULL_UP)
				showBar(mFooterView, mFooterProgress, mFooterText,
						-deltaY >= mRefreshDistance ? TEXT_RELEASE : TEXT_PULL_UP, false);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			float distance = ev.getY() - mDownY;
			// Only a lift refreshes; a cancel past the distance still just hides the bar.
			boolean release = ev.getAction() == MotionEvent.ACTION_UP;
			if (mPullState == PULL_DOWN) {
				// Example: with 120 px, lifting 130 px below the down point refreshes; 100 px
				// hides the header.
				if (release && distance >= mRefreshDistance)
					headerRefreshing();
				else
					onHeaderRefreshComplete();
			} else if (mPullState == PULL_UP) {
				if (release && -distance >= mRefreshDistance)
					footerRefreshing();
				else
					onFooterRefreshComplete();
			}
			mPullState = PULL_NONE;
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
