/*
 * Shows a list of complaint stories as a stack of swipeable cards: refreshData adds one
 * ItemHomePager per list entry to mPagerItems in reverse order, so list entry 0 is the topmost
 * child and mCurrentItems indexes the card now on screen. Dragging the top card moves and tilts
 * it. Releasing it far enough from the screen middle plays a fly-out animation, and nextComplaint
 * then reveals the card beneath; back steps return toward entry 0. After every move,
 * setCountRemainItems keeps the counter, back button and two preview titles in step with
 * mCurrentItems. Taps open the story detail or the write, spread and edit dialogs, first asking
 * the activity for sign-up when no user is stored, and an edit can reload one story from the
 * server and redraw its card in place.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.gui.EmptyHomePager;
import com.mimeza.gossiphub.gui.ItemHomePager;
import com.mimeza.gossiphub.object.CComplaints;
import com.mimeza.gossiphub.object.COneComplaint;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.JsonHttpResponseHandlerCustomer;
import com.mimeza.gossiphub.utils.ObjectTagIOnListener;
import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.widget.CustomScrollView;
import com.ixnorex.gossiphub.R;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Data passed to updateComplaint before the view exists is kept in the list and drawn when
 * initViewfragment calls refreshData, since refreshData draws nothing while mPagerItems is null.
 */
public class HomeScreenFrag extends BaseFragment
{
    /**
     * Holds one ItemHomePager per complaint, with child c showing list entry size - 1 - c; only
     * the child at mCurrentItems and, while dragging, the one beneath it are visible.
     */
    public FrameLayout mPagerItems;
    /**
     * Hidden when a card finishes flying out; otherwise it is only looked up from the layout and
     * released in onDestroy.
     */
    public FrameLayout mPagerItemsEmpty;
    private ImageView mAddedToFave;
    private TextView mTxtSearch;

    private ImageView mEditStory;

    private ImageView mViewBg;

    private FrameLayout mLipsWhite;
    private ImageView mBack;
    private FrameLayout mBackStory;
    private TextView mTotal;

    private TextView mTitleBig;
    private FrameLayout mLayoutTitleBig;

    private TextView mTitleSmall;
    private FrameLayout mLayoutTitleSmall;
    private ImageView mImgYellowArrow;

    private TextView mNumberNotification;

    private String TAG = HomeScreenFrag.class.getSimpleName();
    private boolean   mNextPage       = false;
    private HomeActivity mHomeActivity;
    private ViewGroup mViewGroup;

    private ImageView mArrowLeft;
    private ImageView mArrowRight;

    /**
     * Complaints in display order, where entry 0 is the first card shown; updateComplaint refills
     * it in place and onDestroy clears and nulls it.
     */
    private ArrayList<CComplaints> mLstComplaintses = new ArrayList<CComplaints>();
    private Handler mHandler;
    /**
     * Step counter, from 0 to 3, for mRunnable's blink of the yellow arrow; a title tap resets it
     * to 0.
     */
    private int mCountDisplay;

    /**
     * Child index of the card on screen, which equals the number of cards still beneath it; it
     * stays -1 until refreshData builds a non-empty stack. Example: five complaints start at 4,
     * showing list entry 0.
     */
    private int mCurrentItems = -1;

    /**
     * hasMoved marks that an ACTION_MOVE happened in this gesture, and hasMoveProceed marks that
     * the release was handled as a swipe; both are cleared together when the listener returns true
     * for that event.
     */
    private boolean hasMoved        = false;
    private boolean hasMoveProceed  = false;

    /**
     * Raw screen coordinates of the previous touch event (mLastX/mLastY) and of the first event of
     * the gesture (mLastClickX/mLastClickY), where 0 means unset; the second pair feeds the tap
     * test, and both touch cases share mLastX and mLastY.
     */
    private float mLastX        = 0.0f;
    private float mLastY        = 0.0f;
    private float mLastClickX   = 0.0f;
    private float mLastClickY   = 0.0f;

    /**
     * Routes clicks by view id; most cases first call delayView, so a second tap within the long
     * animation time finds the view disabled.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v)
        {
            GKIMLog.l(1,TAG + " onClick:" + v);
            HomeActivity activity = (HomeActivity) getActivity();
            switch (v.getId())
            {
                // There is no break here, so a tap on the search area also runs the back-story
                // case and steps one card back toward entry 0.
                case R.id.bt_search_home:
                    delayView(v);
                case R.id.fl_back_story:
                    delayView(v);
                    backComplaint();
                    break;

                // The arrows ask HomeActivity to swipe its own pager: the left arrow to page 2 and
                // the right arrow to page 0.
                case R.id.bt_arrow_left:
                    {
                        if(activity != null )
                            activity.swipeViewPager(2);
                    }
                    break;

                case R.id.bt_arrow_right:
                    {
                        if(activity != null )
                            activity.swipeViewPager(0);
                    }
                    break;

                case R.id.bt_edit_s7:
                    {
                        delayView(v);
                        DialogFragment dialogwrite = new S16WriteDialog(false);
                        if(!(dialogwrite.getDialog() != null && dialogwrite.getDialog().isShowing()) )
                            dialogwrite.show(getChildFragmentManager(), "DIALOG_S16_WRITE");
                    }
                    break;

                // Writing needs a stored user; without one the activity runs sign-up and is handed
                // mIOnListenerDoWriteStory, whose OnLoadPage calls doWriteStory.
                case R.id. bt_write:
                {
                    delayView(v);
                    if(AppPreferenceManager.getUserInfo() == null)
                    {
                        if(activity != null )
                        {
                            activity.doSignUp(mIOnListenerDoWriteStory);
                        }
                    }
                    else
                        doWriteStory();
                }
                break;

                // The bounds check keeps mCurrentItems, which is -1 before any data, inside the
                // list; the card at child index c shows entry size - 1 - c, so size 5 and c 3
                // opens entry 1.
                case R.id.fl_pager_item_home:
                {
                    delayView(v);
                    if(activity != null &&
                       mLstComplaintses != null &&
                       mLstComplaintses.size() > mCurrentItems &&
                       mCurrentItems >= 0)
                    {
                        activity.showStoryDetailHS(mLstComplaintses.get(mLstComplaintses.size() - 1 - mCurrentItems));
                    }

                }
                break;

                // Tapping either preview title restarts the arrow blink from step 0; removing the
                // pending callback first stops two blink chains from running at once.
                case R.id.ll_title_home_pager_1:
                case R.id.ll_title_home_pager_2:
                {
                    mCountDisplay = 0;
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, 0);
                }
                break;

                // The spread button's tag is the object that sendSMS hands to SpreadDialog; when
                // sign-up is needed, the tag is parked in mIOnListenerSendSms so its OnLoadPage
                // can send it afterwards.
                case R.id.bt_spread:
                {
                    delayView(v);
                    if(AppPreferenceManager.getUserInfo() == null)
                    {
                        if(activity != null )
                        {
                            mIOnListenerSendSms.setObj(v.getTag());
                            activity.doSignUp(mIOnListenerSendSms);
                        }
                    }
                    else
                        sendSMS(v.getTag());
                }
                break;
            }
        }
    };

    /**
     * Sign-up callback for the spread action, in which only OnLoadPage acts: it sends the object
     * stored by setObj before doSignUp.
     */
    private ObjectTagIOnListener mIOnListenerSendSms = new ObjectTagIOnListener()
    {
        @Override
        public void OnData(String data)
        {

        }

        @Override
        public void OnError(String error)
        {

        }

        @Override
        public void OnDetroyDialog()
        {

        }

        @Override
        public void OnLoadPage()
        {
            sendSMS(getObj());
        }

        @Override
        public void OnDetroyDialogAnimation()
        {

        }
    };

