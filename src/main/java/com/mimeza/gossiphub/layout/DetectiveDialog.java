/*
 * Shows a full-screen, frameless dialog fragment that hosts a DetectiveFrag in its child fragment
 * manager. When its view is created, it checks for stored user info. With none, it shows a
 * SignUpDialog as a child and waits for that dialog's OnLoadPage callback to call switchDetective;
 * otherwise it calls switchDetective at once. A released back key goes to onBackPress, which pops
 * the child back stack if it has entries, or else asks the hosted DetectiveFrag to zoom out. The
 * end of that zoom-out calls dismiss on this dialog, and mAnimationmenu ignores further presses
 * for one long animation time.
 */
package com.mimeza.gossiphub.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.mimeza.gossiphub.HomeActivity;
import com.mimeza.gossiphub.StartingActivity;
import com.mimeza.gossiphub.inface.IOnListener;
import com.mimeza.gossiphub.utils.AppPreferenceManager;
import com.mimeza.gossiphub.utils.GKIMLog;
import com.ixnorex.gossiphub.R;

public class DetectiveDialog extends DialogFragment
{
	private static final String TAG = DetectiveDialog.class.getSimpleName();

	private ViewGroup					mViewGroup;
	private ViewGroup					mViewGroupDialog;

	/**
	 * At most one of these is set in onAttach, according to the host activity; only mHomeActivity
	 * is read, to hand its blur view to the sign-up dialog.
	 */
	private StartingActivity			mStartingActivity;
	private HomeActivity				mHomeActivity;

	//save flag boolean to indicate that processing is in animation of Menu item
	private boolean						mAnimationmenu	= false;

	private View.OnClickListener		mOnClickListener	= new View.OnClickListener()
															{
																@Override
																public void onClick( View v )
																{
																}
															};

	@Override
	public LayoutInflater getLayoutInflater( Bundle savedInstanceState )
	{
		return super.getLayoutInflater( savedInstanceState );
	}

	@Override
	public void onActivityCreated( Bundle savedInstanceState )
	{
		GKIMLog.lf( getActivity(), 1, TAG + "=>onActivityCreated" );
		super.onActivityCreated( savedInstanceState );
	}

