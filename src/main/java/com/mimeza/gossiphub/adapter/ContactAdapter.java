/*
 * Binds a list of CContact objects to rows inflated from item_contact, the same way for normal and
 * drop-down display. Rows are recycled through a ViewHolder stored as the view tag. Each row's
 * remove button carries its contact as its tag and fires the listener given to setOnClickListener,
 * so the handler can read which contact was pressed. The list is stored as passed, not copied, so
 * changes the caller makes appear after notifyDataSetChanged.
 */
package com.mimeza.gossiphub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mimeza.gossiphub.object.CContact;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;

import java.util.ArrayList;

/**
 * The adapter contact list
 */
public class ContactAdapter extends BaseAdapter {

	private static final String TAG = ContactAdapter.class.getSimpleName();
	private Context mContext;
	private ArrayList<CContact> mList;

	public ContactAdapter(Context cxt, ArrayList<CContact> lst) {
		mContext = cxt;
		mList = lst;
	}

	@Override
	public int getCount() {

		return mList.size();
	}

	@Override
	public CContact getItem(int position) {

		// A position past the end returns null instead of throwing: with 3 contacts, position 5
		// gives null.
		return (mList.size() > position) ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {

		// Ids are just positions, so they change when items are inserted or removed.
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
		// Inflation, view lookups and typeface setup run only for new rows; recycled rows skip
		// them.
		if (convertView == null) {

			LayoutInflater inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			_view = inflater.inflate(R.layout.item_contact, parent, false);

			// assign view to holder
			ViewHolder _holder = new ViewHolder();

			// view
			_holder.title = (TextView) _view
					.findViewById(R.id.txt_item_title);

			_holder.title.setTypeface(UIUtils.getDefaultTypeFace(mContext,
					UIUtils.ROBOTO_BOLD));
			
			_holder.phone = (TextView) _view
					.findViewById(R.id.txt_item_phone);

			_holder.phone.setTypeface(UIUtils.getDefaultTypeFace(mContext,
					UIUtils.ROBOTO_BOLD));
			
			_holder.remove = (Button) _view
					.findViewById(R.id.bt_remove);

			_view.setTag(_holder);
		} else {

			_view = convertView;
		}

		// Every view inflated above was given a holder tag, so a recycled convertView always has
		// one.
		ViewHolder _holderView = (ViewHolder) _view.getTag();

		CContact _item = getItem(position);

		// When the item is null the row keeps whatever a recycled view showed before.
		if (_item != null) {

			_holderView.title.setText(_item.getName());
			_holderView.phone.setText(_item.getPhone());
			_holderView.remove.setTag(_item);
			// The listener is read at bind time, so calling setOnClickListener later only affects
			// rows bound after that call.
			_holderView.remove.setOnClickListener(mOnClickListener);
		}

		return _view;
	}

	public class ViewHolder {
		TextView title;
		TextView phone;
		Button remove;

	}

	/**
	 * Null until setOnClickListener is called.
	 */
	private View.OnClickListener mOnClickListener;
	public void setOnClickListener(View.OnClickListener onClickListener) {
		mOnClickListener = onClickListener;
		
	}

}
