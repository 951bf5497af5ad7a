/*
 * Shows the complaints posted under one hashtag as a deck of cards stacked in a FrameLayout, where
 * the last child is drawn on top and only the card at mCurrentItems is visible.
 * getComplaintListByTag posts the tag to the server, jsonHttpResponseHandlerComplaint parses the
 * reply with Gson and passes it to updateComplaint, which copies it into mLstComplaintses and has
 * refreshData rebuild the deck. The touch listener turns vertical drags into moves through the
 * deck: an upward swipe animates the top card away and nextComplaint reveals the one beneath,
 * while a downward swipe either steps back with backComplaint or, on the top card, shrinks the
 * deck and refetches through cancelScrollDown. A press held still opens a dialog to delete the
 * tag, and taps open a complaint or start sign-up, writing or spreading. Tag search, tag deletion
 * and sign-up are handed to SearchHashTagListener and HomeActivity.
 */
package com.mimeza.gossiphub.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.SearchHashTagActivity;
import com.mimeza.gossiphub.gui.EmptyHomePager;
import com.mimeza.gossiphub.gui.ItemHomePager;
import com.mimeza.gossiphub.gui.ItemLayout;
import com.mimeza.gossiphub.gui.NoResultHomePager;
import com.mimeza.gossiphub.object.CComplaints;
import com.mimeza.gossiphub.object.COneComplaint;
import com.mimeza.gossiphub.object.CTags;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.JsonHttpResponseHandlerCustomer;
import com.mimeza.gossiphub.utils.ObjectTagIOnListener;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page bound to one favorite tag, or to none. The view fields are set in initViewfragment and
 * released again in onDestroy, and updateComplaint checks mPagerItems before it touches the views.
 */
@SuppressLint("ClickableViewAccessibility")
public class ComplaintsFrag extends BaseFragment{

	/**
	 * Set in onAttach by casting the host, so the page only works inside a HomeActivity;
	 * scrollDownToRefresh reads its scaleScreenY.
	 */
	HomeActivity homeActivity;

	private String TAG = ComplaintsFrag.class.getSimpleName();

	/**
	 * Header views switched by refreshData; mTotal shows the label of the current card, set by
	 * setCountRemainItems.
	 */
	protected FrameLayout mLayoutTitleBig;
	protected FrameLayout mLayoutTitleSmall;
	protected TextView mTotal;
	protected TextView mTxtSearch;
	protected ImageView imgv_search;

	protected boolean mNextPage = false;
	/**
	 * Complaints for the current tag in server order, and element 0 becomes the top card.
	 * onDestroy sets it to null and updateComplaint recreates it.
	 */
	protected ArrayList<CComplaints> mLstComplaintses = new ArrayList<CComplaints>();
	/**
	 * Child index in mPagerItems of the card now shown. The top of the deck is getChildCount() - 1
	 * and index 0 is the placeholder, so 0 means every card has been swiped away. It stays -1
	 * until refreshData first runs.
	 */
	int mCurrentItems = -1;
	/**
	 * Set when a release finishes a swipe; the touch handlers clear it again at the end of that
	 * same event.
	 */
	private boolean hasMoveProceed=false;
	/**
	 * The tag this page lists. Null means no tag has been chosen, so the page shows the search
	 * prompt and the delete dialog, refetch and write actions do nothing.
	 */
	CTags favoriteTag=null;
	/**
	 * Holds the deck of cards and placeholders; null after onDestroy.
	 */
	public FrameLayout mPagerItems;
	public FrameLayout mPagerItemsEmpty;
	/**
	 * Handle of the last list request, kept so onDestroy can cancel it.
	 */
	protected RequestHandle mRequestHandleListTag;
	/**
	 * Static, so the ids drawn by getItemId stay distinct across every instance of this fragment
	 * in the process.
	 */
	private static HashMap<String, String> ids = new HashMap<String, String>();
	/**
	 * Updated from next_page in each list reply, while requests built in getComplaintListByTag
	 * send page 1.
	 */
	protected int mCurrentPage=1;
	private TextView mNumberNotification ;

	/**
	 * Keeps showDialogConfirm from stacking dialogs, because the move handlers call it on every
	 * event once a press has been held still for 600 ms.
	 */
	boolean isShowDialog=false;
	/**
	 * -1 until getItemId assigns a value; after that the same id is returned for this instance.
	 */
	long itemId=-1;
	
	/**
	 * Direction of the current drag. It stays NONE until the finger has moved at least 30 px from
	 * the press, and each ACTION_DOWN resets it.
	 */
	public enum Direction{
		DOWN,
		UP,
		NONE
	};

	/**
	 * Builds a page for the given tag, and null gives the empty search prompt. initViewfragment
	 * reads the tag, so a tag given here means the first view creation already fetches its
	 * complaints.
	 */
	public ComplaintsFrag(CTags hashTags) {
		super();
		this.favoriteTag = hashTags;
	}

	/** Used by the fragment manager when it re-creates a page; the page starts with no tag. */
	public ComplaintsFrag() {
		this(null);
	}

	/**
	 * Host callbacks: showSearchHashTags when the user needs to pick a tag, onDeleteHashTags when
	 * they confirm removing this page's tag. The listener may be unset, so every call site checks
	 * it for null.
	 */
	SearchHashTagListener searchListener;

	public interface SearchHashTagListener{
		void showSearchHashTags(ComplaintsFrag complaintsFrag);
		void onDeleteHashTags(ComplaintsFrag complaintsFrag);
	};
	
	public void setSearchListener(SearchHashTagListener searchListener) {
		this.searchListener = searchListener;
	}
	
	/**
	 * Returns a random id that stays fixed for this page. The first call seeds Random with the
	 * current time in milliseconds and draws a long, then keeps drawing while its string form is
	 * already a key of the static ids map. The chosen value is recorded in the map so no other
	 * instance receives it, and later calls return the stored value.
	 */
	public long getItemId(){
		if(itemId==-1){
			Calendar calendar =Calendar.getInstance();
			Date time = calendar.getTime();
			itemId = time.getTime();
			Random randome= new Random(itemId);
			itemId=randome.nextLong();
			while(ids.containsKey(String.valueOf(itemId))){
				itemId=randome.nextLong();
			}
			ids.put(String.valueOf(itemId), "");
		}
		return itemId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		return initViewfragment(inflater, container);
	}

