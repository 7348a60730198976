/*
 * Plays a raw-resource intro video full screen and then hands over to GaltaTraActivity. onCreate
 * locks the orientation to the sensor variant of the current one and picks the landscape or
 * "_portrait" file from the display's shape. startVideo wires up the player: playback starts once
 * the media is prepared. On completion the lock is released, GaltaTraActivity is started with an
 * ActivityInfo orientation constant, and this activity finishes. Back presses are swallowed, so
 * completion is the normal way out.
 */
package com.galtatra;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.galtatra.ui.LSVideoView;
import com.galtatra.utils.DeviceUtil;

/**
 * Video Activity
 */
public class GaltaTraVideoActivity extends Activity {

    public static final String VIDEO_FILE_LOCATION_KEY = "videoFileLocation";
    public static final int VIDEO_ACTIVITY_REQUEST_CODE = 12345;

    private LSVideoView videoView;
    private String videoLocation = "";
    private OrientationEventListener mOrientationListener;

    /**
     * Both constants are android.resource URIs of the form package/raw/name. The default one gets
     * "_portrait" appended for tall displays, which names a second raw resource.
     */
    private static final String DEFAULT_VIDEO_LOCATION = "android.resource://com.galtatra.cu.lite/raw/introls";
    private static final String SA_VIDEO_LOCATION = "android.resource://com.galtatra.sa/raw/introiphone";

    /**
     * Creates an intent that starts this activity with the given video location.
     */
    public static Intent createIntent(Activity activity, String videoFileLocation) {
        Intent intent = new Intent(activity, GaltaTraVideoActivity.class);
        intent.putExtra(VIDEO_FILE_LOCATION_KEY, videoFileLocation);
        return intent;
    }

    // back is ignored while the intro video plays
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // The layout must contain an LSVideoView with id videoView and a view with id whiteBg,
        // which onPrepared hides.
        videoView = (LSVideoView) findViewById(R.id.videoView);


        // the build language is compared against the language of the SA build
        if ("enCU".equals("saSA_full")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            videoLocation = SA_VIDEO_LOCATION;
        } else {
            // set orientation
            int deviceOrientation = getResources().getConfiguration().orientation;
            if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }

            videoLocation = DEFAULT_VIDEO_LOCATION;
            // isPortrait measures the display, not the configuration, so a square display also
            // gets the portrait file. For example, a 1080x1920 display yields
            // ".../introls_portrait".
            if (isPortrait())
                videoLocation += "_portrait";
        }

        mOrientationListener = new OrientationEventListener(this, SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                if(DeviceUtil.isTabletDevice(GaltaTraVideoActivity.this) && DeviceUtil.getDeviceDefaultOrientation(GaltaTraVideoActivity.this) == Configuration.ORIENTATION_PORTRAIT){
                    if(orientation < 0){
                        orientation = lastOrientationInt;
                    } else if( (orientation > 0 && orientation < 45) || orientation >= 315){
                        orientation = 0;
                    } else if( orientation >= 45 && orientation <= 135 ) {
                        orientation = 90;
                    } else if( orientation > 135 && orientation <= 225 ) {
                        orientation = 180;
                    } else if( orientation > 225 && orientation < 315 ) {
                        orientation = 270;
                    }
                    lastOrientationInt = orientation;
                    Log.e("orienrtation", "lastoritient: " + lastOrientationInt);
                } else if(DeviceUtil.isTabletDevice(GaltaTraVideoActivity.this) && DeviceUtil.getDeviceDefaultOrientation(GaltaTraVideoActivity.this) == Configuration.ORIENTATION_LANDSCAPE){
                    if(orientation < 0 && lastOrientationInt > 250 && lastOrientationInt < 340){
                        orientation = 270;
                    } else if(orientation < 0 && lastOrientationInt < 250 && lastOrientationInt > 160){
                        orientation = 180;
                    } else if(orientation < 40 && orientation >= 0){
                        orientation = 360;
                    } else if(orientation < 0 && lastOrientationInt > 340){
                        orientation = 360;
                    }
                    lastOrientationInt = orientation;
                }
            }
        };

        // This must run after the location is fixed, because startVideo parses videoLocation
        // immediately.
        startVideo();
    }

    private int lastOrientationInt = 0;

    private void startVideo (){
        // setVideoURI only begins loading; the listeners set next are what start playback and
        // leave the activity.
        Uri video = Uri.parse(videoLocation);
        videoView.setVideoURI(video);

        /** start the video once it is prepared */
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Don't loop video
                mp.setLooping(false);
                // Playback starts only once the media is prepared. Looping is off so that the
                // completion listener below can fire; with looping on, the activity would never
                // move on.
                videoView.start();
                // hide white background
                findViewById(R.id.whiteBg).setVisibility(View.GONE);
            }
        });
        // after completion, go to the actual app
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if ("enCU".equals("saSA_full") && videoLocation.equals(SA_VIDEO_LOCATION)) {
                    videoLocation = DEFAULT_VIDEO_LOCATION;

                    if (isPortrait()) {
                        videoLocation += "_portrait";
                    }

                    Uri video = Uri.parse(videoLocation);
                    videoView.setVideoURI(video);
                    videoView.start();

                } else {
                    // The lock set in onCreate is cleared before leaving. The extra carries an int
                    // such as SCREEN_ORIENTATION_REVERSE_LANDSCAPE, not a boolean.
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    Intent intent = new Intent(GaltaTraVideoActivity.this, GaltaTraActivity.class);
                    intent.putExtra("isPortraitKey", getScreenOrientation());
                    startActivity(intent);
                    // finish removes the video from the back stack, so Back in GaltaTraActivity
                    // does not replay it.
                    finish();
                }
            }
        });
    }

    // helper method to find the orientation
    private boolean isPortrait() {
        boolean isPortrait = false;
        // Each call also sets the window full screen as a side effect, so the call in onCreate
        // hides the status bar before playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Uses the current display size, whose sides swap with rotation; equal sides count as
        // portrait.
        if (displayMetrics.heightPixels >= displayMetrics.widthPixels) {
            isPortrait = true;
        }
        return isPortrait;
    }

    /**
     * Combines the rotation with the current width and height to tell whether the device's natural
     * orientation is portrait, then maps the rotation to the matching ActivityInfo constant.
     */
    private int getScreenOrientation()
    {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Example: a phone held upright reports ROTATION_0 at 1080x1920, so height > width selects
        // the natural-portrait branch and returns PORTRAIT. The same phone at ROTATION_90 reports
        // 1920x1080, also lands in that branch, and returns LANDSCAPE.
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                // The default arm runs only for a rotation value outside the four Surface
                // constants.
                default:
                    Log.e("LSVideo", "Unknown screen orientation. Defaulting to " +
                            "portrait.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            // Reached when both tests fail. For example, a tablet at ROTATION_0 with 1280x800
            // lands here and returns LANDSCAPE. A square display always lands here, because both
            // tests need strictly unequal sides.
            switch(rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    Log.e("LSVideo", "Unknown screen orientation. Defaulting to " +
                            "landscape.");
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }
}
