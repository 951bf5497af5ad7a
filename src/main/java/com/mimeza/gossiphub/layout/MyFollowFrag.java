/*
 * Shows the user's followed complaints as rows inside a pull-to-refresh view, loaded page by page
 * from the server and rebuilt from an in-memory list. The public downloadData posts a page number
 * with the stored Authorization header. jsonHttpResponseHandler then replaces or extends
 * mLstFollowComplaint and calls refreshData, which builds one ItemGroupFollow per entry and totals
 * their followers. One click listener routes row taps to the detail screen, an unfollow dialog, a
 * comment like or a comment clear. Each of those has its own request and handler, sharing fields
 * that the request methods set just before sending. isSavetance keeps responses from touching
 * views outside the started state.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.mimeza.gossiphub.object.COneComplaint;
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
 * Fragment listing followed complaints; onAttach casts the host to HomeActivity, so any other host
 * throws ClassCastException there.
 */
public class MyFollowFrag extends BaseFragment{
	private static final String TAG = MyFollowFrag.class.getSimpleName();
	private LinearLayout mContent;
	private ImageView mEmpty;
	private TextView mTitleTop;
	private TextView mTotalFollow;
	private LinearLayout mLstComment;
	/**
	 * Model behind the rows: row i of mLstComment is built from entry i, so the index-based
	 * removals in ResponseOneComplaint and the mIndexClear lookup depend on both keeping the same
	 * order. It is cleared and set to null in onDestroy.
	 */
	private ArrayList<CFollowComplaint> mLstFollowComplaint = new ArrayList<CFollowComplaint>();

	/**
	 * True only after a list response carried a non-empty next_page; footer pulls load only while
	 * it is true, and onCreateView uses it to restore endless mode on a recreated view.
	 */
	private boolean isNextPage = false;
	/**
	 * Starts true so responses that arrive before onStart leave the views alone; onStart and
	 * onResume set it false, and onSaveInstanceState and onDestroy set it true again.
	 */
	private boolean isSavetance = true;
	/**
	 * Set by the footer listener so the list handler appends instead of replacing; cleared by both
	 * list handlers and by the downloadData branches that send nothing.
	 */
	private boolean isDownloadNextPages;
	/**
	 * Page the next footer pull requests; starts at 1 and is replaced by the server's next_page.
	 */
	private int mCurrentPage = 1;
	private boolean isChangePager = false;
	/**
	 * Each request type keeps its own handle so that onDestroy can cancel whichever is still
	 * running.
	 */
	private RequestHandle mRequestHandleGetAPI;
	private RequestHandle mRequestHandleClear;
	private RequestHandle mRequestHandleOne;
	private PullToRefreshView mPullToRefreshScrollView;
	private ViewGroup mViewGroup;
	private HomeActivity mHomeActivity;
	private Handler mHandler;

