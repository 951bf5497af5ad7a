package com.mimeza.gossiphub.layout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.mimeza.gossiphub.adapter.S16Adapter;
import com.mimeza.gossiphub.object.CTitleComplaint;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;

/**
 * Title-prefix picker shown over the writer in S16WriteDialog's content_s16writedialog. The anchor
 * (the writer's title view) holds the title EditText under tag R.id.text_valuetitle_s16 and the
 * list/close buttons under R.id.btn_list_icon_s16 / R.id.btn_close_popup. A pick writes the prefix
 * into the title, closes the picker and hands the focus back to the title.
 */
public class PopupS16Frag extends BaseFragment {
	private static final String TAG = PopupS16Frag.class.getSimpleName();
	private View mAnchor;
	private S16WriteDialog mS16WriteDialog;
	private S16Adapter mAdapter;
	private ViewGroup mViewGroup;

	public PopupS16Frag() {
		screenName = "Title Prefix Screen";
	}

	/**
	 * The anchor carries the title field and both buttons as view tags. Without it, a pick still
	 * closes the picker but writes nothing.
	 */
	public PopupS16Frag(View anchor, S16WriteDialog dialog) {
		this();
		mAnchor = anchor;
		mS16WriteDialog = dialog;
	}

	public void setmAdapter(S16Adapter mAdapter) {
		this.mAdapter = mAdapter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.frag_popup_s16, container, false);
		ListView listView = (ListView) mViewGroup.findViewById(R.id.list_popup_s16);
		// setmAdapter must be called before the view is created; the list gets whatever adapter is
		// set at this point.
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(mOnItemClickListener);
		// A tap beside the list closes the picker like Back does.
		mViewGroup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				closeViewAnim(true);
			}
		});
		return mViewGroup;
	}

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CTitleComplaint title = (CTitleComplaint) parent.getItemAtPosition(position);
			EditText editTitle = getEditTitle();
			if (editTitle != null && title != null) {
				editTitle.setText(title.getName());
				// The cursor goes to the end of the new text, so typing continues after the
				// prefix.
				editTitle.setSelection(editTitle.getText().length());
			}
			// The picker is closed before the writer moves the focus back to the title.
			close();
			if (mS16WriteDialog != null) {
				mS16WriteDialog.nextFocus();
			}
		}
	};

	private EditText getEditTitle() {
		if (mAnchor != null) {
			return (EditText) mAnchor.getTag(R.id.text_valuetitle_s16);
		}
		return null;
	}

	/**
	 * Closes the picker; with animate the overlay fades out first.
	 */
	public void closeViewAnim(boolean animate) {
		// With no view or no activity there is nothing to fade, so the picker closes at once.
		if (animate && mViewGroup != null && getActivity() != null) {
			UIUtils.alphaout(mViewGroup, getActivity());
			// This relies on alphaout leaving its animation on the view. The picker is removed
			// only when the animation ends, so the fade stays visible.
			mViewGroup.getAnimation().setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					close();
				}
			});
		} else {
			close();
		}
	}

	/**
	 * Puts the writer's list button back in place of its close button and removes the picker.
	 */
	private void close() {
		// The button swap runs only with an anchor, but the writer is told to close the picker
		// either way.
		if (mAnchor != null) {
			View btnList = (View) mAnchor.getTag(R.id.btn_list_icon_s16);
			View btnClose = (View) mAnchor.getTag(R.id.btn_close_popup);
			if (btnList != null) {
				btnList.setVisibility(View.VISIBLE);
			}
			if (btnClose != null) {
				btnClose.setVisibility(View.INVISIBLE);
			}
		}
		if (mS16WriteDialog != null) {
			// The title field is passed even when it is null, for example with no anchor.
			mS16WriteDialog.closeViewDialog(getEditTitle());
		}
	}
}
