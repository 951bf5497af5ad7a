/*
 * Shows the contacts picked for spreading a post and opens the SMS app with one message addressed
 * to all of them. The list given to the constructor is kept as the same object and passed to
 * ContactAdapter in onCreate, so removals made here are visible to the caller. After every change,
 * updateLayout switches between the empty placeholder and the list with its summary line.
 * convertListToString saves the current list as a JSON array through AppPreferenceManager before
 * each send and after each removal. The post must be set with setObj before Send is tapped, or no
 * SMS is started.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimeza.gossiphub.adapter.ContactAdapter;
import com.mimeza.gossiphub.object.CComplaints;
import com.mimeza.gossiphub.object.CContact;
import com.mimeza.gossiphub.object.COneComplaint;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpreadSendFrag extends BaseFragment {
	private String TAG = SpreadSendFrag.class.getSimpleName();

	private ViewGroup mViewGroup;
	private ListView mListView;
	private Button btnSend;
	private ImageView btnAdd, btnAddBig;
	private LinearLayout mContactEmpty;;
	private RelativeLayout mLayoutBottom;

	/**
	 * Starts empty for the no-argument constructor; the two-argument constructor replaces it with
	 * the caller's list object.
	 */
	private ArrayList<CContact> mListContactsSend = new ArrayList<CContact>();

	private ContactAdapter mAdapter;
	private TextView textListSend;

	/**
	 * The post being spread. sendSMS builds a body only for CComplaints or COneComplaint; any
	 * other type gives an empty body, and null stops the send.
	 */
	private Object mObject;
	private SpreadDialog mSpreadDialog;

	public Object getObj() {
		return mObject;
	}

	public void setObj(Object mObj) {
		this.mObject = mObj;
	}

	/**
	 * Leaves mSpreadDialog null, so both add buttons do nothing, and the list starts empty.
	 */
	public SpreadSendFrag() {
	};

	/**
	 * mListSend must not be null, because its size is logged right away.
	 */
	public SpreadSendFrag(SpreadDialog mSpreadDialog, ArrayList<CContact> mListSend) {
		this.mSpreadDialog = mSpreadDialog;
		this.mListContactsSend = mListSend;
		GKIMLog.l(1, TAG + " SpreadSendFrag mListContactsSend:" + mListContactsSend.size());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		// Built here, before onCreateView, because initViewfragment attaches it to the ListView.
		// The listener lets each row's bt_remove button reach myOnClickListener.
		mAdapter = new ContactAdapter(getActivity().getApplicationContext(), mListContactsSend);
		mAdapter.setOnClickListener(this.myOnClickListener);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onCreateView");
		View mView = initViewfragment(inflater);
		// updateLayout uses views found by initViewfragment, so it can only run after them.
		updateLayout();
		return mView;
	}

	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onAttach");
		super.onAttach(activity);
	}

	@Override
	public void onDestroyView() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onResume");
		super.onResume();
	}

	@Override
	public void onPause() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onStop");
		super.onStop();

	}

	@Override
	public void onDestroy() {
		GKIMLog.lf(this.getActivity(), 1, TAG + "=>onDestroy");
		super.onDestroy();
	}

	private View initViewfragment(LayoutInflater inflater) {
		mViewGroup = (ViewGroup) inflater.inflate(R.layout.frag_spread_send, null);
		mViewGroup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		mListView = (ListView) mViewGroup.findViewById(R.id.list_view_spread_send);
		mListView.setAdapter(mAdapter);

		btnSend = (Button) mViewGroup.findViewById(R.id.bt_send_s35);
		btnSend.setOnClickListener(myOnClickListener);

		btnAdd = (ImageView) mViewGroup.findViewById(R.id.bt_add_to_circle_small);
		btnAdd.setOnClickListener(myOnClickListener);

		textListSend = (TextView) mViewGroup.findViewById(R.id.txt_list_send_s35);
		UIUtils.slidebotintop(mViewGroup, getActivity());

		mContactEmpty = (LinearLayout) mViewGroup.findViewById(R.id.ll_spread_contact_empty);
		btnAddBig = (ImageView) mViewGroup.findViewById(R.id.bt_add_to_circle);
		btnAddBig.setOnClickListener(myOnClickListener);

		TextView textView = (TextView) mViewGroup.findViewById(R.id.txt_add_people);
		textView.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(), UIUtils.HELVETICA_LIGHT));

		mLayoutBottom = (RelativeLayout) mViewGroup.findViewById(R.id.layoutbot_s35);

		return mViewGroup;

	}

	/**
	 * Dereferences views without null checks, so it is valid only after onCreateView. With zero
	 * contacts, the small add button is made INVISIBLE and keeps its space, the list and bottom
	 * bar are removed, and the placeholder with the big add button is shown.
	 */
	public void updateLayout() {
		if (mListContactsSend.size() <= 0) {
			btnAdd.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.GONE);
			mContactEmpty.setVisibility(View.VISIBLE);
			mLayoutBottom.setVisibility(View.GONE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			btnAdd.setVisibility(View.VISIBLE);
			mContactEmpty.setVisibility(View.GONE);
			mLayoutBottom.setVisibility(View.VISIBLE);
			updateListContactSend();
		}
	}

	/**
	 * Builds the summary with a comma before every name but the first. For example, Ann and Bob
	 * give "(2) Ann, Bob".
	 */
	private void updateListContactSend() {
		String textlist = "";
		for (int i = 0; i < mListContactsSend.size(); i++) {
			CContact mContact = mListContactsSend.get(i);
			if (i > 0) {
				textlist += ", " + mContact.getName();
			} else {
				textlist += mContact.getName();
			}
		}
		if (textListSend != null) {
			if (mListContactsSend.size() > 0) {
				textListSend.setText("(" + mListContactsSend.size() + ") " + textlist);
			} else {
				textListSend.setText("");
			}
		}
		// Redraws the rows after a removal, since the adapter was given this same list.
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	private View.OnClickListener myOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_send_s35:
				// Saves the group before the SMS app is opened.
				if (mListContactsSend.size() > 0) {
					convertListToString();
					sendSMS();
				} else {
					AlertDialog mDialog = (AlertDialog) UIUtils.onCreateDialog(getActivity(), "Please choose contact.");
					if (mDialog != null && !mDialog.isShowing()) {
						mDialog.show();
					}
				}
				break;
			case R.id.bt_add_to_circle_small:
			case R.id.bt_add_to_circle:
				if (mSpreadDialog != null) {
					mSpreadDialog.showLoadContact();
				}
				break;
			case R.id.bt_remove:
				// The row's tag holds its contact. Matching is by phone, ignoring case, and only
				// the first match is removed, so duplicate phone entries need one tap each.
				CContact mContact = (CContact) v.getTag();
				if (mContact != null) {
					for (int i = 0; i < mListContactsSend.size(); i++) {
						CContact mTmpContact = mListContactsSend.get(i);
						if (mTmpContact.getPhone().equalsIgnoreCase(mContact.getPhone())) {
							mListContactsSend.remove(i);
							break;
						}
					}
					// Refreshes first and then saves, so the stored group matches what is shown.
					updateLayout();
					convertListToString();
				}
				break;
			}
		}

	};

	/**
	 * Writes each contact as name, phone and isLipon, for example
	 * [{"name":"Ann","phone":"123","isLipon":false}], and overwrites the stored group. An empty
	 * list stores "[]". If a put fails, the partly filled object is still added.
	 */
	public void convertListToString() {
		JSONArray jsonArray = new JSONArray();
		for (CContact mContact : mListContactsSend) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("name", mContact.getName());
				jsonObject.put("phone", mContact.getPhone());
				jsonObject.put("isLipon", mContact.isLipon());

			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObject);
		}
		GKIMLog.l(1, TAG + " list contact send :" + jsonArray.toString());
		AppPreferenceManager.setContactGroup(jsonArray.toString());
	}

	/**
	 * Joins phone numbers with semicolons and no trailing separator. For example, 111 and 222 give
	 * "111;222".
	 */
	private void sendSMS() {
		String sendphone = "";
		for (int i = 0; i < mListContactsSend.size(); i++) {
			sendphone += mListContactsSend.get(i).getPhone();
			if (i < mListContactsSend.size() - 1) {
				sendphone += ";";
			}
		}
		String messageSms = "";
		if (mObject != null) {

			// The type is chosen by simple class name, so a subclass of either class matches
			// neither branch.
			if (mObject.getClass().getSimpleName().equals(CComplaints.class.getSimpleName())) {
				CComplaints mItem = (CComplaints) mObject;

				String titleSub;
				// Keeps at most the first 50 characters of the title.
				if (mItem.getTitle().length() > 50) {
					titleSub = mItem.getTitle().substring(0, 50);
				} else {
					titleSub = mItem.getTitle();
				}

				String ago = UIUtils.getFormatTime(mItem.getPost_date()) + " ago";
				String messageSub;
				if (mItem.getMessage() != null && mItem.getMessage().length() > 75) {
					messageSub = mItem.getMessage().substring(0, 75);
				} else {
					messageSub = mItem.getMessage();
				}
				String tagLimit = "";
				// Keeps at most five tags, each prefixed by '#' with no separator. For example,
				// tags a and b give "#a#b".
				if (mItem.getTags().length > 5) {
					for (int u = 0; u < 5; u++) {
						tagLimit += "#" + mItem.getTags()[u];
					}
				} else {
					for (int u = 0; u < mItem.getTags().length; u++) {
						tagLimit += "#" + mItem.getTags()[u];
					}
				}

				// Passes title, age text and tags to sms_message_spread as format arguments, in
				// that order.
				messageSms = String.format(getString(R.string.sms_message_spread), titleSub, ago, tagLimit);
			} else if (mObject.getClass().getSimpleName().equals(COneComplaint.class.getSimpleName())) {
				COneComplaint mIteOne = (COneComplaint) mObject;

				String titleSub;
				if (mIteOne.getTitle().length() > 50) {
					titleSub = mIteOne.getTitle().substring(0, 50);
				} else {
					titleSub = mIteOne.getTitle();
				}

				// Same title, age and tag limits as the CComplaints branch.
				String ago = UIUtils.getFormatTime(mIteOne.getPost_date()) + " ago";
				String messageSub;
				if (mIteOne.getMessage() != null && mIteOne.getMessage().length() > 75) {
					messageSub = mIteOne.getMessage().substring(0, 75);
				} else {
					messageSub = mIteOne.getMessage();
				}

				String tagLimit = "";
				if (mIteOne.getTags().length > 5) {
					for (int u = 0; u < 5; u++) {
						tagLimit += "#" + mIteOne.getTags()[u];
					}
				} else {
					for (int u = 0; u < mIteOne.getTags().length; u++) {
						tagLimit += "#" + mIteOne.getTags()[u];
					}
				}

				messageSms = String.format(getString(R.string.sms_message_spread), titleSub, ago, tagLimit);
			}

			// ACTION_VIEW with the mms-sms type; the "address" and "sms_body" extras carry the
			// recipients and the text.
			Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
			smsIntent.setData(Uri.parse("smsto:"));
			smsIntent.setType("vnd.android-dir/mms-sms");
			smsIntent.putExtra("address", sendphone);
			smsIntent.putExtra("sms_body", messageSms);

			try {
				startActivity(smsIntent);
			} catch (ActivityNotFoundException ex) {
				// Shows a failure dialog when no app can handle the intent, so the fragment does
				// not crash.
				AlertDialog mDialog = (AlertDialog) UIUtils.onCreateDialog(getActivity(),
						getString(R.string.sms_faild_please_try_again_later));
				if (mDialog != null && !mDialog.isShowing()) {
					mDialog.show();
				}
			}
			// The tracking event is sent even when the SMS app could not be opened.
			Tracking.getInstance().sendEvent(getActivity(), screenName, "Send SMS", "");
		} else {
			GKIMLog.l(1, TAG + "mObject is null");
		}
	}
}
