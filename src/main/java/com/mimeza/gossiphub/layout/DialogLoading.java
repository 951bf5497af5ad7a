package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.mimeza.gossiphub.soundeffect.Effects;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.ixnorex.gossiphub.R;

/**
 * 
 * @description : Loading Dialog in app GKIM
 * 
 */
public class DialogLoading extends Dialog
{
	private String				TAG		= DialogLoading.class.getSimpleName();
	private Activity			mActivity;
	private RelativeLayout		mLayoutKey;
	private View				mViewAnimator;
	private ProgressBar			mProgressBar;
	private View				mView;
	private Handler				mHandler		= new Handler();
	private int					indexProogress	= 0;
	/**
	 * Selects between the progress-and-okay layout and the plain animated loading view; set before
	 * show() so onCreate reads it.
	 */
	private boolean				isShowOkay		= false;

	/**
	 * Steps the progress bar through 0, 1, 2 and 3 at 200 ms intervals, then stops once
	 * indexProogress reaches 4.
	 */
	private final Runnable		handle			= new Runnable()
												{
													public void run()
													{
														try
														{
															if ( mActivity != null )
															{
																mActivity.runOnUiThread( new Runnable()
																{
																	@Override
																	public void run()
																	{
																		if ( mProgressBar != null )
																		{
																			mProgressBar.setProgress( indexProogress );
																			indexProogress++;
																			// After setProgress(3) the index becomes 4 and no
																			// further step is posted; OnDismiss sets 4 itself.
																			if ( indexProogress == 4 )
																			{
																				indexProogress = 4;
																				mHandler.removeCallbacks( handle );
																			}
																			else
																			{
																				mHandler.postDelayed( handle, 200 );
																			}
																		}
																	}
																} );

															}

														}
														catch ( Exception e )
														{
															Log.d( "Test", e.toString() );
														}
													}
												};

	/**
	 * 
	 * @param context
	 * @param theme
	 *            : theme of style
	 * @description :Constructor DialogLoading.
	 * 
	 */
	public DialogLoading( Activity context, int theme )
	{
		super( context, theme );
		mActivity = context;
	}

	/**
	 * 
	 * @param isShowOkay
	 *            : flag to show Okay
	 * @description :set up state to show Okay layout.
	 * 
	 */
	public void setShowOkay( boolean isShowOkay )
	{
		this.isShowOkay = isShowOkay;
	}

	/**
	 * 
	 * @param savedInstanceState
	 *            : the saved instance state .
	 * @description :Called when the dialog is starting, sets up the dialog with its layout.
	 * 
	 */
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		GKIMLog.lf( mActivity, 1, TAG + "=>onCreate" );
		getWindow().requestFeature( Window.FEATURE_NO_TITLE );
		// Alpha 0 makes the window background fully transparent, so only the layout's own views
		// show.
		getWindow().setBackgroundDrawable( new ColorDrawable( Color.argb( 0, 255, 255, 255 ) ) );
		setContentView( R.layout.dialog_loading );
		mLayoutKey = ( RelativeLayout ) findViewById( R.id.layout_key_loading );
		mViewAnimator = findViewById( R.id.view_flipper_loading );
		mProgressBar = ( ProgressBar ) findViewById( R.id.probar_loading );
		mView = findViewById( R.id.view_okay );
		mView.setVisibility( View.INVISIBLE );
		if ( isShowOkay )
		{
			mLayoutKey.setVisibility( View.VISIBLE );
			mViewAnimator.setVisibility( View.GONE );
		}
		else
		{
			mLayoutKey.setVisibility( View.GONE );
			mViewAnimator.setVisibility( View.VISIBLE );
		}
	}

	/**
	 * 
	 * @param keyCode
	 *            : The value in event.getKeyCode().
	 * @param event
	 *            : Description of the key event.
	 * @description : Button Back is called check event press back
	 * 
	 */
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// Back dismisses the dialog straight away, even in okay mode where OnDismiss would first
		// show the okay view.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
			dismiss();
		return super.onKeyDown( keyCode, event );
	}

	/**
	 * 
	 * @description :Start dialog
	 * 
	 */
	@Override
	protected void onStart()
	{
		GKIMLog.lf( mActivity, 1, TAG + "=>onStart" );
		getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
		// The progress ticker runs only in okay mode; the other mode shows just the animated view.
		if ( isShowOkay )
		{
			// A dialog shown again starts its progress from 0, not from the 4 left by the last run.
			indexProogress = 0;
			mHandler.postDelayed( handle, 0 );
		}
		super.onStart();
	}

	/**
	 * 
	 * @description :Stop dialog
	 * 
	 */
	@Override
	protected void onStop()
	{
		GKIMLog.lf( mActivity, 1, TAG + "=>onStop" );
		super.onStop();
		// Removing the callback on stop keeps the ticker from posting after the dialog has closed.
		if ( isShowOkay )
			mHandler.removeCallbacks( handle );
	}

	/**
	 * 
	 * @description :Show dialog
	 * 
	 */
	@Override
	public void show()
	{
		super.show();
	}

	/**
	 * 
	 * @description :destroy dialog
	 * 
	 */
	public void OnDismiss()
	{
		GKIMLog.l( 1, TAG + " OnDismiss" );
		if ( isShowOkay )
		{
			if ( mProgressBar != null )
			{
				indexProogress = 4;
				mProgressBar.setProgress( indexProogress );
				if ( isShowOkay && mView != null )
				{
					mView.setVisibility( View.VISIBLE );
					GKIMLog.l( 1, TAG + " play sound effect" );
					Effects.getInstance().playSound( 1 );
				}
			}
			new Handler().postDelayed( new Runnable()
			{
				
				@Override
				public void run()
				{
					dismiss();
				}
			}, 1000 );
		}
		else
		{
			dismiss();
		}

	}

}
