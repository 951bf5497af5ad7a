/*
 * Shows a live camera preview on a surface and turns pinch gestures into camera zoom steps. The
 * surface callbacks drive the camera. surfaceCreated binds the preview, reads zoom support,
 * maximum and current level from the parameters, builds the scale detector and starts the preview;
 * surfaceChanged stops, resizes and restarts it. onTouch, which runs when this view is registered
 * as a touch listener, feeds events to that detector. mCurrentZoomLevel persists between gestures
 * and moves one step per scale callback, clamped to 0..mMaxZoom.
 */
package com.mimeza.gossiphub.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.mimeza.gossiphub.utils.GKIMLog;

import java.io.IOException;

public class CameraPreview extends SurfaceView implements
        SurfaceHolder.Callback, View.OnTouchListener {
    private static final String TAG = CameraPreview.class.getSimpleName();

    private SurfaceHolder mHolder = null;
    /**
     * Supplied by the caller; this view never opens or releases it, only binds, starts and stops
     * its preview and changes its zoom.
     */
    private Camera mCamera = null;


    /**
     * Filled in by surfaceCreated from the camera parameters; before that, zoom reads as
     * unsupported and the range is 0..0.
     */
    private boolean mZoomable = false;
    private boolean mSmoothZoomable = false;
    private int mMaxZoom = 0;
    /**
     * Kept across gestures so each scale callback steps from the last level applied, not from a
     * fresh read of the parameters.
     */
    private int mCurrentZoomLevel = 0;

    private int mWidth;
    private int mHeight;

    ScaleGestureDetector mSGDetector;

    /**
     * Builds a view with no camera and no surface callback, so none of the preview or zoom logic
     * ever runs for it.
     */
    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;
        mHolder = getHolder();
        mHolder.addCallback(this);
        // Push-buffer surface type, needed for camera preview on older Android releases and
        // ignored on newer ones.
        mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void surfaceCreated(SurfaceHolder holder) {
        GKIMLog.l(1, TAG+" surfaceCreated");
        // The detector is created here, so pinch zoom only works once the surface exists.
        mSGDetector = new ScaleGestureDetector(getContext(), mSimpleOnScaleGestureListener);

        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
                // init zoom.
                Camera.Parameters params = mCamera.getParameters();
                mZoomable = params.isZoomSupported();
                mSmoothZoomable = params.isSmoothZoomSupported();
                // Max and current zoom are read only when zoom is supported; otherwise they keep
                // their earlier values, 0 at first.
                if (mZoomable) {
                    mMaxZoom = params.getMaxZoom();
                    mCurrentZoomLevel = params.getZoom();
                }
                GKIMLog.l(1, TAG+"zoom-able is: " + mZoomable + ", and smooth zoom: " + mSmoothZoomable);

                mCamera.startPreview();
            } catch (IOException e) {
                GKIMLog.l(1, TAG+" Error setting camera preview: " + e.getMessage());
            }
        }


    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only unregisters the callback, so later surface events no longer reach this view.
        getHolder().removeCallback(this);

    }

    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (mHolder.getSurface() == null){
            // preview surface does not exist
            return;
        }

        // stop preview before making changes
        try {
            mCamera.stopPreview();
        } catch (Exception e){
            // ignore: tried to stop a non-existent preview
        }
        GKIMLog.l(1, TAG+" fixed size for the review camera:"+w+" "+h);
        // Fixes the surface buffer to the size just reported, e.g. 1280 x 720, before the preview
        // restarts on it.
        mHolder.setFixedSize(w,h);
        // start preview with new settings
        try {
            // Rebinds and restarts the preview; a failure is only logged, leaving the preview
            // stopped.
            mCamera.setPreviewDisplay(mHolder);
            mCamera.startPreview();

        } catch (Exception e){
            GKIMLog.l(1, TAG+" Error starting camera preview: " + e.getMessage());
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        GKIMLog.l(1, TAG+"=>onTouch: "+ v.getClass().getSimpleName());
        if (mSGDetector != null) {
            // Returns whether the detector consumed the event; before surfaceCreated nothing is
            // consumed.
            return mSGDetector.onTouchEvent(event);
        }
        return false;
    }

    ScaleGestureDetector.SimpleOnScaleGestureListener mSimpleOnScaleGestureListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            GKIMLog.lf(getContext(), 1, TAG + "=>onScale: (maxZoom=" + mMaxZoom + " / " + mCurrentZoomLevel + ")" );
            if (detector != null) {
                float factor = detector.getScaleFactor();
                GKIMLog.l(1, TAG+"=>scale factor is: "  + factor + ", zoom level is: " + mCurrentZoomLevel);
                // Each callback moves exactly one step whatever the finger distance: at level 5 of
                // max 10, factor 1.08 gives 6, 0.95 gives 4, 1.0 leaves 5; at 10 a further spread
                // stays 10.
                if (factor > 1.0f) {

                    mCurrentZoomLevel++;
                    if (mCurrentZoomLevel > mMaxZoom) {
                        mCurrentZoomLevel = mMaxZoom;
                    }
                } else if (factor < 1.0f){
                    mCurrentZoomLevel--;
                    if (mCurrentZoomLevel < 0) {
                        mCurrentZoomLevel = 0;
                    }
                }

                // Cameras with smooth zoom animate to the new level; others get it written into
                // the parameters at once.
                if (mSmoothZoomable) {
                    mCamera.startSmoothZoom(mCurrentZoomLevel);
                } else {
                    Camera.Parameters params = mCamera.getParameters();
                    params.setZoom(mCurrentZoomLevel);
                    mCamera.setParameters(params);
                }
                return true;
            }
            // Reached only when the detector argument is null.
            return super.onScale(detector);
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            GKIMLog.lf(getContext(), 1, TAG + "=>onScaleBegin" );
            return super.onScaleBegin(detector);
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            GKIMLog.lf(getContext(), 1, TAG + "=>onScaleEnd" );
            super.onScaleEnd(detector);
        }
    };
}
