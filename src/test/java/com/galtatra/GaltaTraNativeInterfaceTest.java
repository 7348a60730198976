/*
 * Drives the static calls the engine makes into Java (analytics hits, opening sites, the
 * cross-promotion dialog, saving a font name) plus the device checks, and checks what each leaves
 * in the logs, the started activities or the dialogs.
 */
package com.galtatra;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.Surface;

import com.galtatra.host.Runner;
import com.galtatra.ui.CrossPromotionDialog;
import com.galtatra.utils.DeviceUtil;
import com.galtatra.utils.LSFontUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GaltaTraNativeInterfaceTest extends AppCase {

    private void assertOpened(String url) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void trackerHitsCarryScreenAndEvent() {
        GaltaTraNativeInterface.trackerSetScreenName("Letters");
        GaltaTraNativeInterface.trackerEvent("letter", "finished", "a", 1);
        // The hit is read at index 1, after a first GAv4 message, and carries the screen name set
        // just before together with the category, action, label and value.
        assertEquals("hit {cd=Letters, ea=finished, ec=letter, el=a, ev=1, t=event, tid=YOUR_TRACKING_ID}", logs("GAv4").get(1));
    }

    @Test
    public void openSiteAndCrossPromotionStartBrowser() throws InterruptedException {
        GaltaTraNativeInterface.openSite("https://example.org/");
        // This condition holds at once; the started activity is checked after the call returns.
        idleUntil(() -> true);
        assertOpened("https://example.org/");

        GaltaTraNativeInterface.crossPromotionButtonClicked();
        idleUntil(() -> Runner.topDialog() instanceof CrossPromotionDialog);
        Dialog dialog = Runner.topDialog();
        dialog.findViewById(R.id.crossPromotionButton).performClick();
        // A single click both opens the promotion URL and closes the dialog.
        assertOpened(activity.getString(R.string.cross_promotion_url));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void savedFontNameReachesEngine() throws Exception {
        GaltaTraNativeInterface.changeFontFromUserDefaults("cursive");
        idleUntil(() -> LSFontUtil.loadFontName().equals("cursive"));
        // The saved name shows up as the font argument of the engine's initialize call.
        Runner.frame(activity, true);
        assertTrue(logs("Engine").get(0).endsWith(", cursive, 1]"));
    }

    @Test
    public void deviceFacts() {
        // With default settings the device is a portrait phone that is neither a Samsung nor a
        // Chromebook.
        assertFalse(DeviceUtil.isTabletDevice(activity));
        assertEquals(Configuration.ORIENTATION_PORTRAIT, DeviceUtil.getDeviceDefaultOrientation(activity));
        assertFalse(DeviceUtil.isSamsungDevice());
        assertFalse(DeviceUtil.isChromeBook());

        // Each device fact is changed here and every answer flips; the last two checks use the
        // application context, which carries the new sw600dp qualifier.
        ShadowBuild.setManufacturer("SAMSUNG");
        shadowOf(activity.getPackageManager()).setSystemFeature("org.chromium.arc.device_management", true);
        RuntimeEnvironment.setQualifiers("sw600dp");
        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        assertTrue(DeviceUtil.isSamsungDevice());
        assertTrue(DeviceUtil.isChromeBook());
        assertTrue(DeviceUtil.isTabletDevice(RuntimeEnvironment.getApplication()));
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, DeviceUtil.getDeviceDefaultOrientation(RuntimeEnvironment.getApplication()));
    }
}
