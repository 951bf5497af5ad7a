/*
 * Detects a downward fling on a view and tells a listener about it. Call setmContext first so the
 * fling thresholds are loaded, set the listener, and then attach the object as a touch listener.
 * One VelocityTracker is obtained or cleared on press, fed on each move, and measured and recycled
 * when the gesture ends.
 */
package com.mimeza.gossiphub.utils;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.mimeza.gossiphub.inface.IOnListenerTouch;

public class ScrollDownOnTouchListener implements View.OnTouchListener {

	private Context mContext;

	private VelocityTracker mVelocityTracker = null;
	private int mMinimumFlingVelocity;
	private int mMaximumFlingVelocity;
	private IOnListenerTouch mIOnListenerTouch;

	public void setmIOnListenerTouch(IOnListenerTouch mIOnListenerTouch) {
		this.mIOnListenerTouch = mIOnListenerTouch;
	}

	/**
	 * Reads the device-scaled fling limits. Until this runs, both thresholds stay 0.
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
			// The tracker is reused across gestures, and clear drops samples left from an earlier
			// gesture.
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
			// The units value of 1000 gives pixels per second, capped at the maximum fling
			// velocity, which matches the thresholds. For example, 300 px down in 0.25 s gives
			// about 1200.
			velocityTracker.computeCurrentVelocity(1000, mMaximumFlingVelocity);
			int velocityY = (int) velocityTracker.getYVelocity();

			// Only a downward fling above the minimum velocity triggers the action.
			if (velocityY > mMinimumFlingVelocity) {
				GKIMLog.l(Log.INFO, "Move ");
				if (mIOnListenerTouch != null) {
					mIOnListenerTouch.onAction();
				}
			} else {
				// A slow release leaves the event unconsumed and returns before the cancel case,
				// so the tracker is kept until the next press clears it.
				return false;
			}

		// Reached on cancel, or by falling through from a fast release because that case has no
		// break.
		case MotionEvent.ACTION_CANCEL:
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		default:
			break;
		}
		return rt;
	}

}
