package com.mimeza.gossiphub.layout;

import android.support.v4.app.Fragment;

/**
 * Base of the app's fragments; holds the analytics screen name. Callers read getScreenName() right
 * after commit(), before onCreate has run, so the name starts as the class name and subclasses
 * that set it in onCreate replace it there.
 */
public class BaseFragment extends Fragment {

	/**
	 * getClass() gives the runtime subclass, so each fragment defaults to its own class name.
	 */
	protected String screenName = getClass().getSimpleName();

	public String getScreenName() {
		return screenName;
	}
}
