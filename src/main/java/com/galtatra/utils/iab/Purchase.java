package com.galtatra.utils.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An owned product, read from the service's purchase data JSON.
 */
public class Purchase {
    private final String mSku;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getSku() {
        return mSku;
    }
}
