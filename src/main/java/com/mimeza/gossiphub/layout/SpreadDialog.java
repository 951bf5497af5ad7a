/*
 * A full-screen, title-less dialog fragment that slides its layout up from the bottom and hosts
 * either a SpreadSendFrag or a SpreadContactFrag as a child fragment. In onCreate it restores a
 * saved contact list from a JSON preference into mListContactsSend, and both child fragments get
 * that same list instance. showLoadContact runs a background task that reads device contacts with
 * a phone number, sorts them by name and groups them under first-letter headers plus a trailing
 * "#" group. That task then swaps in the contact fragment on the UI thread. The close button, the
 * back key and a downward touch gesture all play a slide-out animation and dismiss the dialog when
 * it ends.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;

import com.mimeza.gossiphub.inface.IOnListenerTouch;
import com.mimeza.gossiphub.object.CContact;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.ScrollDownOnTouchListener;
import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.widget.CustomScrollView;
import com.ixnorex.gossiphub.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SpreadDialog extends DialogFragment {
	private static final String TAG = SpreadDialog.class.getSimpleName();
	private ViewGroup mViewGroup;
	private ImageView mViewBg;
	private Button BtnClose;
	/**
	 * Set true while a back-key close is running and reset after config_longAnimTime milliseconds,
	 * so repeated back presses in that window start no second slide-out.
	 */
	private boolean mAnimationmenu = false;
	private int mCurrentPage = -1;
	private ArrayList<CContact> mListContacts;
	/**
	 * Shared by reference with SpreadContactFrag; createListContactFilter clears and refills this
	 * same instance on the background thread.
	 */
	private List<Pair<String, List<CContact>>> ListContactsFilter = new ArrayList<Pair<String, List<CContact>>>();
	/**
	 * Shared by reference with both child fragments, so selections made in either are visible to
	 * the other.
	 */
	public ArrayList<CContact> mListContactsSend = new ArrayList<CContact>();
	private View mViewTouchScrollDown;
	private ScrollDownOnTouchListener mScrollDownOnTouchListener = new ScrollDownOnTouchListener();
	/**
	 * Forwarded to SpreadSendFrag only in switchSpreadSend, which runs during view creation, so
	 * setObj must be called before the view is built to reach it.
	 */
	private Object mObject;
	
	public Object getObj() {
		return mObject;
	}

	public void setObj(Object mObject) {
		this.mObject = mObject;
	}

	@Override
	public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
		return super.getLayoutInflater(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onActivityCreated");
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onAttach");
		super.onAttach(activity);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
		// setStyle only takes effect when called before onCreateDialog builds the dialog.
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogNoFrame);
		
		// Runs before onCreateView, so the send fragment created in initViewfragment already sees
		// the restored contacts.
		convertStringToList();
	}
	public void convertStringToList(){
		String str = AppPreferenceManager.getContactGroup();
		// The length check makes an empty preference leave mListContactsSend untouched.
		if(str != "" && str.length()>0){
			Gson gson = new Gson();
			Type listType = new TypeToken<List<CContact>>(){}.getType();
			ArrayList<CContact> lst = gson.fromJson(str, listType);
			// A null or empty parse result keeps whatever the list already held.
			if(lst != null && lst.size() > 0){
				mListContactsSend.clear();
				mListContactsSend.addAll(lst);
			}
		}		
	}	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateDialog");
		return super.onCreateDialog(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background lets the layout draw its own backdrop instead of the
		// default dialog frame.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		return initViewfragment(inflater);
	}
	
	@Override
	public void onDestroyView() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroyView");
		super.onDestroyView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}
	public void onBackPress(){
		if(!mAnimationmenu){
			// The Runnable runs on the calling thread's looper and re-enables back handling once
			// the long animation time has passed.
			new Handler().postDelayed(new Runnable(){

				@Override
				public void run() {
					mAnimationmenu = false;					
				}				
			}, getResources().getInteger(android.R.integer.config_longAnimTime));
			mAnimationmenu = true;
			closeDialogAnimation();			
		}
	}	
	private void closeDialogAnimation(){
		if(mViewGroup != null){
			// slidecurrentoutbot is expected to attach an animation to mViewGroup; the listener
			// goes on that animation so dismiss runs only when the slide-out finishes. With no
			// view yet, nothing closes.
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
					dismiss();
				}
			});
		}
	}
	@Override
	public void onStart() {
		super.onStart();
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
		getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// Turning off cancel stops the system from closing the dialog on back, so the key listener
		// below can route back through the animated close.
		setCancelable(false);
		getDialog().setOnKeyListener(mOnKeyListener);
		
	}
	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStop");
		super.onStop(); 
	}
	@Override
	public void onPause() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onPause");
		super.onPause();
	}
	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroy");
		System.gc();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}	
	private DialogInterface.OnKeyListener mOnKeyListener = new Dialog.OnKeyListener() {
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			boolean result = true;
			// Back is consumed only on ACTION_UP; its ACTION_DOWN and every other key return false
			// and fall through to default handling.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP){
				onBackPress();				
			}else{
				result = false;
			}
			return result;
		}
	};
	private View initViewfragment(LayoutInflater inflater){
		
		// mViewGroup keeps the root so closeDialogAnimation can slide it out later.
		ViewGroup result = (ViewGroup) inflater.inflate(R.layout.dialog_spread, null);
		mViewGroup = result;
		
		CustomScrollView mScrollViewBg = (CustomScrollView) result.findViewById(R.id.scroll_bg_s10_profile);
		// The background scroll view is locked so touches cannot move the backdrop.
		mScrollViewBg.setScrollingEnabled(false);
		mViewBg = (ImageView) result.findViewById(R.id.bg_profile_s10);		
		
		BtnClose =(Button) result.findViewById(R.id.bt_close_s35);
		BtnClose.setOnClickListener(mOnClickListener);
		
		mViewTouchScrollDown=result.findViewById(R.id.touch_down_spread);
		mScrollDownOnTouchListener.setmContext(getActivity());
		// A downward gesture on this view calls mIOnListenerTouch, which closes the dialog as if
		// the close button were tapped.
		mScrollDownOnTouchListener.setmIOnListenerTouch(mIOnListenerTouch);
		mViewTouchScrollDown.setOnTouchListener(mScrollDownOnTouchListener);
		
		// Order: start the slide-in, set the background, then attach the send fragment into the
		// inflated container.
		UIUtils.slidebotintop(mViewGroup, getActivity());
		loadThemeBg();
		switchSpreadSend();
		return result;
	}	
	public void loadThemeBg(){
		if(mViewBg!=null){
			// A theme value of -1 shows the bundled pinkbg drawable; any other value loads the
			// stored theme background through ImageLoader.
			if(AppPreferenceManager.getTheme("pref_keyname_theme")==-1){
				mViewBg.setImageResource(R.drawable.pinkbg);
			}else{
				ImageLoader.getInstance().displayImage(AppPreferenceManager.getThemeBackground(), mViewBg);
			}
		}
	}
	private IOnListenerTouch mIOnListenerTouch = new IOnListenerTouch() {
		
		@Override
		public void onAction() {
			if(mOnClickListener  != null && BtnClose != null){
				// Reusing the click path means a gesture close also disables the button and
				// animates like a tap.
				mOnClickListener.onClick(BtnClose);
			}
		}
	};
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_close_s35:
				// The button stays disabled for the long animation time, so quick repeated taps
				// cannot start overlapping slide-outs.
				delayView(v);
				closeDialogAnimation();
				break;

			default:
				break;
			}
		}
	};
	private void delayView(final View v){
		try {
			if(v != null){
				v.setEnabled(false);
				new Handler().postDelayed(new Runnable(){

					@Override
					public void run() {
						v.setEnabled(true);					
					}				
				}, getResources().getInteger(android.R.integer.config_longAnimTime));		
			}
		} catch (Exception e) {
		
		}	
	}
	
	public void switchSpreadSend(){
		FragmentManager mFragmentManager = getChildFragmentManager();
	    FragmentTransaction ft = mFragmentManager.beginTransaction();
	    // The child gets the shared send list and this dialog, which it can use to call back, for
	    // example to start showLoadContact.
	    SpreadSendFrag mSpreadSendFrag = new SpreadSendFrag(this, mListContactsSend);
	    mSpreadSendFrag.setObj(mObject);
	    ft.replace(R.id.content_spread, mSpreadSendFrag);
	    ft.commit();
	}
	private void switchSpreadContact(){
		FragmentManager mFragmentManager = getChildFragmentManager();
	    FragmentTransaction ft = mFragmentManager.beginTransaction();
		SpreadContactFrag mSpreadContactFrag = new SpreadContactFrag(this,mListContactsSend,ListContactsFilter);
		ft.replace(R.id.content_spread, mSpreadContactFrag);
		// This switch runs from an async callback that may arrive after state was saved;
		// commitAllowingStateLoss avoids the IllegalStateException a plain commit throws then.
		ft.commitAllowingStateLoss();
		// Reports the contact screen's name to tracking each time it is shown.
		Tracking.getInstance().sendView(getActivity(), mSpreadContactFrag.getScreenName());
	}

	private class ContactAsyncTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			
		}
		@Override
		protected String doInBackground(String... params) {
			
			// fetchContacts must fill mListContacts before createListContactFilter sorts and
			// groups it; both lock this dialog, so two tasks cannot interleave on the shared
			// lists.
			fetchContacts();
			createListContactFilter();
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... values) {

		}

		@Override
		protected void onPostExecute(String result) {
			// This runs on the UI thread after the background work has finished, so the child
			// fragment gets the completed ListContactsFilter. A dialog closed meanwhile shows
			// nothing; one whose state was saved still gets the picker.
			if (isAdded())
				switchSpreadContact();
			// The waiting dialog is dismissed even when the picker is not shown.
			UIUtils.dismissWaitingDialog();
		}
		
	}
	
	
	public void showLoadContact(){
		ContactAsyncTask asyncTask = new ContactAsyncTask();
		// The waiting dialog is shown before the task starts and stays up until onPostExecute.
		UIUtils.showWaitingDialog(getActivity(), false);
		asyncTask.execute("");
	}


	/**
	 * Builds a fresh mListContacts each call by querying all contacts, then querying phone rows
	 * per contact id.
	 */
	private synchronized void fetchContacts() {

		mListContacts  = new ArrayList<CContact>();
		Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
		String _ID = ContactsContract.Contacts._ID;
		String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
		String HAS_PHONE_NUMBER =  ContactsContract.Contacts.HAS_PHONE_NUMBER;

		Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
		String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;

		Uri uri = ContactsContract.CommonDataKinds.Email.CONTENT_URI;

		// Get the ContentResolver
		ContentResolver contentResolver = getActivity().getContentResolver();

		// Get the Cursor of all the contacts
		Cursor cursor = contentResolver.query(CONTENT_URI, null, null, null, null);

		// Check whether the cursor is empty or not.
		if (cursor.getCount() > 0) {
			// Iterate through the cursor
			while (cursor.moveToNext()) {
				
				// Get the contacts ID
				String contact_id = cursor.getString(cursor.getColumnIndex(_ID));
				// Get the conatcts name
				String name = cursor.getString(cursor.getColumnIndex(DISPLAY_NAME));
				CContact mcontact  = new CContact();
				mcontact.setName(name);
				// Get the phone number
				int hasPhoneNumber = Integer.parseInt(cursor.getString(
						cursor.getColumnIndex(HAS_PHONE_NUMBER)));

				if (hasPhoneNumber > 0) {   

					Cursor phoneCursor = contentResolver.query(PhoneCONTENT_URI,
							null,
							Phone_CONTACT_ID + " = ?", 
							new String[] { contact_id }, 
							null);

					while (phoneCursor.moveToNext())
					{
						String phoneNumber = phoneCursor.getString(phoneCursor
								.getColumnIndex(NUMBER));
						// Each phone row overwrites the previous one, so a contact with two
						// numbers keeps the last row returned.
						mcontact.setPhone(phoneNumber);
					}					
					phoneCursor.close();					
					// Contacts whose HAS_PHONE_NUMBER is 0 are never added.
					mListContacts.add(mcontact);
				}
			}
		}
		cursor.close();
	}	

	/**
	 * Sorts case-insensitively, then collects header letters in one pass and builds one group per
	 * header in a second pass. Example: "3x", "anna", "Bob", "bea" sort to that order, giving
	 * headers a, b, then "#", with groups a: anna, b: Bob and bea, #: 3x.
	 */
	private synchronized void createListContactFilter(){
		Collections.sort(mListContacts,new Comparator<CContact>() {
			@Override
			public int compare(CContact lhs, CContact rhs) {
				if (lhs == null ||  rhs==null) return 0;          
				return (lhs.getName().compareToIgnoreCase(rhs.getName()));
			}
		});
		if(ListContactsFilter != null){
			ListContactsFilter.clear();
		}
		ArrayList<String> mArrayListIndex = new ArrayList<String>();
		CContact mContact;
		String idx1 = null, idx2=null;
		boolean hasCharacter = false; 
		for(int i=0 ;i < mListContacts.size(); i++){
			mContact = mListContacts.get(i);
			idx1 = mContact.getName().substring(0, 1).toLowerCase();
			// Because the list is sorted, equal first letters are adjacent, so comparing only with
			// the last header adds each letter once.
			if(!idx1.equalsIgnoreCase(idx2) && checkCharacter(idx1)){
				idx2 = idx1;
				mArrayListIndex.add(idx2);
			}else if(!checkCharacter(idx1)){
				hasCharacter =  true;
			}
		}
	
		// "#" is always appended after the letter headers, so the non-letter group comes last.
		if(hasCharacter){
			mArrayListIndex.add("#");
		}
		// Each header scans the full list, and group entries are new CContact copies holding only
		// name and phone.
		for(int k =0 ; k < mArrayListIndex.size(); k++ ){
			List<CContact> mCContacts =  new ArrayList<CContact>();
			for(int i=0;i<mListContacts.size();i++){
				CContact mContactold = mListContacts.get(i);
				idx1 = mContactold.getName().substring(0, 1).toLowerCase();
				if(mArrayListIndex.get(k).toLowerCase().equalsIgnoreCase("#") && !checkCharacter(idx1)){
					CContact cContact = new CContact();
					cContact.setName(mListContacts.get(i).getName());
					cContact.setPhone(mListContacts.get(i).getPhone());
					mCContacts.add(cContact);
				}else if(idx1.equalsIgnoreCase(mArrayListIndex.get(k).toLowerCase())){
					CContact cContact = new CContact();
					cContact.setName(mListContacts.get(i).getName());
					cContact.setPhone(mListContacts.get(i).getPhone());
					mCContacts.add(cContact);
				}
			}
			Pair<String, List<CContact> > mPair =  new Pair<String, List<CContact>>(mArrayListIndex.get(k),mCContacts);
			ListContactsFilter.add(mPair);
		}			
	}
	private  boolean checkCharacter(String idx1) {
		char character = idx1.charAt(0);
		int ascii = (int) character;
		// Only ASCII A–Z and a–z count as letters; digits, symbols and accented letters such as
		// "é" (code 233) fall into the "#" group.
		return (ascii >= 65 && ascii <= 90) || ((ascii >= 97 && ascii <= 122));
	}

}
