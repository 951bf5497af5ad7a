/*
 * Forwards each click from an overlay's three avatar buttons and its backdrop to the ProfileDialog
 * and image view the fragment was built with. Every action lives in that dialog or the host
 * activity. Beyond those two references the fragment keeps no state of its own.
 */
package com.mimeza.gossiphub.layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.ixnorex.gossiphub.R;

/**
 * Avatar choice in ProfileDialog's content_profiledialog: take a photo (HomeActivity.openCamera,
 * which uploads it and closes this overlay), remove the picture (ProfileDialog.removeProfileImage)
 * or cancel (ProfileDialog.closeProfileImage, also on a tap on the backdrop).
 */
public class EditAvatarFrag extends BaseFragment {
	private static final String TAG = EditAvatarFrag.class.getSimpleName();
	private ProfileDialog mProfileDialog;
	private ImageView mImageAvatar;

	public EditAvatarFrag() {
		screenName = "Edit Avatar Screen";
	}

	/**
	 * Chains to the no-argument constructor, so the screen name is set either way.
	 */
	public EditAvatarFrag(ProfileDialog mProfileDialog, ImageView imageAvatar) {
		this();
		this.mProfileDialog = mProfileDialog;
		this.mImageAvatar = imageAvatar;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		View view = inflater.inflate(R.layout.frag_edit_avatar, container, false);
		Button btnTakePhoto = (Button) view.findViewById(R.id.btn_take_photo_avatar);
		btnTakePhoto.setOnClickListener(mOnClickListener);
		Button btnRemove = (Button) view.findViewById(R.id.btn_remove_avatar);
		btnRemove.setOnClickListener(mOnClickListener);
		Button btnCancel = (Button) view.findViewById(R.id.btn_cancel_avatar);
		btnCancel.setOnClickListener(mOnClickListener);
		// A tap on the root view has no button id, so it falls to the default case and closes the
		// overlay like Cancel.
		view.setOnClickListener(mOnClickListener);
		return view;
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// When built through the no-argument constructor the dialog is null, and every click
			// is ignored.
			if (mProfileDialog == null) {
				return;
			}
			switch (v.getId()) {
			case R.id.btn_take_photo_avatar:
				// Only a HomeActivity host can open the camera; under any other host this button
				// does nothing.
				if (getActivity() instanceof HomeActivity) {
					((HomeActivity) getActivity()).openCamera(mProfileDialog, mImageAvatar);
				}
				break;
			case R.id.btn_remove_avatar:
				mProfileDialog.removeProfileImage();
				break;
			default:
				mProfileDialog.closeProfileImage();
				break;
			}
		}
	};
}
