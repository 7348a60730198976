/*
 * Builds a store dialog that offers four purchases and a restore action, and passes each tap to
 * the billing object held by the shared GaltaTraActivity. Construction runs one fixed sequence:
 * window and layout setup, view binding, font styling, click listeners, dimming of items the
 * billing object reports as bought, then price loading. Prices are looked up on a background
 * thread, and the finished strings are posted to the main thread, which hides the loader and fills
 * the labels. If any lookup throws, the dialog dismisses itself.
 */
package com.galtatra.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galtatra.GaltaTraActivity;
import com.galtatra.GaltaTraInAppBilling;
import com.galtatra.R;
import com.galtatra.utils.LSCurrencyUtil;
import com.galtatra.utils.LSFontUtil;

/**
 * Show available inapp products and handle buy flow.
 */
public class InAppDialog extends AppCompatDialog {

    private static final String TAG = "InAppDialog";

    Button buyAllButton;
    Button buyBlockLettersButton;
    Button buyCursiveLettersButton;
    Button buyShapesButton;
    Button restoreButton;

    TextView titleTextView;
    TextView descriptionTextView;
    TextView moneyTextView;
    TextView saveTextView;

    TextView buyBlockLettersTitleTextView;
    TextView buyBlockLettersDescriptionTextView;
    TextView buyCursiveLettersTitleTextView;
    TextView buyCursiveLettersDescriptionTextView;
    TextView buyShapesTitleTextView;
    TextView buyShapesDescriptionTextView;

    RelativeLayout loaderLayout;

    /**
     * All three constructors run initView, so every dialog built is fully wired and begins loading
     * prices straight away.
     */
    public InAppDialog(Context context) {
        super(context);
        initView();
    }

    public InAppDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    protected InAppDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    private void initView(){
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.iap_dialog);
        // Has to come before the typeface and listener calls below, since every view field is null
        // until it is bound.
        bindViews();
        setCancelable(true);
        // The font is loaded once here and shared by all ten text views.
        Typeface type = LSFontUtil.getFontFromRes(R.raw.arciform);
        titleTextView.setTypeface(type);
        descriptionTextView.setTypeface(type);
        moneyTextView.setTypeface(type);
        saveTextView.setTypeface(type);
        buyBlockLettersTitleTextView.setTypeface(type);
        buyBlockLettersDescriptionTextView.setTypeface(type);
        buyCursiveLettersTitleTextView.setTypeface(type);
        buyCursiveLettersDescriptionTextView.setTypeface(type);
        buyShapesTitleTextView.setTypeface(type);
        buyShapesDescriptionTextView.setTypeface(type);

