/*
 * Runs a one-shot capture screen. The camera is opened and its preview attached on every resume,
 * and released on every pause. The Take button disables itself and fires takePicture, and the
 * picture callback writes the JPEG bytes to a file, sets the result and finishes. The lifecycle
 * methods, the click listener and the callback all share mCamera, and each checks it for null.
 */
package com.mimeza.gossiphub.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.ixnorex.gossiphub.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * In-app camera started by HomeActivity for REQUEST_CODE_PHOTO (16). It shows a CameraPreview;
 * Take writes the JPEG to AppPreferenceManager.mFilePhoto and returns RESULT_OK. Cancel, or no
 * camera to open, returns RESULT_CANCELED.
 */
public class CameraActivity extends Activity {
	private static final String TAG = CameraActivity.class.getSimpleName();

	/**
	 * Set by the caller before starting; HomeActivity sets false (take a picture with the camera).
	 */
	public static boolean isOpenGallery = false;

	private Camera mCamera;
	private Button mBtnTake;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(this, 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);

		mBtnTake = (Button) findViewById(R.id.btn_take_camera);
		mBtnTake.setOnClickListener(mOnClickListener);
		Button btnCancel = (Button) findViewById(R.id.btn_cancel_camera);
		btnCancel.setOnClickListener(mOnClickListener);
	}

	@Override
	protected void onResume() {
		GKIMLog.lf(this, 1, TAG + "=>onResume");
		super.onResume();
		try {
			// Camera.open() can throw when the camera is busy or fails, and returns null when the
			// device has no back-facing camera. Both cases end the screen as cancelled.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			GKIMLog.l(1, TAG + " Camera.open failed: " + e.getMessage());
			mCamera = null;
		}
		if (mCamera == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
		// onResume runs again after each pause, so the old preview is cleared before a new one is
		// added for the newly opened camera.
		preview.removeAllViews();
		CameraPreview cameraPreview = new CameraPreview(this, mCamera);
		cameraPreview.setOnTouchListener(cameraPreview);
		preview.addView(cameraPreview);
		// Re-enabled here because a take started before a pause leaves the button off.
		mBtnTake.setEnabled(true);
	}

	@Override
	protected void onPause() {
		GKIMLog.lf(this, 1, TAG + "=>onPause");
		super.onPause();
		releaseCamera();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_take_camera:
				if (mCamera != null) {
					// One picture per screen: the button stays off until the callback finishes.
					mBtnTake.setEnabled(false);
					mCamera.takePicture(null, null, mPictureCallback);
				}
				break;
			case R.id.btn_cancel_camera:
				setResult(RESULT_CANCELED);
				finish();
				break;
			default:
				break;
			}
		}
	};

	private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			FileOutputStream out = null;
			try {
				// Creates or overwrites the file, so each capture replaces the previous photo.
				out = new FileOutputStream(AppPreferenceManager.mFilePhoto);
				out.write(data);
				setResult(RESULT_OK);
			} catch (IOException e) {
				GKIMLog.l(1, TAG + " writing the photo failed: " + e.getMessage());
				setResult(RESULT_CANCELED);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
			// Released here as well as in onPause. releaseCamera nulls the field, so the later
			// call from onPause does nothing.
			releaseCamera();
			finish();
		}
	};
}
