/*
 * Supplies one row per CReport to a list or spinner, showing the report title in bold in both the
 * closed view and the drop-down. Rows are recycled through a ViewHolder kept in the row's tag, so
 * inflation and the typeface lookup happen once per row view.
 */
package com.mimeza.gossiphub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimeza.gossiphub.object.CReport;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;

import java.util.ArrayList;

public class ReportAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CReport> mList;
	private static final String TAG = ReportAdapter.class.getSimpleName();
	public ReportAdapter(Context cxt, ArrayList<CReport> lst) {
		mContext = cxt;
		mList = lst;
	}

	public class ViewHolder{
		TextView title;
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CReport getItem(int position) {
		// Returns null instead of throwing when position is at or past the end, e.g. position 3 in
		// a three-item list.
		return mList.size() > position ? mList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The closed view and the drop-down rows share one layout and binding.
		return getCustomDropDownView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomDropDownView(position, convertView, parent);
	} 

	public View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
		GKIMLog.l(1, TAG + " getCustomDropDownView");
		ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.item_report, parent, false);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.bt_title);
			holder.title.setTypeface(UIUtils.getDefaultTypeFace(mContext, UIUtils.HELVETICANEUE_BOLD));
			convertView.setTag(holder);
		} else 
			holder = (ViewHolder) convertView.getTag();
		// For a null item the recycled row keeps its previous title. Otherwise the CReport itself
		// is stored as the title view's tag.
		CReport item = getItem(position);		
		if(item != null){          
			holder.title.setTag(item);
			holder.title.setText(item.getReport_title());
		}
		return convertView;
	}

}
