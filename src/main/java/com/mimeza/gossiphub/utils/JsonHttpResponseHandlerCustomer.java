package com.mimeza.gossiphub.utils;

import com.loopj.android.http.JsonHttpResponseHandler;

/**
 * A JsonHttpResponseHandler that carries one tag object, set before the request and read in the
 * callback.
 */
public class JsonHttpResponseHandlerCustomer extends JsonHttpResponseHandler {

	/**
	 * One tag per handler, so each request needs its own handler instance.
	 */
	Object mObject;

	public Object getObj() {
		return mObject;
	}

	public void setObj(Object mObject) {
		this.mObject = mObject;
	}
}
