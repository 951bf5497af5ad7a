package com.mimeza.gossiphub.utils;

import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * An image-loading listener that carries one tag object (e.g. the cell's ProgressBar). Subclasses
 * implement the callbacks.
 */
public abstract class ImageLoadingListenerCustomer implements ImageLoadingListener {

	/**
	 * One tag per listener instance: reusing a listener for two loads makes them share it.
	 */
	Object mObject;

	public Object getObj() {
		return mObject;
	}

	public void setObj(Object mObject) {
		this.mObject = mObject;
	}
}
