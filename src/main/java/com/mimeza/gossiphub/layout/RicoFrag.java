/*
 * Shows the device's contacts grouped by first letter in an indexable list, lets the user pick
 * some, and opens an SMS composer addressed to them with an invite text. When a grouping is passed
 * to the constructor it is shown at once; otherwise ContactAsyncTask reads contacts with
 * fetchContacts and groups them with createListContactFilter off the UI thread, then calls
 * displayListContacts. mListContactsSend is handed to SpreadAdapter, which fills it as contacts
 * are picked, and the send button reads that same list. closeFragAnimation slides the view out and
 * dismisses the owning RicoDialog when the animation ends.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimeza.gossiphub.adapter.SpreadAdapter;
import com.mimeza.gossiphub.inface.IOnListenerTouch;
import com.mimeza.gossiphub.object.CContact;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.ScrollDownOnTouchListener;
import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.widget.CustomScrollView;
import com.mimeza.gossiphub.widget.IndexableListView;
import com.ixnorex.gossiphub.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Rico ( Recommend ) fragment.
 * 
 */
public class RicoFrag extends BaseFragment {
	private String TAG = RicoFrag.class.getSimpleName();
	private ViewGroup mViewGroup;
	private IndexableListView mIndexableListView;
	/**
	 * Only mListContactsSend gets a list here; mListContacts is created fresh on each
	 * fetchContacts call.
	 */
	private ArrayList<CContact> mListContacts,mListContactsSend = new ArrayList<CContact>();
	private ImageView mViewBg;
	private Button btnSend,BtnClose;
	private TextView textListSend;
	private ScrollDownOnTouchListener mScrollDownOnTouchListener = new ScrollDownOnTouchListener();
	private View mViewTouchScrollDown;
	private RicoDialog mRicoDialog; 
	/**
	 * Each pair holds an index key (a lowercase letter or "#") and the contacts whose names fall
	 * under it, in key order.
	 */
	private List<Pair<String, List<CContact>>> ListContactsFilter;
	/**
	 * Called by ScrollDownOnTouchListener on a scroll-down gesture; it forwards a click only when
	 * both the listener and BtnClose are set.
	 */
	private IOnListenerTouch mIOnListenerTouch = new IOnListenerTouch() {

		@Override
		public void onAction() {
			if(mOnClickListener != null && BtnClose != null){
				mOnClickListener.onClick(BtnClose);
			}
		}
	}; 
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_send_s15:{
				// The picked numbers are joined with ";" and no trailing separator, e.g. phones
				// 0901 and 0902 become "0901;0902".
				if(mListContactsSend.size()>0){
					String sendphone = "";
					for(int i = 0 ; i < mListContactsSend.size();i++){
						sendphone += mListContactsSend.get(i).getPhone();
						if(i<mListContactsSend.size()-1){
							sendphone += ";";
						}
					}

					Intent smsIntent = new Intent(Intent.ACTION_VIEW);
					smsIntent.setData(Uri.parse("smsto:"));
					smsIntent.setType("vnd.android-dir/mms-sms");
					// The "address" extra carries the joined numbers and "sms_body" the invite
					// text.
					smsIntent.putExtra("address", sendphone);
					smsIntent.putExtra("sms_body", getString(R.string.check_out_gossiphub_sms));
					try {
						startActivity(smsIntent);
					} catch (ActivityNotFoundException ex) {
						AlertDialog mAlertDialog = (AlertDialog) UIUtils.onCreateDialog(getActivity(), getString(R.string.sms_faild_please_try_again_later));
						if(mAlertDialog != null && !mAlertDialog.isShowing()){
							mAlertDialog.show();
						}
					}
					
					// The event is sent after the attempt, whether or not an SMS app opened.
					Tracking.getInstance()
					.sendEvent(getActivity(),screenName,
							"Send SMS", AppPreferenceManager.getUserInfo().getId()+ "|" +AppPreferenceManager.getUserInfo().getAlias());
				}else{
					// Reached when nothing is picked, so no intent is built.
					AlertDialog mAlertDialog = (AlertDialog) UIUtils.onCreateDialog(getActivity(), "Please choose contact.");
					if(mAlertDialog != null && !mAlertDialog.isShowing()){
						mAlertDialog.show();
					}
				}

				break;
			}
			default:
				break;
			}

		}
	};
	public RicoFrag()
	{

	}

	/**
	 * mRicoDialog is the dialog that closeFragAnimation dismisses; a prebuilt grouping skips the
	 * contact query.
	 */
	public RicoFrag(RicoDialog mRicoDialog, List<Pair<String, List<CContact>>> listContactsFilter) {
		this.mRicoDialog = mRicoDialog;
		ListContactsFilter = listContactsFilter;
	}

	public RicoFrag(List<Pair<String, List<CContact>>> listContactsFilter) {
		ListContactsFilter = listContactsFilter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onCreate");
		super.onCreate(savedInstanceState);
		// screenName labels the Tracking event sent from the send button.
		screenName = "Recommend Screen";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		GKIMLog.lf(getActivity(), 1, TAG+"=>onCreateView");
		return initViewfragment(inflater);
	}

	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onAttach");
		super.onAttach(activity);
	}
	@Override
	public void onDestroyView() {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onDestroyView");
		super.onDestroyView();

	}

	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onStart");
		super.onStart();

	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onResume");
		super.onResume();

	}
	@Override
	public void onPause() {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onPause");
		super.onPause();

	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onStop");
		super.onStop();

	}
	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, TAG+"=>onDestroy");
		super.onDestroy();


	}


	private View initViewfragment(LayoutInflater inflater) {

		// Inflating without a parent gives no layout params, so full-size params are set by hand.
		ViewGroup mView = (ViewGroup) inflater.inflate(R.layout.frag_s15_rico, null);
		mView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mViewGroup = mView;
		CustomScrollView mCustomScrollView = (CustomScrollView) mView.findViewById(R.id.scroll_bg_s10_profile);
		mCustomScrollView.setScrollingEnabled(false);
		mViewBg = (ImageView) mView.findViewById(R.id.bg_profile_s10);
		mIndexableListView = (IndexableListView) mView.findViewById(R.id.list_contact_s15);
		btnSend = (Button) mView.findViewById(R.id.bt_send_s15);
		btnSend.setOnClickListener(mOnClickListener);
		textListSend = (TextView) mView.findViewById(R.id.txt_list_send_s15);

		mViewTouchScrollDown = mView.findViewById(R.id.touch_down_s15);
		mScrollDownOnTouchListener.setmContext(getActivity());
		mScrollDownOnTouchListener.setmIOnListenerTouch(mIOnListenerTouch);

		mViewTouchScrollDown.setOnTouchListener(mScrollDownOnTouchListener);

		// A grouping given to the constructor is shown directly; otherwise it is built in the
		// background and shown when ready.
		if(ListContactsFilter != null){
			displayListContacts();
		}else{
			loadListContacts();
		}

		mIndexableListView.setFastScrollEnabled(true);
		setFont();
		loadThemeBg();
		return mView;
	}

	/**
	 * The adapter gets the same mListContactsSend instance and the summary text view, so picks
	 * made in the list reach the send button.
	 */
	protected void displayListContacts() {
		if(ListContactsFilter != null){
			Log.d(TAG, "displayListContacts"+ListContactsFilter.size());
			SpreadAdapter mSpreadAdapter = new SpreadAdapter(getActivity(), ListContactsFilter);
			mSpreadAdapter.setTextListSend(textListSend);
			mSpreadAdapter.setmListContactsSend(mListContactsSend);
			mIndexableListView.setAdapter(mSpreadAdapter);
		}
	}

	protected void loadListContacts() {
		ContactAsyncTask mContactAsyncTask = new ContactAsyncTask();
		// The string argument is not read by doInBackground.
		mContactAsyncTask.execute("");

	}

	public void loadThemeBg(){
		if(mViewBg!= null){
			// A stored theme of -1 uses the bundled pink drawable; any other value loads the saved
			// background through ImageLoader.
			if(AppPreferenceManager.getTheme("pref_keyname_theme") == -1){
				mViewBg.setImageResource(R.drawable.pinkbg);
			}else{
				ImageLoader.getInstance().displayImage(AppPreferenceManager.getThemeBackground(),mViewBg);

			}
		}
	}

	private void setFont() {
		TextView txt_recommend_privately = (TextView) mViewGroup.findViewById(R.id.text_recommend_privately);
		txt_recommend_privately.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.ROBOTO_BOLD));
		TextView txt_invite = (TextView) mViewGroup.findViewById(R.id.text_invite_s15);
		txt_invite.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.ROBOTO_LIGHT));
		TextView txt_username = (TextView) mViewGroup.findViewById(R.id.text_your_username_will_s15);
		txt_username.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.ROBOTO_LIGHT));
		
		textListSend.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.ROBOTO_BOLD));
	}

	/**
	 * Disables the view and re-enables it after the platform's long animation time; any exception
	 * while scheduling is ignored.
	 */
	private void delayView(final View v){
		if (v != null) {
			try{
				v.setEnabled(false);
				new Handler().postDelayed(new Runnable() {
					public void run() {
						v.setEnabled(true);
					}
				}, getResources().getInteger(android.R.integer.config_longAnimTime));
			}catch(Exception e){}
		}
	}

	public void closeFragAnimation(){
		if (mViewGroup!=null){
			// The listener is attached to the animation that slidecurrentoutbot has just set on
			// mViewGroup, so the dialog closes only after the slide ends.
			UIUtils.slidecurrentoutbot(mViewGroup, getActivity());
			mViewGroup.getAnimation().setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if(mRicoDialog != null){
						mRicoDialog.dismiss();
					}		

				}
			});
		}
	}

	/**
	 * Runs on the AsyncTask thread; synchronized with createListContactFilter because both use
	 * mListContacts.
	 */
	private synchronized void fetchContacts() {

		mListContacts = new ArrayList<CContact>();

		Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
		String _ID = ContactsContract.Contacts._ID;
		String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;

		String HAS_PHONE_NUMBER =  ContactsContract.Contacts.HAS_PHONE_NUMBER;

		Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
		String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

		Uri EmailCONTENT_URI =  ContactsContract.CommonDataKinds.Email.CONTENT_URI;

		ContentResolver contentResolver = getActivity().getContentResolver();
		Cursor cursor = contentResolver.query(CONTENT_URI, null,null, null, null);

		// Contacts are added only when HAS_PHONE_NUMBER is above zero, so contacts without a phone
		// never appear in the list.
		if (cursor.getCount() > 0) {

			while (cursor.moveToNext()) {
				String contact_id = cursor.getString(cursor.getColumnIndex( _ID ));
				String name = cursor.getString(cursor.getColumnIndex( DISPLAY_NAME ));

				CContact mContact = new CContact();
				mContact.setName(name);

				int hasPhoneNumber = Integer.parseInt(cursor.getString( cursor.getColumnIndex( HAS_PHONE_NUMBER ) ) );

				if (hasPhoneNumber > 0) {

					// One extra query per contact selects its phone rows by contact id.
					Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI,null,
							Phone_CONTACT_ID+" = ?",new String[] { contact_id }, null);

					// The last number of the contact is kept
					while (phoneCursor.moveToNext()) {
						String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(NUMBER ) );
						mContact.setPhone(phoneNumber);

					}
					phoneCursor.close();
					mListContacts.add(mContact);

				}

			}


		}
		cursor.close();

	}
	/**
	 * Sorts contacts by name ignoring case, collects the distinct first letters in that order,
	 * then builds one pair per letter with copies of its contacts. Sorted names "9Lives", "Anna",
	 * "anton", "Bea" give keys "a", "b", then "#", and pairs ("a",[Anna, anton]), ("b",[Bea]),
	 * ("#",[9Lives]).
	 */
	private synchronized void createListContactFilter() {
		Collections.sort(mListContacts, new Comparator<CContact>() {

			@Override
			public int compare(CContact lhs, CContact rhs) {
				if(lhs != null && rhs != null){
					return lhs.getName().compareToIgnoreCase(rhs.getName());

				}else
					return 0;
			}
		});
		ArrayList<String> mArrayListIndex = new ArrayList<String>();
		String idx1 = null;
		String idx2 = null;
		boolean flag = false;

		// Sorting keeps names with the same first letter next to each other, so comparing with the
		// last added key is enough to skip duplicates.
		for(int i =0 ; i< mListContacts.size();i++){
			CContact mContact = mListContacts.get(i);
			// A name must have at least one character; otherwise this throws, doInBackground
			// catches it, and ListContactsFilter is left unbuilt.
			idx1 = mContact.getName().substring(0, 1).toLowerCase();	
			if(!idx1.equalsIgnoreCase(idx2) && checkCharacter(idx1)){
				idx2 = idx1;
				mArrayListIndex.add(idx2);
			}else if(!checkCharacter(idx1)){
				flag = true;
			}
		}
		// Names not starting with a latin letter are grouped under "#"
		if(flag){
			mArrayListIndex.add("#");
		}


		ListContactsFilter = new ArrayList<Pair<String,List<CContact>>>();

		// Each key scans the whole contact list, so the work is keys times contacts.
		for(int i =0 ; i< mArrayListIndex.size(); i++){

			List<CContact> mCContacts = new ArrayList<CContact>();

			for(int j =0; j<mListContacts.size(); j++){
				CContact mContactold = mListContacts.get(j);
				idx1 = mContactold.getName().substring(0, 1).toLowerCase();	
				// The "#" key collects every name whose first character is not an ASCII letter;
				// other keys match the exact letter ignoring case.
				if(mArrayListIndex.get(i).toLowerCase().equalsIgnoreCase("#") && !checkCharacter(idx1)){
					CContact cContact= new CContact();
					cContact.setName(mListContacts.get(j).getName());
					cContact.setPhone(mListContacts.get(j).getPhone());
					mCContacts.add(cContact);
				}
				else if(idx1.equalsIgnoreCase(mArrayListIndex.get(i).toLowerCase())){
					CContact cContact= new CContact();
					cContact.setName(mListContacts.get(j).getName());
					cContact.setPhone(mListContacts.get(j).getPhone());
					mCContacts.add(cContact);
				}
			}
			Pair<String, List<CContact>> mPair = new Pair<String, List<CContact>>(mArrayListIndex.get(i), mCContacts);
			ListContactsFilter.add(mPair);
		}

	}

	/**
	 * Returns true only for ASCII A–Z (65–90) or a–z (97–122); a digit such as "9" (57) or "é"
	 * (233) returns false and goes under "#".
	 */
	private boolean checkCharacter(String idx1) {

		char character = idx1.charAt(0);
		int ascii = character;
		if ((ascii >= 65 && ascii <= 90) || (ascii>= 97 && ascii <= 122)) {
			return true;
		}

		return false;
	}

	/**
	 * Builds the grouped list off the UI thread and shows it on the UI thread when done; the
	 * String result is always null.
	 */
	private class ContactAsyncTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

		}
		@Override
		protected String doInBackground(String... params) {
			String result = null;
			try {
				fetchContacts();
				createListContactFilter();
			} catch(Exception ex){
				ex.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, where setting the adapter is allowed.
			displayListContacts();

		}

	}
}
