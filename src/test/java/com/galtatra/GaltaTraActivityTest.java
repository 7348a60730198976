/*
 * Checks the main screen's start-up and the asset unpacker. The first test follows launch through
 * unpacking, engine initialisation, and touch and Back input. The second shows that assets are
 * rewritten only when the stored version hash differs from the bundled one.
 */
package com.galtatra;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.galtatra.analytics.customerio.CustomerIOManager;
import com.galtatra.host.Runner;
import com.galtatra.utils.AssetUnpacker;

import org.junit.Test;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class GaltaTraActivityTest extends AppCase {

    private File assetDir() {
        return new File(activity.getFilesDir(), "assets");
    }

    @Test
    public void startUnpacksAssetsAndRunsEngineView() throws Exception {
        assertEquals("1", new String(Files.readAllBytes(new File(assetDir(), "version.hash").toPath())).trim());
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof GaltaTraGLSurfaceView);
        assertSame(activity, GaltaTraNativeInterface.getActivity());
        assertNotNull(CustomerIOManager.getInstance().savedUserID());

        // The frame makes the engine initialise; the expected arguments are the two paths ending
        // in "/", the 320 by 470 size, density 1.0, three false flags, an empty font name and the
        // portrait value from the intent.
        Runner.frame(activity, true);
        assertEquals("initialize" + Arrays.asList(assetDir() + "/", activity.getFilesDir() + "/", 320, 470, 1.0f,
                false, false, false, "", 1), logs("Engine").get(0));
        assertTrue(logs("Engine").get(1).startsWith("drawFrame"));

        // The GL thread is held while the framework recycles each event after dispatch and
        // obtains the next one, which is then the same object.
        CountDownLatch held = new CountDownLatch(1);
        Runner.glView(activity).queueEvent(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // The coordinates asserted below arrive only if each event's values are read before the
        // event is recycled and its object reused.
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0);
        Runner.glView(activity).dispatchTouchEvent(down);
        down.recycle();
        MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 30, 40, 0);
        Runner.glView(activity).dispatchTouchEvent(up);
        up.recycle();
        held.countDown();
        // The expected log places Back after the two touches that were dispatched before it.
        activity.onBackPressed();
        Runner.frame(activity, false);
        assertEquals(Arrays.asList("touchesBegan[10.0, 20.0]", "touchesEnded[30.0, 40.0]", "backPressed[]"), logs("Engine").subList(2, 5));
    }

    @Test
    public void assetsAreCopiedAgainOnlyWhenVersionHashDiffers() throws Exception {
        File hash = new File(assetDir(), "version.hash");
        // An old timestamp that would change if the unpacker rewrote the file.
        hash.setLastModified(1000);
        AssetUnpacker.unpackAssets(activity.getAssets(), assetDir());
        assertEquals(1000, hash.lastModified());

        // A different hash makes the next unpack copy the assets again, which restores "1".
        try (FileWriter out = new FileWriter(hash)) {
            out.write("0\n");
        }
        AssetUnpacker.unpackAssets(activity.getAssets(), assetDir());
        assertEquals("1", new String(Files.readAllBytes(hash.toPath())).trim());
    }
}
