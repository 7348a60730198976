/*
 * Runs the app's main screen. onCreate unpacks the bundled assets into the app's files, builds the
 * engine's GL view over them with the purchase flags that billing holds, and registers this
 * activity where the engine and dialogs can reach it. Lifecycle calls are passed on to the view,
 * the billing object and an orientation listener in a fixed order. The engine calls back through
 * methods such as onBuyButton and onPurchased, which open the shop on the UI thread or restart the
 * engine with new flags.
 */
package com.galtatra;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.OrientationEventListener;

import com.galtatra.analytics.customerio.CustomerIOManager;
import com.galtatra.startscreen.StartDialogStep2;
import com.galtatra.ui.InAppDialog;
import com.galtatra.utils.AssetUnpacker;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Main activity: hosts the engine's GL view and the billing object, and serves the engine's calls
 * that need an activity (through GaltaTraNativeInterface).
 */
public class GaltaTraActivity extends Activity {

    private static final String TAG = "GaltaTraActivity";

    /**
     * Static so that dialogs and the native interface can reach the screen without holding a
     * reference; it holds the last GaltaTraActivity created and is null before the first onCreate.
     */
    private static Activity mActivity;

    private GaltaTraGLSurfaceView mView;
    private GaltaTraInAppBilling mInappBilling;
    private OrientationEventListener mOrientationListener;
    private StartDialogStep2 mFacebookCallback;
    private Tracker mTracker;

    public static Activity getActivity() {
        return mActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that code run during the rest of onCreate already finds this activity.
        mActivity = this;
        GaltaTraNativeInterface.setActivity(this);

        // Created before the view because setPurchaseFlags, called below, reads billing's flags.
        mInappBilling = new GaltaTraInAppBilling(this);

        File assetDir = new File(getFilesDir(), "assets");
        // A failed unpack is only logged, and the view is still created with the same asset path.
        try {
            AssetUnpacker.unpackAssets(getAssets(), assetDir);
        } catch (IOException e) {
            Log.e(TAG, "could not unpack assets: " + e.getLocalizedMessage());
        }

        // Both paths end in "/" so the engine can append file names to them; the orientation comes
        // from the intro screen's extra and is portrait when the extra is absent.
        mView = new GaltaTraGLSurfaceView(this, assetDir.getAbsolutePath() + "/", getFilesDir().getAbsolutePath() + "/",
                getResources().getDisplayMetrics().density, false, false, false,
                getIntent().getIntExtra("isPortraitKey", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT));
        setPurchaseFlags();
        setContentView(mView);

        // The id is made once and kept across launches, so later runs report as the same customer.
        if (CustomerIOManager.getInstance().savedUserID() == null) {
            CustomerIOManager.getInstance().saveUserId(UUID.randomUUID().toString());
        }

        // Created here but enabled only between onResume and onPause, so the view receives angles
        // only while the screen is in front.
        mOrientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int orientation) {
                mView.onOrientationChanged(orientation);
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disabled before the view pauses, so no orientation change reaches a paused view.
        mOrientationListener.disable();
        mView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mView.onResume();
        mOrientationListener.enable();
    }

    @Override
    protected void onDestroy() {
        mView.onDestroy();
        mInappBilling.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never finishes the activity by itself; the engine decides
        // what it does.
        mView.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Billing gets the result first; what it reports as not its own goes to the Facebook
        // sign-in of the start dialog.
        if (mInappBilling.onActivityResult(requestCode, resultCode, data) && mFacebookCallback != null) {
            mFacebookCallback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setFacebookCallback(StartDialogStep2 dialog) {
        mFacebookCallback = dialog;
    }

    public void openSite(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public synchronized Tracker getTracker() {
        // Because the method is synchronized, concurrent first calls still create a single
        // tracker.
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
        }
        return mTracker;
    }

    // Called by the engine on its GL thread.
    public void onBuyButton() {
        // Posted to the UI thread because the engine calls this from its GL thread, and a dialog
        // must be built on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new InAppDialog(GaltaTraActivity.this, R.style.myDialog).show();
            }
        });
    }

    public GaltaTraInAppBilling getMinappBilling() {
        return mInappBilling;
    }

    public void buyFullVersion() {
        mInappBilling.buyFullVersion();
    }

    // Hands the view the purchase flags that billing holds now; owning everything unlocks all three.
    private void setPurchaseFlags() {
        // Owning everything overrides each single flag: when isAllBuyed is true, all three setters
        // get true whatever the other answers are.
        boolean all = mInappBilling.isAllBuyed();
        mView.setmIsFullVersion(all || mInappBilling.isFullVersion());
        mView.setmIsCursiveBuyed(all || mInappBilling.isCursiveBuyed());
        mView.setmIsShapeBuyed(all || mInappBilling.isShapesBuyed());
    }

    // Restarts the engine with the purchase flags that billing holds now.
    public void onPurchased() {
        setPurchaseFlags();
        mView.onPurchased();
    }
}
