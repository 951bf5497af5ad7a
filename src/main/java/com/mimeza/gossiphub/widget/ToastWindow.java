/*
 * Shows a caller-supplied view as a floating window through WindowManager and removes it after a
 * delay, 3000 ms by default. The constructor gets the WindowManager from the application context
 * and builds the layout parameters. setGravity adjusts those parameters before show. show adds the
 * view and schedules the removal runnable, and dismissShow removes the view early. The Handler is
 * created on the constructing thread, which needs a Looper.
 */
package com.mimeza.gossiphub.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;

public class ToastWindow {

	private Context context;

	private ViewGroup mViewGroup;
	private WindowManager mWM;
	private WindowManager.LayoutParams layoutParams;

	private int timeDelay = 3000;
	private Handler mHandler = new Handler();
	/**
	 * The auto-hide task. It catches and logs failures from removeView, for example when the view
	 * is already detached.
	 */
	private final Runnable handle = new Runnable() {
		@Override
		public void run() {
			try {
				mHandler.removeCallbacks(handle);
				if (mWM != null && mViewGroup != null) {
					mWM.removeView(mViewGroup);
				}
			} catch (Exception e) {
				Log.d("Test", e.toString());
			}
		}
	};

	public ToastWindow(Context context, ViewGroup mViewGroup) {
		this.context = context;
		this.mViewGroup = mViewGroup;
		// With a null context mWM stays null, so show and dismissShow do nothing.
		if (context != null) {
			mWM = (WindowManager) this.context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		}
		createParam();
	}

	/**
	 * The delay is in milliseconds and takes effect on the next show.
	 */
	public void setTimeDelay(int timeDelay) {
		this.timeDelay = timeDelay;
	}

	/**
	 * Calling this again before the view is removed does nothing.
	 */
	public void show() {
		if (mWM != null && mViewGroup != null && layoutParams != null && mViewGroup.getParent() == null) {
			mWM.addView(mViewGroup, layoutParams);
			if (mHandler != null) {
				mHandler.postDelayed(handle, timeDelay);
			}
		}
	}

	/**
	 * Keeps the new delay for later calls to show() as well.
	 */
	public void show(int timedelay) {
		this.timeDelay = timedelay;
		show();
	}

	/**
	 * Cancels the pending auto-hide before removing the view, so removal does not run twice; a
	 * view the auto-hide already removed is left alone.
	 */
	public void dismissShow() {
		if (mHandler != null) {
			mHandler.removeCallbacks(handle);
		}
		if (mWM != null && mViewGroup != null && mViewGroup.getParent() != null) {
			mWM.removeView(mViewGroup);
		}
	}

	private void createParam() {
		// A wrap-content phone-type window that never takes focus; because it is not touch-modal,
		// touches outside it reach the windows behind.
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
	}

	public void setGravity(int gravity) {
		if (layoutParams != null) {
			layoutParams.gravity = gravity;
		}
	}

	/**
	 * Offsets count from the gravity edge. They are applied only when show passes the parameters
	 * to addView, so a view already on screen is not moved.
	 */
	public void setGravity(int gravity, int offsetx, int offsety) {
		if (layoutParams != null) {
			layoutParams.gravity = gravity;
			layoutParams.x = offsetx;
			layoutParams.y = offsety;
		}
	}

}
