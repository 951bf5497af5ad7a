/*
 * An Android Application that sets up Parse at startup and then fetches user and sticker data
 * through one shared AsyncHttpClient. onCreate initializes Parse, registers the installation for
 * push, and hands the context to AppPreferenceManager. That call must come first, because every
 * request and handler below reads from or writes to AppPreferenceManager. The sticker-list
 * response is grouped into packs of six, merged with themes and packs from the stored purchase
 * list, and saved back as the purchase-stickers list. An optional IPurchase callback, held in a
 * field, is then notified.
 */
package com.mimeza.gossiphub;

import android.app.Application;
import android.content.res.Configuration;
import android.util.Log;

import com.mimeza.gossiphub.inface.IPurchase;
import com.mimeza.gossiphub.object.CPurchaseList;
import com.mimeza.gossiphub.object.CStickerItem;
import com.mimeza.gossiphub.object.CStickerPacks;
import com.mimeza.gossiphub.object.CThemes;
import com.mimeza.gossiphub.object.CUserScore;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.CAsyncHttpClient;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.JsonHttpResponseHandlerCustomer;
import com.mimeza.gossiphub.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.parse.Parse;
import com.parse.ParseACL;
import com.parse.ParseInstallation;
import com.parse.ParseUser;
import com.parse.PushService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GossiphubApp extends Application {
	
	private String TAG = ""+GossiphubApp.class.getSimpleName();
	
	/**
	 * The Parse application id and client key are chosen in onCreate, where the production pair is
	 * assigned; the staging pair below is declared but not selected there.
	 */
	private String mAppID;
    private String mClient;
	
    //staging
    private final String YOUR_APP_ID_STAGING = "YOUR_PARSE_APP_ID_STAGING";
    private final String YOUR_CLIENT_KEY_STAGING = "YOUR_PARSE_CLIENT_KEY_STAGING";
    
    //production
    private final String YOUR_APP_ID_PRODUCTION = "YOUR_PARSE_APP_ID_PRODUCTION";
    private final String YOUR_CLIENT_KEY_PRODUCTION = "YOUR_PARSE_CLIENT_KEY_PRODUCTION";
	
	public static String sAppFileDir;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Only logs after the framework handling; no state here depends on configuration.
		super.onConfigurationChanged(newConfig);
		GKIMLog.l(Log.INFO, TAG+" => onConfigurationChanged()");
	}

	@Override
	public void onCreate() {
		super.onCreate();

		//release
		mAppID = YOUR_APP_ID_PRODUCTION;
		// To switch environments, change both assignments together, since Parse.initialize takes
		// them as a matched pair.
		mClient =  YOUR_CLIENT_KEY_PRODUCTION;
		

		// Parse must be initialized before the user, ACL, push and installation calls that follow.
		Parse.initialize(this, mAppID, mClient);
		
		// With automatic users enabled, Parse supplies an anonymous current user when nobody is
		// logged in, so ParseUser calls have a user to work with.
		ParseUser.enableAutomaticUser();
	    ParseACL defaultACL = new ParseACL();
	    // If you would like all objects to be private by default, remove this
	    // line.
	    defaultACL.setPublicReadAccess(true);
	    
	    // The second argument also grants the current user access on each new object, on top of
	    // the public read access set above.
	    ParseACL.setDefaultACL(defaultACL,true);
		 
		// Tapping a Parse push notification opens SplashActivity.
		PushService.setDefaultPushCallback(this, SplashActivity.class);
		
		// Saving the current installation in the background registers this device with Parse for
		// push without blocking startup.
		ParseInstallation pi = ParseInstallation.getCurrentInstallation();
		
		//registration parse.com
        pi.saveInBackground();
		
		// Must run before any request method or handler in this class, since they all read or
		// write through AppPreferenceManager.
		AppPreferenceManager.setContext(this);
		
		Tracking.getInstance().enableAutoTracking(getApplicationContext());
		
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// Both calls only suggest a collection to the VM; neither frees memory held by this class.
		System.gc();
		Runtime.getRuntime().gc();
		GKIMLog.l(Log.INFO, TAG+" => onLowMemory()");

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		GKIMLog.l(Log.INFO, TAG+" => onTerminate()");
	}
	
	/**
	 * One client is shared by all request methods, so each method's cancelRequests call also
	 * cancels pending requests started by the others for the same context.
	 */
	public AsyncHttpClient client = CAsyncHttpClient.getHttpClient();
	
	/**
	 * Handles the score response. A non-OK status reads the error field but discards it. An OK
	 * status deserializes the whole response into CUserScore. The stored score is cleared first,
	 * so a null parse leaves no old score behind. A response without a status field changes
	 * nothing.
	 */
	private JsonHttpResponseHandlerCustomer jsonHttpResponseHandler = new JsonHttpResponseHandlerCustomer() {

		@Override
		public void onSuccess(int statusCode, JSONObject response) {

			GKIMLog.l(1, TAG+ " API_GET_SCORE_USER:" + response.toString());
			if(response.has("status"))
			{
				try {
					if(!response.getString("status").equalsIgnoreCase("OK"))
		            {
		              response.getString("error");
		            }
		            else
		            {

		            	Gson gson = new Gson();

						CUserScore cUserScore= gson.fromJson(response.toString(), CUserScore.class);
					
						AppPreferenceManager.setmUserScore(null);

					    if(cUserScore != null)
					    {
					    	AppPreferenceManager.setmUserScore(cUserScore);
					    	
					    	
					    }
					}
		            
				} catch (JSONException e) {
					// Also reached when a non-OK response has no error field, because getString
					// throws for a missing key.
					e.printStackTrace();
				}
			}
			
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {

			// Besides logging, closes the waiting dialog so the UI is not left blocked on a failed
			// score request.
			GKIMLog.l(1, TAG+ " onFailure:" + errorResponse);
			super.onFailure(e, errorResponse);
			UIUtils.dismissWaitingDialog();
		}
	};
	
	/**
	 * The order matters: cancel pending requests, drop the old Authorization header, then add a
	 * fresh one only if online. When offline, nothing is sent and the client is left without the
	 * header.
	 */
	public void getScoreUser() {
		if(client !=null)
		{
			client.cancelRequests(this.getApplicationContext(), false);
			client.removeHeader("Authorization");
			if(AppPreferenceManager.isConnectionAvailable())
			{
				CAsyncHttpClient.addHeaderAuthorization(client);
				client.get(this.getApplicationContext(), CAsyncHttpClient.getAbsoluteUrl("/api/user/getScoreUser/"), jsonHttpResponseHandler);
			}
		}
	}
	
	/**
	 * Sends the same sticker-list request as getPurchaseBuyItem, but getStickerList clears the
	 * callback, so nothing is notified when the list arrives.
	 */
	public void getPurchaseItem()
	{
		getStickerList();
	}
	
	/**
	 * Read when the sticker list is rebuilt, both in the response handler and in loadListSticker.
	 * It holds whatever value is set when the response is processed, so a later getPurchaseItem
	 * call replaces the callback with null.
	 */
	private IPurchase mIPurchase = null;
	
	private void getStickerList() {
		mIPurchase = null;
		if(client !=null)
		{
			client.cancelRequests(this.getApplicationContext(), false);
			client.removeHeader("Authorization");
			if(AppPreferenceManager.isConnectionAvailable())
			{
				CAsyncHttpClient.addHeaderAuthorization(client);
				client.get(this.getApplicationContext(), CAsyncHttpClient.getAbsoluteUrl("/api/sticker/stickerList/"), jsonHttpResponseHandlerGetStickerList);
			}
		}
	}
	
	private JsonHttpResponseHandler jsonHttpResponseHandlerGetStickerList = new JsonHttpResponseHandler() {

		@Override
		public void onSuccess(JSONObject response) {

			GKIMLog.l(1, TAG+ "=>onSuccess API_GET_STICKER_LIST:" + response);
			// The waiting dialog is dismissed before the body is inspected, so it closes even when
			// the status is missing or not OK.
			UIUtils.dismissWaitingDialog();
			if(response.has("status"))
			{
				try {
					if(!response.getString("status").equalsIgnoreCase("OK"))
		            {
		              String error = response.getString("error");
		              GKIMLog.l(1, TAG+ " error API_GET_STICKER_LIST:" + error);
		            }
		            else
		            {
						// Without a list_sticker array, no purchase list is built and the callback
						// is not invoked.
						if(response.has("list_sticker"))
						{
							Gson gson = new Gson();
							
							Type listType = new TypeToken<List<CStickerItem>>(){}.getType();

				            ArrayList<CStickerItem> lst= gson.fromJson(response.getJSONArray("list_sticker").toString(), listType);
				            	
				            
				            // Only a stored user whose mode equals premium, ignoring case, takes
				            // this branch; a missing user or any other mode takes the non-premium
				            // branch.
				            if(AppPreferenceManager.getUserInfo() != null && AppPreferenceManager.getUserInfo().getMode().equalsIgnoreCase("premium"))
				            {
				            	CPurchaseList purchaseList = new CPurchaseList();
				            	
				            	CStickerPacks cStickerPacks = new CStickerPacks();
				            	cStickerPacks.setStatus("paid");

				            	ArrayList<CStickerItem> stickerItems = new ArrayList<CStickerItem>();
				            	
				            	GKIMLog.l(1, TAG+ " list_sticker size:" + lst.size());
				            	
				            	
				            	// group stickers into packs of six; the last pack takes the remainder
				            	for(int i=0;i<lst.size();i++)
				            	{
				            		// A pack closes at every index with i%6==5 and at the last
				            		// index. For example, 14 stickers close packs at 5, 11 and 13,
				            		// giving sizes 6, 6 and 2. A single sticker closes one pack at
				            		// index 0, and an empty list produces no packs.
				            		if((i>0 && i%6 == 5) || (i==lst.size()-1))
				            		{
				            			stickerItems.add(lst.get(i));
				            			
				            			
				            			GKIMLog.l(1,TAG+" stickerItems size :"+stickerItems.size());
				            				
				            			cStickerPacks.getItems().addAll(stickerItems);
				            			
				            			// After adding the pack, both the pack and the buffer are
				            			// replaced, so the next group never shares items with
				            			// packs already added.
				            			purchaseList.getSticker_packs().add(cStickerPacks);
				            			
				            			
				            			cStickerPacks = new CStickerPacks();
				            			cStickerPacks.setStatus("paid");
				            			
				            			stickerItems = new ArrayList<CStickerItem>();
				            			
				            			GKIMLog.l(1,TAG+" purchaseList.getSticker_packs():"+purchaseList.getSticker_packs().size());
				            		}else
				            		{
				            			stickerItems.add(lst.get(i));
				            		}
				            	}
				            	
				            	// A theme with id -1 is always placed first in the themes list,
				            	// ahead of the stored themes.
				            	CThemes themes = new CThemes();

				            	themes.setId(-1);
				            	
				            	purchaseList.getThemes().add(themes);
				            	
				            	// Premium users get every stored theme whatever its status. This
				            	// line expects a stored purchase list to exist.
				            	purchaseList.getThemes().addAll(AppPreferenceManager.getmCPurchaseList().getThemes());
				            	
				            	AppPreferenceManager.setmCPurchaseStickers(purchaseList);
				            			
				            }else
				            {
				            	GKIMLog.l(1, TAG+ " not premuim list_sticker size:" + lst.size());
				            	
				            	
				            	CPurchaseList purchaseList = new CPurchaseList();
				            	
				            	CStickerPacks cStickerPacks = new CStickerPacks();
				            	cStickerPacks.setStatus("paid");
				            	
				            	ArrayList<CStickerItem> stickerItems = new ArrayList<CStickerItem>();
				            	
				            	GKIMLog.l(1, TAG+ " list_sticker size:" + lst.size());
				            	
				            	
				            	for(int i=0;i<lst.size();i++)
				            	{

				            		if((i>0 && i%6 == 5) || (i==lst.size()-1))
				            		{
				            			
				            			stickerItems.add(lst.get(i));
				            			
				            			
				            			GKIMLog.l(1,TAG+" stickerItems size :"+stickerItems.size());
				            				
				            			cStickerPacks.getItems().addAll(stickerItems);
				            			
				            			purchaseList.getSticker_packs().add(cStickerPacks);
				            			
				            			
				            			cStickerPacks = new CStickerPacks();
				            			cStickerPacks.setStatus("paid");
				            			
				            			stickerItems = new ArrayList<CStickerItem>();
				            			
				            			GKIMLog.l(1,TAG+" purchaseList.getSticker_packs():"+purchaseList.getSticker_packs().size());
				            		}else
				            		{
				            			stickerItems.add(lst.get(i));
				            		}
				            	}
				            	
				            	// For non-premium users, stored packs still marked notyet are
				            	// appended after the server packs, so packs not yet bought stay
				            	// listed.
				            	for(CStickerPacks item:AppPreferenceManager.getmCPurchaseList().getSticker_packs())
				            	{
				            		if(item.getStatus().equalsIgnoreCase("notyet"))
				            		{
				            			GKIMLog.l(1,TAG+" not buy yet:"+item.getAlias_item());
				            			
				            			purchaseList.getSticker_packs().add(item);
				            		}
				            	}
				            	
				            	
				            	CThemes themes = new CThemes();
				            	
				            	themes.setId(-1);
				            	
				            	purchaseList.getThemes().add(themes);
				            	
				            	// Only stored themes with status paid are copied. Each is also
				            	// passed to updateListPurchase, which marks the first stored theme
				            	// with the same id as paid.
				            	for(CThemes item: AppPreferenceManager.getmCPurchaseList().getThemes())
				            	{
				            		if(item.getStatus().equalsIgnoreCase("paid"))
				            		{
				            			purchaseList.getThemes().add(item);
				            			
				            			updateListPurchase(item);
				            			
				            			
				            		}
				            	}
				            	
				            	// The rebuilt list is saved under the purchase-stickers key; the
				            	// stored purchase list it was built from keeps its own contents.
				            	AppPreferenceManager.setmCPurchaseStickers(purchaseList);
				            	
				            }
	 		            	
		            		// Notified only after the new list has been stored, so the callback
		            		// can read it from AppPreferenceManager.
		            		if(mIPurchase != null)
		            			mIPurchase.OnBuyCompleted();
							}
						}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The library's default handling runs after this processing, whatever the outcome
			// above.
			super.onSuccess(response);
		}

		@Override
		public void onFailure(Throwable e, JSONObject errorResponse) {
		
			// Only logs; this handler leaves the waiting dialog open, since it is closed in
			// onSuccess.
			super.onFailure(e, errorResponse);
			GKIMLog.l(1, TAG+ " onFailure API_GET_STICKER_LIST:" + errorResponse);
		}
	};
	
	
	/**
	 * Stores the callback first, so the response handler can notify it once the list is rebuilt.
	 * It then sends the same request as getStickerList, with the same cancel, remove-header and
	 * online checks.
	 */
	public void getPurchaseBuyItem(IPurchase mIPurchase)
	{
		this.mIPurchase = mIPurchase;
		if(client !=null)
		{
			client.cancelRequests(this.getApplicationContext(), false);
			client.removeHeader("Authorization");
			if(AppPreferenceManager.isConnectionAvailable())
			{
				CAsyncHttpClient.addHeaderAuthorization(client);
				client.get(this.getApplicationContext(), CAsyncHttpClient.getAbsoluteUrl("/api/sticker/stickerList/"), jsonHttpResponseHandlerGetStickerList);
			}
		}
	}
	
	
	/**
	 * Scans the stored themes in order for the first one with a matching id and sets its status to
	 * paid. Later duplicates keep their status. A null stored list or null theme list makes this a
	 * no-op.
	 */
	private void updateListPurchase(CThemes item) {
		
		if(AppPreferenceManager.getmCPurchaseList() != null && AppPreferenceManager.getmCPurchaseList().getThemes() != null)
		{
			for(int i=0;i<AppPreferenceManager.getmCPurchaseList().getThemes().size();i++)
			{
				if(AppPreferenceManager.getmCPurchaseList().getThemes().get(i).getId() == item.getId())
				{
					AppPreferenceManager.getmCPurchaseList().getThemes().get(i).setStatus("paid");
					
					break;
				}
			}
		}
	}
	
	/**
	 * Applies the same pack grouping and theme merge as the sticker-list handler to a response the
	 * caller already holds. It does not check status and does not dismiss the waiting dialog. A
	 * list_sticker value that is not an array ends in the JSONException catch.
	 */
	public void loadListSticker(JSONObject response) {
		
		try {
			
			if(response.has("list_sticker"))
			{
				Gson gson = new Gson();
				
				Type listType = new TypeToken<List<CStickerItem>>(){}.getType();

	            ArrayList<CStickerItem> lst= gson.fromJson(response.getJSONArray("list_sticker").toString(), listType);
	            	
	            
	            if(AppPreferenceManager.getUserInfo() != null && AppPreferenceManager.getUserInfo().getMode().equalsIgnoreCase("premium"))
	            {
	            	CPurchaseList purchaseList = new CPurchaseList();
	            	
	            	CStickerPacks cStickerPacks = new CStickerPacks();
	            	cStickerPacks.setStatus("paid");

	            	ArrayList<CStickerItem> stickerItems = new ArrayList<CStickerItem>();
	            	
	            	GKIMLog.l(1, TAG+ " list_sticker size:" + lst.size());
	            	
	            	
	            	for(int i=0;i<lst.size();i++)
	            	{
	            		// Same grouping as in the handler: 7 stickers close packs at indices 5 and
	            		// 6, giving sizes 6 and 1.
	            		if((i>0 && i%6 == 5) || (i==lst.size()-1))
	            		{
	            			stickerItems.add(lst.get(i));
	            			
	            			
	            			GKIMLog.l(1,TAG+" stickerItems size :"+stickerItems.size());
	            				
	            			cStickerPacks.getItems().addAll(stickerItems);
	            			
	            			purchaseList.getSticker_packs().add(cStickerPacks);
	            			
	            			
	            			cStickerPacks = new CStickerPacks();
	            			cStickerPacks.setStatus("paid");
	            			
	            			stickerItems = new ArrayList<CStickerItem>();
	            			
	            			GKIMLog.l(1,TAG+" purchaseList.getSticker_packs():"+purchaseList.getSticker_packs().size());
	            		}else
	            		{
	            			stickerItems.add(lst.get(i));
	            		}
	            	}
	            	
	            	CThemes themes = new CThemes();

	            	themes.setId(-1);
	            	
	            	purchaseList.getThemes().add(themes);
	            	
	            	// Like the handler's premium branch, this expects a stored purchase list with
	            	// a themes list.
	            	purchaseList.getThemes().addAll(AppPreferenceManager.getmCPurchaseList().getThemes());
	            	
	            	AppPreferenceManager.setmCPurchaseStickers(purchaseList);
	            			
	            }else
	            {
	            	GKIMLog.l(1, TAG+ " not premuim list_sticker size:" + lst.size());
	            	
	            	
	            	CPurchaseList purchaseList = new CPurchaseList();
	            	
	            	CStickerPacks cStickerPacks = new CStickerPacks();
	            	cStickerPacks.setStatus("paid");
	            	
	            	ArrayList<CStickerItem> stickerItems = new ArrayList<CStickerItem>();
	            	
	            	GKIMLog.l(1, TAG+ " list_sticker size:" + lst.size());
	            	
	            	
	            	for(int i=0;i<lst.size();i++)
	            	{

	            		if((i>0 && i%6 == 5) || (i==lst.size()-1))
	            		{
	            			
	            			stickerItems.add(lst.get(i));
	            			
	            			
	            			GKIMLog.l(1,TAG+" stickerItems size :"+stickerItems.size());
	            				
	            			cStickerPacks.getItems().addAll(stickerItems);
	            			
	            			purchaseList.getSticker_packs().add(cStickerPacks);
	            			
	            			
	            			cStickerPacks = new CStickerPacks();
	            			cStickerPacks.setStatus("paid");
	            			
	            			stickerItems = new ArrayList<CStickerItem>();
	            			
	            			GKIMLog.l(1,TAG+" purchaseList.getSticker_packs():"+purchaseList.getSticker_packs().size());
	            		}else
	            		{
	            			stickerItems.add(lst.get(i));
	            		}
	            	}
	            	
	            	// Carries over stored packs still marked notyet, after the packs built from
	            	// the response.
	            	for(CStickerPacks item:AppPreferenceManager.getmCPurchaseList().getSticker_packs())
	            	{
	            		if(item.getStatus().equalsIgnoreCase("notyet"))
	            		{
	            			GKIMLog.l(1,TAG+" not buy yet:"+item.getAlias_item());
	            			
	            			purchaseList.getSticker_packs().add(item);
	            		}
	            	}
	            	
	            	
	            	CThemes themes = new CThemes();
	            	
	            	themes.setId(-1);
	            	
	            	purchaseList.getThemes().add(themes);
	            	
	            	// Copies only paid stored themes, after the id -1 theme, and marks the
	            	// matching stored theme as paid.
	            	for(CThemes item: AppPreferenceManager.getmCPurchaseList().getThemes())
	            	{
	            		if(item.getStatus().equalsIgnoreCase("paid"))
	            		{
	            			purchaseList.getThemes().add(item);
	            			
	            			updateListPurchase(item);
	            			
	            			
	            		}
	            	}
	            	
	            	AppPreferenceManager.setmCPurchaseStickers(purchaseList);
	            	
	            }
		
        		// Uses the callback currently held in mIPurchase, which may be null if
        		// getPurchaseItem ran last.
        		if(mIPurchase != null)
        			mIPurchase.OnBuyCompleted();
				}
			
			
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
}
