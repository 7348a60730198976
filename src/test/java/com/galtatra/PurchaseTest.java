/*
 * Runs purchases against a billing service that already owns the cursive fonts. The owned item is
 * saved at start and the shop reflects it; buying everything is stored and restarts the engine
 * with all three flags; and restore picks up items added later. A second test makes the price
 * query fail and expects the shop to close.
 */
package com.galtatra;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.galtatra.host.PaidBillingService;
import com.galtatra.host.PlayBillingService;
import com.galtatra.host.Runner;

import org.junit.Test;

import java.util.Collections;

import static com.galtatra.ui.InAppDialogTest.openShop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PurchaseTest extends AppCase {
    private PaidBillingService paid;

    @Override
    protected PlayBillingService billing() {
        paid = new PaidBillingService();
        paid.owned.add("com.galtatra.cursivefonts");
        return paid;
    }

    private SharedPreferences purchases() {
        return activity.getSharedPreferences("purchaseprefs", Context.MODE_PRIVATE);
    }

    @Test
    public void paidPurchaseIsStoredAndRestartsEngineWithItsFlags() throws Exception {
        // Waits for start-up's inventory query to store the owned cursive fonts.
        idleUntil(() -> purchases().getBoolean("is_cursive_purchased", false));
        Runner.frame(activity, true);
        Dialog shop = openShop();
        assertFalse(shop.findViewById(R.id.buyCursiveLettersButton).isEnabled());
        assertTrue(shop.findViewById(R.id.buyShapesButton).isEnabled());

        shop.findViewById(R.id.unlockAllButton).performClick();
        assertEquals(Collections.singletonList("com.galtatra.allversions"), paid.bought);
        // 10001 is the request code the shop's purchase flow uses; the same code is passed back
        // below so the result reaches that flow.
        assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);

        // A result with RESPONSE_CODE 0 and purchase data counts as a completed purchase.
        activity.onActivityResult(10001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", PaidBillingService.purchaseData("com.galtatra.allversions")));
        assertTrue(purchases().getBoolean("is_purchased_everything", false));
        Runner.frame(activity, false);
        // The second-to-last engine entry is the new initialize call, which has all three purchase
        // flags true after the restart.
        String initialize = logs("Engine").get(logs("Engine").size() - 2);
        assertTrue(initialize, initialize.contains(", true, true, true, , 1]"));
        assertTrue(logs("Engine").contains("shutdown[]"));

        paid.owned.add("com.galtatra.shapes");
        shop.findViewById(R.id.restoreButton).performClick();
        assertTrue(purchases().getBoolean("is_shapes_purchased", false));
    }

    @Test
    public void failedPriceLoadClosesShop() throws InterruptedException {
        paid.failDetails = true;
        GaltaTraNativeInterface.onBuyButton();
        // The shop shows at once because runOnUiThread runs immediately on the test's UI thread,
        // and it closes once loading the prices fails.
        assertTrue(Runner.topDialog() instanceof com.galtatra.ui.InAppDialog);
        idleUntil(() -> Runner.topDialog() == null);
    }
}
