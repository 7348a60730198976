package com.galtatra.host;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * Test-only billing binder that answers paid: it owns the products in owned and hands out a buy
 * intent for every purchase. With failDetails set, product details fail to load.
 */
public class PaidBillingService extends PlayBillingService {
    public final ArrayList<String> owned = new ArrayList<>();
    public final ArrayList<String> bought = new ArrayList<>();
    public boolean failDetails;

    public static String purchaseData(String sku) {
        return "{\"productId\":\"" + sku + "\",\"purchaseState\":0}";
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        return failDetails ? response(RESULT_ERROR) : super.getSkuDetails(apiVersion, packageName, type, skusBundle);
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        bought.add(sku);
        Bundle bundle = response(RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = super.getPurchases(apiVersion, packageName, type, continuationToken);
        for (String sku : owned) {
            bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").add(sku);
            // Keeps the three lists index-aligned for each owned SKU: the item, its JSON such as
            // {"productId":"com.galtatra.shapes","purchaseState":0}, and an empty signature.
            bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add(purchaseData(sku));
            bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST").add("");
        }
        return bundle;
    }
}
