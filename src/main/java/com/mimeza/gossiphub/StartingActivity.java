/*
 * Runs the app's first screen: onCreate inflates the layout, locks the background scroll view,
 * applies the theme background and puts a StartingFrag into the content container through
 * switchPage. The activity also does work for its fragments. openGallery remembers a target
 * ImageView and starts a gallery pick, and onActivityResult passes the picked URI to a crop
 * request whose result is shown in that ImageView. The trial and shop dialogs come from
 * onCreateDialogFragment, and the trial dialog's listener leads on to HomeActivity. A billing
 * helper handed in through setHelper receives results for request code 10001 and is disposed in
 * onDestroy, while Tracking sessions open in onStart and close in onStop.
 */
package com.mimeza.gossiphub;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mimeza.gossiphub.inface.IFrag;
import com.mimeza.gossiphub.layout.JuicyShopDialog;
import com.mimeza.gossiphub.layout.StartingFrag;
import com.mimeza.gossiphub.layout.TrailDialog;
import com.mimeza.gossiphub.purchase.util.IabHelper;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.ObjectTagIOnListener;
import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.widget.CustomScrollView;
import com.ixnorex.gossiphub.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Starting activity
 */
public class StartingActivity extends FragmentActivity implements IFrag {

	private static final String TAG = StartingActivity.class.getSimpleName();

	/**
	 * True for two seconds after a first back press on an empty back stack; a second press inside
	 * that window lets the activity close.
	 */
	private boolean mDoubleBackCheck = false;

	// dialog id
	public static final int DIALOG_WARNING = 65520;
	public static final int DIALOG_TRAIL = 65521;
	public final static int DIALOG_JUICYSHOP = 63233;
	/**
	 * Set when showing the trial dialog throws, so the next onResume tries the dialog again.
	 */
	private boolean mIsshowDialog = false;

	/**
	 * Full-screen overlay that onCreate hides and showViewNoTouch shows; its touch listener
	 * consumes every event, so the views beneath get no touches while it is visible.
	 */
	private LinearLayout mViewMainNoTouch;

	public static final int FRAG_STARTING = 0;
	public static final int FRAG_S3 = 1;

	Button ivBtn;
	ImageView ivGalImg;
	/**
	 * Request codes that tell the two results apart in onActivityResult: 2 comes back from the
	 * gallery pick, 1 from the crop step that follows it.
	 */
	private static final int PICK_FROM_FILE = 2;
	private static final int RESULT_LOAD_IMAGE = 1;
	/**
	 * Bitmap from the last crop result; a later crop result replaces it.
	 */
	Bitmap bmp;

	/**
	 * Billing helper owned by this activity after setHelper; onActivityResult forwards code 10001
	 * to it, and onDestroy disposes and clears it.
	 */
	private IabHelper mHelper;

	public void setHelper(IabHelper iabHelper) {
		mHelper = iabHelper;

	}

	/** called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getApplicationContext(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_staring);
		CustomScrollView mscrollBg = (CustomScrollView) findViewById(R.id.scroll_bg_s10_profile);
		// Scrolling is turned off, so the scroll view only holds the background image.
		mscrollBg.setScrollingEnabled(false);

		mViewBg = (ImageView) findViewById(R.id.bg_profile_s10);

		loadThemeBg();

		mViewMainNoTouch = (LinearLayout) findViewById(R.id.content_main_notouch);
		mViewMainNoTouch.setVisibility(View.GONE);

		// swallow all touches while the overlay is shown
		mViewMainNoTouch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		// Runs on every onCreate, including recreation, and replaces whatever fragment the
		// container already holds with a new StartingFrag.
		switchPage(FRAG_STARTING);

	}

	private ImageView mViewBg;

	/**
	 * Does nothing until onCreate has found mViewBg; after that it can be called again to reapply
	 * the background.
	 */
	public void loadThemeBg() {

		if (mViewBg != null) {

			// A stored value of -1 selects the bundled pink drawable; any other value loads the
			// image named by getThemeBackground through Universal Image Loader, which sets it once
			// loaded.
			if (AppPreferenceManager.getTheme("pref_keyname_theme") == -1) {

				mViewBg.setImageResource(R.drawable.pinkbg);

			} else {
				ImageLoader.getInstance().displayImage(AppPreferenceManager.getThemeBackground(), mViewBg);
			}
		}
	}

