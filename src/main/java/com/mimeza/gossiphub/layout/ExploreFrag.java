/*
 * Provides the hashtag search screen inside ExploreDialog. Text from the search box, with every
 * '#' removed, is POSTed as the JSON body {"q": text} to /api/tags/searchTag/, with an
 * Authorization header when one is stored. The "tags" array in the reply is parsed with Gson into
 * mListTags. That same list object backs ExploreAdapter, so clearing and refilling it and then
 * calling notifyDataSetChanged updates the list view. Tapping a result, or the "tap here" text
 * when nothing is found, stores the tag in the dialog's newHashTag and calls finishSelectedTag.
 * reload depends on initView having already run, because it reads mSearch.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.SearchHashTagActivity;
import com.mimeza.gossiphub.adapter.ExploreAdapter;
import com.mimeza.gossiphub.object.CTags;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

public class ExploreFrag extends BaseFragment {

	/**
	 * Becomes true once state has been saved and goes back to false at the next onStart or
	 * onResume.
	 */
	private boolean isSaveStance;
	private String TAG = SearchHashTagActivity.class.getSimpleName();
	private EditText mSearch;
	private LinearLayout mSearchClose;
	private ListView mListView;
	private TextView mNoResult;
	private TextView mTapHere;
	public static String HASHTAG = "hashtag";
	public static String OLD_HASHTAG = "old_hashtag";
	private ExploreAdapter mAdapter = null;
	/**
	 * This one instance is handed to the adapter, so it must be changed in place and never
	 * reassigned.
	 */
	private ArrayList<CTags> mListTags = new ArrayList<CTags>();
	CTags oldHashTag = null;
	/**
	 * Holds the last query actually sent. It starts empty, so any non-empty text differs from it
	 * on the first unforced search.
	 */
	String oldText = new String("");
	private HomeActivity mHomeActivity;
	private ExploreDialog mExploreDialog;

	/**
	 * With this constructor, used when the fragment manager re-creates the fragment,
	 * mExploreDialog is taken from the parent fragment in onAttach.
	 */
	public ExploreFrag() {
	}

	public ExploreFrag(ExploreDialog _exploreDialog) {
		this.mExploreDialog = _exploreDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreate");
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onCreateView");
		return initViewfragment(inflater);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onViewCreated");
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onAttach");
		super.onAttach(activity);
		// When the fragment manager re-creates this fragment through the no-arg constructor, the
		// hosting dialog is the parent fragment.
		if (mExploreDialog == null) {
			mExploreDialog = (ExploreDialog) getParentFragment();
		}
		// Host activities are matched by simple class name, so mHomeActivity stays null under any
		// other activity.
		if (activity.getClass().getSimpleName().equals(HomeActivity.class.getSimpleName())) {
			mHomeActivity = (HomeActivity) getActivity();
		}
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
		isSaveStance = false;
	}

	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1, TAG + "=>onResume");
		super.onResume();
		isSaveStance = false;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		isSaveStance = true;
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

	private View initViewfragment(LayoutInflater inflater) {
		ViewGroup mViewGroup = (ViewGroup) inflater.inflate(R.layout.activity_search_hashtags, null);
		// The adapter is created before initView because initView sets it on the list view.
		mAdapter = new ExploreAdapter(getActivity(), mListTags);

		// Needs mExploreDialog, which is set either by the constructor or in onAttach.
		oldHashTag = mExploreDialog.oldHashTag;
		initView(mViewGroup);
		Tracking.getInstance().sendView(getActivity(), "Search Hashtag Screen");
		loadThemeBg(mViewGroup);
		return mViewGroup;
	}
	
	public void loadThemeBg(View mViewGroup){
		
		ImageView mViewBg = (ImageView)mViewGroup.findViewById(R.id.bg_view);
		if(mViewBg!=null){
			// A theme value of -1 selects the bundled pink background. Any other value loads the
			// stored theme background through ImageLoader.
			if(AppPreferenceManager.getTheme("pref_keyname_theme")==-1){
				mViewBg.setImageResource(R.drawable.pinkbg);
			}else{			
				ImageLoader.getInstance().displayImage(AppPreferenceManager.getThemeBackground(),mViewBg);
			}
		}
	}
	
	private void initView(View mViewGroup) {
		mNoResult = (TextView) mViewGroup.findViewById(R.id.txt_no_result);
		mNoResult.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.ROBOTO_MEDIUM));
		mTapHere = (TextView) mViewGroup.findViewById(R.id.txt_tap_here);
		mTapHere.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.ROBOTO_MEDIUM));
		mTapHere.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the raw box text as the new tag; unlike doSearch, it does not strip '#'.
				CTags hashTag = new CTags();
				// mSearch is assigned a few lines below, and this handler reads it only at click
				// time, after initView has finished.
				hashTag.setTag(mSearch.getText().toString());
				if (hashTag != null) {
					mExploreDialog.newHashTag = hashTag;
					mExploreDialog.finishSelectedTag();
				}
			}
		});

		mTapHere.setText(Html
				.fromHtml("<font color='#f533cc'> >Tap here and be the first one to know< </font>"));

		mSearch = (EditText) mViewGroup.findViewById(R.id.txt_box_search);
		mSearch.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.HELVETICA_LIGHT));
		// Runs a forced search on the key-down of Enter, Search or D-pad center. It returns false
		// so the EditText still processes the key.
		mSearch.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				GKIMLog.l(1,
						TAG + "  setOnKeyListener:" + event.getAction() + " " + keyCode);
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER
							|| keyCode == KeyEvent.KEYCODE_SEARCH
							|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						GKIMLog.l(1,
								TAG + " call do search :");
						doSearch(true);
					}
				}
				return false;
			}
		});
		mListView = (ListView) mViewGroup.findViewById(R.id.list_view);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CTags hashTag = (CTags) mListView
						.getItemAtPosition(position);
				if (hashTag != null) {
					mExploreDialog.newHashTag = hashTag;
					mExploreDialog.finishSelectedTag();
				}
			}
		});
		

		mSearchClose = (LinearLayout) mViewGroup.findViewById(R.id.bt_explore_close);
		
		mSearchClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the dialog at once, without the slide-out that onBackPress uses.
				mExploreDialog.dismiss();
			}
		});
		
		mSearch.setFocusableInTouchMode(true);
		mSearch.setFocusable(true);
	}

	/**
	 * Fills the box with the starting tag and forces a search if that tag is non-empty. It does
	 * nothing when no starting tag was given.
	 */
	public void reload() {
		if (this.oldHashTag != null) {
			mSearch.setText(this.oldHashTag.getTag());
			if(mSearch.getText().length()>0) {
				doSearch(true);
			}
		}
	}

	/**
	 * Sends a request when the cleaned text is non-empty and either the search is forced or the
	 * text differs from oldText, ignoring case. For example, with oldText "cats" and box text
	 * "#Cats", an unforced call sees "Cats", matches and sends nothing, while a forced call sends
	 * it. Only forced searches show the waiting dialog.
	 */
	public void doSearch(boolean shouldForceSearch) {

		String newTextSearch = mSearch.getText().toString();
		newTextSearch = newTextSearch.replace("#", "");
		if ((shouldForceSearch == true && newTextSearch.length() > 0)
				|| (newTextSearch.length() > 0 && !newTextSearch.equalsIgnoreCase(oldText))) {
			if (AppPreferenceManager.isConnectionAvailable()) {
				if (shouldForceSearch == true) {
					UIUtils.showWaitingDialog(getActivity(), false);
				}

				// oldText is updated before the request is sent, so it records the last query
				// sent, whether or not it succeeds.
				oldText = newTextSearch;
				StringEntity entity = null;
				JSONObject jsonParams = new JSONObject();
				try {
					jsonParams.put("q", oldText);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					entity = new StringEntity(jsonParams.toString(), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				String loginAuthorization = AppPreferenceManager.getPrefAuthorization();
				// The Authorization header is attached only when a non-empty value is stored;
				// otherwise the same request goes out without it.
				if (loginAuthorization != null && loginAuthorization.length() > 0) {
					GKIMLog.l(1, TAG + " loginAuthorization present");
					Header[] headers = new Header[] { new BasicHeader("Authorization",
							AppPreferenceManager.getPrefAuthorization()) };

					CAsyncHttpClient.post(getActivity(), "/api/tags/searchTag/", headers, entity,
							"application/json", jsonHttpResponseHandler);
				} else {
					CAsyncHttpClient.post(getActivity(), "/api/tags/searchTag/", entity,
							"application/json", jsonHttpResponseHandler);
				}
			} else {
				UIUtils.showToast(getActivity(), getResources().getString(R.string.internet_connection_lost));
			}
		}
		// Runs on every call, including calls that send nothing, with the cleaned text.
		Tracking.getInstance().sendEvent(getActivity(), "Search Hashtag Screen",
				    "Search With Tag", newTextSearch);
	}

	/**
	 * One handler instance serves every search request made by this fragment.
	 */
	private JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// Dismisses the waiting dialog but, unlike the JSON failure path, shows no alert.
			super.onFailure(statusCode, headers, responseBody, error);
			GKIMLog.l(1, " search hashtags:" + statusCode);
			// A body that is not a JSON object never reaches onFailure(Throwable, JSONObject).
			UIUtils.dismissWaitingDialog();
		}

		@Override
		public void onSuccess(JSONObject response) {
			UIUtils.dismissWaitingDialog();
			GKIMLog.l(1,
					TAG + " API_GET_SEARCH_TAG:" + response);
			Log.d("Respone data", response.toString());
			if (response.has("status")) {
				try {
					if (response.getString("status").equalsIgnoreCase("OK")
							&& response.has("tags")) {
						Gson gson = new Gson();
						Type listType = new TypeToken<List<CTags>>() {
						}.getType();
						ArrayList<CTags> lst = (ArrayList<CTags>) gson
								.fromJson(
										response.getJSONArray("tags")
												.toString(), listType);
						mListTags.clear();
						mListTags.addAll(lst);
						if (mListTags.size() == 0) {
							mNoResult.setVisibility(View.VISIBLE);
						} else {
							mNoResult.setVisibility(View.GONE);
						}
						GKIMLog.l(1,
								TAG + " mListTags:"
										+ mListTags.size());
						if (mAdapter != null) {
							GKIMLog.l(1, TAG
									+ " call mAdapter.notifyDataSetChanged()");
							mAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// An empty list shows the no-result text and the "tap here" prompt and hides the list
			// view; a non-empty list does the reverse.
			if (mListTags.size() == 0) {
				mNoResult.setVisibility(View.VISIBLE);
				mTapHere.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
			} else {
				mNoResult.setVisibility(View.GONE);
				mTapHere.setVisibility(View.GONE);
				mListView.setVisibility(View.VISIBLE);
			}
			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
			GKIMLog.l(1, TAG + " onFailure:" + errorResponse);
			UIUtils.dismissWaitingDialog();
			super.onFailure(e, errorResponse);
			UIUtils.dismissWaitingDialog();
			AlertDialog mAlert = (AlertDialog) UIUtils.onCreateDialog(getActivity(),
					getString(R.string.internet_connection_lost));
			if ((mAlert != null) && (!mAlert.isShowing())) {
				mAlert.show();
			}
		}
	};
}
