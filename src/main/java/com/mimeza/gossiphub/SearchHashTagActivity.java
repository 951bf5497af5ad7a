/*
 * Lets the user search hashtags: the typed text is posted as JSON to the tag search endpoint, and
 * the returned tags are shown in a list. Tapping a tag returns it to the calling activity,
 * together with the tag the caller passed in. onCreate reads that optional previous tag from the
 * intent. initView wires the listeners and, when a previous tag exists, fills the box and searches
 * at once. doSearch and the shared response handler both work on mListTags, which the adapter
 * displays, while oldText holds the last query sent.
 */
package com.mimeza.gossiphub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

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

public class SearchHashTagActivity extends Activity {
	private String TAG = SearchHashTagActivity.class.getSimpleName();
	/**
	 * Extra keys used both to read the caller's previous tag and to put the selection into the
	 * returned intent.
	 */
	public static String	HASHTAG = "hashtag";
	public static String OLD_HASHTAG ="old_hashtag";
	private EditText	mSearch;
	private ListView	mListView;
	private ExploreAdapter mAdapter=null;
	/**
	 * The adapter holds this same list, and the response handler clears and refills it in place
	 * before notifying the adapter, so the field must not be reassigned.
	 */
	private ArrayList<CTags> mListTags=new ArrayList<CTags>();
	private TextView	mNoResult;
	private LinearLayout mSearchClose;
	/**
	 * Tag passed in by the caller; it stays null when the intent has no extras, and it is returned
	 * unchanged next to the selected tag.
	 */
	CTags oldHashTag=null;
	/**
	 * Last query actually sent, stored without '#'; doSearch compares against it to skip repeated
	 * searches that are not forced.
	 */
	String oldText="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("Search Hash Tag", "Jere");
		setContentView(R.layout.activity_search_hashtags);
		// The adapter is built before initView so the list view can be given it.
		mAdapter=new ExploreAdapter(this, mListTags);
		if(getIntent()!=null && getIntent().getExtras()!=null){
			oldHashTag = (CTags) getIntent().getExtras().getSerializable(OLD_HASHTAG);
		}
		initView();
		Tracking.getInstance().sendView(this, "Search Hashtag Screen");
	}
	@Override
	protected void onStart() {
		super.onStart();
		
		// Running this in onStart reapplies the background each time the activity becomes visible.
		loadThemeBg();
	}

	public void loadThemeBg(){
    	final ImageView mViewBg = (ImageView) this.findViewById(R.id.bg_view);
		if(mViewBg!=null){
			
			// A theme preference of -1 selects the bundled pink background; any other value loads
			// the stored theme background image through ImageLoader.
			if(AppPreferenceManager.getTheme("pref_keyname_theme")==-1){
				mViewBg.setImageResource(R.drawable.pinkbg);
			}else{
				ImageLoader.getInstance().displayImage(AppPreferenceManager.getThemeBackground(),mViewBg);
			}
		}
   }
	@Override
	public void onDestroy() {
		
		super.onDestroy();
		
	}
	

	private void initView(){
		this.setContentView(R.layout.activity_search_hashtags);
		mNoResult =(TextView) this.findViewById(R.id.txt_no_result);
		mNoResult.setTypeface(UIUtils.getDefaultTypeFace(getApplicationContext(), UIUtils.ROBOTO_MEDIUM));
		
		mSearch=(EditText) this.findViewById(R.id.txt_box_search);
		mSearch.setTypeface(UIUtils.getDefaultTypeFace(getApplicationContext(), UIUtils.HELVETICA_LIGHT));
		mSearch.addTextChangedListener(new TextWatcher() {
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				GKIMLog.l(1,TAG+"afterTextChanged:"+s);
				// The close button is shown only while the box holds text.
				if(s.length()>0){
					if(mSearchClose.getVisibility()!=View.VISIBLE){
						mSearchClose.setVisibility(View.VISIBLE);
					}
				}else{
					if(mSearchClose.getVisibility()!=View.GONE){
						mSearchClose.setVisibility(View.GONE);
					}
				}
				
			}
		});
		mSearch.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				GKIMLog.l(1,TAG+"  setOnKeyListener:"+event.getAction()+" "+keyCode);
				// Only the down event is handled, so one key press starts one search rather than
				// one per down and up event.
				if(event.getAction()==KeyEvent.ACTION_DOWN){
					
					if(keyCode==KeyEvent.KEYCODE_ENTER|| keyCode==KeyEvent.KEYCODE_SEARCH || keyCode==KeyEvent.KEYCODE_DPAD_CENTER ){
						GKIMLog.l(1,TAG+" call do search :");
						doSearch(true);
					}
					
				}
				
				// Returning false leaves the EditText to handle the key as usual.
				return false;
			}
		});
		
		mListView=(ListView) this.findViewById(R.id.list_view);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				
				CTags selectTag=(CTags)mListView.getItemAtPosition(position);
				if(selectTag!=null){
					
					Intent intent=new Intent();
					
					Bundle mBund=new Bundle();
					mBund.putSerializable(HASHTAG,selectTag);
					mBund.putSerializable(OLD_HASHTAG,oldHashTag);
					intent.putExtras(mBund);
					
					// RESULT_OK carries both the chosen tag and the original previous tag, so the
					// caller can tell which tag to replace.
					setResult(RESULT_OK,intent);
					SearchHashTagActivity.this.finishActivity(100);
					SearchHashTagActivity.this.finish();
					
				}
				
				
			}
		});
		mSearchClose=(LinearLayout) this.findViewById(R.id.bt_explore_close);
		mSearchClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Cancelling returns no data, and the soft keyboard is hidden before finishing.
				setResult(RESULT_CANCELED);
				
                 InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                   // Hide the soft keyboard
                   imm.hideSoftInputFromWindow(mSearch.getWindowToken(), 0);
				SearchHashTagActivity.this.finish();
			}
		});
		// Because the text watcher is already attached, setText here also shows the close button;
		// the forced search then shows the waiting dialog.
		if(oldHashTag!=null){
			mSearch.setText(oldHashTag.getTag());
			if(mSearch.getText().length()>0){
				doSearch(true);
			}
		}
		
		
	}
	
	/**
	 * All '#' characters are stripped first, so "#Music" becomes "Music". A forced search runs
	 * whenever the stripped text is non-empty. A non-forced one runs only when the text differs
	 * from oldText ignoring case, so "music" after "Music" is skipped. The tracking event is sent
	 * whether or not a request was made.
	 */
	public void doSearch(boolean isForceSearch){
		
		String newTextSearch=mSearch.getText().toString().replace("#", "");
		
		if(	(isForceSearch 	&&  newTextSearch.length()>0) ||
			(newTextSearch.length()>0 && !newTextSearch.equalsIgnoreCase(oldText) )){
			if(AppPreferenceManager.isConnectionAvailable()){
				if(isForceSearch){
					UIUtils.showWaitingDialog(SearchHashTagActivity.this,false);
				}
				// oldText is updated before the request goes out, so a query counts as sent even
				// if the request then fails.
				oldText=newTextSearch;
				JSONObject jsonObject = new JSONObject();
		        try {
		        	// The request body is a single field, for example {"q":"Music"}.
		        	jsonObject.put("q", oldText);
		        } catch (Exception e) {
		            e.printStackTrace();
		       }
		        StringEntity entity = null;
				try {
					entity = new StringEntity(jsonObject.toString(), "UTF-8");
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
		        String loginAuthorization=AppPreferenceManager.getPrefAuthorization();
				// The Authorization header is attached only when a non-empty stored value exists;
				// otherwise the same request is posted without it.
				if(loginAuthorization!=null && loginAuthorization.length()>0){
					GKIMLog.l(1,TAG+" loginAuthorization: present");
					Header[] header={new BasicHeader("Authorization",AppPreferenceManager.getPrefAuthorization())};
					CAsyncHttpClient.post(SearchHashTagActivity.this, "/api/tags/searchTag/", header, entity, "application/json", jsonHttpResponseHandler);
				}else{
					CAsyncHttpClient.post(SearchHashTagActivity.this, "/api/tags/searchTag/", entity, "application/json", jsonHttpResponseHandler);
				}
			
			}else{
				UIUtils.showToast(SearchHashTagActivity.this, getResources().getString(R.string.internet_connection_lost));
			}
		}
		Tracking.getInstance().sendEvent(this, "Search Hashtag Screen", "Search With Tag", newTextSearch);
	}
	
	/**
	 * One handler instance serves every search, so each response replaces the results of the
	 * previous one.
	 */
	private JsonHttpResponseHandler jsonHttpResponseHandler = new JsonHttpResponseHandler() {
		
		
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable e) {
			
			super.onFailure(statusCode, headers, errorResponse, e);
			GKIMLog.l(1, " search hashtags:"+statusCode);	
		}

		@Override
		public void onSuccess(JSONObject response) {
			UIUtils.dismissWaitingDialog();
			GKIMLog.l(1, TAG+" API_GET_SEARCH_TAG:"+response);	
			Log.d("Respone data", response.toString());
			// Results are replaced only when status equals "OK" ignoring case and a tags key is
			// present; otherwise the previous list stays on screen.
			if(response.has("status")){
				try {
					if(response.getString("status").equalsIgnoreCase("OK")){
						if(response.has("tags")){
							Gson gson = new Gson();
							// A TypeToken is needed because the generic list type is erased at
							// runtime, and Gson needs it to build CTags elements.
							Type listType = new TypeToken<List<CTags>>(){}.getType();
							ArrayList<CTags> lst=gson.fromJson(response.getJSONArray("tags").toString(), listType);
							mListTags.clear();
							mListTags.addAll(lst);
							// An empty tags array clears the list and shows the no-result text.
							if(mListTags.size()==0){
								mNoResult.setVisibility(View.VISIBLE);
							}else{
								mNoResult.setVisibility(View.GONE);
							}
							GKIMLog.l(1, TAG+" mListTags:"+mListTags.size());	
							if(mAdapter!=null){
								GKIMLog.l(1, TAG+" call mAdapter.notifyDataSetChanged()");	
								mAdapter.notifyDataSetChanged();
								
							}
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
			
			GKIMLog.l(1, TAG+" onFailure:"+errorResponse);	
			UIUtils.dismissWaitingDialog();
			super.onFailure(e, errorResponse);
			UIUtils.dismissWaitingDialog();
			// On this failure path the user sees a dialog with the connection-lost message, shown
			// only if it is not already showing.
			AlertDialog notFoundDialog=(AlertDialog) UIUtils.onCreateDialog(SearchHashTagActivity.this,getString(R.string.internet_connection_lost));
			if(notFoundDialog!=null){
				if(!notFoundDialog.isShowing()){
					notFoundDialog.show();
				}
			}
		}
	};
}
