/*
 * Shows the signed-in user's followed complaints and lets them open, edit, clear or like comments
 * on them. downloadData POSTs a page number with the stored Authorization token.
 * jsonHttpResponseHandler parses the reply with Gson into mLstFollowComplaint, replacing it on a
 * page-1 or header load and appending on a footer load. refreshData then rebuilds one
 * ItemGroupFollow row per entry and sums the followers. A single click listener routes row taps by
 * view id, and the clear and like requests report back through their own handlers. Those handlers
 * reach the tapped view through fields set just before each request.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.gui.ItemGroupFollow;
import com.mimeza.gossiphub.object.CComment;
import com.mimeza.gossiphub.object.CComplaints;
import com.mimeza.gossiphub.object.CFollowComplaint;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.JsonHttpResponseHandlerCustomer;
import com.mimeza.gossiphub.utils.ObjectTagIOnListener;
import com.mimeza.gossiphub.utils.UIUtils;
import com.mimeza.gossiphub.widget.PullToRefreshView;
import com.ixnorex.gossiphub.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the HomeActivity host is supported, because onAttach and the click handler cast the
 * activity to it.
 */
public class MyGossipFrag extends BaseFragment {
	private static final String TAG = MyGossipFrag.class.getSimpleName();
	private ViewGroup mViewGroup;
	private LinearLayout mContent;
	private ImageView mEmpty;
	private TextView mTitleTop;
	private TextView mTotalFollow;
	private LinearLayout mLstComment;
	private FrameLayout mLayoutClear;

	private PullToRefreshView mPullToRefreshScrollView;
	private Activity mHomeActivity;

	/**
	 * Entries keep server order and match the rows of mLstComment position for position, because
	 * refreshData adds row i at index i. mIndexClear indexes into this list.
	 */
	private ArrayList<CFollowComplaint> mLstFollowComplaint = new ArrayList<CFollowComplaint>();
	/**
	 * Handle of the latest list request, kept so onDestroy can cancel it; each downloadData call
	 * overwrites it.
	 */
	private RequestHandle mRequestHandleGetAPI;
	private RequestHandle mRequestHandleClear;

