/*
 * Hosts an OpenGL ES 1 surface that drives a native engine through GaltaTraNativeInterface.
 * Lifecycle, touch, orientation, back and purchase callbacks arrive on the UI thread and are
 * passed on with queueEvent, so every native call and every change to mIsInitialized and
 * mIsRunning happens on the GL thread. The renderer records the surface size, initializes the
 * native side on the first frame after a size is known, then hands each frame the elapsed
 * milliseconds and sleeps to hold about 30 frames per second. A recreated surface or a purchase
 * shuts the native side down, so the next frame initializes it again with the current flags.
 */
package com.galtatra;

import android.content.Context;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.galtatra.utils.LSFontUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GaltaTraGLSurfaceView extends GLSurfaceView
{
	private final String mAssetPath;
	private final String mPrefPath;
	private final GaltaTraRenderer mRenderer;

	private boolean mIsFullVersion;
	private boolean mIsShapeBuyed;
	private boolean mIsCursiveBuyed;

	private boolean mIsInitialized;
	private boolean mIsRunning;
	/**
	 * -1 means the next drawn frame reports zero elapsed time instead of the gap since the last
	 * frame.
	 */
	private long mLastTime;
	/**
	 * Last touch position in raw pixels, used for the move threshold and as the previous point
	 * passed to touchesMoved.
	 */
	private float mPrevX,mPrevY;

	/**
	 * Stays -1 until onSurfaceChanged runs, and onDrawFrame will not initialize while either size
	 * is -1.
	 */
	private int mWidth;
	private int mHeight;
	/**
	 * Every touch coordinate is divided by this before it reaches native code, e.g. with 2.0 a tap
	 * at pixel (300, 500) is reported as (150, 250).
	 */
	private final float mPixelsPerPoint;
	private boolean touchEnabled = true;
	private int mStartOrientation = 0;
	// Constructor
	public GaltaTraGLSurfaceView(Context context,
									 String assetPath, String prefPath,
									 float pixelsPerPoint,
									boolean isFullVersion,
								    boolean isCursiveBuyed,
									boolean isShapeBuyed,
									 int startOrientation)
	{
		super(context);

		mAssetPath = assetPath;
		mPrefPath = prefPath;
		mIsInitialized = false;
		mIsRunning = false;
		mLastTime = -1;
		mPrevX = 0;
		mPrevY = 0;
		mWidth= -1;
		mHeight= -1;

		mPixelsPerPoint = pixelsPerPoint;
		mIsFullVersion = isFullVersion;
		mIsShapeBuyed = isShapeBuyed;
		mIsCursiveBuyed = isCursiveBuyed;
		mStartOrientation = startOrientation;

		// 8 bits for each RGBA channel, a 16-bit depth buffer and no stencil buffer.
		setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		setEGLContextClientVersion(1);
		setPreserveEGLContextOnPause(true);
		mRenderer = new GaltaTraRenderer();
		setRenderer(mRenderer);
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	@Override
	public void onPause()
	{
		super.onPause();

		queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				// Only a running engine is sent to the background; resetting mLastTime keeps the
				// paused time from being reported as one large delta after resume.
				if (mIsInitialized && mIsRunning)
				{
					GaltaTraNativeInterface.setInBackground(true);
					mLastTime = -1;
					mIsRunning = false;
				}
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();

		queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				if (mIsInitialized && !mIsRunning)
				{
					GaltaTraNativeInterface.setInBackground(false);
					mLastTime = -1;
					mIsRunning = true;
				}
			}
		});
	}

	public void onDestroy()
	{
		queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				if (mIsInitialized)
				{
					GaltaTraNativeInterface.shutdown();
					mLastTime = -1;
					mIsRunning = false;
					mIsInitialized = false;
				}
			}
		});
	}

	@Override
	public boolean onTouchEvent(final MotionEvent touchEvent)
	{
		// The framework recycles touchEvent once this returns, so the GL thread reads a copy.
		final MotionEvent event = MotionEvent.obtain(touchEvent);
		queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				if (mIsInitialized && mIsRunning && touchEnabled)
				{
					switch(event.getAction())
					{
						case MotionEvent.ACTION_DOWN:
							mPrevX = event.getX();
							mPrevY = event.getY();
							GaltaTraNativeInterface.touchesBegan(event.getX() / mPixelsPerPoint, event.getY() / mPixelsPerPoint);
							break;
						case MotionEvent.ACTION_MOVE:
							// Moves of 2 pixels or less on both axes are dropped while
							// mPrevX/mPrevY keep the last reported point, so slow drags add up
							// until they pass the threshold, e.g. from (100, 100) a move to (101,
							// 102) is dropped but (101, 103) is sent.
							if (Math.abs(event.getX() - mPrevX) > 2 || Math.abs(event.getY() - mPrevY) > 2)
							{
								GaltaTraNativeInterface.touchesMoved(event.getX() / mPixelsPerPoint,
										event.getY() / mPixelsPerPoint,
										mPrevX / mPixelsPerPoint,
										mPrevY / mPixelsPerPoint);

								mPrevX = event.getX();
								mPrevY = event.getY();
							}
							break;
						case MotionEvent.ACTION_UP:
							mPrevX = event.getX();
							mPrevY = event.getY();
							GaltaTraNativeInterface.touchesEnded(event.getX() / mPixelsPerPoint, event.getY() / mPixelsPerPoint);
							break;
					}
				}
				// The copy is recycled even when the event was ignored, because it was obtained
				// above either way.
				event.recycle();
			}
		});

		// Always consuming the event keeps later events of the same gesture coming to this view.
		return true;
	}

	/**
	 * Shutting down without clearing mWidth/mHeight lets the next frame reinitialize at once,
	 * passing whatever the purchase flags hold by then.
	 */
	protected void onPurchased()
	{
		queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				if (mIsInitialized)
				{
					mIsInitialized = false;
					mIsRunning = false;
					GaltaTraNativeInterface.shutdown();
				}
			}
		});
	}


	public void onOrientationChanged(final int orientation)
	{
		// Negative orientation values are never forwarded to native code.
		if(orientation >= 0)
		queueEvent(new Runnable() {
			@Override
			public void run() {
				if(mIsInitialized)
					GaltaTraNativeInterface.orientationChanged(orientation);
			}
		});
	}

	public void onBackPressed()
	{
		queueEvent(new Runnable()
		{
			@Override
			public void run()
			{
				if (mIsInitialized)
					GaltaTraNativeInterface.backPressed();
			}
		});
	}

	// Renderer
	public class GaltaTraRenderer implements GLSurfaceView.Renderer
	{
		@Override
		public void onDrawFrame(GL10 gl)
		{
			// Initialize native interface
			if (!mIsInitialized && mWidth != -1 && mHeight != -1)
			{
				GaltaTraNativeInterface.initialize(mAssetPath, mPrefPath, mWidth, mHeight, mPixelsPerPoint, mIsFullVersion, mIsCursiveBuyed,mIsShapeBuyed, LSFontUtil.loadFontName(), mStartOrientation);
				mIsInitialized = true;
				mIsRunning = true;
			}

			// Render frame
			if (mIsInitialized && mIsRunning)
			{
				final long curTime = SystemClock.elapsedRealtime();
				if (mLastTime < 0)
					mLastTime = curTime;

				// Milliseconds since the previous frame; the first frame after initialization,
				// resume or destroy gets 0.
				GaltaTraNativeInterface.drawFrame(curTime - mLastTime);
				mLastTime = curTime;

				double drawTime = SystemClock.elapsedRealtime() - curTime;
				// Target is about 33.3 ms; a draw taking 10 ms sleeps (long) 23.3 = 23 ms,
				// blocking the GL thread and the queued events.
				final double targetFrameTime = 1000.0 / 30.0;
				if (drawTime < targetFrameTime)
				{
					SystemClock.sleep((long)(targetFrameTime - drawTime));
				}

				int error;
				// Loops until GL reports no error, so every pending error is logged once.
				while ((error = GLES10.glGetError()) != GLES10.GL_NO_ERROR)
				{
					Log.w("GaltaTra", "glGetError:  " + error);
				}
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			// Sizes are only recorded before initialization; later size changes are not passed to
			// native code.
			if (!mIsInitialized)
			{
				mWidth = width;
				mHeight = height;
			}
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			// A new surface means a new context, so the native side is shut down and the next
			// frame initializes it again.
			if (mIsInitialized)
			{
				GaltaTraNativeInterface.shutdown();
				mIsInitialized = false;
			}
		}
	}

	public boolean ismIsFullVersion() {
		return mIsFullVersion;
	}

	public void setmIsFullVersion(boolean mIsFullVersion) {
		this.mIsFullVersion = mIsFullVersion;
	}

	public boolean ismIsShapeBuyed() {
		return mIsShapeBuyed;
	}

	public void setmIsShapeBuyed(boolean mIsShapeBuyed) {
		this.mIsShapeBuyed = mIsShapeBuyed;
	}

	public boolean ismIsCursiveBuyed() {
		return mIsCursiveBuyed;
	}

	public void setmIsCursiveBuyed(boolean mIsCursiveBuyed) {
		this.mIsCursiveBuyed = mIsCursiveBuyed;
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	/**
	 * The flag is read when a queued touch runs on the GL thread, so changing it also affects
	 * touches already queued.
	 */
	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}
}
