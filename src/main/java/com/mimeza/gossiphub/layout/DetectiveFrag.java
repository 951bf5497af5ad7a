/*
 * Provides the content fragment shown inside DetectiveDialog: a full-size view with two bold text
 * labels. The first start after each view is created plays a zoom-in, and the view stays disabled
 * until that animation ends. A click on the view disables it for one long animation time and runs
 * closeFragAnimation, which DetectiveDialog.onBackPress also calls. That method plays a zoom-out
 * and, when it ends, dismisses the dialog given to the constructor. Every start sends a tracking
 * event built from the screen name and the user's id and alias.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.inface.IOnListenerTouch;
import com.mimeza.gossiphub.tracking.Tracking;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.mimeza.gossiphub.utils.ScrollDownOnTouchListenerShop;
import com.mimeza.gossiphub.utils.UIUtils;
import com.ixnorex.gossiphub.R;

public class DetectiveFrag extends BaseFragment
{
	private String			TAG			= DetectiveFrag.class.getSimpleName();
	
	
	private HomeActivity	mHomeActivity;
	private ViewGroup		mViewGroup;
	private TextView		mTextViewHire;
	private TextView		mTextViewComing;
	private ScrollDownOnTouchListenerShop	mDownOnTouchListenerShop	= new ScrollDownOnTouchListenerShop();
	private IOnListenerTouch	mIOnListenerTouch	= new IOnListenerTouch()
												{
													@Override
													public void onAction()
													{
													}
												};
	private DetectiveDialog mDetectiveDialog;

	public DetectiveFrag(){
		super();
	}
	/**
	 * Keeps the dialog to dismiss after the zoom-out; with the no-argument constructor this stays
	 * null and the zoom-out ends without dismissing anything.
	 */
	public DetectiveFrag(DetectiveDialog detectiveDialog){
		mDetectiveDialog = detectiveDialog;
	}
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		GKIMLog.lf( getActivity(), 1, TAG + "=>onCreate" );
		super.onCreate( savedInstanceState );
		// screenName comes from BaseFragment and is sent as the tracking screen name in onStart.
		this.screenName = "Hire Detective";
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		GKIMLog.lf( getActivity(), 1, TAG + "=>onCreateView" );
		View v = initViewfragment( inflater );
		setFont();
		return v;
	}

	@Override
	public void onAttach( Activity activity )
	{
		GKIMLog.lf( getActivity(), 1, TAG + "=>onAttach" );
		super.onAttach( activity );
		// Matches by simple class name, so any other host leaves mHomeActivity null.
		if ( activity.getClass().getSimpleName().equals( HomeActivity.class.getSimpleName() ) )
		{
			mHomeActivity = ( HomeActivity ) activity;
		}

	}

	@Override
	public void onDestroyView()
	{
		GKIMLog.lf( getActivity(), 1, TAG + "=>onDestroyView" );
		super.onDestroyView();
	}

	/**
	 * Set true by initViewfragment for each new view and cleared by onStart, so the zoom-in plays
	 * once per view.
	 */
	private boolean	isAnimationStar	= true;

	@Override
	public void onStart()
	{
		GKIMLog.lf( getActivity(), 1, TAG + "=>onStart" );
		super.onStart();

		// The zoom-in runs only on the first onStart of each new view; later starts, such as after
		// the app returns to the foreground, skip it.
		if ( isAnimationStar )
		{
			UIUtils.AnimationZoomIn( mViewGroup, getActivity() );
			// The listener goes on the animation now attached to mViewGroup; its end re-enables
			// the view, so clicks are ignored until the zoom-in finishes.
			mViewGroup.getAnimation().setAnimationListener( new Animation.AnimationListener()
			{
				
				@Override
				public void onAnimationStart( Animation animation )
				{
				}
				
				@Override
				public void onAnimationRepeat( Animation animation )
				{
				}
				
				@Override
				public void onAnimationEnd( Animation animation )
				{
					mViewGroup.setEnabled( true );
				}
			} );
		}
		// Cleared whether or not the zoom-in ran.
		isAnimationStar = false;
		// The label joins id and alias with no separator, e.g. id 42 and alias "bob" give "42bob";
		// this is sent on every start, not only the first.
		Tracking.getInstance().sendEvent( getActivity(), this.screenName, "Hire Detective", String.valueOf( AppPreferenceManager.getUserInfo().getId() ) + ( AppPreferenceManager.getUserInfo().getAlias() ) );
	}

	@Override
	public void onResume()
	{
		GKIMLog.lf( getActivity(), 1, TAG + "=>onResume" );
		super.onResume();
	}

	@Override
	public void onPause()
	{
		GKIMLog.lf( getActivity(), 1, TAG + "=>onPause" );
		super.onPause();
	}

	@Override
	public void onStop()
	{
		GKIMLog.lf( getActivity(), 1, TAG + "=>onStop" );
		super.onStop();

	}

	@Override
	public void onDestroy()
	{
		GKIMLog.lf( getActivity(), 1, TAG + "=>onDestroy" );
		super.onDestroy();
	}

	/* ------------------------------- */
	/* ------ Init view fragment ------ */
	/* ------------------------------- */
	private View initViewfragment( LayoutInflater inflater )
	{
		mViewGroup = ( ViewGroup ) inflater.inflate( R.layout.frag_s8_detective, null );
		// Inflating with a null parent yields no layout params, so full-size params are set here
		// by hand.
		mViewGroup.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ) );
		// Enabled again at the end of the zoom-in animation in onStart, which a new view replays.
		mViewGroup.setEnabled( false );
		// A recreated view, for example after onDestroyView, replays the zoom-in on its next
		// start.
		isAnimationStar = true;
		mViewGroup.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick( View v )
			{
				// Disabling the clicked view for one long animation time stops repeated clicks
				// from restarting the zoom-out while it runs.
				delayView( v );

				closeFragAnimation();

			}
		} );
		mTextViewHire = ( TextView ) mViewGroup.findViewById( R.id.text_hire_a_detective );
		mTextViewComing = ( TextView ) mViewGroup.findViewById( R.id.text_coming_soon );
		loadThemeBg();
		return mViewGroup;
	}

	public void loadThemeBg()
	{

	}

	private void delayView( final View v )
	{
		// Any exception while scheduling is caught and ignored.
		try
		{
			if ( v != null )
			{
				v.setEnabled( false );
				new Handler().postDelayed( new Runnable()
				{

					@Override
					public void run()
					{

						v.setEnabled( true );

					}

				}, getResources().getInteger( android.R.integer.config_longAnimTime ) );
			}
		}
		catch ( Exception e )
		{
		}
	}

	private void setFont()
	{
		// Each label is styled only if the inflated layout contained it.
		if ( mTextViewHire != null )
		{
			mTextViewHire.setTypeface( UIUtils.getDefaultTypeFace( getActivity(), UIUtils.ROBOTO_BOLD ) );
		}
		if ( mTextViewComing != null )
		{
			mTextViewComing.setTypeface( UIUtils.getDefaultTypeFace( getActivity(), UIUtils.ROBOTO_BOLD ) );
		}
	}
	/**
	 * Does nothing before the view is inflated; otherwise it zooms the view out and dismisses the
	 * owning dialog only when the animation ends, so the shrink is seen before the dialog closes.
	 */
	public void closeFragAnimation()
	{
		if ( mViewGroup != null )
		{
			UIUtils.AnimationZoomOut( mViewGroup, getActivity() );

			mViewGroup.getAnimation().setAnimationListener( new Animation.AnimationListener()
			{

				@Override
				public void onAnimationStart( Animation animation )
				{

				}

				@Override
				public void onAnimationRepeat( Animation animation )
				{

				}

				@Override
				public void onAnimationEnd( Animation animation )
				{
					if(mDetectiveDialog != null)
						mDetectiveDialog.dismiss();
				}
			} );
		}

	}

}
