/*
 * Builds one page of the shop popup for stickers, themes or a premium account, picked by mType,
 * with a swipeable pager of items, a dot indicator, a price label and Buy/Install buttons.
 * onCreateView first runs initViewfragment, which inflates a layout per type, feeds the pager from
 * AppPreferenceManager's purchase list and binds the indicator. It then runs setFont, which fills
 * the title, the first item's price and the button state. Each page change goes through
 * mPageChangeListener, which records mCurrentItems and redoes the price and buttons. The Buy
 * handler reads mCurrentItems to choose what the dialog buys, and refreshGUI replays the listener
 * for the page that is showing.
 */
package com.mimeza.gossiphub.layout;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mimeza.gossiphub.adapter.PremiumThemePageAdapter;
import com.mimeza.gossiphub.adapter.ShopThemePageAdapter;
import com.mimeza.gossiphub.adapter.StickerThemePageAdapter;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;
import com.viewpagerindicator.CirclePageIndicator;

/**
 * Built through a constructor with arguments, so the dialog and type are not restored if the
 * system recreates the fragment; the no-argument constructor serves that re-creation, and the
 * re-created dialog keeps its popup container hidden.
 */
@SuppressLint("ValidFragment")
public class JuicyShopPopupFrag extends BaseFragment{
	
	private String TAG = JuicyShopPopupFrag.class.getSimpleName();
	/**
	 * The three type values choose the layout colour, the pager adapter and which purchase list is
	 * used for prices, status and buy aliases.
	 */
	public static final int TYPE_STICKERS = 0;
	public static final int TYPE_THEMES = 1;
	public static final int TYPE_PREMIUM_ACCOUNT = 2;
	private ViewGroup mViewGroup;
	
	private TextView mTextTitle;
	private TextView mTextValue;
	private Button mBtBuy;
	private Button mBtInstall;
	
	/**
	 * Gets the buy and back calls. It stays null after the no-argument constructor, so Buy and
	 * background taps then do nothing beyond the tap delay.
	 */
	private JuicyShopDialog mJuicyShopDialog;
	
	private int mType = TYPE_STICKERS;
	/**
	 * Index of the selected page, shared by the page listener, the Buy handler and refreshGUI. It
	 * starts at 0 to match setCurrentItem(0) and setFont's use of item 0.
	 */
	private int mCurrentItems = 0;
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_buy_s14:
				
