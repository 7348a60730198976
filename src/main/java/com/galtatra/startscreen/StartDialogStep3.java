/*
 * Last step of the start flow, offering the full version: continue starts the activity's
 * buyFullVersion purchase and closes the dialog, while skip only closes it. The dialog cannot be
 * cancelled, so these two buttons are its only exits.
 */
package com.galtatra.startscreen;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galtatra.GaltaTraActivity;
import com.galtatra.R;
import com.galtatra.utils.LSFontUtil;

public class StartDialogStep3 extends AppCompatDialog {

    TextView mainTextView;
    TextView smallTextView;
    TextView continueButton;
    Button skipButton;

    public StartDialogStep3(Context context) {
        super(context);
        initView();
    }

    public StartDialogStep3(Context context, int theme) {
        super(context, theme);
        initView();
    }

    protected StartDialogStep3(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    private void initView(){
        // Title removal has to come before setContentView, and the views are bound into fields
        // right after the layout is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.start_dialog_step3);

        mainTextView = (TextView) findViewById(R.id.mainTextView);
        smallTextView = (TextView) findViewById(R.id.smallTextView);
        continueButton = (TextView) findViewById(R.id.continueButton);
        skipButton = (Button) findViewById(R.id.skipButton);

        setCancelable(false);

        Typeface font = LSFontUtil.getFontFromRes(R.raw.arciform);

        mainTextView.setTypeface(font);
        smallTextView.setTypeface(font);
        continueButton.setTypeface(font);
        skipButton.setTypeface(font);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GaltaTraActivity) GaltaTraActivity.getActivity()).buyFullVersion();
                // The purchase is started before dismissing and goes through the activity, not
                // this dialog.
                StartDialogStep3.this.dismiss();
            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without buying; nothing here opens a further screen.
                StartDialogStep3.this.dismiss();
            }
        });
    }
}
