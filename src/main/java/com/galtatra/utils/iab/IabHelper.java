/*
 * Wraps the Play in-app billing service. startSetup binds to the service and checks support, after
 * which queries and purchases may run, and dispose unbinds and resets that state. queryInventory
 * fills an Inventory with owned purchases page by page and, on request, with product details, and
 * any service error becomes an IabException. launchPurchaseFlow opens the store's buy screen and
 * remembers the request code and listener; the activity's result must then be passed to
 * handleActivityResult, which delivers it to that listener once.
 */
package com.galtatra.utils.iab;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Talks to the Play billing service (in-app billing API version 3) over its binder interface.
 */
public class IabHelper {
    /**
     * The service uses 0 for success; IABHELPER_ERROR marks failures found on this side, such as a
     * failed remote call or unreadable data.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_ERROR = -1000;

    private static final int API_VERSION = 3;
    private static final String ITEM_TYPE_INAPP = "inapp";

    private final Context mContext;
    // Kept for the purchase signature; the service's answers are not checked against it.
    private final String mSignatureBase64;
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    /**
     * True only after the service answered isBillingSupported with 0; checkSetupDone throws while
     * it is false.
     */
    private boolean mSetupDone;

    /**
     * The request code and listener of the one pending purchase flow; starting a new flow replaces
     * both.
     */
    private int mRequestCode;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
        // The application context is kept, so the service binding does not hold on to an activity.
        mContext = ctx.getApplicationContext();
        mSignatureBase64 = base64PublicKey;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // The connection answers asynchronously, so the listener hears the outcome in
        // onServiceConnected, except when binding fails at once below, in which case it hears it
        // before startSetup returns.
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                int response;
                try {
                    response = mService.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
                } catch (RemoteException e) {
                    // A failed call counts as unsupported, so mSetupDone stays false.
                    response = IABHELPER_ERROR;
                }
                mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
                listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "Billing not supported."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Limiting the intent to the Play Store package makes the bind reach only that app's
        // billing service.
        serviceIntent.setPackage("com.android.vending");
        if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
            mServiceConn = null;
            listener.onIabSetupFinished(new IabResult(IABHELPER_ERROR, "Billing service unavailable on device."));
        }
    }

    /**
     * unbindService runs only while a connection is kept, so a second call only clears the fields
     * again.
     */
    public void dispose() {
        if (mServiceConn != null) {
            mContext.unbindService(mServiceConn);
        }
        mServiceConn = null;
        mService = null;
        // From here on, queryInventory and launchPurchaseFlow throw until startSetup succeeds
        // again.
        mSetupDone = false;
        mPurchaseListener = null;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) {
            throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
        }
    }

    /**
     * The owned purchases and, when querySkuDetails is set, the details of those and of moreSkus.
     */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
        checkSetupDone("queryInventory");
        Inventory inv = new Inventory();
        try {
            // Purchases are read first so that their ids join the details query: with one owned
            // product A and moreSkus [B], details are asked for [A, B] in a single call.
            queryPurchases(inv, ITEM_TYPE_INAPP);
            if (querySkuDetails) {
                ArrayList<String> skus = new ArrayList<>(inv.mPurchaseMap.keySet());
                if (moreSkus != null) {
                    skus.addAll(moreSkus);
                }
                queryDetails(inv, ITEM_TYPE_INAPP, skus);
            }
        } catch (RemoteException | JSONException e) {
            // Non-OK response codes are raised as RemoteException in the query methods, so they
            // also end up wrapped here with code -1000.
            throw new IabException(new IabResult(IABHELPER_ERROR, "Error refreshing inventory."), e);
        }
        return inv;
    }

    public void queryPurchases(Inventory inv, String itemType) throws RemoteException, JSONException {
        String continueToken = null;
        // The service returns purchases in pages; the loop stops when the continuation token is
        // null or empty, and a product seen twice keeps its last entry.
        do {
            Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), itemType, continueToken);
            if (owned.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
                throw new RemoteException("getPurchases answered " + owned.getInt("RESPONSE_CODE"));
            }
            for (String data : owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST")) {
                Purchase purchase = new Purchase(data);
                inv.mPurchaseMap.put(purchase.getSku(), purchase);
            }
            continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (continueToken != null && !continueToken.isEmpty());
    }

    private void queryDetails(Inventory inv, String itemType, ArrayList<String> skus) throws RemoteException, JSONException {
        // With no ids there is no service call, and the inventory is left unchanged.
        if (skus.isEmpty()) {
            return;
        }
        Bundle query = new Bundle();
        query.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), itemType, query);
        if (details.getInt("RESPONSE_CODE") != BILLING_RESPONSE_RESULT_OK) {
            throw new RemoteException("getSkuDetails answered " + details.getInt("RESPONSE_CODE"));
        }
        for (String json : details.getStringArrayList("DETAILS_LIST")) {
            SkuDetails d = new SkuDetails(json);
            inv.mSkuMap.put(d.mSku, d);
        }
    }

    /**
     * The product's details from the inventory, asked of the service when the inventory lacks them.
     */
    public SkuDetails querySkuDetails(String itemType, Inventory inv, String sku) throws RemoteException, JSONException {
        // Details are cached in the inventory, so a later call for the same id needs no service
        // call; the result is null when the service returns nothing for that id.
        if (!inv.mSkuMap.containsKey(sku)) {
            ArrayList<String> skus = new ArrayList<>();
            skus.add(sku);
            queryDetails(inv, itemType, skus);
        }
        return inv.mSkuMap.get(sku);
    }

    public Double querySkuPrice(String itemType, Inventory inv, String sku) throws RemoteException, JSONException {
        SkuDetails details = querySkuDetails(itemType, inv, sku);
        // getPriceMicros already divides by one million, so this is the price in currency units
        // widened to a double, or null when the product is unknown.
        return details == null ? null : (double) details.getPriceMicros();
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        checkSetupDone("launchPurchaseFlow");
        try {
            Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored only after the service handed out a buy intent; an earlier failure reports to
            // the listener at once without touching the pending flow.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (RemoteException | IntentSender.SendIntentException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Failed to send intent: " + e), null);
        }
    }

    /**
     * Returns true when the result belongs to the purchase flow started here, and hands it on to
     * that flow's listener.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code, or one that arrives while no flow is pending, is
        // left to the caller.
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before the listener runs, so each flow's result is delivered once; a repeated
        // result with the same code returns false.
        mPurchaseListener = null;

        // A missing RESPONSE_CODE extra counts as success, but a missing intent counts as an
        // error.
        int response = data == null ? IABHELPER_ERROR : data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
        if (resultCode != Activity.RESULT_OK || response != BILLING_RESPONSE_RESULT_OK || purchaseData == null) {
            // A failure never carries code 0. A cancelled screen that reported RESPONSE_CODE 0 is
            // given IABHELPER_ERROR (-1000), while a non-zero service code is passed on unchanged.
            listener.onIabPurchaseFinished(new IabResult(response == BILLING_RESPONSE_RESULT_OK ? IABHELPER_ERROR : response, "Purchase not completed."), null);
            return true;
        }
        try {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(purchaseData));
        } catch (JSONException e) {
            // Purchase data that doesn't parse still ends the flow, with a failure and no
            // purchase.
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_ERROR, "Failed to parse purchase data."), null);
        }
        return true;
    }
}
