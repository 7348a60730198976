/*
 * Tests the in-app shop dialog. openShop presses the native buy button, waits until the dialog is
 * on top and its shapes button shows text, then returns the dialog. The test checks the price
 * labels and the struck-through original bundle price. It then clicks unlock-all and block letters
 * and expects two billing log entries, with neither the stored flag nor the billing object
 * reporting a paid full version.
 */
package com.galtatra.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.widget.TextView;

import com.galtatra.AppCase;
import com.galtatra.GaltaTraNativeInterface;
import com.galtatra.R;
import com.galtatra.host.Runner;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class InAppDialogTest extends AppCase {

    public static Dialog openShop() throws InterruptedException {
        GaltaTraNativeInterface.onBuyButton();
        // The dialog can be on top before its price text is filled in, so waiting on the shapes
        // button's text avoids reading empty labels.
        idleUntil(() -> Runner.topDialog() instanceof InAppDialog
                && ((TextView) Runner.topDialog().findViewById(R.id.buyShapesButton)).getText().length() > 0);
        return Runner.topDialog();
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void shopShowsPricesAndRefusedPurchaseLeavesAppUnpaid() throws InterruptedException {
        Dialog shop = openShop();
        assertEquals("€ 18.32  € 10.99", text(shop, R.id.inapp_prices));
        Spanned prices = (Spanned) ((TextView) shop.findViewById(R.id.inapp_prices)).getText();
        // Only the first strikethrough span is read; it must cover the first price, "€ 18.32", and
        // not the second.
        StrikethroughSpan struck = prices.getSpans(0, prices.length(), StrikethroughSpan.class)[0];
        assertEquals("€ 18.32", prices.subSequence(prices.getSpanStart(struck), prices.getSpanEnd(struck)).toString());
        assertEquals("€ 6.99", text(shop, R.id.buyBlockLettersButton));
        assertEquals("€ 6.99", text(shop, R.id.buyCursiveLettersButton));
        assertEquals("€ 2.99", text(shop, R.id.buyShapesButton));
        assertTrue(shop.findViewById(R.id.buyBlockLettersButton).isEnabled());

        shop.findViewById(R.id.unlockAllButton).performClick();
        shop.findViewById(R.id.buyBlockLettersButton).performClick();
        idleUntil(() -> true);
        assertEquals(2, logs("PlayBilling").size());
        // The unpaid state is checked in two places: the saved preference, which defaults to false
        // when absent, and the billing object's own flag.
        assertFalse(activity.getSharedPreferences("purchaseprefs", Context.MODE_PRIVATE).getBoolean("is_purchased_everything", false));
        assertFalse(activity.getMinappBilling().isFullVersion());
    }
}
