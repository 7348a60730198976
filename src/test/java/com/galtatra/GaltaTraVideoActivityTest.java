/*
 * Checks the intro video screen. It picks the portrait or landscape video from the screen
 * configuration, ignores Back while playing, and hides the white background once the video is
 * prepared. On completion it starts the main screen with the matching orientation extra and
 * finishes.
 */
package com.galtatra;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GaltaTraVideoActivityTest {

    private GaltaTraVideoActivity activity;
    private ShadowVideoView video;

    private void launch() {
        // setup() takes the activity through create, start and resume, so the video view is ready
        // before it is read.
        activity = Robolectric.buildActivity(GaltaTraVideoActivity.class).setup().get();
        video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
    }

    @Test
    public void portraitIntroPlaysThenStartsMainScreen() {
        launch();
        assertEquals("android.resource://com.galtatra.cu.lite/raw/introls_portrait", video.getVideoURIString());

        // Back during the intro leaves the activity running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        MediaPlayer player = new MediaPlayer();
        video.getOnPreparedListener().onPrepared(player);
        assertEquals(View.GONE, activity.findViewById(R.id.whiteBg).getVisibility());

        video.getOnCompletionListener().onCompletion(player);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GaltaTraActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, next.getIntExtra("isPortraitKey", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void landscapeScreenGetsLandscapeIntroAndOrientation() {
        // The qualifier is set before launch so that the activity picks the landscape video and
        // orientation.
        RuntimeEnvironment.setQualifiers("land");
        launch();
        assertEquals("android.resource://com.galtatra.cu.lite/raw/introls", video.getVideoURIString());

        video.getOnCompletionListener().onCompletion(new MediaPlayer());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, shadowOf(activity).getNextStartedActivity().getIntExtra("isPortraitKey", -1));
    }
}