    /**
     * Sign-up callback for writing, in which only OnLoadPage acts: it opens the write dialog.
     */
    private ObjectTagIOnListener mIOnListenerDoWriteStory = new ObjectTagIOnListener()
    {
        @Override
        public void OnData(String data)
        {

        }

        @Override
        public void OnError(String error)
        {

        }

        @Override
        public void OnDetroyDialog()
        {

        }

        @Override
        public void OnLoadPage()
        {
                 doWriteStory();
        }

        @Override
        public void OnDetroyDialogAnimation()
        {

        }
    };

 //------------------------------------------------------------------------------
    private long mTimeDown          = -1L;
    /**
     * isOpenStory keeps a downward drag on fl_scroll_down_open from opening the detail more than
     * once per gesture; mTimeDown holds the gesture start time and is -1 when unset.
     */
    private boolean isOpenStory     = false;
    /**
     * True while a card's fly-out animation runs; the pager case consumes and ignores touches
     * until onAnimationEnd or the null-view path clears it.
     */
    private boolean isTinderProcess = false;
    /**
     * Drives card swiping on the pager and a pull-down-to-open gesture; returning true consumes
     * the event, while returning false lets click handling run.
     */
    public View.OnTouchListener mOnTouchListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View view, MotionEvent event)
        {
            GKIMLog.l(1,TAG + " onTouch:" + view);
            switch (view.getId())
            {
                case R.id.fl_pager_item_home:
                    if (isTinderProcess)
                        return true;

                    GKIMLog.l(1,TAG + "=>onTouch fl_pager_item_home: " + event.getAction() + " " + event.getX() + " " + event.getY());
                    Rect winrect = new Rect();
                    final FrameLayout pagerLayout = (FrameLayout) view;
                    if (pagerLayout == null) return false;
                    // A child count below mCurrentItems means the stack no longer matches the
                    // index; when the count is equal, getChildAt returns null and the next check
                    // stops.
                    if (pagerLayout.getChildCount() < mCurrentItems) return false;

                    pagerLayout.getWindowVisibleDisplayFrame(winrect);
                    final View v = pagerLayout.getChildAt(mCurrentItems);
                    if (v == null) return false;
                    v.getWindowVisibleDisplayFrame(winrect);
                    // Width of the visible window frame, used as the reference for both the
                    // release test and the tilt.
                    final int windowwidth = winrect.width();

                    // Swiping needs a card beneath the current one, so the last card (index 0) and
                    // the -1 empty state skip to the final return false and get only click
                    // handling.
                    if (mCurrentItems > 0)
                    {
                        GKIMLog.l(1,TAG + "=>onTouch mCurrentItems: " + mCurrentItems);
                        switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                                // Raw screen coordinates are used because they do not shift as the
                                // card under the finger moves and rotates.
                                mLastX = (int) event.getRawX();
                                mLastY = (int) event.getRawY();

                                if (mTimeDown == -1)
                                    mTimeDown = System.currentTimeMillis();
                                if (mLastClickX == 0 && mLastClickY == 0)
                                {
                                    mLastClickX = event.getRawX();
                                    mLastClickY = event.getRawY();
                                }
                                GKIMLog.l(1,TAG + " move it :" + getXRatioFromMiddleScreen(windowwidth, event.getRawX()));
                                break;

                            case MotionEvent.ACTION_UP:
                            case MotionEvent.ACTION_CANCEL:
                                // A release after movement decides between flying out and snapping
                                // back; without movement, the card beneath, if it was shown, is
                                // hidden again.
                                if (hasMoved)
                                {
                                    boolean bAnimOut = false;
                                    GKIMLog.l(1,TAG + " move it 11:" + getXRatioFromMiddleScreen(windowwidth, event.getRawX()));
                                    // The card flies out when released in the outer quarters of
                                    // the width. With width 1080 the middle is 540, so x 900 gives
                                    // 360/540 = 0.67 and flies right, while x 700 gives 0.30 and
                                    // snaps back.
                                    if (getXRatioFromMiddleScreen(windowwidth, event.getRawX()) >= 0.5f)
                                    {
                                        bAnimOut = true;
                                        isTinderProcess = true;
                                    }
                                    animateComplaintView(v, windowwidth, checkLeft(windowwidth, event.getRawX()), bAnimOut);
                                    hasMoveProceed = true;
                                }
                                else
                                    pagerLayout.getChildAt(mCurrentItems - 1).setVisibility(View.INVISIBLE);

                                // a short touch without movement counts as a tap
                                if ((System.currentTimeMillis() - mTimeDown) < 150 && Math.abs(mLastClickX - event.getRawX()) < 5.0f && Math.abs(mLastClickY - event.getRawY()) < 5.0f)
                                {
                                    mTimeDown = -1L;
                                    delayView(v);
                                    HomeActivity activity = (HomeActivity)getActivity();
                                    activity.showStoryDetailHS(mLstComplaintses.get(mLstComplaintses.size() - 1 - mCurrentItems));
                                }

                                // Clearing every gesture field lets the next ACTION_DOWN record a
                                // fresh start point, with 0 and -1 serving as the unset markers.
                                mTimeDown = -1;
                                mLastX = 0;
                                mLastY = 0;
                                mLastClickX = 0;
                                mLastClickY = 0;
                                break;

                            case MotionEvent.ACTION_MOVE:
                                // Each move shifts the card by the raw x change since the previous
                                // event and shows the card beneath, so that card is revealed as
                                // the top one slides.
                                hasMoved = true;
                                translateViewByMove(v, windowwidth, mLastX, event.getRawX());
                                pagerLayout.getChildAt(mCurrentItems - 1).setVisibility(View.VISIBLE);
                                mLastX = event.getRawX();
                                mLastY = event.getRawY();
                                if (mTimeDown == -1)
                                    mTimeDown = System.currentTimeMillis();

                                if (mLastClickX == 0 && mLastClickY == 0)
                                {
                                    mLastClickX = event.getRawX();
                                    mLastClickY = event.getRawY();
                                }
                                break;
                            default:
                                break;
                        }
                        // Only a handled swipe release consumes the event; clearing both flags
                        // lets the next gesture start clean.
                        if( hasMoveProceed )
                        {
                            hasMoved        = false;
                            hasMoveProceed  = false;
                            return true;
                        }
                    }
                    break;

                // Pull-down gesture: a drag more than 5 px down with under 5 px sideways from the
                // first point opens the current story's detail once and consumes the event.
                // Example: a first point of (300, 400) and a move to (302, 410) opens it, while
                // (310, 410) does not.
                case R.id.fl_scroll_down_open:
                {
                    GKIMLog.l(1,TAG + " ontouch fl_scroll_down_open:" + event.getX() + " " + event.getY() );
                    switch (event.getAction())
                    {
                        case MotionEvent.ACTION_DOWN:
                        case MotionEvent.ACTION_MOVE:
                            if( mLastY == 0 && mLastX == 0 )
                            {
                                mLastX = event.getRawX();
                                mLastY = event.getRawY();
                            }

                            if( !isOpenStory )
                            {
                                if( event.getRawY() - mLastY  > 5 && Math.abs(event.getRawX() - mLastX) < 5 )
                                {
                                    isOpenStory = true;
                                    HomeActivity activity = (HomeActivity) getActivity();
                                    activity.showStoryDetailHS(mLstComplaintses.get(mLstComplaintses.size() - 1 - mCurrentItems));
                                    return true;
                                }
                            }
                        break;
                        // Release clears the anchor and the once-only guard for the next pull.
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            mLastX = 0;
                            mLastY = 0;
                            isOpenStory = false;
                        break;
                    }
                }
                break;

                default:
                    break;
            }
            return false;
        }
    };

 //------------------------------------------------------------------------------
    private Runnable mRunnable = new Runnable() {
        // Blinks the yellow arrow: steps 0 and 2 show it, step 1 hides it, and each step reposts
        // itself after 300 ms; step 3 hides it and stops, so one blink lasts about 900 ms.
        @Override
        public void run() {

            if(mCountDisplay == 0 || mCountDisplay == 2)
                mImgYellowArrow.setVisibility(View.VISIBLE);
            else if(mCountDisplay == 1)
                mImgYellowArrow.setVisibility(View.INVISIBLE);
            else if(mCountDisplay == 3)
            {
                mImgYellowArrow.setVisibility(View.INVISIBLE);
                mHandler.removeCallbacks(mRunnable);
                return;
            }

            mCountDisplay++;

            mHandler.postDelayed(mRunnable, 300);
        }
    };
 //------------------------------------------------------------------------------
    private ObjectTagIOnListener mObjectTagIOnListener = new ObjectTagIOnListener()
    {
        // Expects its obj to be a view tagged with a CComplaints and reloads that story through
        // downloadContent; any null along the way ends the call quietly.
        @Override
        public void OnLoadPage()
        {
            if (getObj() == null ) return;

            View v = (View)getObj();
            if( v == null) return;
            CComplaints cComplaints = (CComplaints) v.getTag();
            if( cComplaints == null ) return;

            downloadContent(cComplaints.getComplaint_id(), v);
        }
    };
 //------------------------------------------------------------------------------
    public JsonHttpResponseHandlerCustomer ResponseOneComplaint = new JsonHttpResponseHandlerCustomer()
    {
        // Handles the getOneComplaint reply for the view stored by downloadContent: the view's tag
        // is the CComplaints to update, and its R.id.bt_edit_s7 tag is the ItemHomePager to
        // redraw.
        @Override
        public void onSuccess(JSONObject response)
        {
            GKIMLog.l(1,TAG + " API_GET_ONE_COMPLAINT:" + response);
            View v = (View) getObj();
            CComplaints cComplaints  = null;
            ItemHomePager itemHomePager  = null;
            if( v != null )
            {
                if(v.getTag() != null)
                    cComplaints = (CComplaints) v.getTag();

                // The ItemHomePager is kept as a keyed tag on the card view so it can be redrawn
                // once the data is copied.
                if(v.getTag(R.id.bt_edit_s7) != null)
                    itemHomePager = (ItemHomePager) v.getTag(R.id.bt_edit_s7);
            }
            UIUtils.dismissWaitingDialog();

            // Only a reply with status OK and a complaint object updates data; any other status
            // shows its error text in a dialog, and a reply with no status only closes the waiting
            // dialog.
            if(response.has("status") )
            {
                try
                {
                    if (response.getString("status").equalsIgnoreCase("OK") )
                    {
                        if(response.has("complaint") )
                        {
                            COneComplaint oneComplaint;
                            Gson gson = new Gson();
                            oneComplaint = new COneComplaint();
                            oneComplaint = gson.fromJson(response.getJSONObject("complaint").toString() , COneComplaint.class);
                            GKIMLog.l(1,TAG + " mOneComplaint:" + oneComplaint.getComplaint_id());
                            // Fields are copied into the existing CComplaints rather than
                            // replacing it, so every holder of that object sees the new values;
                            // leftday is stored as text.
                            if (cComplaints != null  &&  oneComplaint != null )
                            {
                                cComplaints.setComplaint_id(oneComplaint.getComplaint_id());
                                cComplaints.setTitle(oneComplaint.getTitle());
                                cComplaints.setMessage(oneComplaint.getMessage());
                                cComplaints.setTags(oneComplaint.getTags());
                                cComplaints.setStatus(oneComplaint.getStatus());
                                cComplaints.setImage(oneComplaint.getImage());
                                cComplaints.setTotal_comments(oneComplaint.getTotal_comments());
                                cComplaints.setPost_date(oneComplaint.getPost_date());
                                cComplaints.setPost_modified(oneComplaint.getPost_modified());
                                cComplaints.setFollower(oneComplaint.getFollower());
                                cComplaints.setIsfollow(oneComplaint.getIsfollow());
                                cComplaints.setLeftday(""+oneComplaint.getLeftday());
                                cComplaints.setUser_info(oneComplaint.getUser_info());
                                if(itemHomePager != null)
                                    itemHomePager.refreshData();
                            }

                        }
                    }
                    else
                    {
                        String error = response.getString("error");
                        AlertDialog dialog = (AlertDialog)UIUtils.onCreateDialog(getActivity(), error);
                        if(dialog != null && !dialog.isShowing())
                            dialog.show();
                    }
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
            super.onSuccess(response);
        }

        // On a network or HTTP failure, the waiting dialog is closed and a connection-lost alert
        // is shown.
        @Override
        public void onFailure(Throwable e, JSONObject errorResponse)
        {
            UIUtils.dismissWaitingDialog();
            AlertDialog dialog = (AlertDialog)UIUtils.onCreateDialog(getActivity(), getString(R.string.internet_connection_lost));
            if(dialog != null && !dialog.isShowing())
                dialog.show();
            super.onFailure(e, errorResponse);
        }
    };
 //------------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
            GKIMLog.lf(getActivity(), 1,TAG + "=>onCreate");
            super.onCreate(savedInstanceState);
            // Created here so it exists before any title tap posts mRunnable and before onDestroy
            // removes it.
            mHandler = new Handler();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
            GKIMLog.lf(getActivity(), 1,TAG + "=>onCreateView");
            return initViewfragment(inflater);
	}

	@Override
	public void onAttach(Activity activity) 
	{
            GKIMLog.lf(getActivity(), 1,TAG + "=>onAttach");
            super.onAttach(activity);
            // Cached for editMyStory and refreshData; onAttach runs before onCreateView, so the
            // first refreshData can already disable the activity's pager.
            mHomeActivity = (HomeActivity) getActivity();
	}

	@Override
	public void onDestroyView() 
	{
            GKIMLog.lf(getActivity(), 1,TAG + "=>onDestroyView");
            super.onDestroyView();
	}

	@Override
	public void onStart() 
	{
            GKIMLog.lf(getActivity(), 1,TAG + "=>onStart");
            super.onStart();
	}
	
	@Override
	public void onResume()
	{
            GKIMLog.lf(getActivity(), 1,TAG + "=>onResume");
            super.onResume();
            // Touch handling on the pager is active only while the fragment is resumed; onPause
            // removes the listener and this call puts it back.
            if( mPagerItems != null)
                mPagerItems.setOnTouchListener(mOnTouchListener);
	}

	@Override
	public void onPause() 
	{
            GKIMLog.lf(getActivity(), 1,TAG + "=>onPause");
            if( mPagerItems != null)
                mPagerItems.setOnTouchListener(null);
            super.onPause();
	}

	@Override
	public void onStop()
	{
            GKIMLog.lf(getActivity(), 1,TAG + "=>onStop");
            super.onStop();
        }

        /**
         * Walks the tree depth-first, detaching each background drawable's callback and then
         * emptying every ViewGroup, so the drawables no longer refer to the views.
         */
        private void unbindDrawables(View view)
        {
            if (view.getBackground() != null)
            {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup)
            {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }

        }
 	@Override
	public void onDestroy()
	{
            GKIMLog.lf(getActivity(), 1,TAG + "=>onDestroy");
            super.onDestroy();

            // Stops any pending arrow blink before fields are cleared, then empties the list and
            // both view trees; after this the list is null.
            mHandler.removeCallbacks(mRunnable);
            mLstComplaintses.clear();
            mLstComplaintses = null;
            unbindDrawables(mPagerItems);
            mPagerItems = null;
            unbindDrawables(mPagerItemsEmpty);
            mPagerItemsEmpty = null;

            mTitleBig = null;
            mLayoutTitleBig = null;
            mTitleSmall = null;
            mLayoutTitleSmall = null;
            mTotal = null;
            mLipsWhite = null;
            mTxtSearch = null;
            mBack = null;
            mBackStory = null;
            mAddedToFave = null;
            mHomeActivity = null;
            mViewGroup = null;
            mArrowLeft = null;
            mArrowRight = null;
        }

    /**
     * Inflates with no parent, so the MATCH_PARENT params are set by hand, then finds and wires
     * the views and draws the current list. refreshData runs only after the pager, title, total,
     * lip and back views are found, because it writes to all of them.
     */
    private View  initViewfragment(LayoutInflater inflater)
    {
        ViewGroup result = (ViewGroup) inflater.inflate(R.layout.frag_s7_home, null);
        result.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewGroup = result;

        CustomScrollView customScrollViewBg = (CustomScrollView) result.findViewById(R.id.scroll_bg_s10_profile);
        // The background image sits in a scroll view that must not scroll with user input.
        customScrollViewBg.setScrollingEnabled(false);

        mViewBg = (ImageView) result.findViewById(R.id.bg_profile_s10);

        LinearLayout search = (LinearLayout)result.findViewById(R.id.bt_search_home);
        search.setOnClickListener(mOnClickListener);

        mBack = (ImageView) result.findViewById(R.id.bt_back);
        mBackStory = (FrameLayout) result.findViewById(R.id.fl_back_story);
        mBackStory.setOnClickListener(mOnClickListener);

        mPagerItems = (FrameLayout) result.findViewById(R.id.fl_pager_item_home);
        mPagerItemsEmpty = (FrameLayout) result.findViewById(R.id.fl_pager_item_home_empty);
        mPagerItems.setOnClickListener(mOnClickListener);
        mPagerItems.setOnTouchListener(mOnTouchListener);

        mNumberNotification = (TextView)result.findViewById(R.id.txt_number_notification);
        if( mNumberNotification != null)
            mNumberNotification.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(), UIUtils.HELVETICA_REGULAR));

        mTitleBig = (TextView)result.findViewById(R.id.title_home_pager_1);
        mLayoutTitleBig = (FrameLayout)result.findViewById(R.id.ll_title_home_pager_1);
        if( mTitleBig != null)
            mTitleBig.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(), UIUtils.HELVETICANEUE_BOLD));

        mTitleSmall = (TextView)result.findViewById(R.id.title_home_pager_2);
        mLayoutTitleSmall = (FrameLayout)result.findViewById(R.id.ll_title_home_pager_2);
        mTitleSmall.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(), UIUtils.HELVETICANEUE_BOLD));

        mTotal = (TextView) result.findViewById(R.id.txt_count_search);
        mTotal.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(), UIUtils.ROBOTO_REGULAR));

        mLipsWhite = (FrameLayout) result.findViewById(R.id.ll_lip_white);

        mTxtSearch = (TextView)result.findViewById(R.id.txt_search);
        mTxtSearch.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(), UIUtils.HELVETICA_REGULAR));

        mAddedToFave  = (ImageView)result.findViewById(R.id.imgv_added_to_fave);
        mArrowLeft  = (ImageView)result.findViewById(R.id.bt_arrow_left);
        mArrowLeft.setOnClickListener(mOnClickListener);
        mArrowRight  = (ImageView)result.findViewById(R.id.bt_arrow_right);
        mArrowRight.setOnClickListener(mOnClickListener);

        refreshData();
        UIUtils.registerDisableOnTouchListener(search,mBack);
        loadThemeBg();

        FrameLayout flTitle1 = (FrameLayout)result.findViewById(R.id.ll_title_home_pager_1);
        flTitle1.setOnClickListener(mOnClickListener);
        FrameLayout flTitle2 = (FrameLayout)result.findViewById(R.id.ll_title_home_pager_2);
        flTitle2.setOnClickListener(mOnClickListener);
        mImgYellowArrow = (ImageView)result.findViewById(R.id.imgv_yellow_arrow);
        mImgYellowArrow.setVisibility(View.INVISIBLE);

        mEditStory = (ImageView)result.findViewById(R.id.bt_edit_s7);
        mEditStory.setOnClickListener(mOnClickListener);

        return result;
    }

    /**
     * A theme value of -1 selects the built-in pink background; any other value loads the stored
     * background image through ImageLoader.
     */
    public void loadThemeBg()
    {
        if(mViewBg != null)
        {
            if(AppPreferenceManager.getTheme("pref_keyname_theme") == -1)
            {
               mViewBg.setImageResource(R.drawable.pinkbg);
            }
            else
            ImageLoader.getInstance().displayImage(AppPreferenceManager.getThemeBackground(),mViewBg);
        }
    }

    /**
     * Copies the given entries into the fragment's own list, so later changes to the caller's list
     * do not touch the cards, then rebuilds the stack.
     */
    public  void  updateComplaint(ArrayList<CComplaints> lstComplaintses)
    {
        GKIMLog.l(1,TAG + " updateComplaint");
        mLstComplaintses.clear();
        mLstComplaintses.addAll(lstComplaintses);

        refreshData();
    }

    /**
     * Rebuilds mPagerItems from the list and resets mCurrentItems to the top card; it does nothing
     * before the view is created.
     */
    public  void  refreshData()
    {
        GKIMLog.l(1,TAG + " refreshData");
        if(mPagerItems != null)
        {
            // For an empty list, the activity's pager is disabled, the titles are blanked and a
            // single EmptyHomePager takes the stack's place.
            if (mLstComplaintses == null || mLstComplaintses.size() <= 0)
            {
                if( mHomeActivity != null ) mHomeActivity.setEnabledViewPager(false);
                if ( mPagerItems.getChildCount() > 0 )
                    mPagerItems.removeAllViews();

                mLayoutTitleSmall.setVisibility(View.VISIBLE);
                mLayoutTitleBig.setVisibility(View.VISIBLE);
                mTitleBig.setText("");
                mTitleSmall.setText("");

                mLipsWhite.setVisibility(View.GONE);
                mBack.setVisibility(View.GONE);

                EmptyHomePager emptyHomePager = new EmptyHomePager(getActivity());
                emptyHomePager.setOnClickListener(mOnClickListener);
                emptyHomePager.refreshData();
                mPagerItems.addView(emptyHomePager);
            }
            else
            {
                mLipsWhite.setVisibility(View.VISIBLE);
                mBack.setVisibility(View.VISIBLE);

                if ( mPagerItems.getChildCount() > 0 )
                    mPagerItems.removeAllViews();

                int i;
                // Adding from the last entry to the first puts entry 0 last, on top of the
                // FrameLayout, so child c holds entry size - 1 - c. Example: entries A, B, C give
                // children C, B, A.
                for( i = (mLstComplaintses.size() - 1); i >= 0; i--)
                {
                    CComplaints complaints = mLstComplaintses.get(i);
                    ItemHomePager itemHomePager = new ItemHomePager(getActivity());
                    itemHomePager.setComplaints(complaints);
                    itemHomePager.setOnClickListener(mOnClickListener);
                    itemHomePager.setOnTouchListener(mOnTouchListener);
                    itemHomePager.refreshData();
                    mPagerItems.addView(itemHomePager);
                }
                // only the top item is shown
                for( i = (mLstComplaintses.size() - 1); i >= 0; i--)
                {
                    if(i == (mLstComplaintses.size() - 1))
                        mPagerItems.getChildAt(i).setVisibility(View.VISIBLE);
                    else
                        mPagerItems.getChildAt(i).setVisibility(View.INVISIBLE);
                }

                // Starts on the top card; for example, 3 entries give mCurrentItems 2, showing
                // entry 0.
                mCurrentItems = mLstComplaintses.size() - 1;
                ItemHomePager itemHomePager = (ItemHomePager) mPagerItems.getChildAt(mCurrentItems);
                setCountRemainItems(itemHomePager);
            }
        }
    }

    /**
     * Counts above 0 are shown as text; 0 or less hides the badge but keeps its space.
     */
    public void setNumberNotification(int numberNotification)
    {
        if( mNumberNotification != null)
        {
            if(numberNotification > 0 )
            {
                mNumberNotification.setVisibility(View.VISIBLE);
                mNumberNotification.setText("" + numberNotification);
            }
            else
                mNumberNotification.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Updates the counter and previews for mCurrentItems. The counter shows how many cards lie
     * beneath (capped at 999), the back button hides on the first card, the big title previews the
     * next entry and the small title the one after. Example: 5 entries and mCurrentItems 4 show
     * entry 0, counter 4, big title from entry 1 and small title from entry 2.
     */
    private void setCountRemainItems(ItemHomePager itemHomePager)
    {
        if(mCurrentItems > 999)
            mTotal.setText("999");
        else
            mTotal.setText("" + mCurrentItems);

        if( mCurrentItems ==  (mLstComplaintses.size() - 1)  )
            mBack.setVisibility(View.INVISIBLE);
        else
            mBack.setVisibility(View.VISIBLE);

        // Previews need cards beneath the current one: one for the big title and two for the small
        // title.
        if( mCurrentItems > 0 )
        {
            mLayoutTitleBig.setVisibility(View.VISIBLE);
            GKIMLog.l(1,TAG + " refreshTitle 11:" + mLstComplaintses.get( mLstComplaintses.size() - 1 - mCurrentItems + 1).getTitle() );
            mTitleBig.setText(mLstComplaintses.get( mLstComplaintses.size() - 1 - mCurrentItems + 1).getTitle() );
        }
        else
            mLayoutTitleBig.setVisibility(View.INVISIBLE);

        if( mCurrentItems > 1 )
        {
            mLayoutTitleSmall.setVisibility(View.VISIBLE);
            GKIMLog.l(1,TAG + " refreshTitle 22:" + mLstComplaintses.get( mLstComplaintses.size() - 1 - mCurrentItems + 2).getTitle() );
            mTitleSmall.setText(mLstComplaintses.get( mLstComplaintses.size() - 1 - mCurrentItems + 2).getTitle()   );
        }
        else
            mLayoutTitleSmall.setVisibility(View.INVISIBLE);
    }
 //------------------------------------------------------------------------------
    private void  nextComplaint()
    {
        // Advances to the card beneath after a fly-out, hiding the old card and resetting the
        // position and rotation of the pager and the new card so no drag offset carries over; at
        // mCurrentItems 0 nothing happens.
        GKIMLog.l(1,TAG + " nextComplaint() mCurrentItems:" + mCurrentItems);
        if( mCurrentItems > 0)
        {
            mPagerItems.setX(0);
            mPagerItems.setY(0);
            mPagerItems.setRotation(0);
            mPagerItems.setTranslationX(0);
            mPagerItems.setTranslationY(0);

            mPagerItems.getChildAt(mCurrentItems).setVisibility(View.INVISIBLE);
            mCurrentItems--;
            ItemHomePager itemHomePager = (ItemHomePager) mPagerItems.getChildAt(mCurrentItems);
            setCountRemainItems(itemHomePager);

            mPagerItems.getChildAt(mCurrentItems).setVisibility(View.VISIBLE);
            mPagerItems.getChildAt(mCurrentItems).setX(0);
            mPagerItems.getChildAt(mCurrentItems).setY(0);
            mPagerItems.getChildAt(mCurrentItems).setRotation(0);
            mPagerItems.getChildAt(mCurrentItems).setTranslationX(0);
            mPagerItems.getChildAt(mCurrentItems).setTranslationY(0);
            mPagerItems.refreshDrawableState();

        }
    }
 //------------------------------------------------------------------------------
    public void  backComplaint()
    {
        // Steps back toward entry 0 by showing the card above, resetting positions as
        // nextComplaint does; on the first card (mCurrentItems equal to size - 1) nothing happens.
        GKIMLog.l(1,TAG + " backComplaint() mCurrentItems:" + mCurrentItems);
        if( mCurrentItems < (mLstComplaintses.size() - 1))
        {
            mPagerItems.setX(0);
            mPagerItems.setY(0);
            mPagerItems.setRotation(0);
            mPagerItems.setTranslationX(0);
            mPagerItems.setTranslationY(0);

            mPagerItems.getChildAt(mCurrentItems).setVisibility(View.INVISIBLE);
            mCurrentItems++;
            ItemHomePager itemHomePager = (ItemHomePager) mPagerItems.getChildAt(mCurrentItems);
            setCountRemainItems(itemHomePager);
            //--------------------------------------
            mPagerItems.getChildAt(mCurrentItems).setVisibility(View.VISIBLE);
            mPagerItems.getChildAt(mCurrentItems).setX(0);
            mPagerItems.getChildAt(mCurrentItems).setY(0);
            mPagerItems.getChildAt(mCurrentItems).setRotation(0);
            mPagerItems.getChildAt(mCurrentItems).setTranslationX(0);
            mPagerItems.getChildAt(mCurrentItems).setTranslationY(0);
            mPagerItems.refreshDrawableState();
        }
    }
 //------------------------------------------------------------------------------
 // disables the view for the duration of a long animation to avoid repeated clicks
//------------------------------------------------------------------------------
    private void delayView(final View v)
    {
        // The Handler is created on the calling thread, normally the UI thread, so re-enabling
        // runs there after the platform's long animation time; any exception, such as a detached
        // fragment having no resources, is swallowed.
        if(v != null)
        {
            try
            {
                v.setEnabled(false);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        v.setEnabled(true);
                    }
                }
              , getResources().getInteger(android.R.integer.config_longAnimTime));
            }
            catch (Exception e){}
        }
    }
 //------------------------------------------------------------------------------
    private void editMyStory(CComplaints cComplaints)
    {
        // Opens the write dialog in edit mode with a copy of the complaint's fields and
        // mObjectTagIOnListener, through the activity's fragment manager; it needs both
        // mHomeActivity and a non-null complaint.
        if(mHomeActivity != null && cComplaints != null)
        {
            S16WriteDialog dialogwrite = new S16WriteDialog(true);
            dialogwrite.setmIOnListener2(mObjectTagIOnListener); //  send listener
            COneComplaint cOneComplaint = dialogwrite.getmOneComplaint();
            cOneComplaint.setComplaint_id(cComplaints.getComplaint_id());
            cOneComplaint.setTitle(cComplaints.getTitle());
            cOneComplaint.setMessage(cComplaints.getMessage());
            cOneComplaint.setTags(cComplaints.getTags());
            cOneComplaint.setStatus(cComplaints.getStatus());
            cOneComplaint.setImage(cComplaints.getImage());
            cOneComplaint.setTotal_comments(cComplaints.getTotal_comments());
            cOneComplaint.setPost_date(cComplaints.getPost_date());
            cOneComplaint.setPost_modified(cComplaints.getPost_modified());
            cOneComplaint.setFollower(cComplaints.getFollower());
            cOneComplaint.setIsfollow(cComplaints.getIsfollow());
            cOneComplaint.setUser_info(cComplaints.getUser_info());

            if(!(dialogwrite.getDialog() != null && dialogwrite.getDialog().isShowing()) )
                dialogwrite.show(mHomeActivity.getSupportFragmentManager(), "DIALOG_S16_WRITE");
        }
    }
 //------------------------------------------------------------------------------
    private void sendSMS(Object object)
    {
        // The object is the spread button's tag from the click; the dialog is shown through the
        // child fragment manager.
        SpreadDialog spreadDialog = new SpreadDialog();
        spreadDialog.setObj(object);
        if(!(spreadDialog.getDialog() != null && spreadDialog.getDialog().isShowing()) )
            spreadDialog.show(getChildFragmentManager(), "spreadDialog");
    }
 //------------------------------------------------------------------------------
  public void  doWriteStory()
  {
      // The search text, or an empty string when that view is gone, is passed to the write dialog
      // as its hashtag.
      String hashTag = "";
      if(mTxtSearch != null)
          hashTag = mTxtSearch.getText().toString();

      DialogFragment dialogwrite = new S16WriteDialog(false,hashTag);
      if(!(dialogwrite.getDialog() != null && dialogwrite.getDialog().isShowing()) )
          dialogwrite.show(getChildFragmentManager(), "DIALOG_S16_WRITE");
  }
 //------------------------------------------------------------------------------
 // true when x lies in the left half of the window
 //------------------------------------------------------------------------------
    private boolean checkLeft(int winWidth, float x)
    {
        // Halving uses integer division, so width 1081 gives 540, and an x exactly on that middle
        // counts as left.
        return  (x <= (winWidth / 2));
    }
 //------------------------------------------------------------------------------
 // distance of x from the middle of the window, relative to half the width
 //------------------------------------------------------------------------------
    private float getXRatioFromMiddleScreen(int winWidth, float x)
    {
        // Example: width 1080 and x 270 give |540 - 270| / 540 = 0.5; the value passes 1 only when
        // x lies outside the frame.
        float whalf = winWidth / 2.0f;
        float dx    = whalf - x;
        return  Math.abs(dx)/whalf;
    }
 //------------------------------------------------------------------------------
 //translate  position movement
 //------------------------------------------------------------------------------
    private void translateViewByMove(View v, int winWidth, float lastX, float x)
    {
        GKIMLog.l(Log.INFO,TAG + "=>onTouch translateViewByMove: ");

        // The card follows the finger horizontally by the change in raw x since the last event,
        // and its tilt grows with distance from the middle, turning negative on the left half.
        boolean bLeft   = checkLeft(winWidth, x);
        float vX        = v.getX();
        float vZ        = v.getRotation();
        float dx        = x - lastX;
        float rZ        = getXRatioFromMiddleScreen(winWidth, x);
        GKIMLog.l(0,String.format(TAG + "=>translateViewByMove: [ %1.02f, %2.02f, %3.02f] with vX,vY,vZ: [ %4.02f, %5.03f, %6.02f]", x, dx, rZ, vX, v.getY(), vZ));
        v.setX(vX + dx);
        if(bLeft) rZ *= -1; /* <> rotate left /right */
        // The ratio is treated as radians, divided by 2π and converted to degrees, so tilt is
        // ratio × 90/π², about 9.1 degrees at a screen edge; for example, ratio 0.67 tilts about
        // 6.1 degrees.
        v.setRotation( (float) Math.toDegrees(rZ/(2*Math.PI)) );
        v.invalidate();
    }
 //------------------------------------------------------------------------------
  private void translateViewBack(View v)
  {
      // Snap-back after a short drag: hides the card beneath and returns the current child to its
      // resting place and angle, which needs mCurrentItems to be at least 1.
      mPagerItems.getChildAt(mCurrentItems - 1).setVisibility(View.INVISIBLE);
      mPagerItems.getChildAt(mCurrentItems).setVisibility(View.VISIBLE);
      mPagerItems.getChildAt(mCurrentItems).setX(0);
      mPagerItems.getChildAt(mCurrentItems).setY(0);
      mPagerItems.getChildAt(mCurrentItems).setRotation(0);
      mPagerItems.getChildAt(mCurrentItems).setTranslationX(0);
      mPagerItems.getChildAt(mCurrentItems).setTranslationY(0);
  }
 //------------------------------------------------------------------------------
 //animation complaint view
