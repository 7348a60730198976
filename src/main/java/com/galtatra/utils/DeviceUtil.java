/*
 * Static helpers that report device traits: the manufacturer name, a tablet flag from resources,
 * one package-manager system feature, and the screen's natural orientation.
 */
package com.galtatra.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

import com.galtatra.GaltaTraActivity;
import com.galtatra.R;

public class DeviceUtil {

    public static boolean isSamsungDevice() {
        return Build.MANUFACTURER.toLowerCase().contains("samsung");
    }

    public static boolean isTabletDevice(Context context) {
        return context.getResources().getBoolean(R.bool.isTablet);
    }

    public static boolean isChromeBook() {
        return GaltaTraActivity.getActivity().getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
    }

    /**
     * Works out the natural orientation from the current rotation and the configuration. For
     * example, a landscape configuration at ROTATION_0, or a portrait one at ROTATION_90, means
     * the device's natural orientation is landscape.
     */
    public static int getDeviceDefaultOrientation(Context context) {
        WindowManager windowManager =  (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Configuration config = context.getResources().getConfiguration();
        int rotation = windowManager.getDefaultDisplay().getRotation();
        if (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                ||
                ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
            return Configuration.ORIENTATION_LANDSCAPE;
        } else {
            return Configuration.ORIENTATION_PORTRAIT;
        }
    }

}