	@Override
	public void onAttach( Activity activity )
	{
		GKIMLog.lf( getActivity(), 1, TAG + "=>onAttach" );
		super.onAttach( activity );
		// The match is by simple class name, so a host whose class has any other simple name,
		// subclasses included, leaves both fields null.
		if ( activity.getClass().getSimpleName().equals( StartingActivity.class.getSimpleName() ) )
		{
			mStartingActivity = ( StartingActivity ) activity;
		}
		else if ( activity.getClass().getSimpleName().equals( HomeActivity.class.getSimpleName() ) )
		{
			mHomeActivity = ( HomeActivity ) activity;
		}

	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		GKIMLog.lf( getActivity(), 1, TAG + "=>onCreate" );
		super.onCreate( savedInstanceState );
		// Drops the title bar and applies the DialogNoFrame theme before the dialog is built in
		// onCreateDialog.
		setStyle( DialogFragment.STYLE_NO_TITLE, R.style.DialogNoFrame );

	}

	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState )
	{
		GKIMLog.lf( getActivity(), 1, TAG + "=>onCreateDialog" );
		return super.onCreateDialog( savedInstanceState );
	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		GKIMLog.lf( getActivity(), 1, TAG + "=>onCreateView" );
		// A window feature must be requested before content is set, and DialogFragment sets the
		// dialog's content only after onCreateView returns, so this has to happen here.
		getDialog().getWindow().requestFeature( Window.FEATURE_NO_TITLE );
		// A transparent window background leaves only the inflated layout visible over the host.
		getDialog().getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
		View v = initViewfragment( inflater );
		// With no stored user, the sign-up dialog comes first and the detective content is loaded
		// later through mIOnListener.OnLoadPage; with a user, it loads straight away.
		if(AppPreferenceManager.getUserInfo()==null){
			SignUpDialog dialog = new SignUpDialog();
			dialog.setmIOnListener( mIOnListener );
			if(mHomeActivity != null)
				dialog.setmViewBlur(mHomeActivity.mBlured);
			// A newly constructed DialogFragment has no Dialog until shown, so getDialog() is null
			// here and show always runs.
			if(dialog.getDialog() == null || !dialog.getDialog().isShowing())
				dialog.show(getChildFragmentManager(),"SignUpDialog");
		}else{
			switchDetective();
		}
		return v;
	}

	@Override
	public void onDestroyView()
	{
		GKIMLog.lf( getActivity(), 1, TAG + "=>onDestroyView" );
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState( Bundle savedInstanceState )
	{
		GKIMLog.lf( getActivity(), 1, TAG + "=>onSaveInstanceState" );
		super.onSaveInstanceState( savedInstanceState );
	}

	/**
	 * Callbacks given to the sign-up dialog; only OnLoadPage, which loads the detective content,
	 * and OnDetroyDialog, which closes this dialog, do anything.
	 */
	private IOnListener	mIOnListener					= new IOnListener()
														{

															@Override
															public void OnVisiableViewBlur()
															{
															}

															@Override
															public void OnLoadPage()
															{
																switchDetective();
															}

															@Override
															public void OnError( String message )
															{
															}

															@Override
															public boolean isDialogTrail()
															{
																return false;
															}

															@Override
															public void OnData( String data )
															{

															}

															@Override
															public void OnDetroyDialogAnimation()
															{

															}

															@Override
															public void OnDetroyDialog()
															{
																// Calls DialogFragment.dismiss directly rather than
																// this class's override.
																DetectiveDialog.super.dismiss();
															}

															@Override
															public void OnLoadPageTrail()
															{

															}
														};

	/**
	 * Handles a released back key: it pops the child back stack if it has entries; otherwise,
	 * unless the guard flag is set, it sets the flag and starts the zoom-out close of the hosted
	 * fragment.
	 */
	public void onBackPress()
	{
		if ( getChildFragmentManager().getBackStackEntryCount() > 0 )
			getChildFragmentManager().popBackStackImmediate();
		else if ( !mAnimationmenu )
		{

			// The flag is set just below and cleared by this runnable after config_longAnimTime,
			// so a second press within that window falls through both branches and does nothing.
			new Handler().postDelayed( new Runnable()
			{

				@Override
				public void run()
				{

					mAnimationmenu = false;

				}

			}, getResources().getInteger( android.R.integer.config_longAnimTime ) );
			mAnimationmenu = true;
			FragmentManager fm = getChildFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// content_juicyshop holds the fragment placed by switchDetective; while no fragment is
			// there, for example while sign-up is still open, the press only arms the guard.
			DetectiveFrag f = ( DetectiveFrag ) fm.findFragmentById( R.id.content_juicyshop );
			if ( f != null )
				f.closeFragAnimation();
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		GKIMLog.lf( getActivity(), 1, TAG + "=>onStart" );
		// Sets the window to fill the screen each time the dialog starts.
		getDialog().getWindow().setLayout( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT );
		// Back-key handling goes through mOnKeyListener into onBackPress.
		getDialog().setOnKeyListener( mOnKeyListener );

		// The dialog is not cancelable, so closing happens only through the zoom-out path or the
		// sign-up callback.
		setCancelable( false );

	}

	@Override
	public void onStop()
	{

		GKIMLog.lf( getActivity(), 1, TAG + "=>onStop" );
		super.onStop();

	}

	@Override
	public void onPause()
	{
		GKIMLog.lf( getActivity(), 1, TAG + "=>onPause" );
		super.onPause();
	}

	@Override
	public void onDestroy()
	{
		GKIMLog.lf( getActivity(), 1, TAG + "=>onDestroy" );
		System.gc();
		Runtime.getRuntime().gc();
		super.onDestroy();
	}

	private DialogInterface.OnKeyListener	mOnKeyListener	= new DialogInterface.OnKeyListener()
											{
												@Override
												public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
												{
													boolean flag = false;
													// Only ACTION_UP runs onBackPress, so one press acts
													// once; returning true consumes that release, and
													// other keys return false.
													if ( keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP )
													{
														onBackPress();
														flag = true;
													}
													return flag;
												}
											};

	/* ------------------------------- */
	/* ------ Init view fragment ------ */
	/* ------------------------------- */
	private View initViewfragment( LayoutInflater inflater )
	{
		// Inflated without a parent; the returned root becomes this fragment's view.
		mViewGroup = ( ViewGroup ) inflater.inflate( R.layout.dialog_juicyshop, null );

		//hidden overlay that swallows all touches
		mViewGroupDialog = ( ViewGroup ) mViewGroup.findViewById( R.id.content_juicyshopdialog );
		mViewGroupDialog.setVisibility( View.GONE );
		mViewGroupDialog.setOnTouchListener( new View.OnTouchListener()
		{
			@Override
			public boolean onTouch( View v, MotionEvent event )
			{

				return true;
			}
		} );

		return mViewGroup;
	}

	/**
	 * Each call creates a new DetectiveFrag and replaces whatever is in content_juicyshop. The
	 * commit is asynchronous and adds no back-stack entry, so onBackPress finds a count of 0 and
	 * takes the zoom-out path.
	 */
	public void switchDetective()
	{
		FragmentManager fm = getChildFragmentManager();

		FragmentTransaction ft = fm.beginTransaction();
		DetectiveFrag frag = new DetectiveFrag( DetectiveDialog.this );
		ft.replace( R.id.content_juicyshop, frag );
		ft.commit();
	}

	@Override
	public void dismiss()
	{
		// Called by DetectiveFrag when its zoom-out animation ends.
		super.dismiss();
	}
}
