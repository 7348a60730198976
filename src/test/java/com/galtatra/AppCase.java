/*
 * Base of the activity tests. Before each test it starts the host with a billing service, which a
 * subclass can swap by overriding billing(), then launches the main screen with the portrait extra
 * and keeps it in activity. Helpers wait for a condition and collect the log messages of one tag.
 */
package com.galtatra;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.galtatra.host.PlayBillingService;
import com.galtatra.host.Runner;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;

/**
 * Starts the main screen as the intro video does, with the host's stand-ins in place.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    protected GaltaTraActivity activity;

    protected PlayBillingService billing() {
        return new PlayBillingService();
    }

    @Before
    public void launch() throws Exception {
        // The billing service is installed before the activity launches because onCreate creates
        // billing straight away.
        Runner.start(billing());
        activity = Runner.launchMain(new Intent(RuntimeEnvironment.getApplication(), GaltaTraActivity.class)
                .putExtra("isPortraitKey", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
    }

    protected static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Fails the test when the condition does not hold within the limit of 5000 passed to
        // Runner.
        assertTrue(Runner.idleUntil(condition, 5000));
    }

    protected static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
