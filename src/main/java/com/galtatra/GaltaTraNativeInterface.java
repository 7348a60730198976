/*
 * Static bridge between the activity and the two native libraries loaded when the class
 * initializes. setActivity must run first, because most Java-side methods reach the activity
 * through the stored static reference. The UI-facing methods instead post a Runnable to the main
 * looper of GaltaTraActivity.getActivity(), so they can be invoked from any thread. Analytics
 * calls fan out to Google Analytics, Adjust and CustomerIOManager. The native declarations carry
 * setup, frames, touches and lifecycle changes into native code.
 */
package com.galtatra;

import android.os.Handler;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.galtatra.analytics.customerio.ApiResponse;
import com.galtatra.analytics.customerio.CustomerIOManager;
import com.galtatra.startscreen.StartDialog;
import com.galtatra.ui.CrossPromotionDialog;
import com.galtatra.utils.LSFontUtil;
import com.galtatra.utils.LSUserHandlerUtil;

import java.util.HashMap;

public class GaltaTraNativeInterface {

    /**
     * Shared by every static method here; it stays null until setActivity is called, and a later
     * call replaces it.
     */
    private static GaltaTraActivity mActivity;

    public static void setActivity(GaltaTraActivity activity) {
        mActivity = activity;
    }

    public static GaltaTraActivity getActivity() {
        return mActivity;
    }

    public static void openSite(final String url) {
        if (mActivity != null) {

            // Posting moves the activity's openSite onto the main thread, so the caller returns
            // before the site opens.
            new Handler(GaltaTraActivity.getActivity().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mActivity.openSite(url);
                }
            });

        }
    }

    public static void trackerSetScreenName(String name) {
        try {
            // With no activity set this line throws, and the catch below only prints the stack
            // trace, so no hit is sent.
            Tracker t = mActivity.getTracker();
            t.setScreenName(name);
            t.send(new HitBuilders.ScreenViewBuilder().build());
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void trackerEvent(String category, String action, String label, long value) {
        try {
            Tracker t = mActivity.getTracker();
            // Build and send an Event.
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value)
                    .build());

            // Every Google Analytics event also sends this one Adjust event, whatever its
            // category, action or label.
            AdjustEvent adjustEvent = new AdjustEvent("s32zwr");
            Adjust.trackEvent(adjustEvent);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void onBuyButton() {
        try {
            if (mActivity != null) {
                mActivity.onBuyButton();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cioEvent(String event, String value) {
        Log.e("NAtiveInterf", "event: " + event + "  value:" + value);

        // The id is null until saveUserId has stored one, and with a null id the four-argument
        // sendEvent sends nothing.
        String id = CustomerIOManager.getInstance().savedUserID();
        HashMap<String, String> eventAttributes = new HashMap<>();

        // This overload skips the "finished" dedup of the three-argument one. It fills the empty
        // map with device and language fields, and both callbacks ignore the outcome.
        CustomerIOManager.getInstance().sendEvent(id, event, eventAttributes, new ApiResponse<String>() {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(Throwable e) {

            }
        });

        // The Adjust event is chosen by substring after the Customer.io call, so it fires even if
        // that request was skipped. For example "Level1_finished_free" matches the first test, and
        // a name matching both tests gets only the Level1 event.
        if (event.contains("Level1_finished")) {
            Adjust.trackEvent(new AdjustEvent("y3ow3v"));
        } else if (event.contains("Level2_finished")) {
            Adjust.trackEvent(new AdjustEvent("z1wnvb"));
        }
    }

    public static void lettersOpened() {
        new Handler(GaltaTraActivity.getActivity().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Shown at most once: the flag is cleared right after show(), so later calls find
                // isFirstStart false.
                if (LSUserHandlerUtil.isFirstStart() && CustomerIOManager.getInstance().getAvailableLanguage().contains("enCU")) {
                    StartDialog startDialog = new StartDialog(GaltaTraActivity.getActivity(), R.style.myDialog);
                    startDialog.show();
                    LSUserHandlerUtil.setFirstStartFalse();
                }
            }
        });
    }

    public static void changeFontFromUserDefaults(final String fontName) {
        new Handler(GaltaTraActivity.getActivity().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LSFontUtil.saveFontName(fontName);
            }
        });
    }

    public static void crossPromotionButtonClicked() {
        new Handler(GaltaTraActivity.getActivity().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new CrossPromotionDialog(GaltaTraActivity.getActivity(), R.style.myDialog).show();
            }
        });
    }

    /**
     * Bound to the libraries loaded in the static block. That block runs at class initialization,
     * so the libraries are loaded before any of these methods can be called.
     */
    public static native boolean initialize(String assetPath, String documentPath, int width, int height, float density, boolean isFullVersion, boolean isCursiveBuyed, boolean isShapeBuyed
            , String fontName, int deviceScreenOrientation);

    public static native void backPressed();

    public static native void drawFrame(double t);

    public static native void shutdown();

    public static native void setInBackground(boolean inBackground);

    public static native void touchesBegan(float x, float y);

    public static native void touchesEnded(float x, float y);

    public static native void touchesMoved(float x1, float y1, float x2, float y2);

    public static native void orientationChanged(int deviceScreenOrientation);

    static {
        // If a library cannot be loaded, the UnsatisfiedLinkError aborts class initialization, and
        // any later use of the class fails with NoClassDefFoundError.
        System.loadLibrary("openal");
        System.loadLibrary("native-galtatra");
    }
}
