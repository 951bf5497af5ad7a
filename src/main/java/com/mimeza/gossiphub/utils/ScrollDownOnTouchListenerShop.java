package com.mimeza.gossiphub.utils;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.mimeza.gossiphub.inface.IOnListenerTouch;
import com.mimeza.gossiphub.widget.CustomScrollView;

/**
 * Also disables scrolling on the linked CustomScrollView while a gesture runs.
 */
public class ScrollDownOnTouchListenerShop implements View.OnTouchListener {
 
	private Context mContext;
	private VelocityTracker mVelocityTracker = null;
	private int mMinimumFlingVelocity;
	private int mMaximumFlingVelocity;
	private IOnListenerTouch mIOnListenerTouch;
	private CustomScrollView mCustomScrollView;
	
	
	public void setmCustomScrollView(CustomScrollView mCustomScrollView) {
		this.mCustomScrollView = mCustomScrollView;
	}

	public void setmIOnListenerTouch(IOnListenerTouch mIOnListenerTouch) {
		this.mIOnListenerTouch = mIOnListenerTouch;
	}

	/**
	 * Must run before touches, or minimum and maximum fling velocities are zero.
	 */
	public void setmContext(Context mContext) {
		this.mContext = mContext;
		ViewConfiguration configuration = ViewConfiguration.get(mContext);
		mMinimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		mMaximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}
	public boolean onTouch(View view, MotionEvent event) {
		
		
		boolean rt = true;
		int action = event.getActionIndex();
		int press = event.getActionMasked();
		int pointerId = event.getPointerId(action);
		GKIMLog.l(Log.INFO, "action " + press);
		switch ((press & MotionEvent.ACTION_MASK)) {
		case MotionEvent.ACTION_DOWN:
			if (mCustomScrollView  != null) {
				// Scrolling is turned off on touch down so the scroll view does not consume the
				// vertical drag.
				mCustomScrollView.setScrollingEnabled(false);
			}
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			} else {
				mVelocityTracker.clear();
			}
			// add a user's movement to the tracker.
			mVelocityTracker.addMovement(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// add a user's movement to the tracker.
			mVelocityTracker.addMovement(event);
			break;

		case MotionEvent.ACTION_UP:
			final VelocityTracker velocityTracker = mVelocityTracker;
			velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
			int velocityY = (int) velocityTracker.getYVelocity();

			// Only a downward fling above the minimum velocity triggers the action.
			if (velocityY > mMinimumFlingVelocity) {
				GKIMLog.l(Log.INFO, "Move ");
				if (mIOnListenerTouch != null) {
					mIOnListenerTouch.onAction();
				}
				if (mCustomScrollView  != null) {
					mCustomScrollView.setScrollingEnabled(true);
				}
			} else {
				// A slow release is not consumed, yet it falls through to the cancel case too.
				rt = false;
			}

		// Reached directly on cancel or by fall-through from a release; both paths re-enable
		// scrolling.
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			if (mCustomScrollView  != null) {
				mCustomScrollView.setScrollingEnabled(true);
			}
			break;
		default:
			break;
		}
		return rt;
	}
 
}