	private float mDx = 0;
	private float mDy = 0;
	/**
	 * Shared by every row part; each branch reads the row's model from the clicked view's tag and
	 * dispatches on the view id.
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			GKIMLog.l(1, TAG + " onClick:" + v);
			// Null once the fragment is detached, so every branch checks it before calling into
			// the host.
			HomeActivity Activity = (HomeActivity) MyFollowFrag.this.getActivity();
			switch (v.getId()) {
			case R.id.bt_title_banner:
			case R.id.ll_item_group_follow://open the detail
				CFollowComplaint cFollowComplaint = (CFollowComplaint) v.getTag();
				if (cFollowComplaint!=null && Activity!=null) {
					// Published complaints open the detail screen; any other status offers the
					// unfollow dialog instead.
					if(cFollowComplaint.getStatus().equalsIgnoreCase("publish")){
						// The detail screen takes a CComplaints, so the follow entry is copied
						// field by field; leftday becomes a string by appending "", for example 5
						// becomes "5".
						CComplaints mOneComplaint = new CComplaints();
						mOneComplaint.setComplaint_id(cFollowComplaint.getComplaint_id());
						mOneComplaint.setTitle(cFollowComplaint.getTitle());
						mOneComplaint.setMessage(cFollowComplaint.getMessage());
						mOneComplaint.setTags(cFollowComplaint.getTags());
						mOneComplaint.setStatus(cFollowComplaint.getStatus());
						mOneComplaint.setImage(cFollowComplaint.getImage());
						mOneComplaint.setTotal_comments(cFollowComplaint.getTotal_comments());
						mOneComplaint.setPost_date(cFollowComplaint.getPost_date());
						mOneComplaint.setPost_modified(cFollowComplaint.getPost_modified());
						mOneComplaint.setFollower(cFollowComplaint.getFollower());
						mOneComplaint.setLeftday(cFollowComplaint.getLeftday()+"");
						mOneComplaint.setIsfollow(cFollowComplaint.getIsfollow());
						mOneComplaint.setUser_info(cFollowComplaint.getUser_info());
						Activity.showStoryDetailGossip(mOneComplaint, true);
					}else{//not published: offer to unfollow
						// The clicked view is kept on the listener so that OnLoadPage, when the
						// dialog calls it, can read the complaint back from the view's tag.
						mIOnListener.setObj(v);
						Activity.showDialogUnfollow(mIOnListener,cFollowComplaint.getComplaint_id());
					}
				}
				break;

			// These parts of a row always offer the unfollow dialog, whatever the complaint's
			// status.
			case R.id.fl_touch_icon_title:
			case R.id.bt_time:
			case R.id.bt_lips_follow:
			case R.id.bt_report:
				CFollowComplaint Comp = (CFollowComplaint) v.getTag();
				if (Comp!=null && Activity!=null) {
					mIOnListener.setObj(v);
					Activity.showDialogUnfollow(mIOnListener,Comp.getComplaint_id());
				}
				break;
			case R.id.bt_count_click:
				// Without stored user info the user is sent to sign-up; the clicked view is saved
				// so the like can be repeated from that listener's OnLoadPage.
				if(AppPreferenceManager.getUserInfo() == null){
					if(Activity!=null){
						mIOnListenerDoCommentLike.setObj(v);
						Activity.doSignUp(mIOnListenerDoCommentLike);
					}
				}
				else{
					// The like button's tag holds a CComment, not a follow entry.
					CComment CmtLike = (CComment) v.getTag();
					if (CmtLike != null)
						doCommentLike(CmtLike, v);
				}
				break;
			// Only published complaints can have their comments cleared; any other status falls
			// through to the unfollow dialog.
			case R.id.bt_delete_clear:
			
				CFollowComplaint cComplaint = (CFollowComplaint) v.getTag();
				if (cComplaint != null) {
					if (cComplaint.getStatus().equalsIgnoreCase("publish")) {
						// The clicked frame is kept in mLayoutClear so that the clear handlers and
						// the offline branch of clearComment can restore its icon and progress
						// bar; the icon is hidden while the request runs.
						mLayoutClear = (FrameLayout) v;
						ImageView imgv_delete = (ImageView) mLayoutClear.findViewById(R.id.imgv_delete);
						imgv_delete.setVisibility(View.INVISIBLE);
						
						
						// Complaint ids are compared as numbers, and the matching entry's index is
						// passed on so the success handler can clear that entry.
						for (int i = 0; i < mLstFollowComplaint.size(); i++) {
							if (mLstFollowComplaint.get(i).getComplaint_id() == cComplaint.getComplaint_id()) {
								// The comments are cleared by the success handler, once the server has.
								clearComment(mLstFollowComplaint.get(i), i);
							}
						}
					} else {//not published: offer to unfollow
						if(Activity!=null){
							mIOnListener.setObj(v);
							Activity.showDialogUnfollow(mIOnListener,cComplaint.getComplaint_id());
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles list responses. getObj holds the pull view set by downloadData, and both the header
	 * and footer indicators are completed because either pull may have started the load.
	 */
	private JsonHttpResponseHandlerCustomer jsonHttpResponseHandler = new JsonHttpResponseHandlerCustomer() {
		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " API_MY_FOLLOW:" + response);
			// Dismissed whether or not downloadData showed the waiting dialog.
			UIUtils.dismissWaitingDialog();
			PullToRefreshView refreshView = null;
			if (getObj() != null) {
				refreshView = (PullToRefreshView) getObj();
				refreshView.onHeaderRefreshComplete();
				refreshView.onFooterRefreshComplete();
			}
			if (response.has("status")) {
				try {
					if (response.getString("status").equalsIgnoreCase("OK")) {
						if (response.has("complaints")) {
							Gson gson = new Gson();
							Type listType = new TypeToken<List<CFollowComplaint>>(){}.getType();
							// Gson maps the complaints array to follow entries through the
							// TypeToken list type.
							ArrayList<CFollowComplaint> lst = gson.fromJson(response.getJSONArray("complaints").toString(), listType);
							// A footer load appends and any other load replaces; for example, a
							// first page of 10 followed by a footer page of 10 leaves 20 entries.
							if (isDownloadNextPages) {
								mLstFollowComplaint.addAll(lst);
							} else {
								mLstFollowComplaint.clear();
								mLstFollowComplaint.addAll(lst);
							}
							// While not started the list is still updated, but the rows are not
							// rebuilt.
							if (!isSavetance)
								refreshData();
						}

						// Endless mode is switched off first and turned back on only when the
						// server sends a non-empty next_page, so a response without next_page ends
						// paging. The list's own pull view is set, so a load without a pull sets it
						// too.
						isNextPage = false;
						if (mPullToRefreshScrollView != null)
							mPullToRefreshScrollView.setModeEndless(false);
						if (response.has("next_page")) {
							String page = response.getString("next_page");
							if (page != null && page != "" && page.length() > 0) {
								isNextPage = true;
								// The server's next_page becomes the page the footer asks for
								// next; for example, next_page "3" makes the next footer pull
								// request page 3. A non-numeric value, such as a null one, leaves
								// the page counter as it was.
								mCurrentPage = Integer.parseInt(page);
								if (mPullToRefreshScrollView != null)
									mPullToRefreshScrollView.setModeEndless(true);
							}
						}
					} else {
						// An error status shows the server's "error" text; if that key is missing,
						// getString throws JSONException, which the catch below logs without
						// changing the views.
						String message = response.getString("error");
						if (!isSavetance) {
							if (getActivity() != null) {
								UIUtils.showToast(getActivity(), message);
							}
							mContent.setVisibility(View.GONE);
							mEmpty.setVisibility(View.VISIBLE);
						}
					}
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
			}
			// Cleared after every response, error status included, so that the next footer pull
			// can start.
			isDownloadNextPages = false;
			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			super.onFailure(e, errorResponse);
			UIUtils.dismissWaitingDialog();
			isDownloadNextPages = false;
			if (!isSavetance) {
				mContent.setVisibility(View.GONE);
				mEmpty.setVisibility(View.VISIBLE);
			}
			if (getObj() != null) {
				PullToRefreshView refreshView = (PullToRefreshView) getObj();
				refreshView.onHeaderRefreshComplete();
				refreshView.onFooterRefreshComplete();
			}
		}
	};

	/**
	 * Given to the unfollow dialog; only OnLoadPage does anything here.
	 */
	public ObjectTagIOnListener mIOnListener = new ObjectTagIOnListener() {

		@Override
		public void OnDetroyDialogAnimation() {

		}

		@Override
		public void OnData(String data) {

		}

		@Override
		public void OnDetroyDialog() {

		}


		@Override
		public void OnError(String error) {

		}


		@Override
		public void OnLoadPage() {
			// Refetches the complaint from the stored view's tag so that ResponseOneComplaint can
			// drop it if it is no longer followed.
			if (getObj() != null) {
				View view = (View) getObj();
				CFollowComplaint follow = (CFollowComplaint) view.getTag();
				if (follow != null) {
					downloadOneComplaint(follow.getComplaint_id());
				}
			}
		}

		@Override
		public void OnVisiableViewBlur() {	}

		@Override
		public void OnLoadPageTrail() { }

		@Override
		public boolean isDialogTrail() { return false;}

	};
	/**
	 * Frame of the last clicked clear button, shared by clearComment and both outcomes of
	 * clearCommentResponseHandler.
	 */
	private FrameLayout  mLayoutClear;
	/**
	 * Index of the entry being cleared; -1 until clearComment sets it just before sending.
	 */
	private int mIndexClear = -1;
	/**
	 * On an OK status the delete icon and progress bar are hidden, the entry's comments are
	 * emptied, is_cleared is set to "1" and the rows are rebuilt so the cleared state shows.
	 */
	private JsonHttpResponseHandlerCustomer clearCommentResponseHandler = new JsonHttpResponseHandlerCustomer() {
		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " API_CLEAR_COMMENT:" + response);
			if (response.has("status")) {
				try {
					if (response.getString("status").equalsIgnoreCase("OK")) {

						ImageView imgv_delete = (ImageView) mLayoutClear.findViewById(R.id.imgv_delete);
						ProgressBar progressBar = (ProgressBar) mLayoutClear.findViewById(R.id.progress_bar);
						progressBar.setVisibility(View.GONE);
						imgv_delete.setVisibility(View.GONE);
						// Skips the model update while no clear has set an index.
						if (mIndexClear >= 0) {
							mLstFollowComplaint.get(mIndexClear).getComment_list().clear();
							mLstFollowComplaint.get(mIndexClear).setIs_cleared("1");
							refreshData();
						}
					} else {
						// On an error status the message is shown as a toast and the delete icon
						// comes back so the clear can be tried again.
						String message = response.getString("error");
						UIUtils.showToast(getActivity().getApplicationContext(), message);
						ImageView imgv_delete = (ImageView) mLayoutClear.findViewById(R.id.imgv_delete);
						ProgressBar progressBar = (ProgressBar) mLayoutClear.findViewById(R.id.progress_bar);
						progressBar.setVisibility(View.GONE);
						imgv_delete.setVisibility(View.VISIBLE);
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
				PullToRefreshView refreshView = (PullToRefreshView) getObj();
				refreshView.onHeaderRefreshComplete();
				refreshView.onFooterRefreshComplete();
			}
			// Only the row's delete icon is restored; the list stays as it is.
			ImageView imgv_delete = (ImageView) mLayoutClear.findViewById(R.id.imgv_delete);
			ProgressBar progressBar = (ProgressBar) mLayoutClear.findViewById(R.id.progress_bar);
			progressBar.setVisibility(View.GONE);
			imgv_delete.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Passed to sign-up; its OnLoadPage repeats the like with the view saved by the click
	 * listener.
	 */
	private ObjectTagIOnListener mIOnListenerDoCommentLike = new ObjectTagIOnListener() {

		@Override
		public void OnDetroyDialogAnimation() {
			
		}
		@Override
		public void OnData(String data) {	}

		@Override
		public void OnDetroyDialog() { }

		@Override
		public void OnLoadPage() {
			if(getObj() != null) {
				View view = (View) getObj();
				CComment CmtLike = (CComment) view.getTag();
				if (CmtLike != null)
					doCommentLike(CmtLike, view);
			}
		}
		
		@Override
		public void OnError(String data) {	}
		
	};
	
	
	/**
	 * commentLike and viewLike are set by doCommentLike just before it sends, and the like handler
	 * writes the server's count into this comment; a second like sent before the first answers
	 * replaces both.
	 */
	private CComment commentLike;
	private View viewLike = null;
	/**
	 * With an OK status and a numlike value, the count is stored on the comment model as a string;
	 * the visible count was already changed by doCommentLike before sending.
	 */
	private JsonHttpResponseHandler jsonHttpResponseHandlerLike = new JsonHttpResponseHandlerCustomer() {
		@Override
		public void onSuccess(JSONObject response) {
			GKIMLog.l(1, TAG + " API_COMMENT_LIKE:" + response);
			if (response.has("status")) {
				try {
					if (response.getString("status").equalsIgnoreCase("OK")) {
						if (response.has("numlike")) {
							if (viewLike != null && commentLike != null) {
								FrameLayout frame = (FrameLayout) viewLike;
								TextView txt_count = (TextView) frame.findViewById(R.id.txt_count);
								commentLike.setLike(response.getString("numlike"));
								frame.requestLayout();

							}
						}
					} else {
						String message = response.getString("error");
						if(getActivity() != null){
							UIUtils.showToast(getActivity().getApplicationContext(), message);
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
			super.onFailure(e, errorResponse);

		}
	};
	
	/**
	 * Removes the followed entry and its row when the refetched complaint reports isfollow "0".
	 * After the first match the return ends the method, so super.onSuccess below is not reached in
	 * that case.
	 */
	private JsonHttpResponseHandlerCustomer ResponseOneComplaint = new JsonHttpResponseHandlerCustomer() {
	@Override
	public void onSuccess(JSONObject response) {
		GKIMLog.l(1, TAG + " API_GET_ONE_COMPLAINT:" + response);
		UIUtils.dismissWaitingDialog();
		if (response.has("status")) {
			try {
				if (response.getString("status").equalsIgnoreCase("OK")) {
					if (response.has("complaint")) {
						Gson gson = new Gson();
						COneComplaint mOneComplaint = new COneComplaint();
						mOneComplaint = gson.fromJson(response.getJSONObject("complaint").toString(), COneComplaint.class);
						
						GKIMLog.l(1, TAG + " mOneComplaint:" + mOneComplaint.getComplaint_id());
						for(int i=0;i<mLstFollowComplaint.size();i++)
						if((mLstFollowComplaint.get(i).getComplaint_id() == mOneComplaint.getComplaint_id())&&(mOneComplaint.getIsfollow().equalsIgnoreCase("0"))){
							// no longer followed: drop the complaint and its row
							mLstFollowComplaint.remove(i);
							// The child-count check keeps removeViewAt in range when fewer rows
							// were built than there are entries, for example after a load that
							// arrived while not started.
							if(mLstComment.getChildCount() > i){
								mLstComment.removeViewAt(i);
								mLstComment.requestLayout();
							}
							return;
						}
					}
				} else {
					// Errors from this request are shown as an alert dialog, and only when one is
					// not already showing.
					String message = response.getString("error");
					if(getActivity() != null){
						AlertDialog mAlertDialog = (AlertDialog) UIUtils.onCreateDialog(getActivity(), message);
						if(mAlertDialog != null)
							if (!mAlertDialog.isShowing())
								mAlertDialog.show();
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
		// Any failure is reported as a lost connection, whatever its cause.
		UIUtils.dismissWaitingDialog();
		if(getActivity() != null){
			AlertDialog mAlertDialog = (AlertDialog) UIUtils.onCreateDialog(getActivity(), getString(R.string.internet_connection_lost));
			if(mAlertDialog != null)
				if (!mAlertDialog.isShowing())
					mAlertDialog.show();
		}
		super.onFailure(e, errorResponse);
	}
};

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
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// getActivity already returns the attaching activity here, which is cast to HomeActivity.
		mHomeActivity = (HomeActivity) getActivity();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Once state is saved, later responses update only the list, not the views.
		isSavetance = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		GKIMLog.l(1, TAG + " onStart");
		// From here on, responses may update the views.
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
	 * Walks the view tree depth first, detaching each background drawable's callback and emptying
	 * every group after its children are visited, so the drawables no longer hold on to the views.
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
		// Cancels the pending list, clear-comment and one-complaint requests, each kept in its own
		// handle, before the views are nulled.
		super.onDestroy();
		GKIMLog.l(1, TAG + " onDestroy");
		for (RequestHandle requestHandle : new RequestHandle[] { mRequestHandleGetAPI, mRequestHandleClear, mRequestHandleOne }) {
			if (requestHandle != null && !requestHandle.isFinished()) {
				requestHandle.cancel(true);
			}
		}
		mRequestHandleGetAPI = null;
		mRequestHandleClear = null;
		mRequestHandleOne = null;
		mViewGroup = null;
		mTitleTop = null;
		mTotalFollow = null;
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
		GKIMLog.l(1, TAG + " onCreateView");
		// Inflated without a parent, so the match-parent layout params are set explicitly.
		ViewGroup viewFollow = (ViewGroup) inflater.inflate(R.layout.frag_my_follow, null);
		viewFollow.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		mContent = (LinearLayout)viewFollow.findViewById(R.id.ll_content);
		mEmpty = (ImageView)viewFollow.findViewById(R.id.imgv_empty);
		mViewGroup = viewFollow;
		mTitleTop = (TextView)viewFollow.findViewById(R.id.txt_top_banner);
		mTotalFollow = (TextView)viewFollow.findViewById(R.id.txt_total_follow);
		mLstComment = (LinearLayout)viewFollow.findViewById(R.id.ll_list_comment);
		
		mTitleTop.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(),UIUtils.ROBOTO_BOLD));
		mTotalFollow.setTypeface(UIUtils.getDefaultTypeFace(getActivity().getApplicationContext(),UIUtils.ROBOTO_REGULAR));
		mPullToRefreshScrollView = (PullToRefreshView) viewFollow.findViewById(R.id.pull_refresh_scrollview);
		// A recreated view gets endless mode back from the paging state kept on the fragment.
		if (isNextPage)
			mPullToRefreshScrollView.setModeEndless(true);
		else
			mPullToRefreshScrollView.setModeEndless(false);
		// Enables the header pull that reloads page 1.
		mPullToRefreshScrollView.setModeTop(true);
		mPullToRefreshScrollView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						downloadData(false, 1, view);// a refresh only reloads
														// the first page.
					}
				});
		mPullToRefreshScrollView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						// Guards against duplicate footer loads; the flag is cleared by either
						// response handler or by the branches of downloadData that send nothing.
						if (!isDownloadNextPages && isNextPage) {
							isDownloadNextPages = true;
							// The view is passed so that every path finishes the footer animation.
							downloadData(false, mCurrentPage, view);
						}
					}
		});
		return viewFollow;
	}

	@SuppressWarnings("deprecation")
	public void fullScreen() { }

	/**
	 * Removes every row and rebuilds them all from mLstFollowComplaint, totalling the follower
	 * counts; for example, entries with followers "3" and "4" show 7. An empty list shows the
	 * empty image instead.
	 */
	private void refreshData() {
		if (mLstComment != null && mLstComment.getChildCount() > 0)
			mLstComment.removeAllViews();

		if (mLstFollowComplaint != null && mLstFollowComplaint.size() > 0) {
			
			mContent.setVisibility(View.VISIBLE);
			mEmpty.setVisibility(View.GONE);
			CFollowComplaint followComplaint;
			int sumFollow = 0;
			for (int i = 0; i < mLstFollowComplaint.size(); i++) {
				followComplaint = mLstFollowComplaint.get(i);
				// Each row needs both the application context and the activity, so the fragment
				// must be attached when this runs.
				ItemGroupFollow mItem = new ItemGroupFollow(getActivity().getApplicationContext(),getActivity(),true);
				mItem.setFollowComplaint(followComplaint);
				mItem.setOnClickListener(mOnClickListener);
				mItem.refreshData(true);
				// Adding at index i keeps row order equal to list order.
				mLstComment.addView(mItem, i);
				sumFollow += Integer.parseInt(followComplaint.getFollower());
			}
			mTotalFollow.setText(sumFollow + "");
		} else {
			if (mContent != null)
				mContent.setVisibility(View.GONE);
			if (mEmpty != null)
				mEmpty.setVisibility(View.VISIBLE);
		}
		fullScreen();
	}

	/**
	 * Posts {"page": n} to the following-list endpoint; for example, a footer pull with
	 * mCurrentPage 3 sends {"page":3}. The dialog flag shows a waiting dialog, and the view is
	 * handed to the handler so it can finish the pull animation.
	 */
	public void downloadData(boolean dialog, int page, PullToRefreshView view) {
		if (AppPreferenceManager.isConnectionAvailable()) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("page", page);
			} catch (Exception e) {
				e.printStackTrace();
			}
			GKIMLog.l(1, TAG + " jsonObject.toString():"	+ jsonObject.toString());
			StringEntity stringEntity = null;
			try {
				stringEntity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String auth = AppPreferenceManager.getPrefAuthorization();
			if (auth != null && auth.length() > 0) {
				// With a null view the handler keeps whatever view an earlier call gave it.
				if (view != null)
					jsonHttpResponseHandler.setObj(view);
				if (dialog)
					UIUtils.showWaitingDialog(getActivity(), false);
				Header[] headers = new Header[] { new BasicHeader("Authorization",AppPreferenceManager.getPrefAuthorization()) };
				AsyncHttpClient mClient = CAsyncHttpClient.getHttpClient();
				// The handle is stored so onDestroy can cancel the request.
				mRequestHandleGetAPI = mClient.post(getActivity(), CAsyncHttpClient.getAbsoluteUrl("/api/complaints/getFollowingComplaintList/"), headers,
						stringEntity, "application/json",jsonHttpResponseHandler);
			}else{
				// Nothing is sent without a token, so the footer flag and both indicators are reset.
				isDownloadNextPages = false;
				if (view != null) {
					view.onFooterRefreshComplete();
					view.onHeaderRefreshComplete();
				}
				mContent.setVisibility(View.GONE);
				mEmpty.setVisibility(View.VISIBLE);
			}
		} else {
			// Offline: nothing is sent, the footer flag and both indicators are reset, and the
			// current rows stay.
			isDownloadNextPages = false;
			UIUtils.showToast(getActivity().getApplicationContext(), getResources().getString(R.string.internet_connection_lost));
			if (view != null) {
				view.onFooterRefreshComplete();
				view.onHeaderRefreshComplete();
			}
		}
	}
	
	/**
	 * Collects the entry's comment ids into a JSON array and posts them with the complaint id; for
	 * example, complaint 12 with comments 5 and 9 sends {"complaint_id":12,"comment_list":[5,9]}.
	 */
	private void clearComment(CFollowComplaint comment,int index){
		if (AppPreferenceManager.isConnectionAvailable()) {
			// Set before sending because clearCommentResponseHandler reads it to find the entry.
			mIndexClear = index;
			JSONArray array = new JSONArray();
			for (CComment cComment : comment.getComment_list()) {
				array.put(cComment.getComment_id());
			}
			JSONObject jsonObject = new JSONObject();
			StringEntity stringEntity = null;
			try {
				jsonObject.put("complaint_id", comment.getComplaint_id());
				jsonObject.put("comment_list", array);
			} catch (Exception e) {	e.printStackTrace(); }
			GKIMLog.l(1, TAG + " jsonObject.toString():" + jsonObject.toString());
			try {
				stringEntity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e){	e.printStackTrace();	}
			String auth = AppPreferenceManager.getPrefAuthorization();
			if (auth != null && auth.length() > 0) {
				Header[] headers = new Header[] {new BasicHeader("Authorization", AppPreferenceManager.getPrefAuthorization()) };
				AsyncHttpClient mClient = CAsyncHttpClient.getHttpClient();
				mRequestHandleClear = mClient.post(getActivity(),
									CAsyncHttpClient.getAbsoluteUrl("/api/user/clearComment/"), headers,
									stringEntity, "application/json",
									clearCommentResponseHandler);
			}
		} else {
			// Offline: the delete icon hidden by the click listener is shown again.
			UIUtils.showToast(getActivity().getApplicationContext(), getResources().getString(R.string.internet_connection_lost));
			ImageView imgv_delete = (ImageView) mLayoutClear.findViewById(R.id.imgv_delete);
			ProgressBar progressBar = (ProgressBar) mLayoutClear.findViewById(R.id.progress_bar);
			progressBar.setVisibility(View.GONE);
			imgv_delete.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Updates the count and heart before sending, then flips islike and sends like 1 or 0. For
	 * example, like "5" with islike "0" shows 6 with a filled heart, sends like 1 and sets islike
	 * to "1". The model's like changes only when the server answers with numlike.
	 */
	private void doCommentLike(CComment item, View viewLike_tmp) {
		GKIMLog.l(1, TAG + " doCommentLike:" + item.getComment_id());
		if (AppPreferenceManager.isConnectionAvailable()) {
			if (viewLike != null)
				Log.d("doCommentLike", "doCommentLike: " + item.getIslike());
			viewLike = viewLike_tmp;
			commentLike = item;
			
			if (viewLike != null) {
				TextView txt_count = (TextView) viewLike.findViewById(R.id.txt_count);
				int likeNunber = Integer.parseInt(commentLike.getLike());
				if (item.getIslike().equalsIgnoreCase("1")) {
					likeNunber = likeNunber - 1;
					txt_count.setBackgroundResource(R.drawable.heart_outline);
				}else{
					likeNunber = likeNunber + 1;
					txt_count.setBackgroundResource(R.drawable.heart);
				}
				txt_count.setText(String.valueOf(likeNunber));
				// A zero count is shown as empty text beside the heart.
				if (likeNunber == 0)
					txt_count.setText("");
				else
					txt_count.setText(String.valueOf(likeNunber));
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("comment_id", item.getComment_id());
				if (item.getIslike().equalsIgnoreCase("1")) {
					jsonObject.put("like", 0);
					item.setIslike("0");
				}else{
					jsonObject.put("like", 1);
					item.setIslike("1");
				}
				Log.d("doCommentLike", "doCommentLike: " + item.getIslike());
			} catch (Exception e) {
				e.printStackTrace();
			}
			GKIMLog.l(1, TAG + " jsonObject.toString():"
					+ jsonObject.toString());

			StringEntity stringEntity = null;
			try {
				stringEntity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String auth = AppPreferenceManager.getPrefAuthorization();
			// Without a token the like is still sent, just without the Authorization header.
			if (auth != null && auth.length() > 0) {
				Header[] headers = new Header[] { new BasicHeader(
						"Authorization", AppPreferenceManager
								.getPrefAuthorization()) };
				CAsyncHttpClient.post(getActivity().getApplicationContext(),
						"/api/comments/like/", headers, stringEntity,
						"application/json", jsonHttpResponseHandlerLike);
			} else {
				CAsyncHttpClient.post(getActivity().getApplicationContext(),
						"/api/comments/like/", stringEntity,
						"application/json", jsonHttpResponseHandlerLike);
			}
		} else {
			UIUtils.showToast(getActivity().getApplicationContext(), getResources().getString(R.string.internet_connection_lost));
		}
	}
	
	/**
	 * Posts the complaint id with the stored token behind a waiting dialog; ResponseOneComplaint
	 * handles the answer. Without a token nothing is sent.
	 */
	private void downloadOneComplaint(int Complaint_id){
		if (AppPreferenceManager.isConnectionAvailable()) {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("complaint_id", Complaint_id);
			} catch (Exception e) {
				e.printStackTrace();
			}
			GKIMLog.l(1, TAG + " jsonObject.toString():"+ jsonObject.toString());
			StringEntity stringEntity = null;
			try {
				stringEntity = new StringEntity(jsonObject.toString());
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String auth = AppPreferenceManager.getPrefAuthorization();
			if (auth != null && auth.length() > 0) {

				UIUtils.showWaitingDialog(getActivity(), false);
				Header[] headers = new Header[] { new BasicHeader("Authorization",AppPreferenceManager.getPrefAuthorization()) };
				AsyncHttpClient mClient = CAsyncHttpClient.getHttpClient();
				mRequestHandleOne = mClient.post(getActivity(), CAsyncHttpClient.getAbsoluteUrl("/api/complaints/getOneComplaint/"),
										headers,stringEntity, "application/json",ResponseOneComplaint);
			}
		} else {
			UIUtils.showToast(getActivity().getApplicationContext(), getResources().getString(R.string.internet_connection_lost));
		}
	}
	
}
