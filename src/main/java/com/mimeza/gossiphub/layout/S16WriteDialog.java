/*
 * Shows a full-screen dialog that hosts the screen for writing a complaint, either new or being
 * edited. On its first start it checks for a signed-in user. Without one it shows a sign-up
 * dialog, whose listener resumes the same flow. With one it stores the GPS position and asks the
 * server for the list of title prefixes. An OK reply fills the title list and puts S16WriteFrag
 * into the writer container. switchPopup and closeViewDialog open and close a PopupS16Frag overlay
 * built from that list. The back key is routed through onBackPress, which closes whichever of the
 * two is on top with its animation.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.adapter.S16Adapter;
import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.object.COneComplaint;
import com.mimeza.gossiphub.object.CTitleComplaint;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.GPSTracker;
import com.mimeza.gossiphub.utils.JsonHttpResponseHandlerCustomer;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses two child containers from dialog_s16_write: content_s16write for the writer and
 * content_s16writedialog as a touch-blocking overlay for the title popup.
 */
public class S16WriteDialog extends DialogFragment {
    private static final String TAG = S16WriteDialog.class.getSimpleName();

    /**
     * Set for config_longAnimTime after a back press starts a close animation. Any back press
     * while it is true is ignored, so a close animation is not started twice.
     */
    private boolean mAnimationmenu = false;
    private final static int KEY_TEXT = 65488;
    private final static int KEY_VIEW = 65489;
    /**
     * Title prefixes from the server, null until the first OK reply. While it is null, switchPopup
     * does nothing.
     */
    private ArrayList<CTitleComplaint> arrayCTitleComplaints = null;

    /**
     * Edit mode handed to S16WriteFrag. It is kept across re-creation under the "isedit" key.
     */
    private boolean isedit = false;
    private COneComplaint mOneComplaint = null;
    /**
     * Set only when the host activity's simple class name equals HomeActivity's. Otherwise it
     * stays null and the sign-up dialog gets no blur view.
     */
    private HomeActivity mHomeActivity;

    public COneComplaint getmOneComplaint() {
        mOneComplaint = new COneComplaint();
        return mOneComplaint;
    }

    public String getSuggestHashTags() {
        return mSuggestHashTags;
    }

