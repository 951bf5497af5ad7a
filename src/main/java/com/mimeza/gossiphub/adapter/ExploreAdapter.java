/*
 * Shows CTags rows from item_explore, each with its tag prefixed by "#" and its total item count.
 * Rows are reused through a ViewHolder kept as the view tag, and normal and drop-down views share
 * one binding method.
 */
package com.mimeza.gossiphub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimeza.gossiphub.object.CTags;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;

import java.util.ArrayList;

/**
 * The adapter list tag
 */
public class ExploreAdapter extends BaseAdapter {

	private static final String TAG = ExploreAdapter.class.getSimpleName();
	private Context mContext;
	private ArrayList<CTags> mList;

	public ExploreAdapter(Context cxt, ArrayList<CTags> lst) {
		mContext = cxt;
		mList = lst;
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public CTags getItem(int position) {

		// Out-of-range positions give null instead of throwing: with 2 tags, position 4 returns
		// null.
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
		// Views are inflated, and the title typeface set, only when there is no recycled view.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_view = inflater.inflate(R.layout.item_explore, parent, false);

			// assign view to holder
			ViewHolder _holder = new ViewHolder();

			// view
			_holder.title = (TextView) _view
					.findViewById(R.id.txt_item_explore_title);

			_holder.totalItems = (TextView) _view
					.findViewById(R.id.txt_total_items);

			// Only the title gets the Roboto Medium face; the count keeps the layout's font.
			_holder.title.setTypeface(UIUtils.getDefaultTypeFace(mContext,
					UIUtils.ROBOTO_MEDIUM));

			_view.setTag(_holder);
		} else {

			_view = convertView;
		}

		ViewHolder _holderView = (ViewHolder) _view.getTag();

		CTags _item = getItem(position);

		// A null item leaves a recycled row showing its previous tag and count.
		if (_item != null) {

			_holderView.title.setText("#"+_item.getTag());
			// Concatenating with "" turns the count into text, so setText takes a CharSequence
			// rather than an int resource id; a total of 12 shows as "12", and a tag "news" shows
			// above as "#news".
			_holderView.totalItems.setText(""+_item.getTotalItems());
		}

		return _view;
	}

	// holder view
	public class ViewHolder {
		TextView title;
		TextView totalItems;
	}

}
