/*
 * First screen of the start flow: a modal, untitled dialog with three texts in a custom font,
 * whose continue button closes it and opens the second step. Every constructor runs initView, so
 * the layout, font and click handler are set up however the dialog is created. Because it cannot
 * be cancelled, that button is the only way forward.
 */
package com.galtatra.startscreen;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galtatra.GaltaTraActivity;
import com.galtatra.R;
import com.galtatra.utils.LSFontUtil;

public class StartDialog extends AppCompatDialog {

    private static final String TAG  = "StartDialog";

    TextView mainTextView;
    TextView secondTextView;
    TextView continueButton;


    public StartDialog(Context context) {
        super(context);
        initView();

    }

    public StartDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    protected StartDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    private void initView(){
        // Must come before setContentView, because asking for a window feature after content is
        // added makes Android throw.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.start_dialog);

        TextView mainTextView = (TextView) findViewById(R.id.mainTextView);
        TextView secondTextView = (TextView) findViewById(R.id.secondTextView);
        TextView continueButton = (TextView) findViewById(R.id.continueButton);
        setCancelable(false);

        Typeface font = LSFontUtil.getFontFromRes(R.raw.arciform);

        mainTextView.setTypeface(font);
        secondTextView.setTypeface(font);
        continueButton.setTypeface(font);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this dialog before showing step two, which is built on the activity
                // returned by GaltaTraActivity.getActivity() with the myDialog style.
                StartDialog.this.dismiss();
                new StartDialogStep2(GaltaTraActivity.getActivity(), R.style.myDialog).show();
            }
        });
    }
}