    /**
     * True until the first onStart of this instance ends. The sign-in check and title request
     * therefore run once per instance, not on every restart. A re-created instance starts with it
     * true again and repeats them.
     */
    private boolean isAnimationStar = true;
    /**
     * Reacts only to the release of the back key and consumes it. Every other key event returns
     * false and is left to the dialog.
     */
    private DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean result = false;
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                onBackPress();
                result = true;
            }
            return result;
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                default:
                    return;
            }
        }
    };

    /**
     * Hashtag given by the caller, exposed through getSuggestHashTags and saved under "hashtag".
     */
    private String mSuggestHashTags = "";

    /**
     * Used by the fragment manager when it re-creates the dialog; onCreate then takes the mode, the
     * hashtag and the gossip being edited from the saved state.
     */
    public S16WriteDialog() {
    }

    /**
     * Any value set here is lost when the fragment manager re-creates the dialog through the empty
     * constructor. onCreate then restores it from the saved state.
     */
    public S16WriteDialog(boolean isedit) {
        this.isedit = isedit;
    }

    public S16WriteDialog(boolean isedit,String hashTag) {
        this.isedit = isedit;
        mSuggestHashTags = hashTag;
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        return super.getLayoutInflater(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle arg0) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onActivityCreated");
        super.onActivityCreated(arg0);
    }

    @Override
    public void onAttach(Activity activity) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onAttach");
        super.onAttach(activity);
        // Matches by simple name rather than by type, so a subclass of HomeActivity is not picked
        // up.
        if (activity.getClass().getSimpleName().equals(HomeActivity.class.getSimpleName())) {
            mHomeActivity = (HomeActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
        super.onCreate(savedInstanceState);
        // Reads back the three keys written in onSaveInstanceState. A null complaint is saved as
        // Gson's JSON text for null and comes back as null.
        if (savedInstanceState != null) {
            isedit = savedInstanceState.getBoolean("isedit");
            mSuggestHashTags = savedInstanceState.getString("hashtag");
            mOneComplaint = new Gson().fromJson(savedInstanceState.getString("complaint"), COneComplaint.class);
        }
        // Has to run in onCreate, before onCreateDialog builds the dialog, for the style to take
        // effect.
        setStyle(STYLE_NO_TITLE, R.style.DialogNoFrame);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateDialog");
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
        // Requesting the feature works only because the dialog's content view has not been set yet
        // at this point.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return initViewfragment(inflater);
    }

    @Override
    public void onDestroyView() {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle arg0) {
        GKIMLog.lf(getActivity(), 1, TAG + "=>onSaveInstanceState");
        super.onSaveInstanceState(arg0);
        // These keys must stay in step with the ones read in onCreate.
        arg0.putBoolean("isedit", isedit);
        arg0.putString("hashtag", mSuggestHashTags);
        arg0.putString("complaint", new Gson().toJson(mOneComplaint));
    }

    /**
     * Checks in order: a child back stack entry is popped first. Otherwise, if the title overlay
     * is visible its popup is closed with animation. Otherwise the writer runs its close
     * animation, which is expected to end the dialog.
     */
    public void onBackPress() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {
            getChildFragmentManager().popBackStackImmediate();
        } else {
            if (!mAnimationmenu) {
                // The reset is posted before the flag is set, but both run on the main thread, so
                // the reset always runs after this method returns.
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        mAnimationmenu = false;
                    }
                }, getResources().getInteger(android.R.integer.config_longAnimTime));
                mAnimationmenu = true;

                // The overlay's visibility decides which child is on top. switchPopup shows it and
                // closeViewDialog hides it.
                if (mViewGroupDialog != null
                        && mViewGroupDialog.getVisibility() == View.VISIBLE) {
                    Fragment fragment = fragmentManager
                            .findFragmentById(R.id.content_s16writedialog);
                    if (fragment != null
                            && fragment.getClass().getSimpleName()
                            .equals(PopupS16Frag.class.getSimpleName())) {
                        PopupS16Frag popupS16Frag = (PopupS16Frag) fragment;
                        popupS16Frag.closeViewAnim(true);
                    }
                } else {
                    Fragment fragment = fragmentManager
                            .findFragmentById(R.id.content_s16write);
                    if (fragment != null
                            && fragment.getClass().getSimpleName()
                            .equals(S16WriteFrag.class.getSimpleName())) {
                        S16WriteFrag s16WriteFrag = (S16WriteFrag) fragment;
                        s16WriteFrag.closeFragAnimation();
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
        // Done in onStart, once the dialog window exists, so the dialog fills the screen.
        getDialog().getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        getDialog().setOnKeyListener(mOnKeyListener);
        // Touches outside and the system cancel do not close the dialog. It closes only through
        // dismiss calls and the back handling above.
        setCancelable(false);
        if (isAnimationStar) {
            // With no stored user, sign-up runs first. Its listener's OnLoadPage continues with
            // the location check, and its OnDetroyDialog closes this dialog too.
            if (AppPreferenceManager.getUserInfo() == null) {
                SignUpDialog dialog = new SignUpDialog();
                dialog.setmIOnListener(mIOnListener);
                if (mHomeActivity != null) {
                    dialog.setmViewBlur(mHomeActivity.mBlured);
                }
                if (dialog.getDialog() == null || !dialog.getDialog().isShowing()) {
                    dialog.show(getChildFragmentManager(), "SignUpDialog");
                }
            } else {
                final GPSTracker gps = new GPSTracker(getActivity());
                // check if GPS enabled
                if (gps.canGetLocation()) {
                    // The position goes into shared static fields of UIUtils before the title
                    // request, for other code to read.
                    UIUtils.latitude = gps.getLatitude();
                    UIUtils.longitude = gps.getLongitude();
                    RequestTitleComplaint();
                } else {
                    // Without a location the writer cannot continue, so the settings prompt is
                    // shown and this dialog closes.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // can't get location
                            // GPS or Network is not enabled
                            // Ask user to enable GPS/network in settings
                            gps.showSettingsAlert();
                            dismiss();
                        }
                    });
                }


            }
        }
        isAnimationStar = false;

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

    private ViewGroup mViewGroup;
    private ViewGroup mViewGroupDialog;

    /**
     * Inflates with no parent, keeps the root and the overlay container, and returns the root as
     * the dialog's content.
     */
    private View initViewfragment(LayoutInflater inflater) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.dialog_s16_write, null);
        mViewGroup = rootView;
        mViewGroupDialog = (ViewGroup) mViewGroup.findViewById(R.id.content_s16writedialog);
        // The overlay starts hidden, so the first back press goes to the writer.
        mViewGroupDialog.setVisibility(View.GONE);
        // swallow touches so they don't reach the views underneath the popup
        mViewGroupDialog.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        return rootView;
    }

    /**
     * Does nothing when the overlay is already hidden. Otherwise it hides the overlay at once and
     * removes the popup fragment found in that container. The removal is committed asynchronously.
     * The edit text argument is not read.
     */
    public void closeViewDialog(final EditText editText) {
        if (mViewGroupDialog != null && mViewGroupDialog.getVisibility() == View.VISIBLE) {
            mViewGroupDialog.setVisibility(View.GONE);
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            Fragment fragment = fragmentManager
                    .findFragmentById(mViewGroupDialog.getId());
            if (fragment != null) {
                fragmentTransaction.remove(fragment);
                fragmentTransaction.commit();
            }
        }
    }

    private StoryDetailFrag mStoryDetailFrag;

    /**
     * Called only after an OK title reply. setmStoryDetailFrag and setmIOnListener2 must therefore
     * be called before that reply arrives, or the writer gets nulls. The writer replaces the
     * container without a back stack entry, so onBackPress never pops it.
     */
    public void switchWriteFrag() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        S16WriteFrag s16WriteFrag = new S16WriteFrag(this, isedit);
        s16WriteFrag.setmOneComplaint(mOneComplaint);
        s16WriteFrag.setmStoryDetailFrag(mStoryDetailFrag);
        s16WriteFrag.setmIOnListener(mIOnListener2);
        fragmentTransaction.replace(R.id.content_s16write, s16WriteFrag);
        fragmentTransaction.commit();
        // Reports the writer's screen name as a viewed screen once the transaction is committed.
        Tracking.getInstance().sendView(getActivity(), s16WriteFrag.getScreenName());
    }

    EditText txtContent;

    /**
     * Ignored until titles are loaded. The overlay is made visible in the same call, while the
     * popup commit completes later. The edit text is stored so that nextFocus can move focus to it
     * after a choice.
     */
    public void switchPopup(View view, String title, EditText mEditText) {
        if (arrayCTitleComplaints != null) {
            S16Adapter mS16Adapter = new S16Adapter(getActivity(), arrayCTitleComplaints, title);
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();
            PopupS16Frag popupS16Frag = new PopupS16Frag(view, this);
            popupS16Frag.setmAdapter(mS16Adapter);
            fragmentTransaction.replace(R.id.content_s16writedialog, popupS16Frag);
            fragmentTransaction.commit();
            mViewGroupDialog.setVisibility(View.VISIBLE);
            txtContent = mEditText;
        }
    }

    /**
     * Listener handed to the sign-up dialog. Only OnDetroyDialog and OnLoadPage do anything; the
     * other callbacks are empty and isDialogTrail returns false.
     */
    private IOnListener mIOnListener = new IOnListener() {

        @Override
        public void OnError(String message) {

        }

        @Override
        public void OnDetroyDialog() {
            dismiss();
        }

        @Override
        public void OnData(String alias) {

        }

        // Repeats the signed-in branch of onStart once sign-up reports that the page can load.
        @Override
        public void OnLoadPage() {
            final GPSTracker gps = new GPSTracker(getActivity());
            // check if GPS enabled
            if (gps.canGetLocation()) {
                UIUtils.latitude = gps.getLatitude();
                UIUtils.longitude = gps.getLongitude();
                RequestTitleComplaint();
            } else {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // can't get location
                        // GPS or Network is not enabled
                        // Ask user to enable GPS/network in settings
                        gps.showSettingsAlert();
                        dismiss();
                    }
                });
            }
        }

        @Override
        public void OnLoadPageTrail() {

        }

        @Override
        public void OnVisiableViewBlur() {

        }

        @Override
        public void OnDetroyDialogAnimation() {

        }

        @Override
        public boolean isDialogTrail() {
            return false;
        }

    };
    /**
     * Supplied by the host through setmIOnListener2 and passed on to S16WriteFrag unchanged. It
     * stays null if never set.
     */
    private IOnListener mIOnListener2;
    /**
     * Any status other than "OK" shows the server's "error" text and closes the dialog; a reply that
     * cannot be read closes it with no text. A response with no "status" key does nothing beyond
     * hiding the waiting dialog.
     */
    private JsonHttpResponseHandlerCustomer ResponseGetPrefixTitleComplaint = new JsonHttpResponseHandlerCustomer() {

        @Override
        public void onSuccess(int statusCode, org.json.JSONObject response) {
            UIUtils.dismissWaitingDialog();
            JSONObject object = response;
            Log.d("List title:", response.toString());
            try {
                if (object.has("status")) {
                    if (!object.getString("status").equalsIgnoreCase(
                            "OK")) {
                        String errorMessage = "";
                        // A non-OK reply that has no "error" key throws here and ends in the catch
                        // below.
                        errorMessage = object.getString("error");
                        AlertDialog builder = null;
                        if (getActivity() != null) {
                            builder = (AlertDialog) UIUtils.onCreateDialog(
                                    getActivity(), errorMessage);
                            if (builder != null && !builder.isShowing()) {
                                builder.show();
                            }
                        }
                        dismiss();
                    } else {
                        // Any earlier list is cleared and replaced. If the reply has no
                        // "prefix_title_list", the list stays empty: the writer still opens, and a
                        // later popup shows no titles. For example, a reply of status "OK" with no
                        // other key leads to switchWriteFrag with zero titles.
                        if (arrayCTitleComplaints != null) {
                            arrayCTitleComplaints.clear();
                            arrayCTitleComplaints = null;
                        }
                        arrayCTitleComplaints = new ArrayList<CTitleComplaint>();
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<CTitleComplaint>>() {
                        }.getType();

                        if (object.has("prefix_title_list")) {
                            arrayCTitleComplaints = gson.fromJson(object
                                    .getJSONArray("prefix_title_list")
                                    .toString(), listType);
                        }

                        switchWriteFrag();
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Without an error text or a title list there is no writer to show.
                dismiss();
            }
        }

        @Override
        public void onFailure(Throwable e,
                              org.json.JSONObject errorResponse) {
            // Every failure, whatever its cause, is shown as a lost connection, and the dialog is
            // closed.
            GKIMLog.l(1, TAG + " onFailure:" + errorResponse);
            UIUtils.dismissWaitingDialog();
            AlertDialog builder = null;
            if (getActivity() != null) {
                builder = (AlertDialog) UIUtils.onCreateDialog(getActivity(),
                        getResources().getString(
                                R.string.internet_connection_lost));
                if (builder != null && !builder.isShowing()) {
                    builder.show();
                }
            }
            dismiss();
            super.onFailure(e, errorResponse);
        }

        ;
    };

    /**
     * Without a connection it shows the lost-connection message and closes the dialog, sending
     * nothing. Otherwise it shows a waiting dialog and sends an authorized GET to the fixed title
     * path on the base URL. The reply goes to ResponseGetPrefixTitleComplaint.
     */
    private void RequestTitleComplaint() {
        if (AppPreferenceManager.isConnectionAvailable()) {
            UIUtils.showWaitingDialog(getActivity(), false);

            AsyncHttpClient client = CAsyncHttpClient.getHttpClient();
            // The authorization header is added to the shared client before each request.
            CAsyncHttpClient.addHeaderAuthorization(client);
            client.get(getActivity(), CAsyncHttpClient.getAbsoluteUrl("")
                    + "/api/complaints/getPrefixTitleComplaint/",
                    ResponseGetPrefixTitleComplaint);
        } else {
            AlertDialog builder = (AlertDialog) UIUtils.onCreateDialog(getActivity(), getResources().getString(R.string.internet_connection_lost));
            if (builder != null && !builder.isShowing()) {
                builder.show();
            }
            dismiss();
        }
    }

    public void setmStoryDetailFrag(StoryDetailFrag mStoryDetailFrag) {
        this.mStoryDetailFrag = mStoryDetailFrag;
    }

    public void setmIOnListener2(IOnListener mIOnListener2) {
        this.mIOnListener2 = mIOnListener2;
    }

    /**
     * Requires an earlier switchPopup call, since txtContent is set only there. It focuses that
     * field and asks for the soft keyboard implicitly.
     */
    public void nextFocus() {
        txtContent.requestFocus();
        InputMethodManager imgr = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imgr.showSoftInput(txtContent, InputMethodManager.SHOW_IMPLICIT);
    }

}