					// Runs before the purchase, so a second tap within the long animation time is
					// ignored instead of starting a second buy.
					delayView(v);
					if(mJuicyShopDialog != null) {
						GKIMLog.l(1, TAG + "Buy mType: " + mType + " mCurrentItems:" + mCurrentItems);
						
						// Premium buys one fixed product id. Themes and stickers buy the alias of
						// the entry at mCurrentItems, so on the third theme page (mCurrentItems 2)
						// Buy passes themes.get(2)'s alias.
						if(mType == TYPE_PREMIUM_ACCOUNT) {
							mJuicyShopDialog.buyItem("com.ixnorex.gossiphub.premium");
						}else if( mType == TYPE_THEMES) {
							mJuicyShopDialog.buyItem(AppPreferenceManager.getmCPurchaseList().getThemes().get(mCurrentItems).getAlias_item());
						}else if( mType == TYPE_STICKERS) {
							mJuicyShopDialog.buyItem(AppPreferenceManager.getmCPurchaseList().getSticker_packs().get(mCurrentItems).getAlias_item());	
						}
					}
				break;
			}
		}
	};
	
	/**
	 * The same listener is set on both the pager and the indicator. With the ViewPagerIndicator
	 * library, binding the indicator takes over the pager's listener and forwards page events to
	 * the indicator's listener, so this one keeps receiving them.
	 */
	ViewPager.SimpleOnPageChangeListener mPageChangeListener = new ViewPager.SimpleOnPageChangeListener()
	{
		@Override
		public void onPageSelected(int position)
		{
			GKIMLog.l(Log.INFO, TAG + " => onPageSelected:" + position );
			// Stored before the UI update so that Buy and refreshGUI act on the page now shown.
			mCurrentItems = position;
			if(mType == TYPE_THEMES) {
				if(AppPreferenceManager.getmCPurchaseList() != null && AppPreferenceManager.getmCPurchaseList().getThemes() != null) {
					// A price of "0", in any case, leaves the price label as it was, with no free
					// text shown.
					if(!AppPreferenceManager.getmCPurchaseList().getThemes().get(mCurrentItems).getPrice().equalsIgnoreCase("0")) {
						mTextValue.setText(""+AppPreferenceManager.getmCPurchaseList().getThemes().get(mCurrentItems).getPrice());
					}
					// Button rule: a user in premium mode always sees Install. Otherwise an item
					// whose status is "notyet" shows Buy, and any other status shows Install. For
					// example, a free user on a "notyet" theme gets Buy.
					if(AppPreferenceManager.getUserInfo() != null && AppPreferenceManager.getUserInfo().getMode().equalsIgnoreCase("premium")) {
						mBtBuy.setVisibility(View.GONE);
						mBtInstall.setVisibility(View.VISIBLE);
					}else if(AppPreferenceManager.getmCPurchaseList().getThemes().get(mCurrentItems).getStatus().equalsIgnoreCase("notyet")) {
						mBtBuy.setVisibility(View.VISIBLE);
						mBtInstall.setVisibility(View.GONE);
					}else {
						mBtBuy.setVisibility(View.GONE);
						mBtInstall.setVisibility(View.VISIBLE);
					}
				}
			}else if(mType == TYPE_STICKERS) {
				if(AppPreferenceManager.getmCPurchaseList() != null && AppPreferenceManager.getmCPurchaseList().getSticker_packs() != null) {
					if(!AppPreferenceManager.getmCPurchaseList().getSticker_packs().get(mCurrentItems).getPrice().equalsIgnoreCase("0")) {
						mTextValue.setText(""+AppPreferenceManager.getmCPurchaseList().getSticker_packs().get(mCurrentItems).getPrice());
					}
					if(AppPreferenceManager.getUserInfo() != null && AppPreferenceManager.getUserInfo().getMode().equalsIgnoreCase("premium")) {
						mBtBuy.setVisibility(View.GONE);
						mBtInstall.setVisibility(View.VISIBLE);
					}else if(AppPreferenceManager.getmCPurchaseList().getSticker_packs().get(mCurrentItems).getStatus().equalsIgnoreCase("notyet")) {
						mBtBuy.setVisibility(View.VISIBLE);
						mBtInstall.setVisibility(View.GONE);
					}else {
						mBtBuy.setVisibility(View.GONE);
						mBtInstall.setVisibility(View.VISIBLE);
					}
				}
			}else if(mType == TYPE_PREMIUM_ACCOUNT) {
				// For premium the page index is only recorded. The buttons depend on the user's
				// mode alone: "free" shows Buy, any other mode shows Install.
				GKIMLog.l(1, TAG + "AppPreferenceManager.getUserInfo().getMode():" + AppPreferenceManager.getUserInfo().getMode());
				if(AppPreferenceManager.getUserInfo().getMode().equalsIgnoreCase("free")) {
					mBtBuy.setVisibility(View.VISIBLE);
					mBtInstall.setVisibility(View.GONE);
				}else {
					mBtBuy.setVisibility(View.GONE);
					mBtInstall.setVisibility(View.VISIBLE);
				} 
			}
		}
		// Scroll and scroll-state events are only logged.
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
			super.onPageScrolled(position, positionOffset, positionOffsetPixels);
			GKIMLog.l(Log.VERBOSE, TAG + " => onPageScrolled:" + position +"  "+positionOffset +"  "+positionOffsetPixels);
		}
		@Override
		public void onPageScrollStateChanged(int state)
		{
			GKIMLog.l(Log.INFO, TAG + " => onPageScrollStateChanged:" + state);
		}
	};
	
	public JuicyShopPopupFrag() {
	}
	
	/**
	 * The only path that sets the dialog and a type other than stickers.
	 */
	public JuicyShopPopupFrag(JuicyShopDialog juicyShopDialog,int type) {
		this.mJuicyShopDialog = juicyShopDialog;
		this.mType = type;
	}
	
	/**
	 * This and the other lifecycle overrides below only log, then delegate to super.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1,TAG+"=>onCreate");
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		GKIMLog.lf(getActivity(), 1,TAG+"=>onCreateView");
		// Must run before setFont, which uses the text and button fields assigned here.
		View v = initViewfragment(inflater);
		
		setFont();
		return v;
	}
	
	@Override
	public void onAttach(Activity activity) {
		GKIMLog.lf(getActivity(), 1,TAG+"=>onAttach");
		super.onAttach(activity);
	}
	
	@Override
	public void onDestroyView() {
		GKIMLog.lf(getActivity(), 1,TAG+"=>onDestroyView");
		super.onDestroyView();
	}
	
	@Override
	public void onStart() {
		GKIMLog.lf(getActivity(), 1,TAG+"=>onStart");
		super.onStart();
	}
	
	@Override
	public void onResume() {
		GKIMLog.lf(getActivity(), 1,TAG+"=>onResume");
		super.onResume();
	}
	
	@Override
	public void onPause() {
		GKIMLog.lf(getActivity(), 1,TAG+"=>onPause");

		super.onPause();
	}
	
	@Override
	public void onStop() {
		GKIMLog.lf(getActivity(), 1,TAG+"=>onStop");
		super.onStop();
	}
	
	@Override
	public void onDestroy() {
		GKIMLog.lf(getActivity(), 1,TAG+"=>onDestroy");
		super.onDestroy();
	}
	
	@SuppressLint("InflateParams")
	private View initViewfragment(LayoutInflater inflater) {
		
		ViewGroup v = null;
		switch(mType) {
			case TYPE_STICKERS: {
				v = (ViewGroup)inflater.inflate(R.layout.frag_s14_juicy_shop_blue, null);
				break;
			}
			
			case TYPE_THEMES: {
				v = (ViewGroup)inflater.inflate(R.layout.frag_s14_juicy_shop_purple, null);
				break;
			}
			
			case TYPE_PREMIUM_ACCOUNT: {
				v = (ViewGroup)inflater.inflate(R.layout.frag_s14_juicy_shop_red, null);
				break;
			}
		}
		
		// Inflating with a null root drops the layout root's own parameters, so fill-parent is set
		// here explicitly.
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mViewGroup = v;
		// A tap on the background, outside child views that take their own clicks, closes the
		// popup through the dialog's back handling.
		mViewGroup.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				delayView(view);
				if(mJuicyShopDialog != null) {
					mJuicyShopDialog.onBackPress();
				}
			}
		});
		mTextTitle = (TextView)v.findViewById(R.id.text_title_s14);
		mTextValue = (TextView)v.findViewById(R.id.text_value_price_s14);
		ViewPager mExtendViewPager = (ViewPager)v.findViewById(R.id.view_page__s14);
		mExtendViewPager.setOnPageChangeListener(mPageChangeListener);
		
		PagerAdapter basePageAdapter = null;
		int item_number = 0;
		// The pager only gets an adapter when a purchase list exists and both its theme and
		// sticker lists are non-empty; otherwise it stays empty and the indicator below, which
		// can only be bound to a pager with an adapter, is left unbound.
		if(AppPreferenceManager.getmCPurchaseList() != null &&
				AppPreferenceManager.getmCPurchaseList().getThemes().size() > 0 && 
				AppPreferenceManager.getmCPurchaseList().getSticker_packs().size() > 0) {
			if(mType == TYPE_STICKERS) {
				basePageAdapter = new StickerThemePageAdapter(getActivity(),AppPreferenceManager.getmCPurchaseList().getSticker_packs());
				item_number = AppPreferenceManager.getmCPurchaseList().getSticker_packs().size();
				mExtendViewPager.setAdapter(basePageAdapter);
			}else if(mType == TYPE_THEMES) {
				basePageAdapter = new ShopThemePageAdapter(getActivity(),AppPreferenceManager.getmCPurchaseList().getThemes());
				item_number = AppPreferenceManager.getmCPurchaseList().getThemes().size();
				mExtendViewPager.setAdapter(basePageAdapter);
			}else if(mType == TYPE_PREMIUM_ACCOUNT) {
				basePageAdapter = new PremiumThemePageAdapter(getActivity());
				// The premium pager gets a fixed count of 4, used only to size the indicator dots.
				item_number = 4;
				mExtendViewPager.setAdapter(basePageAdapter);
			}
			
		}
		
		
		CirclePageIndicator mPageIndicator = (CirclePageIndicator)v.findViewById(R.id.indicator_s14);
		if(basePageAdapter != null) {
			mPageIndicator.setViewPager(mExtendViewPager);
		}
		mPageIndicator.setOnPageChangeListener(mPageChangeListener);
		// Opens on the first item, consistent with mCurrentItems and with setFont, which describes
		// item 0.
		mExtendViewPager.setCurrentItem(0);
		
		float density = getResources().getDisplayMetrics().density;
		// The dot radius grows with the item count: 4 premium items at density 2.0 give 8 px,
		// three sticker packs at density 3.0 give 9 px, and an unloaded list gives 0.
		mPageIndicator.setRadius(item_number * density);
		mPageIndicator.setPageColor(0x88FFFFFF);
		mPageIndicator.setFillColor(0xFFFFFFFF);
		mPageIndicator.setStrokeColor(0x88FFFFFF);
		// 1.5 dp stroke, for example 3 px at density 2.0.
		mPageIndicator.setStrokeWidth((float)(1.5 * density));
		mPageIndicator.setCentered(true);
		
		mBtBuy = (Button)v.findViewById(R.id.btn_buy_s14);
		mBtBuy.setOnClickListener(mOnClickListener);
		
		// Only its visibility is managed. No click listener is attached here.
		mBtInstall = (Button)v.findViewById(R.id.btn_install_s14);
		return  v;
	}
	
	// Disables the view for a moment to block repeated taps.
	private void delayView(final View view)
	{
		try {
			if (view != null) {
				view.setEnabled(false);
				// Re-enables the view after the platform's long animation duration in
				// milliseconds. The Handler is created on the calling thread, which is the UI
				// thread when called from a click. Any exception here is caught and dropped.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						view.setEnabled(true);
					}
				}, (long) getResources().getInteger(android.R.integer.config_longAnimTime));
			}
		}catch(Exception e) {
			
		}
	}

	/**
	 * Sets the bold typeface on the title and price, then the title and the initial price and
	 * button state for item 0. It follows the same button rules as onPageSelected so the first
	 * page looks as if it had been selected.
	 */
	private void setFont() {
		GKIMLog.l(1,TAG+" set font ");
		
		mTextTitle.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.ROBOTO_BOLD));
		mTextValue.setTypeface(UIUtils.getDefaultTypeFace(getActivity(), UIUtils.ROBOTO_BOLD));
		
		
		
		switch(mType) {
			case TYPE_STICKERS: {
				mTextTitle.setText(getString(R.string.sticker));
				if(AppPreferenceManager.getmCPurchaseList() != null && AppPreferenceManager.getmCPurchaseList().getSticker_packs() != null
						&& AppPreferenceManager.getmCPurchaseList().getSticker_packs().size() > 0) {
					// Unlike the themes case, a sticker price of "0" is still written to the
					// label.
					mTextValue.setText(""+AppPreferenceManager.getmCPurchaseList().getSticker_packs().get(0).getPrice());
					if(AppPreferenceManager.getUserInfo() != null && AppPreferenceManager.getUserInfo().getMode().equalsIgnoreCase("premium")) {
						mBtBuy.setVisibility(View.GONE);
						mBtInstall.setVisibility(View.VISIBLE);
					}else if(AppPreferenceManager.getmCPurchaseList().getSticker_packs().get(0).getStatus().equalsIgnoreCase("notyet")) {
						mBtBuy.setVisibility(View.VISIBLE);
						mBtInstall.setVisibility(View.GONE);
					}else {
						mBtBuy.setVisibility(View.GONE);
						mBtInstall.setVisibility(View.VISIBLE);
					} 
				}else {
					// No pack: nothing for Buy to purchase.
					mBtBuy.setVisibility(View.GONE);
				}
				
				break;
			}
			
			case TYPE_THEMES: {
				mTextTitle.setText(getString(R.string.themes));
				if(AppPreferenceManager.getmCPurchaseList()!=null && AppPreferenceManager.getmCPurchaseList().getThemes() != null
						&& AppPreferenceManager.getmCPurchaseList().getThemes().size() > 0) {
					if(!AppPreferenceManager.getmCPurchaseList().getThemes().get(0).getPrice().equalsIgnoreCase("0")) {
						mTextValue.setText(""+AppPreferenceManager.getmCPurchaseList().getThemes().get(0).getPrice());
					}
					if(AppPreferenceManager.getUserInfo()  != null && AppPreferenceManager.getUserInfo().getMode().equalsIgnoreCase("premium")) {
						mBtBuy.setVisibility(View.GONE);
						mBtInstall.setVisibility(View.VISIBLE);
					}else if(AppPreferenceManager.getmCPurchaseList().getThemes().get(0).getStatus().equalsIgnoreCase("notyet")) {
						mBtBuy.setVisibility(View.VISIBLE);
						mBtInstall.setVisibility(View.GONE);
					}else {
						mBtBuy.setVisibility(View.GONE);
						mBtInstall.setVisibility(View.VISIBLE);
					} 
				}else {
					// No theme: nothing for Buy to purchase.
					mBtBuy.setVisibility(View.GONE);
				}
				
				break;
			}
			
			case TYPE_PREMIUM_ACCOUNT: {
				// Premium reads its price from the dialog's static mPremiumPrice rather than from
				// the purchase list, and shows it only when it is not "0".
				GKIMLog.l(1, TAG + " 111AppPreferenceManager.getUserInfo().getMode():" + AppPreferenceManager.getUserInfo().getMode());
				mTextTitle.setText(getString(R.string.premium));
				if(!JuicyShopDialog.mPremiumPrice.equalsIgnoreCase("0")) {
					mTextValue.setText(JuicyShopDialog.mPremiumPrice);
				}
				if(AppPreferenceManager.getUserInfo().getMode().equalsIgnoreCase("free")) {
					mBtBuy.setVisibility(View.VISIBLE);
					mBtInstall.setVisibility(View.GONE);
				}else {
					mBtBuy.setVisibility(View.GONE);
					mBtInstall.setVisibility(View.VISIBLE);
				} 
				break;
			}
		}
	}
	
	/**
	 * Re-applies the price and button state of the page shown, for example after the user's mode
	 * or purchase status changes; it does not change the selected page.
	 */
	public void refreshGUI() {
		// Calls the listener directly, so the view fields set in initViewfragment have to exist by
		// then.
		mPageChangeListener.onPageSelected(mCurrentItems);
	}
	
	
}
