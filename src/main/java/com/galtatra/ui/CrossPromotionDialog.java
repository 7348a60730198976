/*
 * A cancelable dialog with no title whose text and single button use the arciform font; clicking
 * the button opens the promotion URL through the main activity and then dismisses the dialog.
 */
package com.galtatra.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galtatra.GaltaTraActivity;
import com.galtatra.R;
import com.galtatra.utils.LSFontUtil;

/**
 * Points to the maker's other apps: its button opens their store page and closes the dialog.
 */
public class CrossPromotionDialog extends AppCompatDialog {

    public CrossPromotionDialog(Context context, int theme) {
        super(context, theme);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cross_promotion_dialog);
        setCancelable(true);

        TextView textView = (TextView) findViewById(R.id.crossPromotionTextView);
        Button button = (Button) findViewById(R.id.crossPromotionButton);
        Typeface font = LSFontUtil.getFontFromRes(R.raw.arciform);
        textView.setTypeface(font);
        button.setTypeface(font);

        // The handler casts the static activity to the main screen, so it depends on a
        // GaltaTraActivity having been created first.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GaltaTraActivity) GaltaTraActivity.getActivity()).openSite(getContext().getString(R.string.cross_promotion_url));
                dismiss();
            }
        });
    }
}
