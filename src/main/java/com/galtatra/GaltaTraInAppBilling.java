/*
 * Tracks which of four in-app products the user owns, keeps each flag in the "purchaseprefs"
 * shared preferences, and tells the activity when one is owned. The constructor loads the cached
 * flags and starts IabHelper setup, whose callback queries the store inventory and marks owned
 * products. Purchases begun by buyFullVersion or buyIAP end in mPurchaseFinishedListener, which
 * records analytics events and sets the matching flag; that listener only runs if the activity
 * passes its results through onActivityResult. refreshPurchases re-queries the store and
 * overwrites all four flags, and onDestroy disposes the helper.
 */
package com.galtatra;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.RemoteException;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.galtatra.analytics.customerio.ApiResponse;
import com.galtatra.analytics.customerio.CustomerIOManager;
import com.galtatra.utils.iab.IabException;
import com.galtatra.utils.iab.IabHelper;
import com.galtatra.utils.iab.IabResult;
import com.galtatra.utils.iab.Inventory;
import com.galtatra.utils.iab.Purchase;
import com.galtatra.utils.iab.SkuDetails;

import java.util.HashMap;

import org.json.JSONException;

public class GaltaTraInAppBilling
{
	private static final String TAG = "GaltaTraIAB";
	public  IabHelper mHelper;
	


	private GaltaTraActivity mActivity;
	private boolean mIsFullVersion;

	/**
	 * Store product ids; each one is paired with the preference key of the same product below.
	 */
	private static final String SKU_FULL_VERSION 	= "com.galtatra.inapppurchase.cu";
	private static final String SKU_CURSIVE_VERSION = "com.galtatra.cursivefonts";
	private static final String SKU_SHAPES_VERSION 	= "com.galtatra.shapes";
	private static final String SKU_ALL_VERSION 	= "com.galtatra.allversions";

	private static final String KEY_FULL_VERSION = "is_purchased";
	private static final String KEY_CURSIVE_VERSION = "is_cursive_purchased";
	private static final String KEY_SHAPES_VERSION 	= "is_shapes_purchased";
	private static final String KEY_ALL_VERSION 	= "is_purchased_everything";


	/**
	 * Passed to launchPurchaseFlow and handed back through onActivityResult so the helper can
	 * recognise its own result.
	 */
	private static final int RC_REQUEST = 10001;

