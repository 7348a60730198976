package com.galtatra.startscreen;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import com.galtatra.AppCase;
import com.galtatra.GaltaTraNativeInterface;
import com.galtatra.R;
import com.galtatra.analytics.customerio.CustomerIOManager;
import com.galtatra.host.Runner;
import com.galtatra.utils.LSUserHandlerUtil;

import org.junit.Test;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FirstStartTest extends AppCase {

    private Dialog openStep2() throws InterruptedException {
        GaltaTraNativeInterface.lettersOpened();
        idleUntil(() -> Runner.topDialog() instanceof StartDialog);
        Runner.topDialog().findViewById(R.id.continueButton).performClick();
        idleUntil(() -> Runner.topDialog() instanceof StartDialogStep2);
        return Runner.topDialog();
    }

    private static void click(Dialog dialog, int id) throws InterruptedException {
        dialog.findViewById(id).performClick();
        idleUntil(() -> true);
    }

    @Test
    public void emailStepSavesValidAddressThenOffersFullVersion() throws InterruptedException {
        Dialog step2 = openStep2();
        TextView email = (TextView) step2.findViewById(R.id.emailTextView);
        email.setText("not an address");
        click(step2, R.id.continueButton);
        // An address the app rejects keeps step 2 on top and saves nothing, so the saved email
        // stays empty, and it gives the field the error_border background.
        assertSame(step2, Runner.topDialog());
        assertEquals("", LSUserHandlerUtil.getSavedUserEmail());
        assertEquals(R.drawable.error_border, shadowOf(email.getBackground()).getCreatedFromResId());

        email.setText("a@b.co");
        // Editing the text alone resets the background to a plain colour, before continue is
        // pressed again.
        assertTrue(email.getBackground() instanceof ColorDrawable);
        click(step2, R.id.continueButton);
        assertEquals("a@b.co", LSUserHandlerUtil.getSavedUserEmail());
        String id = CustomerIOManager.getInstance().savedUserID();
        idleUntil(() -> Runner.customerIO.customers.containsKey(id) && Runner.customerIO.events.stream()
                .anyMatch(e -> e.get("customer").equals(id) && e.get("name").equals("Email_address_fill_in")));
        Dialog step3 = Runner.topDialog();
        assertTrue(step3 instanceof StartDialogStep3);

        click(step3, R.id.skipButton);
        assertNull(Runner.topDialog());

        // The start flow shows on the first start only.
        GaltaTraNativeInterface.lettersOpened();
        idleUntil(() -> true);
        assertNull(Runner.topDialog());
    }

    @Test
    public void skipAsksOnceThenCloses() throws InterruptedException {
        Dialog step2 = openStep2();
        click(step2, R.id.skipButton);
        assertSame(step2, Runner.topDialog());
        assertEquals(activity.getString(R.string.opening_layout_question_are_you_sure),
                ((TextView) step2.findViewById(R.id.mainTextView)).getText().toString());

        click(step2, R.id.skipButton);
        assertNull(Runner.topDialog());
    }

    @Test
    public void facebookSignInFailureMovesOnToStep3() throws InterruptedException {
        Dialog step2 = openStep2();
        click(step2, R.id.login_button);
        assertFalse(step2.isShowing());
        Dialog step3 = Runner.topDialog();
        assertTrue(step3 instanceof StartDialogStep3);

        click(step3, R.id.continueButton);
        assertEquals(Collections.singletonList("purchase of com.galtatra.inapppurchase.cu refused"), logs("PlayBilling"));
        assertFalse(step3.isShowing());
    }
}
