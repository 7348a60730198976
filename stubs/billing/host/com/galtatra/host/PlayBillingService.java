// Stand-in for the Play billing service (in-app billing API version 3), which is not rebuilt here:
// it knows the app's four products, holds no purchases and refuses every purchase. The runner and
// the tests register it for bindService.
package com.galtatra.host;

import android.content.ComponentName;
import android.os.Bundle;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

public class PlayBillingService extends IInAppBillingService.Stub {
    static final String TAG = "PlayBilling";
    static final int RESULT_OK = 0;
    static final int RESULT_ERROR = 6;

    /**
     * Prices here are fixed and given in micros (6990000 is 6.99) in EUR, whereas the real service
     * returns each product's price as set in the store for the user.
     */
    private static final String[][] PRODUCTS = {
            {"com.galtatra.inapppurchase.cu", "6990000"},
            {"com.galtatra.cursivefonts", "6990000"},
            {"com.galtatra.shapes", "2990000"},
            {"com.galtatra.allversions", "10990000"}};

    /** Hands this service to every bindService call of the app. */
    public void register() {
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), this);
    }

    static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<>();
        try {
            for (String[] product : PRODUCTS) {
                if (wanted.contains(product[0])) {
                    long micros = Long.parseLong(product[1]);
                    details.add(new JSONObject().put("productId", product[0]).put("type", "inapp")
                            .put("price", String.format("€%.2f", micros / 1e6)).put("price_amount_micros", micros)
                            .put("price_currency_code", "EUR").toString());
                }
            }
        } catch (JSONException e) {
            return response(RESULT_ERROR);
        }
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Log.i(TAG, "purchase of " + sku + " refused");
        return response(RESULT_ERROR);
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return bundle;
    }
}