	public GaltaTraInAppBilling(GaltaTraActivity activity)
	{
		mActivity = activity;
		mIsFullVersion = false;

		final SharedPreferences prefs = mActivity.getSharedPreferences("purchaseprefs", Context.MODE_PRIVATE);
		// Cached values make the flags usable before the asynchronous store setup completes.
		mIsFullVersion = prefs.getBoolean(KEY_FULL_VERSION, false);

		cursiveBuyed = prefs.getBoolean(KEY_CURSIVE_VERSION, false);
		shapesBuyed =  prefs.getBoolean(KEY_SHAPES_VERSION, false);
		allBuyed =  prefs.getBoolean(KEY_ALL_VERSION, false);

		String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

		mHelper = new IabHelper(mActivity, base64EncodedPublicKey);

		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished(IabResult result)
			{
				// On a failed setup the cached flags are kept unchanged.
				if (!result.isSuccess())
				{
					return;
				}

				if (mHelper == null)
					return;

				try
				{
					// This pass only ever sets flags to true; a flag cached as true stays true
					// here even if the store no longer lists the product, until refreshPurchases
					// runs.
					Inventory inventory = mHelper.queryInventory(true, null);

					if(inventory.hasPurchase(SKU_FULL_VERSION))
						setFullVersion(true);

					if(inventory.hasPurchase(SKU_CURSIVE_VERSION))
						setPurchaseBuyed(KEY_CURSIVE_VERSION, true);

					if(inventory.hasPurchase(SKU_SHAPES_VERSION))
						setPurchaseBuyed(KEY_SHAPES_VERSION, true);

					if(inventory.hasPurchase(SKU_ALL_VERSION))
					{
						Log.e(TAG, "all buyed");
						setPurchaseBuyed(KEY_ALL_VERSION, true);
					}

					Log.e(TAG, "all buyed?");
				}
				catch (IabException e)
				{
					Log.e(TAG, "iab setup error: " + e.getLocalizedMessage());
				}
			}
		});
	}


	/**
	 * Runs a blocking inventory query; any of the three caught exceptions returns 0.0, which
	 * callers cannot tell apart from a real price of zero.
	 */
	public Double getPriceForSku(String sku)
	{
		try
		{
			return mHelper.querySkuPrice("inapp", mHelper.queryInventory(true, null), sku);
		}
		catch (IabException e)
		{
			e.printStackTrace();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return 0.0;
	}

	/**
	 * Same blocking query as getPriceForSku, but failure returns null, so callers must check for
	 * it.
	 */
	public SkuDetails getSkuDetails(final String sku)
	{
		try
		{
			return mHelper.querySkuDetails("inapp", mHelper.queryInventory(true, null), sku);
		}
		catch (IabException e)
		{
			e.printStackTrace();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * The click is tracked before the flow starts; an IllegalStateException from the helper is
	 * swallowed, so nothing launches and no error reaches the caller.
	 */
	public void buyFullVersion()
	{
		try
		{
			AdjustEvent event = new AdjustEvent("dczprb");
			Adjust.trackEvent(event);
			CustomerIOManager.getInstance().sendEvent(CustomerIOManager.getInstance().savedUserID(), CustomerIOManager.CIO_EVENT_PURCHASE_BTN_CLICKED, new HashMap<String, String>(), new ApiResponse<String>() {
				@Override
				public void onSuccess(String response) {

				}

				@Override
				public void onError(Throwable throwable) {

				}
			});
			mHelper.launchPurchaseFlow(mActivity, SKU_FULL_VERSION, RC_REQUEST, mPurchaseFinishedListener, "mypurchasetoken1");
		}
		catch (IllegalStateException e)
		{
		}
	}

	/**
	 * The argument goes to launchPurchaseFlow as the product id, so it must be a SKU string, not a
	 * preference key; any exception is only printed.
	 */
	public void buyIAP(String key)
	{
		try
		{
			mHelper.launchPurchaseFlow(mActivity, key, RC_REQUEST, mPurchaseFinishedListener, "mypurchasetoken1");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized with the getters so readers see a value consistent with what was saved; commit
	 * writes the preference before returning.
	 */
	private synchronized void setFullVersion(boolean value)
	{
		mIsFullVersion = value;
		final SharedPreferences prefs = mActivity.getSharedPreferences("purchaseprefs", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_FULL_VERSION, mIsFullVersion);
		editor.commit();

		// Only a true value notifies the activity; false is saved silently.
		if (mIsFullVersion)
			mActivity.onPurchased();
	}

	/**
	 * An unknown key changes no field but is still saved under that key and, if true, still
	 * notifies the activity.
	 */
	public synchronized void setPurchaseBuyed(String purchaseKey, boolean value)
	{
		switch (purchaseKey)
		{
			case KEY_CURSIVE_VERSION:
				cursiveBuyed = value;
				break;
			case KEY_SHAPES_VERSION:
				shapesBuyed = value;
				break;
			case KEY_ALL_VERSION:
				allBuyed = value;
				break;
			default:
				break;
		}

		final SharedPreferences prefs = mActivity.getSharedPreferences("purchaseprefs", Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(purchaseKey, value);
		editor.commit();

		// The activity is notified on every true value, including repeats from setup and
		// refreshPurchases, so onPurchased can run for a product already owned.
		if(value)
			mActivity.onPurchased();
	}

	public synchronized boolean isFullVersion()
	{
		return mIsFullVersion;
	}

	private boolean cursiveBuyed;
	public synchronized boolean isCursiveBuyed()
	{
		return cursiveBuyed;
	}

	private boolean shapesBuyed;
	public synchronized boolean isShapesBuyed()
	{
		return shapesBuyed;
	}

	private boolean allBuyed;
	public synchronized boolean isAllBuyed()
	{
		return allBuyed;
	}

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener()
	{
		public void onIabPurchaseFinished(IabResult result, Purchase purchase)
		{
			// On failure neither flags nor preferences change.
			if (result.isFailure())
			{
				Log.d(TAG, "Error purchasing: " + result);
				return;
			}
			// The full version sets its flag before sending events, while the other three send
			// events first and set the flag last.
			if (purchase.getSku().equals(SKU_FULL_VERSION))
			{
				setFullVersion(true);
				CustomerIOManager.getInstance().sendEvent(CustomerIOManager.getInstance().savedUserID(), CustomerIOManager.CIO_EVENT_PURCHASED_BLOCK_LETTERS, new HashMap<String, String>(), new ApiResponse<String>() {
					@Override
					public void onSuccess(String response) {

					}

					@Override
					public void onError(Throwable throwable) {

					}
				});

				AdjustEvent event = new AdjustEvent("sm7iqk");
				event.setRevenue(6.99, "EUR");
				Adjust.trackEvent(event);
			}
			else if (purchase.getSku().equals(SKU_CURSIVE_VERSION))
			{
				CustomerIOManager.getInstance().sendEvent(CustomerIOManager.getInstance().savedUserID(), CustomerIOManager.CIO_EVENT_PURCHASED_CURSIVE, new HashMap<String, String>());
				AdjustEvent event = new AdjustEvent("2zoag6");
				event.setRevenue(6.99, "EUR");
				Adjust.trackEvent(event);

				setPurchaseBuyed(KEY_CURSIVE_VERSION, true);
			}
			else if (purchase.getSku().equals(SKU_SHAPES_VERSION))
			{
				CustomerIOManager.getInstance().sendEvent(CustomerIOManager.getInstance().savedUserID(), CustomerIOManager.CIO_EVENT_PURCHASED_SHAPES, new HashMap<String, String>());
				AdjustEvent event = new AdjustEvent("l5h1u1");
				event.setRevenue(2.99, "EUR");
				Adjust.trackEvent(event);

				setPurchaseBuyed(KEY_SHAPES_VERSION, true);
			}
			else if (purchase.getSku().equals(SKU_ALL_VERSION))
			{
				CustomerIOManager.getInstance().sendEvent(CustomerIOManager.getInstance().savedUserID(), CustomerIOManager.CIO_EVENT_PURCHASED_FULL, new HashMap<String, String>());
				AdjustEvent event = new AdjustEvent("iqoncz");
				event.setRevenue(10.99, "EUR");
				Adjust.trackEvent(event);

				setPurchaseBuyed(KEY_ALL_VERSION, true);
			}
		}
	};

	// Returns true when the billing helper did not handle the result
	protected boolean onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Returns false when the helper handled the result and true otherwise, the reverse of
		// handleActivityResult.
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		if (mHelper.handleActivityResult(requestCode, resultCode, data))
		{
			return false;
		}

		return true;
	}

	protected void onDestroy()
	{
		if (mHelper != null)
			mHelper.dispose();
	}

	/**
	 * Blocking; each flag is overwritten with the store state, so a product missing from the
	 * inventory becomes false, and each owned product notifies the activity once, up to four times
	 * per call.
	 */
	public void refreshPurchases()
	{
		try
		{
			Inventory inv = mHelper.queryInventory(true, null);
			mHelper.queryPurchases(inv, "inapp");

			setFullVersion(inv.getPurchase(SKU_FULL_VERSION) != null );
			setPurchaseBuyed(KEY_CURSIVE_VERSION,   inv.getPurchase(SKU_CURSIVE_VERSION) != null );
			setPurchaseBuyed(KEY_SHAPES_VERSION,    inv.getPurchase(SKU_SHAPES_VERSION) != null );
			setPurchaseBuyed(KEY_ALL_VERSION,   	inv.getPurchase(SKU_ALL_VERSION) != null);
		}
		catch (IabException e)
		{
			e.printStackTrace();
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}
}