	public void showViewNoTouch() {

		if (mViewMainNoTouch != null) {
			mViewMainNoTouch.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onDestroy() {
		GKIMLog.lf(getApplicationContext(), 1, TAG + "=>onDestroy");
		super.onDestroy();
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}

	}

	@Override
	protected void onPause() {
		GKIMLog.lf(getApplicationContext(), 1, TAG + "=>onPause");

		super.onPause();
	}

	@Override
	protected void onResume() {
		GKIMLog.lf(getApplicationContext(), 1, TAG + "=>onResume");

		super.onResume();

		// The flag is cleared before the retry, so a second failure sets it again for the
		// following resume.
		if (mIsshowDialog) {
			mIsshowDialog = false;
			showDialogTrail();
		}

	}

	@Override
	protected void onStart() {
		GKIMLog.lf(getApplicationContext(), 1, TAG + "=>onStart");

		super.onStart();

		Tracking.startSession(this);

	}

	@Override
	protected void onStop() {
		GKIMLog.lf(getApplicationContext(), 1, TAG + "=>onStop");

		super.onStop();

		Tracking.endSeesion(this);

	}

	@Override
	public void onBackPressed() {

		// Back-stack entries are popped first, and the double-press rule only applies once the
		// stack is empty.
		int count = getSupportFragmentManager().getBackStackEntryCount();
		if (count > 0) {
			super.onBackPressed();
		} else if (mDoubleBackCheck) {
			UIUtils.cancelToast(this);
			super.onBackPressed();

		} else {
			UIUtils.showToast(StartingActivity.this, Gravity.BOTTOM,
					"Please click BACK again to exit");
			mDoubleBackCheck = true;
			// The Handler is created on the UI thread, so the reset runs there. Example: a press
			// at 0 s shows the toast, a press at 1.5 s exits, but a second press at 2.5 s only
			// shows the toast again.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					mDoubleBackCheck = false;

				}
			}, 2000);

		}
	}

	/**
	 * Hide the blur view of the starting fragment
	 */
	public void goneBlur() {

		// Matches by simple class name, so only a fragment whose class is exactly StartingFrag has
		// its blur view hidden.
		Fragment _fragment = getSupportFragmentManager().findFragmentById(
				R.id.content_main);

		if (_fragment != null) {

			if (_fragment.getClass().getSimpleName()
					.equals(StartingFrag.class.getSimpleName())) {

				if (((StartingFrag) _fragment).getmViewBlur() != null) {

					((StartingFrag) _fragment).getmViewBlur().setVisibility(
							View.GONE);
				}

			}

		}

	}

	@Override
	public void switchPage(int frag) {
		FragmentManager _fragMgr = getSupportFragmentManager();
		FragmentTransaction _fragTran = _fragMgr.beginTransaction();

		// Only FRAG_STARTING is handled; any other value, FRAG_S3 included, leaves the begun
		// transaction uncommitted, so the screen stays as it is.
		switch (frag) {
		case FRAG_STARTING:
			StartingFrag _fragStartScreen = new StartingFrag();

			_fragTran.replace(R.id.content_main, _fragStartScreen);
			// commit() throws IllegalStateException if it is called after the activity has saved
			// its state.
			_fragTran.commit();

			break;

		default:
			break;
		}

	}

	@Override
	public void onBackPressFrag() {

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			FragmentManager _fragMgr = getSupportFragmentManager();
			FragmentTransaction _fragTran = _fragMgr.beginTransaction();

			switch (v.getId()) {

			}
		}
	};

	public void changeScreen() {
		finish();

	}

	public void openGallery(ImageView iv, Button btn) {
		ivGalImg = iv;
		ivBtn = btn;
		Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		startActivityForResult(i, PICK_FROM_FILE);
	}

	/**
	 * Asks a crop activity for a 1:1 crop scaled to 200×200 and returned as the "data" extra; the
	 * result arrives under RESULT_LOAD_IMAGE.
	 */
	private void doCrop(Uri mImageCaptureUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setType("image/*");

		intent.setData(mImageCaptureUri);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_LOAD_IMAGE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultcode, Intent intent) {
		super.onActivityResult(requestCode, resultcode, intent);

		// A cancelled pick or a null intent ends the chain here, without a crop request.
		if (requestCode == PICK_FROM_FILE) {
			if (intent != null && resultcode == RESULT_OK) {

				doCrop(intent.getData());

			}
		} else if (requestCode == RESULT_LOAD_IMAGE) {
			if (intent != null && resultcode == RESULT_OK) {

				Uri selectedImage = intent.getData();

				if (bmp != null && !bmp.isRecycled())
					bmp = null;

				// Crop apps that return no "data" bitmap give the picture as the result's URI.
				bmp = intent.getExtras() != null ? (Bitmap) intent.getExtras().getParcelable("data") : null;

				// The background resource is cleared so that only the new picture shows in the
				// view.
				ivGalImg.setBackgroundResource(0);
				if (bmp != null)
					ivGalImg.setImageBitmap(bmp);
				else
					ivGalImg.setImageURI(selectedImage);

				// The tag is set only after a successful crop result, so a cancelled pick or crop
				// leaves it unchanged.
				ivGalImg.setTag("changepic");

			} else {
				GKIMLog.lf(getApplicationContext(), 1, TAG + "=>" + "Photopicker canceled");

			}
		} else if (requestCode == 10001) {

			// Without a helper the result is dropped rather than forwarded.
			if (mHelper == null)
				return;

			if (!mHelper.handleActivityResult(requestCode, resultcode, intent)) {

				GKIMLog.l(1, TAG
						+ "not handled, so handle it ourselves");
				super.onActivityResult(requestCode, resultcode, intent);
			} else {
				GKIMLog.l(1, TAG
						+ "onActivityResult handled by IABUtil.");

			}

		}

	}

	@Override
	@Deprecated
	protected Dialog onCreateDialog(int id) {
		return null;
	}

	/**
	 * Show trail dialog
	 */
	public void showDialogTrail() {
		// Building and showing the dialog sit inside the try; if show throws, for example after
		// the state has been saved, the flag makes onResume retry.
		try {
			TrailDialog dialog = ((TrailDialog) onCreateDialogFragment(DIALOG_TRAIL));
			dialog.setmIOnListener(mIOnListenerGoHome);

			// The dialog fragment has just been created, so getDialog() is still null here and
			// show is reached.
			if (dialog.getDialog() == null
					|| !dialog.getDialog().isShowing()) {

				dialog.show(StartingActivity.this.getSupportFragmentManager(),
						"DIALOG_TRAIL");

			}

		} catch (Exception e) {

			mIsshowDialog = true;

		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		GKIMLog.lf(getApplicationContext(), 1, TAG
				+ "=>onSaveInstanceState");

		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		GKIMLog.lf(getApplicationContext(), 1, TAG
				+ "=>onRestoreInstanceState");

		super.onRestoreInstanceState(savedInstanceState);

	}

	public void changeToShop() {

		// Each call builds a new shop dialog fragment, so the showing check passes and show is
		// called every time.
		DialogFragment _toShopDialog = onCreateDialogFragment(DIALOG_JUICYSHOP);
		if (_toShopDialog.getDialog() == null
				|| !_toShopDialog.getDialog().isShowing()) {
			_toShopDialog.show(getSupportFragmentManager(), "DIALOG_JUICYSHOP");
		}
	}

	/**
	 * Create the dialog fragment for the given id
	 * 
	 * @param id
	 * @return
	 */
	private DialogFragment onCreateDialogFragment(int id) {
		// Each call returns a new fragment; any id other than DIALOG_JUICYSHOP or DIALOG_TRAIL
		// yields null.
		DialogFragment _dialogFrag = null;
		switch (id) {

		case DIALOG_JUICYSHOP:
			_dialogFrag = new JuicyShopDialog();

			break;

		case DIALOG_TRAIL:
			_dialogFrag = new TrailDialog();

			break;

		}

		return _dialogFrag;

	}

	/**
	 * Listener handed to the trial dialog; only OnLoadPageTrail acts, moving on to the home
	 * screen.
	 */
	private ObjectTagIOnListener mIOnListenerGoHome = new ObjectTagIOnListener() {

		@Override
		public void OnError(String mEror) {

		}

		@Override
		public void OnDetroyDialogAnimation() {

		}

		@Override
		public void OnDetroyDialog() {

		}

		@Override
		public void OnData(String data) {

		}

		@Override
		public void OnLoadPageTrail() {

			changeHomeScreen();

		}

		@Override
		public void OnLoadPage() {

		}
	};

	/**
	 * Starts HomeActivity with slide animations, then finishes, so pressing back from home does
	 * not come back to this screen.
	 */
	public void changeHomeScreen() {
		GKIMLog.l(1, TAG + " changeHomeScreen");
		Intent mIntent = new Intent(StartingActivity.this, HomeActivity.class);

		startActivity(mIntent);

		overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);

		finish();

	}

	private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {

		}
	};

}
