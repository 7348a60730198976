/*
 * Second step of the start flow: it asks for the user's email, either typed in or fetched through
 * Facebook login, then hands off to the purchase step. A typed address must pass
 * LSUserHandlerUtil.validate before it is saved, while Facebook login asks the Graph "me" endpoint
 * for the email field. Both routes, and also a cancelled or failed login, meet in goToStep3, which
 * closes the dialog, may open step three, and reports the customer and an email-fill event to
 * CustomerIOManager. While the dialog is open it is registered as the activity's Facebook
 * callback, and its dismiss unregisters it.
 */
package com.galtatra.startscreen;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.galtatra.GaltaTraActivity;
import com.galtatra.R;
import com.galtatra.analytics.customerio.ApiResponse;
import com.galtatra.analytics.customerio.CustomerIOManager;
import com.galtatra.utils.LSFontUtil;
import com.galtatra.utils.LSUserHandlerUtil;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class StartDialogStep2 extends AppCompatDialog {

    TextView mainTextView;
    TextView secondTextView;
    TextView smallTextView;
    Button continueButton;
    Button skipButton;
    EditText emailTv;
    LoginButton loginButton;
    ImageView cardLogo;
    /**
     * Tracks the two-tap skip: false until the first tap swaps in the confirmation text, after
     * which the next tap closes the dialog.
     */
    boolean confirmationStatus = false;

    private String TAG = "StartDialogStep2";

    CallbackManager callbackManager;

    public StartDialogStep2(Context context) {
        super(context);
        initView();
    }

    public StartDialogStep2(Context context, int theme) {
        super(context, theme);
        initView();
    }

    protected StartDialogStep2(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    /**
     * Registers this dialog with the activity first, then builds the no-title layout; the feature
     * request has to precede setContentView.
     */
    private void initView() {
        ((GaltaTraActivity)GaltaTraActivity.getActivity()).setFacebookCallback(this);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.start_dialog_step2);

        bindViews();
        // Not cancellable, so back presses and outside taps do nothing; only the buttons and the
        // login flow decide when it closes.
        setCancelable(false);

        Typeface font = LSFontUtil.getFontFromRes(R.raw.arciform);

        mainTextView.setTypeface(font);
        secondTextView.setTypeface(font);
        continueButton.setTypeface(font);
        emailTv.setTypeface(font);
        skipButton.setTypeface(font);
        // build-time language check
        if ("en_CU".equals("SA-SA")){
            skipButton.setVisibility(View.INVISIBLE);
        }
        smallTextView.setTypeface(font);
        loginButton.setTypeface(font);

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On failure the red border stays until the next edit, and nothing is saved.
                if (LSUserHandlerUtil.validate(emailTv.getText().toString())) {
                    LSUserHandlerUtil.saveUserEmail(emailTv.getText().toString());
                    goToStep3();
                } else {
                    emailTv.setBackgroundResource(R.drawable.error_border);
                }
            }
        });

        emailTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any keystroke replaces the error border from a failed validate with the normal
                // background colour.
                emailTv.setBackgroundColor(GaltaTraActivity.getActivity().getResources().getColor(R.color.openingLayoutEditTextBG));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap turns the dialog into an "are you sure" prompt: the logo goes and
                // both minimum heights drop to zero, so the shorter text no longer keeps the old
                // height.
                if (!confirmationStatus) {
                    confirmationStatus = true;
                    cardLogo.setVisibility(View.GONE);
                    mainTextView.setMinimumHeight(0);
                    mainTextView.setMinHeight(0);
                    mainTextView.setText(GaltaTraActivity.getActivity().getResources().getString(R.string.opening_layout_question_are_you_sure));
                    smallTextView.setText(GaltaTraActivity.getActivity().getResources().getString(R.string.opening_layout_question_are_you_sure_description));
                    smallTextView.setTextSize(18f);
                    mainTextView.invalidate();
                } else {
                    // The second tap closes the dialog directly and skips goToStep3, so no
                    // customer update or email event is sent.
                    StartDialogStep2.this.dismiss();
                    if (!"full".equals("full")) {
                        new StartDialogStep3(GaltaTraActivity.getActivity(), R.style.myDialog).show();
                    }
                }
            }
        });

        loginButton.setReadPermissions(Arrays.asList("public_profile", "email"));

        callbackManager = CallbackManager.Factory.create();

        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                // A Graph error is only logged: the dialog stays open and the flow
                                // does not advance.
                                if (response.getError() != null) {
                                    Log.e(TAG, "FB me request error: " + response.getError().getErrorMessage());
                                } else {
                                    try {
                                        Log.e(TAG, "email response: " + response.toString());
                                        LSUserHandlerUtil.saveUserEmail(object.getString("email"));
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    } finally {
                                        // Runs whether or not the email was present; a response
                                        // without "email" throws JSONException, yet the session is
                                        // still logged out and the flow still advances.
                                        LoginManager.getInstance().logOut();
                                        goToStep3();
                                    }
                                }
                            }
                        });
                // Limits the me request to id, name and email; the callback above fires later,
                // after executeAsync returns.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "id,name,email");
                request.setParameters(parameters);
                request.executeAsync();
            }

            @Override
            public void onCancel() {
                // A cancelled login moves on to step three the same way a success does, but no
                // email is saved from Facebook.
                Log.e(TAG, "FB login onCancel");
                StartDialogStep2.this.goToStep3();
            }

            @Override
            public void onError(FacebookException e) {
                // Login errors are logged and then advance too, so Facebook problems never block
                // the start flow.
                Log.e(TAG, "FB login error: " + e.getLocalizedMessage());
                StartDialogStep2.this.goToStep3();
            }
        });
    }

    /**
     * Fills the fields from the step-two layout; each cast must match the view type declared
     * there, or it throws ClassCastException.
     */
    private void bindViews() {
        mainTextView = (TextView) findViewById(R.id.mainTextView);
        secondTextView = (TextView) findViewById(R.id.secondTextView);
        continueButton = (Button) findViewById(R.id.continueButton);
        skipButton = (Button) findViewById(R.id.skipButton);
        emailTv = (EditText) findViewById(R.id.emailTextView);
        smallTextView = (TextView) findViewById(R.id.smallTextView);
        loginButton = (LoginButton) findViewById(R.id.login_button);
        cardLogo = (ImageView) findViewById(R.id.report_card);
    }

    private void goToStep3() {
        // Dismissing first also clears the activity's Facebook callback through the overridden
        // dismiss.
        StartDialogStep2.this.dismiss();
        // With the constant comparisons as written, this reduces to showing step three only when
        // getMinappBilling().isFullVersion() is false.
        if (!"en_CU".equals("SA-SA") && (!(((GaltaTraActivity) GaltaTraActivity.getActivity()).getMinappBilling().isFullVersion()) || !"full".equals("full"))) {
            new StartDialogStep3(GaltaTraActivity.getActivity(), R.style.myDialog).show();
        }
        // after asking for email set the status that the user has to the user on CIO
        CustomerIOManager.getInstance().updateCustomer(
                CustomerIOManager.getInstance().savedUserID(),
                LSUserHandlerUtil.getSavedUserEmail(),
                String.valueOf(System.currentTimeMillis() / 1000L), "", "basic", new ApiResponse<String>() {
                    // The update above sends the current time in whole seconds, so 1700000000123
                    // ms becomes "1700000000"; both callbacks only log the outcome.
                    @Override
                    public void onSuccess(String o) {
                        Log.e("update user", " success");
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("update user", " error" + e.getLocalizedMessage());
                    }
                });

        // Sent right after the update call without waiting for its callback, with the saved user
        // ID and an empty property map.
        CustomerIOManager.getInstance().sendEvent(CustomerIOManager.getInstance().savedUserID(), CustomerIOManager.CIO_EVENT_EMAIL_FILL, new HashMap<String, String>());
    }

    @Override
    public void dismiss() {
        // Every close path in this class comes through here, so the activity's Facebook callback
        // is cleared before the window goes.
        Log.e(TAG, "dismiss");
        ((GaltaTraActivity)GaltaTraActivity.getActivity()).setFacebookCallback(null);
        super.dismiss();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // callbackManager is set in initView, which every constructor runs, so it is non-null
        // here; login results reach the registered callback only through this call.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
