/*
 * Shows the contact sections in a fast-scrolling list through a SpreadAdapter, and returns to the
 * send page on Done through SpreadDialog.switchSpreadSend(). The fragment stores the references it
 * is given and hands the send list and the summary text view straight to the adapter. It keeps no
 * other state.
 */
package com.mimeza.gossiphub.layout;

import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mimeza.gossiphub.adapter.SpreadAdapter;
import com.mimeza.gossiphub.object.CContact;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.ixnorex.gossiphub.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks phone contacts into the spread group, like RicoFrag: the contacts in A-Z sections with
 * lips toggles (SpreadAdapter). The picks go straight into SpreadDialog's live send list; Done
 * goes back to the send page.
 */
public class SpreadContactFrag extends BaseFragment {
	private static final String TAG = SpreadContactFrag.class.getSimpleName();
	private SpreadDialog mSpreadDialog;
	private ArrayList<CContact> mListContactsSend;
	/**
	 * Each pair is a section label with the contacts listed under it.
	 */
	private List<Pair<String, List<CContact>>> ListContactsFilter;

	public SpreadContactFrag() {
		screenName = "Spread Contact Screen";
	}

	public SpreadContactFrag(SpreadDialog mSpreadDialog, ArrayList<CContact> listContactsSend,
			List<Pair<String, List<CContact>>> listContactsFilter) {
		this();
		this.mSpreadDialog = mSpreadDialog;
		this.mListContactsSend = listContactsSend;
		this.ListContactsFilter = listContactsFilter;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		View view = inflater.inflate(R.layout.frag_spread_contact, container, false);
		ListView listContact = (ListView) view.findViewById(R.id.list_contact_spread_contact);
		TextView textListSend = (TextView) view.findViewById(R.id.txt_list_send_spread_contact);
		// Built with the no-argument constructor, both lists are null, so the list gets no adapter
		// and shows nothing. Done then does nothing either, since the SpreadDialog is null too.
		if (ListContactsFilter != null && mListContactsSend != null) {
			SpreadAdapter mSpreadAdapter = new SpreadAdapter(getActivity(), ListContactsFilter);
			mSpreadAdapter.setTextListSend(textListSend);
			mSpreadAdapter.setmListContactsSend(mListContactsSend);
			listContact.setAdapter(mSpreadAdapter);
		}
		// Fast scroll is turned on even when no adapter was set.
		listContact.setFastScrollEnabled(true);

		Button btnDone = (Button) view.findViewById(R.id.btn_done_spread_contact);
		btnDone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mSpreadDialog != null) {
					mSpreadDialog.switchSpreadSend();
				}
			}
		});
		return view;
	}
}