        // ORs in the underline flag, so the paint flags the view already has are kept.
        saveTextView.setPaintFlags(saveTextView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        buyAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the billing object is null the tap does nothing, which leaves the dialog
                // open and unchanged.
                if(((GaltaTraActivity) GaltaTraActivity.getActivity()).getMinappBilling() != null){
                    ((GaltaTraActivity) GaltaTraActivity.getActivity()).getMinappBilling().buyIAP("com.galtatra.allversions");
                }
            }
        });
        // Each per-item price button starts with an empty label, and loadPrices fills it only
        // after its details have loaded.
        buyBlockLettersButton.setText("");
        buyBlockLettersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This button calls buyFullVersion, not buyIAP, while its price is read from the
                // "com.galtatra.inapppurchase.cu" details.
                if(((GaltaTraActivity) GaltaTraActivity.getActivity()).getMinappBilling() != null){
                    ((GaltaTraActivity) GaltaTraActivity.getActivity()).getMinappBilling().buyFullVersion();
                }
            }
        });
        buyCursiveLettersButton.setText("");
        buyCursiveLettersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(((GaltaTraActivity) GaltaTraActivity.getActivity()).getMinappBilling() != null){
                    ((GaltaTraActivity) GaltaTraActivity.getActivity()).getMinappBilling().buyIAP("com.galtatra.cursivefonts");
                }
            }
        });
        buyShapesButton.setText("");
        buyShapesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(((GaltaTraActivity) GaltaTraActivity.getActivity()).getMinappBilling() != null){
                    ((GaltaTraActivity) GaltaTraActivity.getActivity()).getMinappBilling().buyIAP("com.galtatra.shapes");
                }
            }
        });

        // Items already owned are shown at half opacity and disabled, so their buttons no longer
        // respond. A separate check is made for each item, and the unlock-all button is never
        // disabled.
        if(((GaltaTraActivity) GaltaTraActivity.getActivity()).getMinappBilling().isFullVersion()){
            buyBlockLettersButton.setAlpha(0.5f);
            buyBlockLettersButton.setEnabled(false);
        }
        if(((GaltaTraActivity) GaltaTraActivity.getActivity()).getMinappBilling().isCursiveBuyed()){
            buyCursiveLettersButton.setAlpha(0.5f);
            buyCursiveLettersButton.setEnabled(false);
        }
        if(((GaltaTraActivity) GaltaTraActivity.getActivity()).getMinappBilling().isShapesBuyed()){
            buyShapesButton.setAlpha(0.5f);
            buyShapesButton.setEnabled(false);
        }
        // Restore asks the billing object to refresh purchases. The dialog's own enabled states
        // were set once at construction and are not recomputed here.
        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(((GaltaTraActivity) GaltaTraActivity.getActivity()).getMinappBilling() != null){
                    ((GaltaTraActivity) GaltaTraActivity.getActivity()).getMinappBilling().refreshPurchases();
                }
            }
        });
        // Called last, so the listeners and disabled states are already in place before any price
        // arrives.
        loadPrices();
    }

    private void bindViews(){
        buyAllButton = (Button) findViewById(R.id.unlockAllButton);
        buyBlockLettersButton = (Button) findViewById(R.id.buyBlockLettersButton);
        buyCursiveLettersButton = (Button) findViewById(R.id.buyCursiveLettersButton);
        buyShapesButton = (Button) findViewById(R.id.buyShapesButton);

        titleTextView = (TextView) findViewById(R.id.titleTextView);
        descriptionTextView = (TextView) findViewById(R.id.descriptionTextView);
        moneyTextView = (TextView) findViewById(R.id.inapp_prices);
        saveTextView = (TextView) findViewById(R.id.inapp_save);

        buyBlockLettersTitleTextView = (TextView) findViewById(R.id.blockLettersTitle);
        buyBlockLettersDescriptionTextView = (TextView) findViewById(R.id.blockLettersDescription);
        buyCursiveLettersTitleTextView = (TextView) findViewById(R.id.cursiveLettersTitle);
        buyCursiveLettersDescriptionTextView = (TextView) findViewById(R.id.cursiveLettersDescription);
        buyShapesTitleTextView = (TextView) findViewById(R.id.shapesTitle);
        buyShapesDescriptionTextView = (TextView) findViewById(R.id.shapesDescription);

        loaderLayout = (RelativeLayout) findViewById(R.id.loaderLayout);
        restoreButton = (Button) findViewById(R.id.restoreButton);
    }

    /**
     * AsyncTask.execute runs the lookups on a background executor, so getSkuDetails never blocks
     * the UI thread. The views are only changed later, inside the Runnable posted to the main
     * looper.
     */
    private void loadPrices(){
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    GaltaTraInAppBilling inAppBilling = ((GaltaTraActivity) GaltaTraActivity.getActivity()).getMinappBilling();
                    double allCurrentPrice = inAppBilling.getSkuDetails("com.galtatra.allversions").getPriceMicros();
                    final String allPriceString = LSCurrencyUtil.getCurrencySymbol(inAppBilling.getSkuDetails("com.galtatra.allversions").getPriceCurrencyCode()) + " " + String.format("%.2f", allCurrentPrice);
                    // Works out the struck-through price by dividing the same micros value by 0.6.
                    // For example, 600000 gives 1000000, which is two thirds more than the current
                    // value.
                    double allOldPrice = (double) inAppBilling.getSkuDetails("com.galtatra.allversions").getPriceMicros() / 0.6f;
                    final String allOldPriceString = LSCurrencyUtil.getCurrencySymbol(inAppBilling.getSkuDetails("com.galtatra.allversions").getPriceCurrencyCode()) + " " + String.format("%.2f", allOldPrice);

                    // The three per-item labels join the currency symbol, one space and the
                    // getPriceMicros value exactly as it is returned, without the two-decimal
                    // formatting used for the unlock-all prices.
                    final String blockPriceString = LSCurrencyUtil.getCurrencySymbol(inAppBilling.getSkuDetails("com.galtatra.inapppurchase.cu").getPriceCurrencyCode()) + " " + inAppBilling.getSkuDetails("com.galtatra.inapppurchase.cu").getPriceMicros();
                    final String cursivePriceString = LSCurrencyUtil.getCurrencySymbol(inAppBilling.getSkuDetails("com.galtatra.cursivefonts").getPriceCurrencyCode()) + " "+ inAppBilling.getSkuDetails("com.galtatra.cursivefonts").getPriceMicros();
                    final String shapesPriceString = LSCurrencyUtil.getCurrencySymbol(inAppBilling.getSkuDetails("com.galtatra.shapes").getPriceCurrencyCode()) + " " + inAppBilling.getSkuDetails("com.galtatra.shapes").getPriceMicros();

                    // Views must be updated on the main thread, so a Handler bound to the main
                    // looper carries the results there.
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loaderLayout.setVisibility(View.GONE);
                            // cross out + old price  - actual price
                            // The result is the old price struck through, then two spaces, then
                            // the current price. The span covers exactly the old-price characters,
                            // so the appended text is not struck through.
                            SpannableStringBuilder oldPriceStart = new SpannableStringBuilder(allOldPriceString);
                            // SPAN_EXCLUSIVE_EXCLUSIVE keeps the strike from spreading over text
                            // appended at the span's end.
                            oldPriceStart.setSpan(new StrikethroughSpan(), 0, allOldPriceString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            oldPriceStart.append("  ");
                            oldPriceStart.append(allPriceString);
                            // BufferType.EDITABLE keeps the text as a mutable Editable that still
                            // holds its spans.
                            moneyTextView.setText(oldPriceStart, TextView.BufferType.EDITABLE);

                            buyBlockLettersButton.setText(blockPriceString);
                            buyCursiveLettersButton.setText(cursivePriceString);
                            buyShapesButton.setText(shapesPriceString);
                        }
                    });
                }catch (Exception e){
                    // Any exception, including a null details object for one of the four IDs, ends
                    // up here. The dialog then closes, so the loader is never hidden and the
                    // labels are never filled.
                    Log.e(TAG, "error during load prices");
                    e.printStackTrace();
                    dismiss();
                }
            }
        });
    }
}
