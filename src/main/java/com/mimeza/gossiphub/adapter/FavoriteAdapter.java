/*
 * Shows CTags rows from item_favorite, each with a "#"-prefixed title and an add button. The
 * button carries its row's CTags as its tag and fires the listener set with setOnClickListener, so
 * the handler can tell which tag was chosen. Rows are recycled through a ViewHolder kept as the
 * view tag, and normal and drop-down views share one binding method.
 */
package com.mimeza.gossiphub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mimeza.gossiphub.object.CTags;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;

import java.util.ArrayList;

/**
 * The adapter list favorite tags
 */
public class FavoriteAdapter extends BaseAdapter {

	private static final String TAG = FavoriteAdapter.class.getSimpleName();
	private Context mContext;
	private ArrayList<CTags> mList;

	public FavoriteAdapter(Context cxt, ArrayList<CTags> lst) {
		mContext = cxt;
		mList = lst;
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public CTags getItem(int position) {
		// Returns null for any position at or past the list size, so binding skips that row.
		return (mList.size() > position) ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return getCustomDropDownView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {

		return getCustomDropDownView(position, convertView, parent);
	}

	public View getCustomDropDownView(int position, View convertView,
			ViewGroup parent) {

		GKIMLog.l(1, TAG + " getCustomDropDownView");
		View _view = null;
		// Lookups and typeface setup run only when a new row is inflated.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_view = inflater.inflate(R.layout.item_favorite, parent, false);

			// assign view to holder
			ViewHolder _holder = new ViewHolder();

			// view
			_holder.title = (TextView) _view
					.findViewById(R.id.txt_item_explore_title);

			_holder.title.setTypeface(UIUtils.getDefaultTypeFace(mContext,
					UIUtils.ROBOTO_MEDIUM));
			
		
			_holder.btnAddToFave = (FrameLayout)_view.findViewById(R.id.bt_add_to_fave);
			
			_view.setTag(_holder);
		} else {

			_view = convertView;
		}

		ViewHolder _holderView = (ViewHolder) _view.getTag();

		CTags _item = getItem(position);

		// A null item leaves a recycled row's title and button tag from its previous use.
		if (_item != null) {
			
			// The tag is reset on every bind, so a recycled row's button points at the tag now
			// shown, not at the row's earlier item.
			_holderView.btnAddToFave.setTag(_item);
			_holderView.title.setText("#"+_item.getTag());
			_holderView.btnAddToFave.setOnClickListener(mOnClickListener);

		}

		return _view;
	}

	// holder view
	public class ViewHolder {
		TextView title;
		FrameLayout btnAddToFave;
	}

	/**
	 * Null until setOnClickListener is called; rows bound before that get a null listener.
	 */
	private View.OnClickListener mOnClickListener;

	public void setOnClickListener(View.OnClickListener onClickListener) {
		mOnClickListener = onClickListener;

	}

}
