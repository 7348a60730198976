package com.galtatra.utils.iab;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases and the known product details, by product id.
 */
public class Inventory {
    final Map<String, SkuDetails> mSkuMap = new HashMap<>();
    final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
