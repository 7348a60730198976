// Stand-in for the native engine (libopenal and libnative-galtatra: the renderer and the game),
// which is not in this source: a Robolectric shadow of GaltaTraNativeInterface's native methods
// that logs each call with its arguments (tag "Engine").
package com.galtatra.host;

import android.util.Log;

import com.galtatra.GaltaTraNativeInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

@Implements(GaltaTraNativeInterface.class)
public class ShadowGaltaTraNativeInterface {

    private static void log(String call, Object... args) {
        Log.i("Engine", call + Arrays.toString(args));
    }

    @Implementation
    protected static boolean initialize(String assetPath, String documentPath, int width, int height, float density, boolean isFullVersion,
                                        boolean isCursiveBuyed, boolean isShapeBuyed, String fontName, int deviceScreenOrientation) {
        log("initialize", assetPath, documentPath, width, height, density, isFullVersion, isCursiveBuyed, isShapeBuyed, fontName, deviceScreenOrientation);
        // Always reports success without loading any engine; the real native initialize is not
        // run, so none of the arguments is kept.
        return true;
    }

    @Implementation
    protected static void backPressed() {
        log("backPressed");
    }

    @Implementation
    protected static void drawFrame(double t) {
        log("drawFrame", t);
    }

    @Implementation
    protected static void shutdown() {
        log("shutdown");
    }

    @Implementation
    protected static void setInBackground(boolean inBackground) {
        log("setInBackground", inBackground);
    }

    @Implementation
    protected static void touchesBegan(float x, float y) {
        log("touchesBegan", x, y);
    }

    @Implementation
    protected static void touchesEnded(float x, float y) {
        log("touchesEnded", x, y);
    }

    @Implementation
    protected static void touchesMoved(float x1, float y1, float x2, float y2) {
        log("touchesMoved", x1, y1, x2, y2);
    }

    @Implementation
    protected static void orientationChanged(int deviceScreenOrientation) {
        log("orientationChanged", deviceScreenOrientation);
    }
}