	/**
	 * Stores the host as HomeActivity; a host of any other type throws ClassCastException here.
	 */
	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onAttach");
		super.onAttach(activity);
		homeActivity=(HomeActivity) getActivity();
	}

	@Override
	public void onDestroyView() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroyView");
		super.onDestroyView();
	}

	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStart");
		super.onStart();
	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onResume");
		super.onResume();

	}

	@Override
	public void onPause() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onStop");
		super.onStop();
	}

	/**
	 * Walks the view tree depth-first, clearing each background drawable's callback so the
	 * drawable no longer points back at its view. Each ViewGroup is emptied only after all of its
	 * children have been processed.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null)
			view.getBackground().setCallback(null);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			((ViewGroup) view).removeAllViews();
		}
	}
	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onDestroy");
		super.onDestroy();
		// Cancelling with true lets a request already in flight be interrupted as well as a queued
		// one.
		if(mRequestHandleListTag!=null)
			mRequestHandleListTag.cancel(true);
		// The list is cleared and set to null. updateComplaint recreates it if a response arrives
		// after destroy, but leaves the cards alone.
		mLstComplaintses.clear();
		mLstComplaintses=null;
		// Both containers lose their children and drawable callbacks. mPagerItems is then nulled,
		// and updateComplaint uses that to tell that the views are gone.
		unbindDrawables(mPagerItems);

		mPagerItems=null;
		unbindDrawables(mPagerItemsEmpty);

		mLayoutTitleBig =null;
		mLayoutTitleSmall =null;
		mTotal =null;
		mTxtSearch =null;
	}

	/**
	 * Inflates the page, finds and wires its views, then draws the deck from whatever list is held
	 * and, when a tag is set, starts fetching its complaints. refreshData runs before the fetch so
	 * a placeholder shows while the request is pending; the reply later rebuilds the deck through
	 * updateComplaint. The search bar and both containers share the long-press handler, so holding
	 * any of them offers to delete the tag.
	 */
	protected View initViewfragment(LayoutInflater inflater, ViewGroup parent){
		ViewGroup layoutContainer = (ViewGroup)inflater.inflate(R.layout.frag_home_items, parent, false);
		layoutContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout homeSearch = (LinearLayout) layoutContainer.findViewById(R.id.bt_search_home);
		homeSearch.setOnClickListener(mOnClickListener);
		homeSearch.setOnLongClickListener(mOnLongClickedListener);
		imgv_search = (ImageView)layoutContainer.findViewById(R.id.imgv_search);
		mPagerItems = (FrameLayout) layoutContainer.findViewById(R.id.fl_pager_item_home);
		mPagerItemsEmpty = (FrameLayout) layoutContainer.findViewById(R.id.fl_pager_item_home_empty);
		mPagerItems.setOnLongClickListener(mOnLongClickedListener);
		mPagerItemsEmpty.setOnLongClickListener(mOnLongClickedListener);
		mNumberNotification = (TextView)layoutContainer.findViewById(R.id.txt_number_notification);
		// Only this view is checked for null; mTotal, mTxtSearch and the other views found here
		// are used without checks.
		if(mNumberNotification!=null)
			mNumberNotification.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(), UIUtils.HELVETICA_REGULAR));

		mLayoutTitleBig = (FrameLayout) layoutContainer.findViewById(R.id.ll_title_home_pager_1);
		mLayoutTitleSmall = (FrameLayout) layoutContainer.findViewById(R.id.ll_title_home_pager_2);
		mTotal = (TextView) layoutContainer.findViewById(R.id.txt_count_search);
		mTotal.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(), UIUtils.ROBOTO_REGULAR));
		mTxtSearch = (TextView) layoutContainer.findViewById(R.id.txt_search);
		mTxtSearch.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(), UIUtils.HELVETICA_REGULAR));
		refreshData();

		if(favoriteTag!=null){
			getComplaintListByTag(favoriteTag.getTag());
		}
		item_card_home=(LinearLayout)layoutContainer.findViewById(R.id.item_card_home);

		// Hidden at first and shown by nextComplaint once the deck is two cards below the top;
		// tapping it returns to the first card.
		btnUp = (ImageView)layoutContainer.findViewById(R.id.btnUp);
		btnUp.setVisibility(View.INVISIBLE);

		btnUp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				backToFirst();
			}
		});

		return layoutContainer;
	}
	
	ImageView btnUp;

	/**
	 * Replaces the held list with the elements of lstComplaintses and redraws the deck. The
	 * argument must not be null, because its size is logged first. The held list is cleared and
	 * refilled, not swapped, so the caller's list and this one stay separate containers that share
	 * the same CComplaints objects.
	 */
	public void updateComplaint(ArrayList<CComplaints> lstComplaintses) {
		GKIMLog.l(1, TAG + " updateComplaint"+lstComplaintses.size());
		if(mLstComplaintses==null){
			mLstComplaintses=new ArrayList<CComplaints>();
		}
		if(mLstComplaintses!=null){
			this.mLstComplaintses.clear();
			this.mLstComplaintses.addAll(lstComplaintses);
		}
		// mPagerItems is null once onDestroy has run, and so are the header views refreshData sets.
		if(mPagerItems!=null)
			refreshData();
	}

	/**
	 * Asks whether to delete this page's tag and, on Yes, hands the page to onDeleteHashTags.
	 * Nothing happens without a tag or while a dialog from an earlier call is still open. No, Yes
	 * and cancel each clear isShowDialog, so the next long press can ask again.
	 */
	public void showDialogConfirm() {
		if(favoriteTag!=null && !isShowDialog){
			isShowDialog=true;
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage("Delete your favorite \""+favoriteTag.getTag()+"\" ?");
			builder.setTitle(getActivity().getString(R.string.app_name));
			builder.setNegativeButton("No",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					isShowDialog=false;
				}
			});

			builder.setPositiveButton("Yes",new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					isShowDialog=false;
					if(searchListener!=null){
						searchListener.onDeleteHashTags(ComplaintsFrag.this);
					}					
				}
			});

			builder.setOnCancelListener(new OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					isShowDialog=false;
				}
			});

			builder.show();
		}
	}

	/**
	 * Attached to the search bar and both deck containers in initViewfragment.
	 */
	OnLongClickListener mOnLongClickedListener=new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) 
		{
			if(favoriteTag!=null){
				showDialogConfirm();
			}
			// Consumed when it offers the delete, so the release does not also open the search.
			return favoriteTag!=null;
		}
	};
	LinearLayout item_card_home;

	/**
	 * Returns the tag text, or an empty string when no tag is set.
	 */
	public String getTitle(){
		return this.favoriteTag!=null?favoriteTag.getTag():"";
	}


	/**
	 * Updates the header the same way refreshData does, but it only rebuilds mPagerItems when no
	 * tag is set, and then only with the search placeholder. It never adds complaint cards. When a
	 * tag is set, any children of mPagerItems are removed and nothing replaces them.
	 */
	public void loadData(){
		GKIMLog.l(1,TAG + " refreshData");
		if(favoriteTag !=null){
			mTxtSearch.setText("  "+favoriteTag.getTag().toUpperCase());
			mTotal.setVisibility(View.VISIBLE);
		}

		if(favoriteTag != null){
			imgv_search.setVisibility(View.GONE);
		}
		else{
			imgv_search.setVisibility(View.VISIBLE);
		}
		if(mPagerItems !=null )
		{
			if(mPagerItems.getChildCount()>0){
				mPagerItems.removeAllViews();
			}

			if(getFavoriteTag() == null){

				mLayoutTitleSmall.setVisibility(View.VISIBLE);
				mLayoutTitleBig.setVisibility(View.VISIBLE);		

				EmptyHomePager emptyHomePager = getEmptyHomePager();
				mPagerItems.addView(emptyHomePager);
				mPagerItems.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if(searchListener!=null){
							searchListener.showSearchHashTags(ComplaintsFrag.this);
						}
					}
				});
			}
		}
	}

	/**
	 * Rebuilds the whole deck from mLstComplaintses. Child 0 is always a placeholder. Then one
	 * ItemHomePager per complaint is added, from the last list element to the first, so element 0
	 * lands on top. After every tenth card, counted from the top, another placeholder is inserted.
	 * Only the last child is left visible, and mCurrentItems points at it. Example: 25 complaints
	 * give 28 children, with placeholders at 0, 6 and 17 and the top card at 27.
	 */
	@SuppressLint("DefaultLocale")
	public void  refreshData(){
		GKIMLog.l(1,TAG + " refreshData");
		if(favoriteTag !=null){
			mTxtSearch.setText("  "+favoriteTag.getTag().toUpperCase());
			mTotal.setVisibility(View.VISIBLE);
		}

		if(favoriteTag != null){
			imgv_search.setVisibility(View.GONE);
		}
		else{
			imgv_search.setVisibility(View.VISIBLE);
		}
		if(mPagerItems !=null )
		{
			if(mPagerItems.getChildCount()>0){
				mPagerItems.removeAllViews();
			}

			mLayoutTitleSmall.setVisibility(View.VISIBLE);
			mLayoutTitleBig.setVisibility(View.VISIBLE);

			EmptyHomePager emptyHomePager = getEmptyHomePager();
			mPagerItems.addView(emptyHomePager);
			// Taps that reach the container itself, and not a card, ask the host to show the tag
			// search.
			mPagerItems.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(searchListener!=null){
						searchListener.showSearchHashTags(ComplaintsFrag.this);
					}
				}
			});

			if(mLstComplaintses!=null && mLstComplaintses.size()>0){
				ItemHomePager itemHomePager;
				for(int i=mLstComplaintses.size()-1;i>=0;i--)
				{
					CComplaints complaints=mLstComplaintses.get(i);
					 // Each card gets the shared touch handler for swipes, taps and long presses,
					 // and its spread button goes to mOnClickListener.
					 itemHomePager = new ItemHomePager(getActivity());
					FrameLayout.LayoutParams pr=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
					pr.gravity = Gravity.CENTER;
					pr.topMargin = getResources().getDimensionPixelOffset(R.dimen.item_top_margin);
					itemHomePager.setLayoutParams(pr);
					itemHomePager.setComplaints(complaints);
					itemHomePager.setOnTouchListener(mOnTouchListener);
					itemHomePager.findViewById(R.id.bt_spread).setOnClickListener(mOnClickListener);
					itemHomePager.refreshData();
					// The label is size - i, which is the number of cards from this one down to
					// the bottom. So the top card shows the full count and the bottom card shows
					// 1, and setCountRemainItems copies the label into mTotal.
					itemHomePager.setIndex(String.valueOf(mLstComplaintses.size()-i));
					itemHomePager.setData(complaints);
					mPagerItems.addView(itemHomePager);
					
					// size - index is just i, so the test fires after card i whenever i is a
					// non-zero multiple of ten; for 25 complaints that happens after i = 20 and
					// after i = 10.
					int index=  mLstComplaintses.size()-i;
					if (((mLstComplaintses.size() - index) % 10) == 0 && index != mLstComplaintses.size()) {
						EmptyHomePager writeHomePager = getEmptyHomePager();
						mPagerItems.addView(writeHomePager);
					} 
				}
				// Hides every child except the last, so only the top card is drawn; the swipe code
				// reveals the cards beneath one at a time.
				for(int i=mPagerItems.getChildCount()-1;i>=0;i--){
					if(i==mPagerItems.getChildCount()-1){
						mPagerItems.getChildAt(i).setVisibility(View.VISIBLE);
					}else{
						mPagerItems.getChildAt(i).setVisibility(View.INVISIBLE);
					}
				}
				mCurrentItems=mPagerItems.getChildCount()-1;
				setCountRemainItems();
			}
			// Repeated outside the if, so an empty list leaves mCurrentItems at 0, the lone
			// placeholder.
			mCurrentItems = mPagerItems.getChildCount() - 1;
		}
	}
	
	/**
	 * Makes the placeholder card. With a tag it is a NoResultHomePager that fills the height and
	 * takes the swipe touch handler. Without a tag it is an EmptyHomePager whose taps go to
	 * mOnClickListener. Both get the same centring and top margin as the complaint cards.
	 */
	public EmptyHomePager getEmptyHomePager(){
		FrameLayout.LayoutParams pr=new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		EmptyHomePager emptyHomePager;
		if(favoriteTag!=null){
			emptyHomePager = new NoResultHomePager(getActivity());
			emptyHomePager.setOnTouchListener(mOnTouchListener);
			pr = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
		}else{
			emptyHomePager = new EmptyHomePager(getActivity());
			emptyHomePager.setOnClickListener(mOnClickListener);
		}
		emptyHomePager.refreshData();
		pr.gravity = Gravity.CENTER;
		pr.topMargin = getResources().getDimensionPixelOffset(R.dimen.item_top_margin);
		emptyHomePager.setLayoutParams(pr);
		return emptyHomePager;
	}

	/**
	 * Copies the label of the child at mCurrentItems into mTotal, or hides mTotal when that child
	 * does not exist or has an empty label. Whatever child sits at that index, placeholders
	 * included, is cast to ItemLayout.
	 */
	private void setCountRemainItems(){
		ItemLayout curentItem=(ItemLayout)mPagerItems.getChildAt(mCurrentItems);
		if(curentItem!=null && curentItem.getIndex().length()>0){
			mTotal.setText(curentItem.getIndex());
			mTotal.setVisibility(View.VISIBLE);
		}
		else{
			mTotal.setVisibility(View.INVISIBLE);
		}
	}

	// Go to next complaint
	private void nextComplaint(){
		// Moves one card down the deck after the top card has been animated away. Nothing moves at
		// index 0. The container and the newly shown card are reset to their rest position, zero
		// rotation and full opacity, because a drag may have moved them. The up button appears
		// once the position is two or more below the top: with 28 children it shows at 25 but not
		// at 26.
		GKIMLog.l(1,TAG + " nextComplaint() mCurrentItems:"+mCurrentItems);
		if(mCurrentItems > 0){
			mPagerItems.setX(0);					
			mPagerItems.setY(0);
			mPagerItems.setRotation(0);
			mPagerItems.setTranslationX(0); 
			mPagerItems.setTranslationY(0);	

			if(mCurrentItems < mPagerItems.getChildCount()){
				mPagerItems.getChildAt(mCurrentItems).setVisibility(View.INVISIBLE);	
			}
			mCurrentItems-=1;
			setCountRemainItems();
			mPagerItems.getChildAt(mCurrentItems).setVisibility(View.VISIBLE);
			mPagerItems.getChildAt(mCurrentItems).setX(0);
			mPagerItems.getChildAt(mCurrentItems).setY(0);
			mPagerItems.getChildAt(mCurrentItems).setRotation(0);	
			mPagerItems.getChildAt(mCurrentItems).setTranslationX(0); 
			mPagerItems.getChildAt(mCurrentItems).setTranslationY(0);	
			mPagerItems.getChildAt(mCurrentItems).setAlpha(1);
			mPagerItems.refreshDrawableState();
		}
		if(mCurrentItems<mPagerItems.getChildCount()-2){
			btnUp.setVisibility(View.VISIBLE);
		}	
	}
	
	/**
	 * Steps up through the deck, hiding each card and showing the one above it, until
	 * mCurrentItems is one below the top. backComplaint then makes the last step with its
	 * slide-down animation. Example: from index 5 of 28 children, the loop runs to 26 and
	 * backComplaint ends at 27.
	 */
	public void backToFirst(){
		while(mCurrentItems< mPagerItems.getChildCount()-2){
			if(mCurrentItems < mPagerItems.getChildCount()){
				mPagerItems.getChildAt(mCurrentItems).setVisibility(View.INVISIBLE);
				mCurrentItems+=1;
				mPagerItems.getChildAt(mCurrentItems).setVisibility(View.VISIBLE);
				mPagerItems.getChildAt(mCurrentItems).setX(0);
				mPagerItems.getChildAt(mCurrentItems).setY(0);
				mPagerItems.getChildAt(mCurrentItems).setRotation(0);	
				mPagerItems.getChildAt(mCurrentItems).setTranslationX(0); 
				mPagerItems.getChildAt(mCurrentItems).setTranslationY(0);	
				mPagerItems.getChildAt(mCurrentItems).setAlpha(1);
				mPagerItems.refreshDrawableState();
			}
		}
		backComplaint();
	}


	// Go back to the previous complaint
	public void backComplaint(){
		// Moves one card back up the deck. The current card stays visible, mCurrentItems rises by
		// one, and the card above it is reset and slides in with move_down; the animation's end
		// handler then hides the card it covered. On the top card, mCurrentItems passes the last
		// child, so no card is shown and setCountRemainItems hides the count. The touch handler
		// calls cancelScrollDown in that case.
		GKIMLog.l(1,TAG + " backComplaint() mCurrentItems:"+mCurrentItems);
		if(mCurrentItems < mPagerItems.getChildCount()){
			mPagerItems.setX(0);					
			mPagerItems.setY(0);
			mPagerItems.setRotation(0);	
			mPagerItems.setTranslationX(0); 
			mPagerItems.setTranslationY(0);	
			mPagerItems.getChildAt(mCurrentItems).setVisibility(View.VISIBLE);
			mCurrentItems+=1;
			setCountRemainItems();
			if(mCurrentItems < mPagerItems.getChildCount()){
				mPagerItems.getChildAt(mCurrentItems).setVisibility(View.VISIBLE);
				mPagerItems.getChildAt(mCurrentItems).setX(0);
				mPagerItems.getChildAt(mCurrentItems).setY(0);
				mPagerItems.getChildAt(mCurrentItems).setRotation(0);	
				mPagerItems.getChildAt(mCurrentItems).setTranslationX(0); 
				mPagerItems.getChildAt(mCurrentItems).setTranslationY(0);	
				mPagerItems.getChildAt(mCurrentItems).setAlpha(1);
				mPagerItems.refreshDrawableState();
				animateComplaintView(mPagerItems.getChildAt(mCurrentItems),Direction.DOWN,true);	
			}
		}
		// The up button is hidden once the position is within fifteen children of the count; with
		// 28 children that is from index 13 upward.
		if(mCurrentItems >= mPagerItems.getChildCount() - 15){
			btnUp.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Current shrink factor of item_card_home during a pull-down. It runs from 1 down to just
	 * above 0.85, and cancelScrollDown puts it back to 1.
	 */
	float scale = 1f;

	/**
	 * Applies one move event of a pull-down: prevY is the previous finger y, y the current one,
	 * and lastY where the press began. Nothing happens while the finger is above its start point.
	 * While the finger moves down, the deck shrinks by 0.01 per event, stopping near 0.86. It
	 * follows the finger until the drag from the start reaches 110 screen-scaled pixels, for
	 * example 165 px when scaleScreenY is 1.5.
	 */
	public void scrollDownToRefresh(float prevY, float y, float lastY){
		if(y < lastY)
			return;
		float dt = 0.01f;
		if(scale - dt > 0.85 && y >= prevY){
			scale = scale - dt;
			item_card_home.setScaleX(scale);
			item_card_home.setScaleY(scale);
		}
		if(y - lastY < 110 * homeActivity.scaleScreenY)
			translateViewByMoveY(item_card_home, prevY, y);
	}

	/**
	 * Ends a pull-down. item_card_home returns to its rest position, zero rotation and full size.
	 * With a tag set, a waiting dialog opens and the list is fetched again; the list reply's
	 * success handler closes that dialog, and getComplaintListByTag closes it at once when
	 * offline.
	 */
	public void cancelScrollDown(){
		scale = 2 - scale;
		scale = 1f;
		item_card_home.setX(0);
		item_card_home.setY(0);
		item_card_home.setRotation(0);	
		item_card_home.setTranslationX(0); 
		item_card_home.setTranslationY(0);
		item_card_home.setScaleX(scale);
		item_card_home.setScaleY(scale);
		if(favoriteTag != null){
			UIUtils.showWaitingDialog(getActivity(), false);
			getComplaintListByTag(favoriteTag.getTag());
		}
	}

	/**
	 * One click handler for several views, routed by view id. delayView first disables the tapped
	 * view for the long animation time, so a quick second tap is ignored. Writing a story and
	 * spreading a complaint need a logged-in user. Without one, HomeActivity.doSignUp receives a
	 * listener whose OnLoadPage resumes the action.
	 */
	protected OnClickListener mOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			GKIMLog.l(1,TAG + " onClick 1:"+v);
			// Shadows the field with the current host, which is null once the fragment is
			// detached; the sign-up branches check it.
			HomeActivity homeActivity=(HomeActivity)getActivity();
			switch (v.getId()) {
			case R.id.bt_search_home:
				Log.d("Search", "show");
				if(searchListener!=null){
					searchListener.showSearchHashTags(ComplaintsFrag.this);
				}
				break;

			case R.id.bt_edit_s7:
				delayView(v);
				// Uses the one-argument constructor, so the page's tag is not passed in;
				// doWriteStory passes it.
				DialogFragment dialogwrite = new S16WriteDialog(false);
				if (dialogwrite != null && (dialogwrite.getDialog() == null || !dialogwrite.getDialog().isShowing())) {
					dialogwrite.show(getChildFragmentManager(), S16_WRITE_DIALOG);
				}
				break;
			case R.id.fl_back_story:
				delayView(v);
				backComplaint();
				break;
			case R.id.bt_write:
				delayView(v);
				// Without a tag, the host is asked to show the search instead of the write dialog.
				if(favoriteTag == null && searchListener!=null){
					searchListener.showSearchHashTags(ComplaintsFrag.this);
				}
				else{
					if(AppPreferenceManager.getUserInfo()==null){
						if(homeActivity!=null){
							homeActivity.doSignUp(mIOnListenerDoWriteStory);
						}
					}else{
						doWriteStory();
					}
				}				
				break;		
			case R.id.fl_pager_item_home:
				delayView(v);
				// Opens the detail view for the card at mCurrentItems; nothing opens when that
				// card holds no data.
				ItemLayout item=(ItemLayout)mPagerItems.getChildAt(mCurrentItems);
				if(item.getData()!=null){
					homeActivity=(HomeActivity)getActivity();
					homeActivity.showStoryDetailHS(item.getData());
				}
				break;	

			case R.id.bt_spread: 
				delayView(v);
				if(AppPreferenceManager.getUserInfo()==null){
					if(homeActivity!=null){
						// The button's tag is stored on the listener so OnLoadPage can pass it to
						// sendSMS once sign-up completes.
						mIOnListenerSendSms.setObj(v.getTag());
						homeActivity.doSignUp(mIOnListenerSendSms);
					}
				}else{
					sendSMS(v.getTag());
				}
				break;


			default:
				break;
			}
		}
	};
	
	/**
	 * Fragment tag of the write dialog in the child fragment manager.
	 */
	private static final String S16_WRITE_DIALOG = "DIALOG_S16_WRITE";
	
	/**
	 * Sign-up callback for spreading. Only OnLoadPage acts, and it passes the object stored with
	 * setObj to sendSMS.
	 */
	private ObjectTagIOnListener mIOnListenerSendSms = new ObjectTagIOnListener() {

		@Override
		public void OnData(String alias) {

		}

		@Override
		public void OnDetroyDialog() {

		}

		@Override
		public void OnDetroyDialogAnimation() {

		}

		@Override
		public void OnError(String error) {

		}

		@Override
		public void OnLoadPage() {
			sendSMS(getObj());

		}
	};
	
	/**
	 * Sign-up callback for writing. Only OnLoadPage acts, and it opens the write dialog with the
	 * page's tag.
	 */
	private  ObjectTagIOnListener mIOnListenerDoWriteStory = new ObjectTagIOnListener() {

		@Override
		public void OnData(String alias) {

		}

		@Override
		public void OnDetroyDialog() {

		}

		@Override
		public void OnDetroyDialogAnimation() {

		}

		@Override
		public void OnError(String error) {

		}

		@Override
		public void OnLoadPage() {
			doWriteStory();
		}
	};
	
	/**
	 * Time of the press being tracked, or -1 when none. Both touch handlers share it and use it to
	 * tell a tap (under 600 ms) from a held press (over 600 ms).
	 */
	private long mTimeDown=-1;
	/**
	 * True while a card is animating up and away. Both touch handlers swallow every event until
	 * the animation's end handler clears it.
	 */
	private boolean isTinderProcess = false;

	/**
	 * Gesture handler for the complaint cards and the no-result placeholder. Movement under 30 px
	 * from the press chooses nothing: a press that stays within 5 px for over 600 ms asks to
	 * delete the tag, and a release within 600 ms and 15 px opens the card's detail. Past 30 px
	 * the drag locks to UP or DOWN until release. An UP drag moves the card with the finger and
	 * flings it away on release. A DOWN drag goes back one card or, on the top card, pulls the
	 * deck down to refresh.
	 */
	protected OnTouchListener mOnTouchListener = new OnTouchListener() {
		// Drag state kept per handler. mLastY only advances once a direction is chosen, so the 30
		// px test is measured from the press. The click coordinates use 0,0 to mean not yet set.
		float mLastY = 0;
		float mFirstY;
		Direction direction=Direction.NONE;
		private float mLastClickX = 0;
		private float mLastClickY = 0;

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) 
		{
			if(isTinderProcess == true){
				return true;
			}
			// The parent is the deck container; a view with no parent leaves the event unhandled.
			FrameLayout mLayout = (FrameLayout) view.getParent();
			if (mLayout == null || mLayout.getChildCount() < mCurrentItems) {
				return false;
			}

			int y = 0;

			// More than one child means complaint cards exist; with only the placeholder, a drag
			// can do no more than pull down to refresh.
			if(mPagerItems.getChildCount()>1){

				switch (motionEvent.getAction()) 
				{
				case MotionEvent.ACTION_DOWN:
					Log.d("onTouch", "ACTION_DOWN");
					y = (int) motionEvent.getRawY();
					mLastY = y;
					direction=Direction.NONE;
					mFirstY=mLastY;
					if(mTimeDown==-1){
						mTimeDown=System.currentTimeMillis();
					}
					if(this.mLastClickX==0 && this.mLastClickY==0){
						mLastClickX = motionEvent.getRawX();
						mLastClickY = motionEvent.getRawY();					
					}							

					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:					
					// A drag that locked a direction is finished here. With no direction chosen,
					// only the child beneath the current card is hidden again.
					if(direction!=Direction.NONE){
						if(direction==Direction.UP){
							// The card flies off only if the finger ends above where it first
							// touched; otherwise animateComplaintView snaps it back. Example:
							// press at 600, move up to 550 so UP locks, release at 620, and the
							// card returns.
							boolean bAnimOut = motionEvent.getRawY()<mFirstY;
							animateComplaintView(view,direction,bAnimOut);
						}else{	
							// The top card has nothing above it to go back to, so a downward drag
							// there refreshes instead.
							if(mCurrentItems == mPagerItems.getChildCount() - 1){
								cancelScrollDown();
							}
							else{ 
								Log.d("onTouch", "back compliment");
								backComplaint();
							}
						}
						hasMoveProceed = true;
					}else{
						if(mCurrentItems>0){
							mLayout.getChildAt(mCurrentItems-1).setVisibility(View.INVISIBLE);
						}
					}                        

					Log.d("Click time", System.currentTimeMillis()-mTimeDown +"seconds");

					// A release within 600 ms and 15 px of the press counts as a tap and opens the
					// detail of the card at mCurrentItems.
					if((System.currentTimeMillis()-mTimeDown<600) && (Math.abs(mLastClickX-motionEvent.getRawX())<15) && (Math.abs(mLastClickY-motionEvent.getRawY())<15)){
						mTimeDown=-1;
						delayView(view);
						ItemLayout mTempView = (ItemLayout) mLayout.getChildAt(mCurrentItems);
						if(mTempView.getData()!=null){
							HomeActivity mHomeActivity=(HomeActivity)getActivity();
							mHomeActivity.showStoryDetailHS(mTempView.getData());
						}
					}
					mTimeDown=-1;
					mLastY = 0;
					mLastClickX = 0;
					mLastClickY = 0;
					break;
				case MotionEvent.ACTION_MOVE:	
					// Distance from mLastY, which still holds the press position until a direction
					// is chosen.
					float dt = Math.abs(motionEvent.getRawY()-mLastY);

					if(dt < 30 && direction == Direction.NONE){
						Log.d("onTouch", "ACTION_MOVE ");
						// A press held within 5 px for over 600 ms offers to delete the tag. This
						// check repeats on every small move, and isShowDialog keeps it to one
						// dialog.
						if(System.currentTimeMillis() - mTimeDown > 600 && Math.abs(mLastClickX - motionEvent.getRawX()) < 5 && Math.abs(mLastClickY - motionEvent.getRawY()) < 5)
							showDialogConfirm();
						return true;
					}

					if(direction == Direction.NONE){
						if(motionEvent.getRawY()>mLastY){
							direction = Direction.DOWN;
						}else{
							direction = Direction.UP;
							// Index 0 is the placeholder and cannot be swiped away, so an upward
							// drag there is dropped and the event is left unhandled.
							if(mCurrentItems==0){
								direction=Direction.NONE;
								return false;
							}
						}
					}
					if(direction == Direction.UP ){
						// The card only follows upward steps. The card beneath is made visible so
						// it shows as the top card moves off.
						if(motionEvent.getRawY() < mLastY && mCurrentItems > 0){	
							translateViewByMoveY(view,mLastY,motionEvent.getRawY());  
							mLayout.getChildAt(mCurrentItems-1).setVisibility(View.VISIBLE);
						} 
					}else if(direction == Direction.DOWN){
						// Pull-to-refresh only applies on the top card. Lower in the deck a DOWN
						// drag moves nothing until release, which then calls backComplaint.
						if(mCurrentItems == mPagerItems.getChildCount() - 1){
							scrollDownToRefresh(mLastY, motionEvent.getRawY(), mLastClickY);
						}
					}

					mLastY = motionEvent.getRawY();
					if(mTimeDown==-1){
						mTimeDown=System.currentTimeMillis();
					}
					if(this.mLastClickX==0 && this.mLastClickY==0){
						mLastClickX = motionEvent.getRawX();
						mLastClickY = motionEvent.getRawY();						
					}
					break;
				default:
					break;
				}

				// Clears the flag set by a finished swipe; the event is consumed either way.
				if(hasMoveProceed){
					hasMoveProceed = false;
					return true;
				}

			}else{	
				// Only the placeholder is present. A release after a downward drag refreshes, a
				// tap only resets the timer, and an UP drag moves nothing.
				switch (motionEvent.getAction()) 
				{
				case MotionEvent.ACTION_DOWN:
					Log.d("onTouch", "ACTION_DOWN");
					y = (int) motionEvent.getRawY();
					mLastY = y;
					direction=Direction.NONE;
					mFirstY=mLastY;
					if(mTimeDown==-1){
						mTimeDown=System.currentTimeMillis();
					}
					if(this.mLastClickX==0 && this.mLastClickY==0){
						mLastClickX = motionEvent.getRawX();
						mLastClickY = motionEvent.getRawY();					
					}							

					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if(direction == Direction.DOWN){
						cancelScrollDown();
					}

					if((System.currentTimeMillis()-mTimeDown<600) && (Math.abs(mLastClickX-motionEvent.getRawX())<5) && (Math.abs(mLastClickY-motionEvent.getRawY())<5)){
						mTimeDown=-1;
					}
					mTimeDown=-1;
					mLastY = 0;
					mLastClickX = 0;
					mLastClickY = 0;
					break;

				case MotionEvent.ACTION_MOVE:					
					float dt = Math.abs(motionEvent.getRawY()-mLastY);
					if(dt < 30 && direction == Direction.NONE){
						Log.d("onTouch", "ACTION_MOVE ");
						if(System.currentTimeMillis() - mTimeDown > 600 && Math.abs(mLastClickX - motionEvent.getRawX()) < 5 && Math.abs(mLastClickY - motionEvent.getRawY()) < 5)
							showDialogConfirm();
						return true;
					}

					if(direction == Direction.NONE){
						if(motionEvent.getRawY()>mLastY){
							direction = Direction.DOWN;
						}else{
							direction = Direction.UP;
							if(mCurrentItems==0){
								direction=Direction.NONE;
								return false;
							}
						}
					}

					Log.d("Draw and Drop", "mCurrentItems"+mCurrentItems);
					if(direction == Direction.DOWN){
						// With an empty list the lone placeholder sits at index 0, which matches
						// size 0, so the pull-down effect runs.
						if(mCurrentItems == mLstComplaintses.size()){
							scrollDownToRefresh(mLastY, motionEvent.getRawY(), mLastClickY);
						}
					}

					mLastY = motionEvent.getRawY();
					if(mTimeDown==-1){
						mTimeDown=System.currentTimeMillis();
					}
					if(this.mLastClickX==0 && this.mLastClickY==0){
						mLastClickX = motionEvent.getRawX();
						mLastClickY = motionEvent.getRawY();						
					}
					break;
				default:
					break;
				}

				if(hasMoveProceed){
					hasMoveProceed = false;
					return true;
				}

			}

			return true;
		}
	};

	/**
	 * Gesture handler for a placeholder. Any downward drag shrinks and moves the deck through
	 * scrollDownToRefresh, and its release refetches the list. A held press offers to delete the
	 * tag, and a tap only disables the view briefly through delayView. Unlike mOnTouchListener, it
	 * does not check the deck size or the current card before pulling down.
	 */
	protected OnTouchListener mOnTouchEmptyListener = new OnTouchListener() {
		float mLastY = 0;
		float mFirstY;
		Direction direction=Direction.NONE;
		private float mLastClickX = 0;
		private float mLastClickY = 0;

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) 
		{
			if(isTinderProcess == true){
				return true;
			}
			FrameLayout mLayout = (FrameLayout) view.getParent();
			if (mLayout == null || mLayout.getChildCount() < mCurrentItems) {
				return false;
			}

			int y = 0;	

			switch (motionEvent.getAction()) 
			{
			case MotionEvent.ACTION_DOWN:
				Log.d("onTouch", "ACTION_DOWN");
				y = (int) motionEvent.getRawY();
				mLastY = y;
				direction=Direction.NONE;
				mFirstY=mLastY;
				if(mTimeDown==-1){
					mTimeDown=System.currentTimeMillis();
				}
				if(this.mLastClickX==0 && this.mLastClickY==0){
					mLastClickX = motionEvent.getRawX();
					mLastClickY = motionEvent.getRawY();					
				}							

				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if(direction == Direction.DOWN){
					cancelScrollDown();
				}
				hasMoveProceed = true;

				if((System.currentTimeMillis()-mTimeDown<600) && (Math.abs(mLastClickX-motionEvent.getRawX())<5) && (Math.abs(mLastClickY-motionEvent.getRawY())<5)){
					mTimeDown=-1;
					delayView(view);
				}
				mTimeDown=-1;
				mLastY = 0;
				mLastClickX = 0;
				mLastClickY = 0;
				break;

			case MotionEvent.ACTION_MOVE:	
				float dt = Math.abs(motionEvent.getRawY()-mLastY);

				if(dt < 30 && direction == Direction.NONE){
					Log.d("onTouch", "ACTION_MOVE ");
					if(System.currentTimeMillis() - mTimeDown > 600 && Math.abs(mLastClickX - motionEvent.getRawX()) < 5 && Math.abs(mLastClickY - motionEvent.getRawY()) < 5)
						showDialogConfirm();
					return true;
				}

				if(direction == Direction.NONE){
					if(motionEvent.getRawY()>mLastY){
						direction = Direction.DOWN;
					}else{
						direction = Direction.UP;
						if(mCurrentItems==0){
							direction=Direction.NONE;
							return false;
						}
					}
				}

				if(direction == Direction.DOWN){
					scrollDownToRefresh(mLastY, motionEvent.getRawY(), mLastClickY);
				}

				mLastY = motionEvent.getRawY();
				if(mTimeDown==-1){
					mTimeDown=System.currentTimeMillis();
				}
				if(this.mLastClickX==0 && this.mLastClickY==0){
					mLastClickX = motionEvent.getRawX();
					mLastClickY = motionEvent.getRawY();						
				}
				break;
			default:
				break;
			}

			if(hasMoveProceed){
				hasMoveProceed = false;
				return true;
			}

			return true;
		}
	};

	/**
	 * Reply handler for a single complaint. The View stored with setObj carries the card's
	 * CComplaints as its plain tag and its ItemHomePager under the R.id.bt_edit_s7 key. On an OK
	 * reply the fields are copied one by one into that existing CComplaints, so anything holding
	 * the same object sees the new values, and the card is redrawn. Any other status shows the
	 * server's error text in a dialog.
	 */
	public JsonHttpResponseHandlerCustomer ResponseOneComplaint = new JsonHttpResponseHandlerCustomer(){
		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " API_GET_ONE_COMPLAINT:" + response);
			View v=(View)getObj();
			CComplaints cComplaints=null;
			ItemHomePager itemHomePager=null;
			if(v!=null){
				if(v.getTag()!=null){
					cComplaints=(CComplaints)v.getTag();
				}
				if(v.getTag(R.id.bt_edit_s7)!=null){
					itemHomePager=(ItemHomePager)v.getTag(R.id.bt_edit_s7);
				}
			}
			// Dismissed before parsing, so the waiting dialog also closes when parsing fails.
			UIUtils.dismissWaitingDialog();
			if (response.has("status")) {
				try{
					if(response.getString("status").equalsIgnoreCase("OK")){
						if (response.has("complaint")) {
							Gson gson = new Gson();
							COneComplaint oneComplaint = new COneComplaint();
							oneComplaint = gson.fromJson(response.getJSONObject("complaint").toString(), COneComplaint.class);
							GKIMLog.l(1, TAG + " mOneComplaint:" + oneComplaint.getComplaint_id());
							if(cComplaints!=null && oneComplaint!=null){	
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
								// The card object keeps leftday as a string, so the value is
								// converted by string concatenation.
								cComplaints.setLeftday(oneComplaint.getLeftday() +"");
								cComplaints.setUser_info(oneComplaint.getUser_info());
								if(itemHomePager!=null){
									itemHomePager.refreshData();
								}						
							}
						}
					}else{
						String error = response.getString("error");
						AlertDialog myAlertDialog = (AlertDialog) UIUtils.onCreateDialog(getActivity(),error);
						if(myAlertDialog!=null && !myAlertDialog.isShowing()){
							myAlertDialog.show();
						}
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
			super.onSuccess(response);
		} 

		// A failure that carries a JSON body is reported as a lost connection, whatever the body
		// contains.
		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			Log.d("dismissWaitingDialog", "dismissWaitingDialog");
			UIUtils.dismissWaitingDialog();
			String msg = getString(R.string.internet_connection_lost);
			AlertDialog myAlertDialog = (AlertDialog)UIUtils.onCreateDialog(getActivity(),msg);
			if(myAlertDialog!=null && !myAlertDialog.isShowing()){
				myAlertDialog.show();
			}
			super.onFailure(e, errorResponse);
		}

		// This overload only logs the status code and closes the waiting dialog.
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			GKIMLog.l(1, " responese arround me:" + statusCode);
			UIUtils.dismissWaitingDialog();
		}
	};

	/**
	 * Reply handler for getComplaintListByTag. The server's current_time is saved to preferences
	 * before the list is read. When the reply has a status, updateComplaint runs even if the
	 * status is not OK or parsing threw, so such a reply replaces the deck with whatever was
	 * parsed, possibly an empty list. A reply without a status leaves the deck as it was.
	 */
	protected JsonHttpResponseHandler jsonHttpResponseHandlerComplaint = new JsonHttpResponseHandlerCustomer(){
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			super.onFailure(statusCode, headers, responseBody, error);
			GKIMLog.l(1, " responese arround me:" + statusCode);
		}

		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " API_GET_COMPLAINT_LIST_BY_TAG:" + response);
			UIUtils.dismissWaitingDialog();
			ArrayList<CComplaints> lstCompliments =new 	ArrayList<CComplaints>();
			if (response.has("status")) {
				try{
					if(response.getString("status").equalsIgnoreCase("OK")){
						if (response.has("current_time")) {
							AppPreferenceManager.setCurrentTimer(response.getString("current_time"));
						}
						if (response.has("complaints")) {
							Gson gson = new Gson();
							// The TypeToken carries the generic List<CComplaints> type that Gson
							// needs to build typed elements; a raw List would produce maps.
							Type listType = new TypeToken<List<CComplaints>>(){}.getType();
							lstCompliments =gson.fromJson(response.getJSONArray("complaints").toString(),listType);
							GKIMLog.l(1, TAG + " mLstComplaintses:" + lstCompliments.size());
							for(CComplaints cComplaints :lstCompliments){
								GKIMLog.l(1, TAG + " complaint_id:" + cComplaints.getComplaint_id() + " "+cComplaints.getTags().length);
							}						
						}
						if(response.has("next_page")){
							String nextPage = response.getString("next_page");
							// Only a non-empty value is parsed. A non-numeric value, such as a null
							// next_page, leaves the page counter as it was.
							if(nextPage != null && nextPage != "" && nextPage.length() > 0){
								mCurrentPage = Integer.parseInt(nextPage);
							}
						}	
					}
				}catch(JSONException | NumberFormatException e){
					e.printStackTrace();
				}
				updateComplaint(lstCompliments);
			}
			super.onSuccess(response);
		}
	};

	/**
	 * Request code 100 with RESULT_OK carries the chosen CTags under
	 * SearchHashTagActivity.HASHTAG. The page switches to that tag, redraws at once, then fetches
	 * its complaints. Neither data nor the extra is checked, so both must be present.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 100 && resultCode == Activity.RESULT_OK){
			Bundle bunble = data.getExtras();
			favoriteTag=(CTags) bunble.getSerializable(SearchHashTagActivity.HASHTAG);
			refreshData();
			getComplaintListByTag(favoriteTag.getTag());
		}
	}

	public CTags getFavoriteTag() {
		return favoriteTag;
	}

	public void setFavoriteTag(CTags favoriteTag) {
		this.favoriteTag = favoriteTag;
	}

	/**
	 * Switches the page to newTag, which must not be null. It redraws the header and the deck from
	 * the old list, then fetches the new tag's complaints to replace it.
	 */
	public void reloadData(CTags newTag) {
		this.favoriteTag = newTag;
		refreshData();
		getComplaintListByTag(this.favoriteTag.getTag());
	}

	/**
	 * Opens SpreadDialog in the child fragment manager for object, which is the spread button's
	 * tag.
	 */
	private void sendSMS(Object object){
		SpreadDialog spreadDialog = new SpreadDialog();
		spreadDialog.setObj(object);
		if (spreadDialog != null && (spreadDialog.getDialog() == null || !spreadDialog.getDialog().isShowing())) {
			spreadDialog.show(getChildFragmentManager(), "spreadDialog");
		}
	}

	/**
	 * Opens the write dialog with the page's tag, or with an empty string when no tag is set.
	 */
	public void doWriteStory(){
		String hashTag = "";
		if(favoriteTag != null)
		{
			hashTag = favoriteTag.getTag();
		}
		DialogFragment dialogwrite = new S16WriteDialog(false, hashTag);
		if (dialogwrite != null && (dialogwrite.getDialog() == null || !dialogwrite.getDialog().isShowing())) {
			dialogwrite.show(getChildFragmentManager(), S16_WRITE_DIALOG);
		}
	}

	/**
	 * Moves v by the finger's vertical step, adding y - lastY to v's current y. Example: lastY 400
	 * and y 380 move the view up 20 px. Translation and rotation are left unchanged.
	 */
	private void translateViewByMoveY(View v,float lastY,float y) 
	{
		GKIMLog.l(Log.INFO, TAG + "=>onTouch translateViewByMove: ");
		float vY = v.getY();
		float dY = y - lastY;
		v.setY(vY + dY);
		v.invalidate();
	}

	/**
	 * Snaps the top card back after an upward swipe that was not flung away: the card beneath is
	 * hidden again and the current one is reset. At index 0, getChildAt(-1) returns null; the
	 * resulting NullPointerException is caught and printed, and the current card is not reset.
	 */
	private void translateViewBack(View v){
		try{
			mPagerItems.getChildAt(mCurrentItems-1).setVisibility(View.INVISIBLE);
			mPagerItems.getChildAt(mCurrentItems).setVisibility(View.VISIBLE);
			mPagerItems.getChildAt(mCurrentItems).setX(0);
			mPagerItems.getChildAt(mCurrentItems).setY(0);
			mPagerItems.getChildAt(mCurrentItems).setRotation(0);	
			mPagerItems.getChildAt(mCurrentItems).setTranslationX(0); 
			mPagerItems.getChildAt(mCurrentItems).setTranslationY(0);	
			mPagerItems.getChildAt(mCurrentItems).setAlpha(1);
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Finishes a swipe. An upward drag that did not end above its start snaps back through
	 * translateViewBack. Otherwise the card plays move_up or move_down. UP sets isTinderProcess,
	 * so touches are swallowed until the end, when mPagerItemsEmpty is hidden and nextComplaint
	 * advances. DOWN blocks nothing and, at the end, hides the child just below mCurrentItems,
	 * which is the card backComplaint slid over. A null view only clears the flag.
	 */
	private void animateComplaintView(final View v, final Direction direction,final boolean bAnimOut){
		if(v==null){
			isTinderProcess=false;
			return;
		}
		if (!bAnimOut && direction!=Direction.DOWN)
		{
			translateViewBack(v);
			isTinderProcess = false;
		}else{
			Log.d("Set isTinderProcess", "isTinderProcess - true");
			isTinderProcess = true;
			int aniId=R.anim.move_up;
			if(direction==Direction.DOWN){
				isTinderProcess = false;
				aniId=R.anim.move_down;
			}
			v.startAnimation(AnimationUtils.loadAnimation(getActivity(), aniId));
			v.getAnimation().setAnimationListener(new AnimationListener() {

				@Override public void onAnimationStart(Animation animation) {}

				@Override public void onAnimationRepeat(Animation animation) {}

				@Override
				public void onAnimationEnd(Animation animation) 
				{
					if(direction==Direction.UP){
						mPagerItemsEmpty.setVisibility(View.GONE);
						GKIMLog.l(1, TAG + " animateComplaintView nextComplaint");
						Log.d("Set isTinderProcess", "isTinderProcess - false");
						isTinderProcess = false;
						nextComplaint();                    	
					}else{
						// Skipped when backComplaint has moved past the last child.
						if(mCurrentItems < mPagerItems.getChildCount()){
							mPagerItems.getChildAt(mCurrentItems-1).setVisibility(View.INVISIBLE);
						} 	
					}
				}
			});
		}
	}

	/**
	 * Disables v for the system's long animation time so repeated taps during a transition are
	 * ignored. The Handler posts the re-enable to the looper of the calling thread. Exceptions are
	 * dropped, for example the IllegalStateException getResources throws once the fragment is
	 * detached.
	 */
	private void delayView(final View v) {
		if(v != null) {

			try { 

				v.setEnabled(false);
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						v.setEnabled(true);
					}
				}, getResources().getInteger(android.R.integer.config_longAnimTime));
			}
			catch (Exception e) { }
		}
	}

	/**
	 * Posts {"tags":[tag],"page":1} as UTF-8 JSON to the list endpoint, which CAsyncHttpClient
	 * turns into a full URL, and hands the reply to jsonHttpResponseHandlerComplaint. The stored
	 * Authorization value is sent as a header only when it is not empty. The returned handle is
	 * kept so onDestroy can cancel the request.
	 */
	public void getComplaintListByTag(String tag){		
		String[] tags={tag};
		if(AppPreferenceManager.isConnectionAvailable()){
			JSONArray jsonArray=new JSONArray();
			JSONObject jsonObject=new JSONObject();
			GKIMLog.l(1, TAG + " getComplaintListByTag:" + tags.length);
			for (int i = 0; i < tags.length; i++) {
				jsonArray.put(tags[i]);	
			}
			try {
				jsonObject.put("tags", jsonArray);
				// The page is fixed at 1, so every call loads the list from its start.
				jsonObject.put("page", 1);
			} catch (Exception e) {
			}
			String url= "/api/complaints/getComplaintListByTag/";
			GKIMLog.l(1, TAG + " jsonObject.toString():" + jsonObject.toString());
			StringEntity entity = null;
			try {
				entity = new StringEntity(jsonObject.toString(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String authorization =AppPreferenceManager.getPrefAuthorization();
			if(authorization != null && authorization.length() > 0){
				Header[] headers = { new BasicHeader("Authorization", AppPreferenceManager.getPrefAuthorization())};
				AsyncHttpClient httpClient=CAsyncHttpClient.getHttpClient();
				mRequestHandleListTag=httpClient.post(getActivity(),CAsyncHttpClient.getAbsoluteUrl(url),headers,entity,"application/json", jsonHttpResponseHandlerComplaint);
			}
			else{
				AsyncHttpClient httpClient=CAsyncHttpClient.getHttpClient();
				mRequestHandleListTag=httpClient.post(getActivity(),CAsyncHttpClient.getAbsoluteUrl(url),entity,"application/json", jsonHttpResponseHandlerComplaint);
			}
		}else{
			// No request goes out, so nothing else closes a waiting dialog opened for it.
			UIUtils.dismissWaitingDialog();
			UIUtils.showToast(getActivity(), getResources().getString(R.string.internet_connection_lost));
		}
	}
}
