/*
 * Walks the avatar flow of the profile page: taking a photo through CameraActivity, uploading it,
 * then removing it. After each step both the local user info and the server's copy are checked.
 */
package com.mimeza.gossiphub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import com.ixnorex.gossiphub.R;
import com.mimeza.gossiphub.camera.CameraActivity;
import com.mimeza.gossiphub.utils.AppPreferenceManager;

public class J37AvatarTest extends MenuTestBase {

	@Test
	public void takenPhotoIsUploadedThenRemoved() throws Exception {
		String token = signUp("Reader", "reader@mail.example");
		launchHome(token);
		View page = openProfile();
		page.findViewById(R.id.img_avatar_s10).performClick();
		// A short idle after the avatar tap, so that the take-photo button is on screen before it
		// is looked up on the activity.
		idleFor(500);
		home.findViewById(R.id.btn_take_photo_avatar).performClick();
		IntentForResult camera = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
		assertEquals(HomeActivity.REQUEST_CODE_PHOTO, camera.requestCode);
		// what CameraActivity leaves behind when the user takes a picture
		try (FileOutputStream out = new FileOutputStream(AppPreferenceManager.mFilePhoto)) {
			Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
			photo.eraseColor(Color.RED);
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data intent, so the file written above is the only source of the
		// picture.
		shadowOf(home).receiveResult(camera.intent, Activity.RESULT_OK, null);
		waitForAlert("Your profile picture has been updated");
		assertTrue(AppPreferenceManager.getUserInfo().getImage().endsWith(".jpg"));
		assertTrue(userOnServer(token).endsWith(".jpg"));

		page.findViewById(R.id.img_avatar_s10).performClick();
		idleFor(1500);
		home.findViewById(R.id.btn_remove_avatar).performClick();
		waitForAlert("Your profile picture has been removed");
		// Removal leaves an empty image string, both locally and on the server.
		assertEquals("", AppPreferenceManager.getUserInfo().getImage());
		assertEquals("", userOnServer(token));
	}

	private String userOnServer(String token) throws Exception {
		// The image field of the login reply for this token.
		return api("/api/user/loginAuthorization/", "{}", token).getJSONObject("user_info").getString("image");
	}
}