	private Handler mHandler;
	/**
	 * The page the next footer load asks for. It starts at 1 and is later taken from the
	 * "next_page" value of each successful response.
	 */
	private int mCurrentPage = 1;
	/**
	 * True only after an OK response that carried a non-empty "next_page"; it gates footer loads
	 * and decides endless mode when the view is rebuilt.
	 */
	private boolean isNextPage = false;
	/**
	 * Set while a footer load is in flight; the list handler also reads it to decide between
	 * append and replace.
	 */
	private boolean isDownloadNextPages;
	// true while the fragment is not started or its state has been saved;
	// the item list is not rebuilt then
	private boolean isSavetance = true;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Once state is saved, row building is skipped until onStart or onResume clears the flag
		// again.
		isSavetance = true;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The activity argument is ignored in favour of getActivity(); a host other than
		// HomeActivity fails this cast.
		mHomeActivity = (HomeActivity) getActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
		GKIMLog.l(1, TAG + " onStart");
		isSavetance = false;

	}

	@Override
	public void onResume() {
		super.onResume();
		GKIMLog.l(1, TAG + " onResume");
		isSavetance = false;
	}

	@Override
	public void onStop() {
		super.onStop();
		GKIMLog.l(1, TAG + " onStop");
	}

	/**
	 * Walks the tree depth first, detaching each background drawable's callback so it no longer
	 * refers back to its view. Children are visited before removeAllViews, because after it the
	 * group has no children left to visit.
	 */
	private void unbindDrawables(View view) {
		if (view.getBackground() != null) {
			view.getBackground().setCallback(null);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				unbindDrawables(((ViewGroup) view).getChildAt(i));
			}
			((ViewGroup) view).removeAllViews();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GKIMLog.l(1, TAG + " onDestroy");

		// The list request and the clear-comment request each keep their own handle, so both are
		// cancelled here. Like requests are not tracked by a handle.
		for (RequestHandle requestHandle : new RequestHandle[] { mRequestHandleGetAPI, mRequestHandleClear }) {
			if (requestHandle != null && requestHandle.isFinished() == false) {
				requestHandle.cancel(true);
			}
		}
		mRequestHandleGetAPI = null;
		mRequestHandleClear = null;

		mViewGroup = null;
		mTitleTop = null;
		mTotalFollow = null;
		// Row views are stripped before the references are dropped, so their drawables no longer
		// point back into the view tree.
		unbindDrawables(mLstComment);
		mLstComment = null;
		mLstFollowComplaint.clear();
		mLstFollowComplaint = null;
		mPullToRefreshScrollView = null;
		mContent = null;
		mEmpty = null;
		mHomeActivity = null;
		mHandler = null;
		isSavetance = true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent drops the layout params of the XML root, so full-size
		// params are set explicitly below.
		ViewGroup rootView = (ViewGroup) inflater.inflate(
				R.layout.frag_my_gossip, null);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mViewGroup = rootView;
		mContent = (LinearLayout) rootView.findViewById(R.id.ll_content);
		mEmpty = (ImageView) rootView.findViewById(R.id.imgv_empty);
		mTitleTop = (TextView) rootView.findViewById(R.id.txt_top_banner);
		mTotalFollow = (TextView) rootView.findViewById(R.id.txt_total_follow);
		mLstComment = (LinearLayout) rootView
				.findViewById(R.id.ll_list_comment);

		mTitleTop
				.setTypeface(UIUtils.getDefaultTypeFace(getActivity()
						.getApplicationContext(), UIUtils.ROBOTO_BOLD));
		mTotalFollow.setTypeface(UIUtils.getDefaultTypeFace(getActivity()
				.getApplicationContext(), UIUtils.ROBOTO_REGULAR));

		mPullToRefreshScrollView = (PullToRefreshView) rootView
				.findViewById(R.id.pull_refresh_scrollview);
		// isNextPage is a field and outlives the view, so a recreated view stays in endless mode
		// if the last response offered another page.
		if (this.isNextPage == true)
			mPullToRefreshScrollView.setModeEndless(true);
		else
			mPullToRefreshScrollView.setModeEndless(false);
		mPullToRefreshScrollView.setModeTop(true);

		mPullToRefreshScrollView
				.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						// A header pull always asks for page 1; isDownloadNextPages is false then,
						// so the response replaces the whole list.
						downloadData(false, 1, view);
					}
				});
		mPullToRefreshScrollView
				.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// The flag keeps a second footer load from starting while one is in
						// flight. Both response callbacks and the paths that send nothing reset
						// it to false. It also tells the response handler to append rather than
						// replace.
						if (!isDownloadNextPages && isNextPage == true) {
							isDownloadNextPages = true;
							// The view is passed so that every path completes the footer
							// indicator.
							downloadData(false, mCurrentPage, view);
						}
					}
				});

		return rootView;
	}

	public void fullScreen() {
	}

	/**
	 * Rebuilds every row from mLstFollowComplaint instead of patching single rows, so it runs
	 * after each load and after a clear. Follower counts are parsed as integers and summed, so "3"
	 * and "5" show 8. A non-numeric follower value throws NumberFormatException to the caller.
	 */
	private void refreshData() {
		if (isSavetance == false) {
			// Old rows are removed first, because new rows are added by position and would
			// otherwise mix with stale ones.
			if (mLstComment != null && mLstComment.getChildCount() > 0) {
				mLstComment.removeAllViews();
			}
			// A null or empty list hides the content block and shows the empty image instead.
			if (mLstFollowComplaint != null && mLstFollowComplaint.size() > 0) {
				mContent.setVisibility(View.VISIBLE);
				mEmpty.setVisibility(View.GONE);
				CFollowComplaint mFollowComplaint;
				int totalFollow = 0;
				// The loop re-checks isSavetance on each pass, so it stops adding rows as soon as
				// state has been saved.
				for (int i = 0; i < mLstFollowComplaint.size()
						&& isSavetance == false; i++) {
					mFollowComplaint = mLstFollowComplaint.get(i);
					ItemGroupFollow mItemGroupFollow = new ItemGroupFollow(
							this.getActivity().getApplicationContext(),
							this.getActivity(), false);
					mItemGroupFollow.setFollowComplaint(mFollowComplaint);
					// Every row shares mOnClickListener, and each clickable view inside a row
					// carries its data object as its tag.
					mItemGroupFollow.setOnClickListener(mOnClickListener);
					mItemGroupFollow.refreshData(false);
					mLstComment.addView(mItemGroupFollow, i);
					totalFollow += Integer.parseInt(mFollowComplaint
							.getFollower());
				}
				mTotalFollow.setText(new StringBuilder().append(totalFollow)
						.toString());
			} else {
				mContent.setVisibility(View.GONE);
				mEmpty.setVisibility(View.VISIBLE);
			}
			this.fullScreen();
		}
	}

	/**
	 * Chooses an action by the clicked view's id; the object a branch needs is read back from that
	 * view's tag. Only the like branch expects a CComment tag; the others expect a
	 * CFollowComplaint.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			GKIMLog.l(1, TAG + " onClick:" + v);

			HomeActivity mMainActivity = (HomeActivity) getActivity();
			switch (v.getId()) {
			case R.id.bt_title_banner:
			// The banner and the row body both open the detail screen, using a new CComplaints
			// filled field by field from the followed complaint.
			case R.id.ll_item_group_follow: {
				CFollowComplaint mComplaint = (CFollowComplaint) v.getTag();
				if (mComplaint != null && mMainActivity != null) {
					CComplaints mObj = new CComplaints();

					mObj.setComplaint_id(mComplaint.getComplaint_id());
					mObj.setTitle(mComplaint.getTitle());
					mObj.setMessage(mComplaint.getMessage());
					mObj.setTags(mComplaint.getTags());
					mObj.setStatus(mComplaint.getStatus());
					mObj.setImage(mComplaint.getImage());
					mObj.setTotal_comments(mComplaint.getTotal_comments());
					mObj.setPost_date(mComplaint.getPost_date());
					mObj.setPost_modified(mComplaint.getPost_modified());
					mObj.setFollower(mComplaint.getFollower());
					// Leftday is passed through a StringBuilder, so whatever getLeftday returns
					// reaches the setter as its string form.
					mObj.setLeftday(new StringBuilder().append(
							mComplaint.getLeftday()).toString());
					mObj.setIsfollow(mComplaint.getIsfollow());
					mObj.setUser_info(mComplaint.getUser_info());
					mMainActivity.showStoryDetailGossip(mObj, true);
				}
				break;
			}
			// These four ids fall through to one branch that opens the edit dialog for the
			// complaint. mIOnListener carries the tapped view, and its OnLoadPage reloads page 1.
			case R.id.bt_lips_follow:
				
			case R.id.fl_touch_icon_title:
				
			case R.id.bt_time:
				
			case R.id.bt_report: {
				CFollowComplaint mComplaint = (CFollowComplaint) v.getTag();
				if (mComplaint != null && mMainActivity != null) {
					mIOnListener.setObj(v);
					mMainActivity.showDialogEditMyGossip(mIOnListener,
							mComplaint.getComplaint_id());
				}
				break;
			}
			// A like needs a signed-in user. Without user info, the sign-up flow gets a listener
			// holding the tapped view, and that listener can later repeat the like from the view's
			// tag.
			case R.id.bt_count_click: {
				if (AppPreferenceManager.getUserInfo() == null) {
					if (mMainActivity != null) {
						mIOnListenerDoCommentLike.setObj(v);
						mMainActivity.doSignUp(mIOnListenerDoCommentLike);
					}
					break;
				}
				CComment mComment = (CComment) v.getTag();
				if (mComment != null)
					doCommentLike(mComment, v);
				break;
			}
			// The tapped view is used as a FrameLayout holding imgv_delete and progress_bar. The
			// spinner replaces the icon until the clear response arrives.
			case R.id.bt_delete_clear: {
				CFollowComplaint mComplaint = (CFollowComplaint) v.getTag();
				if (mComplaint != null) {
					mLayoutClear = (FrameLayout) v;
					ImageView mImgDelete = (ImageView) mLayoutClear
							.findViewById(R.id.imgv_delete);
					ProgressBar mProgressBar = (ProgressBar) mLayoutClear
							.findViewById(R.id.progress_bar);
					mProgressBar.setVisibility(View.VISIBLE);
					mImgDelete.setVisibility(View.INVISIBLE);

					// Only the first entry with the same complaint id is cleared, and its list
					// index goes along so the response can find it again.
					for (int i = 0; i < mLstFollowComplaint.size(); i++) {
						if (mLstFollowComplaint.get(i).getComplaint_id() == mComplaint
								.getComplaint_id()) {
							clearComment(mLstFollowComplaint.get(i), i);
							break;
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Sends the body {"page": page}; page 2, for example, gives {"page":2}. The view, when given,
	 * is stored on the shared response handler so that both callbacks can end its header and
	 * footer indicators. A null view keeps whatever view an earlier call stored.
	 */
	public void downloadData(boolean isShowDialog, int page,
			PullToRefreshView view) {
		if (AppPreferenceManager.isConnectionAvailable()) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("page", page);
			} catch (Exception e) {
				e.printStackTrace();
			}
			GKIMLog.l(1, TAG + " jsonObject.toString():"
					+ jsonObject.toString());
			StringEntity mStringEntity = null;
			try {
				// StringEntity uses its default charset; if construction fails the entity stays
				// null and is still posted.
				mStringEntity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String authorization = AppPreferenceManager.getPrefAuthorization();
			if (authorization != null && authorization.length() > 0) {
				if (view != null)
					jsonHttpResponseHandler.setObj(view);
				// The waiting dialog opened here is dismissed by both the success and the failure
				// callback.
				if (isShowDialog == true)
					UIUtils.showWaitingDialog(getActivity(), false);
				Header[] headers = new Header[] { new BasicHeader(
						"Authorization", AppPreferenceManager
								.getPrefAuthorization()) };
				AsyncHttpClient mClient = CAsyncHttpClient.getHttpClient();
				mRequestHandleGetAPI = mClient
						.post(getActivity(),
								CAsyncHttpClient
										.getAbsoluteUrl("/api/complaints/getComplaintListInMygossip/"),
								headers, mStringEntity, "application/json",
								this.jsonHttpResponseHandler);
			} else {
				// Nothing is sent without a token, so the footer flag and both indicators are
				// reset here.
				isDownloadNextPages = false;
				if (view != null) {
					view.onHeaderRefreshComplete();
					view.onFooterRefreshComplete();
				}
				mContent.setVisibility(View.GONE);
				mEmpty.setVisibility(View.VISIBLE);
			}
		} else {
			// When offline, the footer flag is reset and both indicators are completed so the pull
			// view does not stay in its refreshing state.
			isDownloadNextPages = false;
			if (view != null) {
				view.onHeaderRefreshComplete();
				view.onFooterRefreshComplete();
			}
			UIUtils.showToast(getActivity().getApplicationContext(),
					getResources().getString(R.string.internet_connection_lost));
		}
	}

	/**
	 * A single handler instance is shared by every list request; its stored object is the pull
	 * view whose indicators it completes.
	 */
	private JsonHttpResponseHandlerCustomer jsonHttpResponseHandler = new JsonHttpResponseHandlerCustomer() {

		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " API_MY_GOSSIP:" + response);
			PullToRefreshView mPullToRefreshView = null;
			// Indicators and the dialog are ended before parsing, so they finish even when the
			// body is not OK or fails to parse.
			if (getObj() != null) {
				mPullToRefreshView = (PullToRefreshView) getObj();
				mPullToRefreshView.onHeaderRefreshComplete();
				mPullToRefreshView.onFooterRefreshComplete();
			}
			UIUtils.dismissWaitingDialog();
			if (response.has("status")) {
				try {
					if (response.getString("status").equalsIgnoreCase("OK")) {
						ArrayList<CFollowComplaint> lstFollowComplaint;
						if (response.has("complaints")) {
							Gson gson = new Gson();
							// The TypeToken keeps the generic element type, so Gson builds
							// CFollowComplaint items rather than plain maps.
							Type listType = new TypeToken<List<CFollowComplaint>>() {
							}.getType();
							lstFollowComplaint = gson.fromJson(
									response.getJSONArray("complaints")
											.toString(), listType);
							if (isDownloadNextPages == true)
								mLstFollowComplaint.addAll(lstFollowComplaint);
							else {
								mLstFollowComplaint.clear();
								mLstFollowComplaint.addAll(lstFollowComplaint);
							}

							// Rows are only rebuilt while the fragment is started. The list is
							// still updated when they are not, and the next rebuild shows it.
							if (isSavetance == false)
								refreshData();
						}

						// Paging is turned off first and re-enabled only when "next_page" is a
						// non-empty string. For example, "next_page":"3" sets mCurrentPage to 3
						// and turns endless mode on. A missing or empty value ends paging. The
						// list's own pull view is set, so a load without a pull sets it too.
						isNextPage = false;
						if (mPullToRefreshScrollView != null)
							mPullToRefreshScrollView.setModeEndless(false);
						if (response.has("next_page")) {
							String strNextPage = response
									.getString("next_page");
							if (strNextPage != null
									&& strNextPage != ""
									&& strNextPage.length() > 0) {
								isNextPage = true;
								// A non-numeric "next_page", such as a null one, leaves the page
								// counter as it was.
								mCurrentPage = Integer.parseInt(strNextPage);
								if (mPullToRefreshScrollView != null)
									mPullToRefreshScrollView.setModeEndless(true);
							}
						}
					} else {
						// A non-OK reply must carry "error"; if it is missing, a JSONException is
						// thrown and caught below, and the views stay as they were.
						String detailError = response.getString("error");
						UIUtils.showToast(getActivity()
								.getApplicationContext(), detailError);
						mContent.setVisibility(View.GONE);
						mEmpty.setVisibility(View.VISIBLE);
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// Reset after every success, whatever the status, so the next footer pull can start.
			isDownloadNextPages = false;
			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			super.onFailure(e, errorResponse);
			isDownloadNextPages = false;
			if (getObj() != null) {
				PullToRefreshView pullToRefresh = (PullToRefreshView) getObj();
				pullToRefresh.onHeaderRefreshComplete();
				pullToRefresh.onFooterRefreshComplete();
			}
			UIUtils.dismissWaitingDialog();

			// Any failure, including a failed footer load, hides the content block and shows the
			// empty image, even when rows were already on screen.
			mContent.setVisibility(View.GONE);
			mEmpty.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Only OnLoadPage acts: it reloads page 1 with the waiting dialog and without a pull view.
	 */
	public ObjectTagIOnListener mIOnListener = new ObjectTagIOnListener() {
		@Override
		public void OnData(String result) {

		}

		@Override
		public void OnError(String error) {

		}

		@Override
		public void OnDetroyDialog() {

		}

		@Override
		public void OnLoadPage() {
			downloadData(true, 1, null);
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

		@Override
		public void OnLoadPageTrail() {

		}
	};

	/**
	 * Index into mLstFollowComplaint of the entry being cleared. It is -1 until the first clear,
	 * and the success handler touches the list only when it is zero or more.
	 */
	private int mIndexClear = -1;

	/**
	 * Sends the complaint id and the ids of all its listed comments to the clear endpoint. When
	 * offline or without a stored token, it restores the delete icon immediately. mLayoutClear
	 * must already be set by the click handler.
	 */
	private void clearComment(CFollowComplaint mFollowComplaint, int indexClear) {
		if (AppPreferenceManager.isConnectionAvailable()) {
			mIndexClear = indexClear;
			// Every listed comment id goes into the body, so an entry with comments 7 and 9 sends
			// "comment_list":[7,9] along with its complaint id.
			JSONArray objArray = new JSONArray();

			for (CComment cComment : mFollowComplaint.getComment_list())
				objArray.put(cComment.getComment_id());
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("complaint_id",
						mFollowComplaint.getComplaint_id());
				jsonObject.put("comment_list", objArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
			GKIMLog.l(1, TAG + " jsonObject.toString():"
					+ jsonObject.toString());
			StringEntity mStringEntity = null;
			try {
				mStringEntity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String authorization = AppPreferenceManager.getPrefAuthorization();
			if (authorization != null && authorization.length() > 0) {
				Header[] headers = new Header[] { new BasicHeader(
						"Authorization", AppPreferenceManager
								.getPrefAuthorization()) };
				AsyncHttpClient mClient = CAsyncHttpClient.getHttpClient();
				// Stored so onDestroy can cancel an unfinished clear.
				mRequestHandleClear = mClient
						.post(getActivity(),
								CAsyncHttpClient
										.getAbsoluteUrl("/api/user/clearComment/"),
								headers, mStringEntity, "application/json",
								this.clearCommentResponseHandler);
			} else {
				mLayoutClear.findViewById(R.id.progress_bar).setVisibility(View.GONE);
				mLayoutClear.findViewById(R.id.imgv_delete).setVisibility(View.VISIBLE);
			}

		} else {
			UIUtils.showToast(getActivity().getApplicationContext(),
					getResources().getString(R.string.internet_connection_lost));

			ImageView mImgDelete = (ImageView) mLayoutClear
					.findViewById(R.id.imgv_delete);
			ProgressBar mProgressBar = (ProgressBar) mLayoutClear
					.findViewById(R.id.progress_bar);
			mProgressBar.setVisibility(View.GONE);
			mImgDelete.setVisibility(View.VISIBLE);
		}
	}

	private JsonHttpResponseHandlerCustomer clearCommentResponseHandler = new JsonHttpResponseHandlerCustomer() {

		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " API_CLEAR_COMMENT:" + response);
			if (response.has("status")) {
				try {
					// On OK both the spinner and the icon are hidden, so the delete control
					// disappears. The local entry loses its comments and is marked is_cleared "1",
					// and every row is rebuilt from that state.
					if (response.getString("status").equalsIgnoreCase("OK")) {
						ImageView mImgDelete = (ImageView) mLayoutClear
								.findViewById(R.id.imgv_delete);
						ProgressBar mProgressBar = (ProgressBar) mLayoutClear
								.findViewById(R.id.progress_bar);
						mProgressBar.setVisibility(View.GONE);
						mImgDelete.setVisibility(View.GONE);

						if (mIndexClear >= 0) {
							mLstFollowComplaint.get(mIndexClear)
									.getComment_list().clear();
							mLstFollowComplaint.get(mIndexClear)
									.setIs_cleared("1");
							refreshData();
						}
					} else {
						// A refused clear shows the server's error and puts the delete icon back
						// so the user can retry.
						String detailError = response.getString("error");
						UIUtils.showToast(getActivity()
								.getApplicationContext(), detailError);
						
						ImageView mImgDelete = (ImageView) mLayoutClear
								.findViewById(R.id.imgv_delete);
						ProgressBar mProgressBar = (ProgressBar) mLayoutClear
								.findViewById(R.id.progress_bar);
						mProgressBar.setVisibility(View.GONE);
						mImgDelete.setVisibility(View.VISIBLE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			super.onFailure(e, errorResponse);
			if (getObj() != null) {
				PullToRefreshView pullToRefresh = (PullToRefreshView) getObj();
				pullToRefresh.onHeaderRefreshComplete();
				pullToRefresh.onFooterRefreshComplete();
			}
			UIUtils.dismissWaitingDialog();
			
			// A failed clear restores only the row's spinner and delete icon; the list stays.
			ImageView mImgDelete = (ImageView) mLayoutClear
					.findViewById(R.id.imgv_delete);
			ProgressBar mProgressBar = (ProgressBar) mLayoutClear
					.findViewById(R.id.progress_bar);
			mProgressBar.setVisibility(View.GONE);
			mImgDelete.setVisibility(View.VISIBLE);
		}
	};

	// Retries the like after the user has signed up
	private ObjectTagIOnListener mIOnListenerDoCommentLike = new ObjectTagIOnListener() {
		@Override
		public void OnData(String result) {
		}

		@Override
		public void OnError(String error) {
		}

		@Override
		public void OnDetroyDialog() {
		}

		@Override
		public void OnLoadPage() {
			if (getObj() != null) {
				View mView = (View) getObj();
				CComment mComment = (CComment) mView.getTag();
				if (mComment != null)
					doCommentLike(mComment, mView);
			}
		}

		@Override
		public void OnDetroyDialogAnimation() {

		}

	};
	/**
	 * The last tapped like view and its comment. A later tap replaces both, so a response updates
	 * whichever pair was stored last.
	 */
	private View viewLike = null;
	private CComment commentLike;

	/**
	 * Updates the count on screen before sending. With like "4" and islike "0", it shows 5 with a
	 * filled heart and sends like 1. With islike "1", it shows 3 with an outline heart and sends
	 * like 0. The CComment itself only changes when the server answers. A non-numeric like count
	 * throws NumberFormatException.
	 */
	private void doCommentLike(final CComment mComment, View v) {
		GKIMLog.l(1, TAG + " doCommentLike:" + mComment.getComment_id());
		if (AppPreferenceManager.isConnectionAvailable()) {
			viewLike = v;
			commentLike = mComment;
			if (viewLike != null) {
				TextView txtTotalLike = ((TextView) viewLike
						.findViewById(R.id.txt_count));
				int numberLike = Integer.parseInt(commentLike.getLike());
				if (mComment.getIslike().equalsIgnoreCase("1")) {
					numberLike -= 1;
					txtTotalLike.setBackgroundResource(R.drawable.heart_outline);
				} else {
					numberLike += 1;
					txtTotalLike.setBackgroundResource(R.drawable.heart);
				}
				txtTotalLike.setText(String.valueOf(numberLike));
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("comment_id", mComment.getComment_id());
				if (mComment.getIslike().equalsIgnoreCase("1")) {
					jsonObject.put("like", 0);
				} else {
					jsonObject.put("like", 1);
				}
			} catch (Exception e) {
			}
			GKIMLog.l(1, TAG + " jsonObject.toString():"
					+ jsonObject.toString());

			StringEntity mStringEntity = null;
			try {
				mStringEntity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			String authorization = AppPreferenceManager.getPrefAuthorization();
			// With a token the request carries the Authorization header; without one it is still
			// sent, only without that header.
			if (authorization != null && authorization.length() > 0) {
				Header[] headers = new Header[] { new BasicHeader(
						"Authorization", AppPreferenceManager
								.getPrefAuthorization()) };
				CAsyncHttpClient.post(getActivity().getApplicationContext(),
						"/api/comments/like/", headers,
						mStringEntity, "application/json",
						jsonHttpResponseHandlerLike);
			} else {
				CAsyncHttpClient.post(getActivity().getApplicationContext(),
						"/api/comments/like/", mStringEntity,
						"application/json", jsonHttpResponseHandlerLike);
			}
		} else {
			UIUtils.showToast(getActivity().getApplicationContext(),
					getResources().getString(R.string.internet_connection_lost));
		}
	}

	private JsonHttpResponseHandler jsonHttpResponseHandlerLike = new JsonHttpResponseHandlerCustomer() {

		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " API_COMMENT_LIKE:" + response);
			if (response.has("status")) {
				try {
					if (response.getString("status").equalsIgnoreCase("OK")) {
						// The server's "numlike" replaces the stored count and islike is toggled.
						// For example, "numlike":"5" shows 5, and a count of "0" shows empty text
						// instead of a zero. The like view is used as a FrameLayout here.
						if (response.has("numlike") && viewLike != null
								&& commentLike != null) {
							FrameLayout mLayoutLike = (FrameLayout) viewLike;
							TextView txtTotalLike = ((TextView) mLayoutLike
									.findViewById(R.id.txt_count));
							commentLike.setLike(response.getString("numlike"));
							if (commentLike.getIslike().equalsIgnoreCase("0")) {
								commentLike.setIslike("1");
								txtTotalLike
										.setBackgroundResource(R.drawable.heart);
							} else {
								commentLike.setIslike("0");
								txtTotalLike
										.setBackgroundResource(R.drawable.heart_outline);
							}

							if (commentLike.getLike().equalsIgnoreCase("0"))
								txtTotalLike.setText("");
							else
								txtTotalLike.setText(commentLike.getLike());
							mLayoutLike.requestLayout();
						}
					} else {
						String detailError = response.getString("error");
						// The fragment may already be detached when the reply arrives, so the
						// toast is only shown while an activity is attached.
						if (getActivity() != null) {
							UIUtils.showToast(getActivity()
									.getApplicationContext(), detailError);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			// A failed like only reaches the base handler; the optimistic count and heart stay as
			// drawn, and the comment object stays unchanged.
			super.onFailure(e, errorResponse);
		}
	};
	

}
