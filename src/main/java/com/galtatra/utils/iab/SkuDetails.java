package com.galtatra.utils.iab;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details, read from the service's details JSON.
 */
public class SkuDetails {
    final String mSku;
    private final String mPriceCurrencyCode;
    private final long mPriceAmountMicros;

    public SkuDetails(String json) throws JSONException {
        JSONObject o = new JSONObject(json);
        mSku = o.getString("productId");
        mPriceCurrencyCode = o.getString("price_currency_code");
        mPriceAmountMicros = o.getLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    /**
     * The price in currency units: the service's micros over 1,000,000 (6990000 gives 6.99).
     */
    public float getPriceMicros() {
        return mPriceAmountMicros / 1000000f;
    }
}