//------------------------------------------------------------------------------
    private void animateComplaintView(View v, int winWidth, boolean bleft, boolean bAnimOut)
    {
        // A null view still clears isTinderProcess, so the pager does not stay locked against
        // touches.
        if(v == null)
        {
          isTinderProcess = false;
          return;
        }
        GKIMLog.l(0,TAG + "=>animateComplaintView: left " + bleft + " out " + bAnimOut);
        GKIMLog.l(0,String.format(TAG + "=>animateComplaintView from [ %1.02f, %2.02f, %03.02f] tranX: %4.02f", v.getX(), v.getY(), v.getRotation(), v .getTranslationX()));
        if (bAnimOut)
        {
            // The direction follows the side where the finger was released, so a release on the
            // left half rotates the card out to the left.
            int idA = bleft ? R.anim.rotate_out_left : R.anim.rotate_out_right;
            v.startAnimation(AnimationUtils.loadAnimation(getActivity(), idA));
            // The listener is attached to the started animation; when it ends, the empty pager is
            // hidden, the lock is lifted and nextComplaint moves on.
            v.getAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation)
                {
                    mPagerItemsEmpty.setVisibility(View.GONE);
                    
                    GKIMLog.l(1,TAG + " animateComplaintView nextComplaint");
                    isTinderProcess = false;
                    nextComplaint();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        else
        {
            // A short release snaps the card back and lifts the lock at once.
            translateViewBack(v);
            isTinderProcess = false;
        }
    }
 //------------------------------------------------------------------------------
 //send a request to download the story
  private void downloadContent(int complaintId,View v)
  {
      // When offline, only the connection-lost alert is shown and no request is made.
      if (AppPreferenceManager.isConnectionAvailable())
      {
          UIUtils.showWaitingDialog(getActivity(), false);
          StringEntity entity        = null;
          JSONObject jsonObject      = new JSONObject();
          try
          {
              // The request body is a JSON object with the single field complaint_id, for example
              // {"complaint_id":42}.
              jsonObject.put("complaint_id", complaintId);
          }
          catch (Exception e){}

          GKIMLog.l(1,TAG + " jsonObject.toString():" + jsonObject.toString());
          try
          {
              entity = new StringEntity(jsonObject.toString());
          }
          catch (UnsupportedEncodingException e)
          {
              e.printStackTrace();
          }

          // The response handler is one shared field, so onSuccess reads the view stored here; a
          // second call before the first reply replaces it.
          ResponseOneComplaint.setObj(v);
          AsyncHttpClient client = CAsyncHttpClient.getHttpClient();
          CAsyncHttpClient.addHeaderAuthorization(client);
          // Posted with the client's authorization header to the getOneComplaint path as
          // application/json.
          client.post(getActivity(),
                  CAsyncHttpClient.getAbsoluteUrl("/api/complaints/getOneComplaint/"),
                  entity,
                  "application/json",
                  ResponseOneComplaint);
      }
      else
      {
          AlertDialog dialog = (AlertDialog)UIUtils.onCreateDialog(getActivity(), getString(R.string.internet_connection_lost));
          if(dialog != null && !dialog.isShowing())
              dialog.show();
      }
  }
 //------------------------------------------------------------------------------
 // redraws the pager item of the complaint with this id
//------------------------------------------------------------------------------
   public void  refreshOneComplaint(int complaintId)
    {
        GKIMLog.l(1,TAG + " refreshOneComplaint");
        int i;
        // Redraws the card in place, so the children keep matching the list and mCurrentItems
        // stays valid. List entry i is child size - 1 - i, as refreshData adds them.
        for(  i = (mLstComplaintses.size() - 1); i >= 0; i--)
        {
            CComplaints complaints = mLstComplaintses.get(i);
            // Every entry with a matching id is redrawn; with no match, only the drawable-state
            // refresh runs.
            if(complaints.getComplaint_id() != complaintId)
                continue;
            ItemHomePager itemHomePager = (ItemHomePager) mPagerItems.getChildAt(mLstComplaintses.size() - 1 - i);
            itemHomePager.setComplaints(complaints);
            itemHomePager.refreshData();
        }

        mPagerItems.refreshDrawableState();
    }
 //------------------------------------------------------------------------------
}
