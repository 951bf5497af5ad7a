/*
 * Shows a list of CTitleComplaint names as checkboxes, in both the closed view and the drop-down.
 * It checks the one whose name equals the title given to the constructor. Each row's CheckBox is
 * found once at inflation and kept in a ViewHolder tag for reuse. The list and the selected title
 * are fixed after construction.
 */
package com.mimeza.gossiphub.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.mimeza.gossiphub.object.CTitleComplaint;
import com.ixnorex.gossiphub.R;

import java.util.ArrayList;

public class S16Adapter extends BaseAdapter {
	/**
	 * Name to pre-check, compared case-sensitively with each item's name; null leaves every box
	 * unchecked.
	 */
	private String mTitle;
	private Context cxt;
	private ArrayList<CTitleComplaint> lstProblem;

	public S16Adapter(Context cxt, ArrayList<CTitleComplaint> lstProblem,String mTitle) {
		this.cxt = cxt;
		this.lstProblem = lstProblem;
		this.mTitle = mTitle;
	}

	public class ViewHolder {
		public CheckBox mCheckBox;
	}

	@Override
	public int getCount() {
		return lstProblem.size();
	}

	@Override
	public Object getItem(int position) {
		return lstProblem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			// Both paths inflate the same layout and bind it the same way.
			return getCustomView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getCustomDropDownView(position, convertView, parent);
	}

	public View getCustomDropDownView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(cxt);

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.action_item_s16, parent, false);
			holder = new ViewHolder();
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_item_s16);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CTitleComplaint p = lstProblem.get(position);
		if (holder != null) {
			holder.mCheckBox.setText(p.getName());
			// Checked state is set in both branches because a recycled CheckBox may still hold the
			// state of the row it showed before. For example, with mTitle "B" and names A, B, C,
			// only the second row is checked.
			if(mTitle != null && mTitle.equals(p.getName())){
				holder.mCheckBox.setChecked(true);
			} else {
				holder.mCheckBox.setChecked(false);
			}
		}
		return convertView;
	}
	public View getCustomView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(cxt);

		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.action_item_s16, parent, false);
			holder = new ViewHolder();
			holder.mCheckBox = (CheckBox) convertView.findViewById(R.id.checkbox_item_s16);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CTitleComplaint p = lstProblem.get(position);
		if (holder != null) {
			holder.mCheckBox.setText(p.getName());
			if(mTitle != null && mTitle.equals(p.getName())){
				holder.mCheckBox.setChecked(true);
			} else {
				holder.mCheckBox.setChecked(false);
			}
		}
		return convertView;
	}


}
