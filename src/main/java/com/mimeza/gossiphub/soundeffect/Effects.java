package com.mimeza.gossiphub.soundeffect;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseIntArray;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.utils.GKIMLog;

/**
 * Sound effects. init loads them once; playSound plays one by its number (1 = "OK", played by
 * DialogLoading when a wait ends in success).
 */
public class Effects {

	private static final String TAG = "Effects";

	private static final int SOUND_OK = 1;

	private static Effects instance = new Effects();

	private SoundPool mSoundPool;
	private SparseIntArray mSoundIds = new SparseIntArray();

	private Effects() {
	}

	public static Effects getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Later calls keep the first pool, so sounds load only once.
		if (mSoundPool != null) {
			return;
		}
		// maxStreams 1: starting a sound while one plays stops the older one.
		mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		mSoundIds.put(SOUND_OK, mSoundPool.load(context.getApplicationContext(), R.raw.effect_ok, 1));
	}

	public void playSound(int id) {
		GKIMLog.l(1, TAG + " playSound " + id);
		// Nothing plays before init.
		if (mSoundPool != null) {
			// SoundPool.load is asynchronous, so a sound played before it finishes loading is
			// silent. An unknown id maps to 0, which plays nothing.
			mSoundPool.play(mSoundIds.get(id), 1f, 1f, 1, 0, 1f);
		}
	}
}
