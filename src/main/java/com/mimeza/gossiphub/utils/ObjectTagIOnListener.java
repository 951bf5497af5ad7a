package com.mimeza.gossiphub.utils;

import android.util.SparseArray;

import com.mimeza.gossiphub.inface.IOnListener;

/**
 * All IOnListener callbacks are empty; subclasses override only the ones they need.
 */
public class ObjectTagIOnListener implements IOnListener {

	Object mObject;

	public Object getObj() {
		return mObject;
	}

	public void setObj(Object mObject) {
		this.mObject = mObject;
	}

	@Override
	public void OnData(String data) {

	}

	@Override
	public void OnError(String data) {

	}

	@Override
	public void OnDetroyDialog() {

	}

	@Override
	public void OnDetroyDialogAnimation() {

	}

	@Override
	public void OnLoadPage() {

	}

	@Override
	public void OnVisiableViewBlur() {

	}

	@Override
	public void OnLoadPageTrail() {

	}

	@Override
	public boolean isDialogTrail() {
		return false;
	}



	/**
	 * Returns null when no tag has ever been set or the key is absent.
	 */
	public Object getTag(int key) {
		return mKeyedTags != null ? mKeyedTags.get(key) : null;
	}

	/**
	 * Stores a tag on this object under the given key.
	 *
	 * @param key The key identifying the tag
	 * @param tag An Object to store under the key
	 *
	 * @throws IllegalArgumentException If the key is not an
	 * 		   application-specific resource id.
	 */
	public void setTag(int key, final Object tag) {
		// The top byte of the key must be at least 2, matching application resource ids; framework
		// ids and plain small ints are rejected.
		if ((key >>> 24) < 2) {
			throw new IllegalArgumentException("The key must be an application-specific "
					+ "resource id.");
		}

		setKeyedTag(key, tag);
	}

	private void setKeyedTag(int key, Object tag) {
		if (mKeyedTags == null) {
			// Created lazily with room for two entries, so untagged listeners allocate nothing.
			mKeyedTags = new SparseArray<Object>(2);
		}
		mKeyedTags.put(key, tag);
	}
	private SparseArray<Object> mKeyedTags;
}
