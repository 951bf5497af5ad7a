/*
 * Full-screen, frameless dialog that loads the device's contacts that have phone numbers, groups
 * them by first letter and shows them in a RicoFrag child fragment. When no user info is stored, a
 * SignUpDialog is shown first. Its OnLoadPage callback starts the same background load that runs
 * at once for a known user. The background task fills mListContacts, then builds
 * ListContactsFilter from it, and only afterwards switches to RicoFrag on the main thread. Back
 * presses reach onBackPress through a key listener set in onStart, which closes child screens
 * before the dialog's own content.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.object.CContact;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RicoDialog extends DialogFragment {
    private static final String TAG = RicoDialog.class.getSimpleName();
    /**
     * Set only when the host is a HomeActivity, so it stays null under any other activity and its
     * blur view is then not passed on.
     */
    private HomeActivity mHomeActivity;
    /**
     * True while a close animation is under way, so repeated back presses during that time do
     * nothing.
     */
    private boolean mAnimationmenu = false;
    /**
     * Overlay container inside the dialog layout. It starts hidden, and onBackPress zooms it out
     * and removes its fragment when it is visible.
     */
    private ViewGroup mViewGroupDialog;
    /**
     * Raw contacts read by fetchContacts on the background thread, before sorting and grouping.
     */
    private ArrayList<CContact> mListContacts;
    /**
     * Ordered groups for RicoFrag: each pair holds a lowercase letter or "#" and copies of the
     * contacts filed under it.
     */
    private List<Pair<String, List<CContact>>> ListContactsFilter = new ArrayList<Pair<String, List<CContact>>>();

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
        // Matching by simple class name is what makes the cast below succeed only for a
        // HomeActivity host.
        if (activity.getClass().getSimpleName().equals(HomeActivity.class.getSimpleName()))
            mHomeActivity = (HomeActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
        super.onCreate(savedInstanceState);
        // Uses the frameless style so the window can be made full screen and transparent in
        // onCreateView and onStart.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DialogNoFrame);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateDialog");
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = initViewfragment(inflater);
        // Without stored user info the contacts are not read yet; the sign-up dialog's OnLoadPage
        // later starts the load, and OnDetroyDialog dismisses this dialog.
        if (AppPreferenceManager.getUserInfo() == null) {
            SignUpDialog dlgSignup = new SignUpDialog();
            dlgSignup.setmIOnListener(mIOnListener);
            if (mHomeActivity != null)
                dlgSignup.setmViewBlur(mHomeActivity.mBlured);
            // The dialog was just created, so this check lets show run the first time.
            if (dlgSignup.getDialog() == null || !dlgSignup.getDialog().isShowing())
                dlgSignup.show(getChildFragmentManager(), "SignUpDialog");
        } else {
            ContactAsyncTask mContactAsyncTask = new ContactAsyncTask();
            // The waiting dialog stays up until onPostExecute dismisses it.
            UIUtils.showWaitingDialog(getActivity(), false);
            mContactAsyncTask.execute("");
        }
        return view;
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

    /**
     * Handles back in order: pop a child back-stack entry if there is one, then close the visible
     * overlay, otherwise ask RicoFrag to close itself with its animation.
     */
    public void onBackPress() {
        if (getChildFragmentManager().getBackStackEntryCount() > 0)
            getChildFragmentManager().popBackStackImmediate();
        else {
            if (!mAnimationmenu) {
                // Clears the guard after the system's long animation time, about the length of the
                // zoom-out, so back works again afterwards.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mAnimationmenu = false;
                    }
                }, getResources().getInteger(android.R.integer.config_longAnimTime));
                mAnimationmenu = true;
                if (mViewGroupDialog != null && mViewGroupDialog.getVisibility() == View.VISIBLE) {
                    UIUtils.AnimationZoomOut(mViewGroupDialog, getActivity());
                    // The listener is attached to the animation that AnimationZoomOut has just
                    // set, so the view is hidden and its fragment removed only after the zoom
                    // finishes.
                    mViewGroupDialog.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mViewGroupDialog.setVisibility(View.GONE);
                            FragmentManager mFM = getChildFragmentManager();
                            FragmentTransaction mAF = mFM.beginTransaction();
                            // The fragment shown inside the overlay; when there is none, nothing
                            // is committed.
                            Fragment mRicoFrag = mFM.findFragmentById(R.id.content_nonedialog);
                            if (mRicoFrag != null) {
                                mAF.remove(mRicoFrag);
                                mAF.commit();
                            }
                        }
                    });
                } else {
                    Fragment mfragment = getChildFragmentManager().findFragmentById(R.id.content_none);
                    // Checking the class name keeps the cast safe when another fragment sits in
                    // content_none.
                    if (mfragment != null && mfragment.getClass().getSimpleName().equals(RicoFrag.class.getSimpleName()))
                        ((RicoFrag) mfragment).closeFragAnimation();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
        // Makes the dialog window fill the screen.
        getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        getDialog().setOnKeyListener(mOnKeyListener);
        // With cancel turned off, back presses go only through mOnKeyListener and onBackPress
        // rather than closing the dialog directly.
        setCancelable(false);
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

    private View initViewfragment(LayoutInflater inflater) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.dialog_none, null);
        mViewGroupDialog = (ViewGroup) view.findViewById(R.id.content_nonedialog);
        mViewGroupDialog.setVisibility(View.GONE);
        // Returning true consumes every touch on the overlay, so taps do not reach the views
        // beneath it.
        mViewGroupDialog.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        return view;
    }

    //***chuyển qua rico
    public void switchRico() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Hands the shared grouped list to the fragment, so it must be complete before this runs.
        RicoFrag mFrag = new RicoFrag(this, ListContactsFilter);
        ft.replace(R.id.content_none, mFrag);
        // Allows the commit even after the state has been saved, because it can run late from
        // onPostExecute.
        ft.commitAllowingStateLoss();
        Tracking.getInstance().sendView(getActivity(), mFrag.getScreenName());
    }

    //***lấy thông tin từ contacts
    private synchronized void fetchContacts() {
        mListContacts = new ArrayList<CContact>();
        Uri CONTENT_URI = ContactsContract.Contacts.CONTENT_URI;
        String _ID = ContactsContract.Contacts._ID;
        String DISPLAY_NAME = ContactsContract.Contacts.DISPLAY_NAME;
        String HAS_PHONE_NUMBER = ContactsContract.Contacts.HAS_PHONE_NUMBER;
        Uri PhoneCONTENT_URI = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String Phone_CONTACT_ID = ContactsContract.CommonDataKinds.Phone.CONTACT_ID;
        String NUMBER = ContactsContract.CommonDataKinds.Phone.NUMBER;
        Uri EmailCONTENT_URI = ContactsContract.CommonDataKinds.Email.CONTENT_URI;
        ContentResolver contentResolver = getActivity().getContentResolver();
        Cursor mCursor = contentResolver.query(CONTENT_URI, null, null, null, null);
        // An empty contacts table leaves mListContacts empty, so no groups are built.
        if (mCursor.getCount() > 0) {
            while (mCursor.moveToNext()) {
                String contact_id = mCursor.getString(mCursor.getColumnIndex(_ID));
                String name = mCursor.getString(mCursor.getColumnIndex(DISPLAY_NAME));
                CContact mContact = new CContact();
                mContact.setName(name);
                int hasPhoneNumber = Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(HAS_PHONE_NUMBER)));
                if (hasPhoneNumber > 0) {
                    // Second query limited to this contact's phone rows through the bound
                    // contact_id argument.
                    Cursor mphoneCursor = contentResolver.query(PhoneCONTENT_URI, null, Phone_CONTACT_ID + " = ?", new String[]{contact_id}, null);
                    while (mphoneCursor.moveToNext()) {
                        String phoneNumber = mphoneCursor.getString(mphoneCursor.getColumnIndex(NUMBER));
                        mContact.setPhone(phoneNumber);
                    }
                    mphoneCursor.close();
                    mListContacts.add(mContact);
                }
            }
        }
        mCursor.close();
    }

    /**
     * Sorts contacts by name ignoring case, collects the distinct ASCII first letters, adds "#"
     * last for any other first character, then copies each contact into the group for its letter.
     * For example, alice, Bob, bill and 3rd sort as 3rd, alice, bill, Bob and give a:[alice],
     * b:[bill, Bob], #:[3rd].
     */
    private synchronized void createListContactFilter() {
        //*** sap xep list theo abc
        Collections.sort(mListContacts, new Comparator<CContact>() {
            @Override
            public int compare(CContact lhs, CContact rhs) {
                // A null entry compares as equal, so its place in the order is not fixed.
                if (lhs != null && rhs != null)
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                else return 0;
            }
        });
        boolean chinhthuc = false;
        ArrayList<String> mArrayListIndex = new ArrayList<String>();
        String listIndexold = null;
        // After the case-insensitive sort, names with the same first letter sit next to each
        // other, so comparing with the previous letter is enough to avoid duplicate indexes.
        for (int i = 0; i < mListContacts.size(); i++) {
            CContact mContact = mListContacts.get(i);
            // Each name must have at least one character, because substring(0, 1) takes its first.
            String listIndex = mContact.getName().substring(0, 1).toLowerCase();
            if (!listIndex.equalsIgnoreCase(listIndexold) && checkCharacter(listIndex)) {
                listIndexold = listIndex;
                mArrayListIndex.add(listIndexold);
            } else if (!checkCharacter(listIndex)) {
                // Records that at least one name starts with a digit, symbol or non-ASCII letter,
                // so the "#" group is added once after all letters.
                chinhthuc = true;
            }
        }
        if (chinhthuc)
            mArrayListIndex.add("#");
        //*** tao 1 mang tạm phục vụ cho việc tách danh sách chia thành tập hợp tháo node nhỏ
        for (int i = 0; i < mArrayListIndex.size(); i++) {
            List<CContact> mCContacts = new ArrayList<CContact>();
            for (int j = 0; j < mListContacts.size(); j++) {
                CContact mContactold = mListContacts.get(j);
                String listIndex = mContactold.getName().substring(0, 1).toLowerCase();
                // The "#" group collects every name whose first character is not an ASCII letter;
                // the other groups match the letter ignoring case.
                if (mArrayListIndex.get(i).toLowerCase().equalsIgnoreCase("#") && !checkCharacter(listIndex)) {
                    // New CContact objects with only name and phone go into the groups, separate
                    // from the ones in mListContacts.
                    CContact mContactNew = new CContact();
                    mContactNew.setName(mListContacts.get(j).getName());
                    mContactNew.setPhone(mListContacts.get(j).getPhone());
                    mCContacts.add(mContactNew);
                } else if (listIndex.equalsIgnoreCase(mArrayListIndex.get(i).toLowerCase())) {
                    CContact mContactNew = new CContact();
                    mContactNew.setName(mListContacts.get(j).getName());
                    mContactNew.setPhone(mListContacts.get(j).getPhone());
                    mCContacts.add(mContactNew);
                }
            }
            Pair<String, List<CContact>> mPair = new Pair<String, List<CContact>>(mArrayListIndex.get(i), mCContacts);
            ListContactsFilter.add(mPair);
        }
    }

    //*** kiem tra a-z
    private boolean checkCharacter(String listIndex) {
        // Only the first character is checked: codes 65 to 90 and 97 to 122 are ASCII A to Z and a
        // to z.
        int ascii = listIndex.charAt(0);
        return (ascii >= 65 && ascii <= 90 || ascii >= 97 && ascii <= 122);
    }

    //*** inner class
    private class ContactAsyncTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            // Both steps run off the main thread; grouping depends on the list that fetchContacts
            // has just filled.
            fetchContacts();
            createListContactFilter();
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        /**
         * Runs on the main thread after loading, so the fragment transaction and the
         * waiting-dialog dismissal happen only once the grouped list is built. A dialog closed
         * meanwhile shows nothing; one whose state was saved still gets the list.
         */
        @Override
        protected void onPostExecute(String result) {
            if (isAdded())
                switchRico();
            UIUtils.dismissWaitingDialog();
        }
    }

    private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean handled = false;
            // Only the key-up event of BACK calls onBackPress, so one press runs it once; all
            // other keys are left to the default handling.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    onBackPress();
                    handled = true;
                }
            }
            return handled;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    break;
            }
        }
    };

    /**
     * Listener passed to SignUpDialog; only OnDetroyDialog and OnLoadPage act, the rest do
     * nothing.
     */
    private IOnListener mIOnListener = new IOnListener() {
        @Override
        public void OnData(String alias) {
        }

        @Override
        public void OnError(String error) {
        }

        @Override
        public void OnVisiableViewBlur() {
        }

        @Override
        public void OnDetroyDialog() {
            dismiss();
        }

        @Override
        public void OnDetroyDialogAnimation() {
        }

        @Override
        public void OnLoadPage() {
            // Same load sequence as in onCreateView, started once sign-up reports the page can
            // load.
            ContactAsyncTask mContactAsyncTask = new ContactAsyncTask();
            UIUtils.showWaitingDialog(getActivity(), false);
            mContactAsyncTask.execute("");
        }

        @Override
        public void OnLoadPageTrail() {
        }

        @Override
        public boolean isDialogTrail() {
            return false;
        }
    };
}
