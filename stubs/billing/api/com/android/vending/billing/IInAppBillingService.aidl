// Stand-in: the Play billing service's binder interface (in-app billing API version 3), with the
// calls that com.galtatra.utils.iab.IabHelper makes. Compiled with the app by aidl.
package com.android.vending.billing;

import android.os.Bundle;

interface IInAppBillingService {
    int isBillingSupported(int apiVersion, String packageName, String type);

    Bundle getSkuDetails(int apiVersion, String packageName, String type, in Bundle skusBundle);

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload);

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken);
}
