// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): only the members the app
// calls. Nothing ever signs in.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

/**
 * The sign-in button: a click reports through the registered callback that Facebook sign-in is
 * not available here.
 */
public class LoginButton extends Button {
    private List<String> mReadPermissions = new ArrayList<>();
    private FacebookCallback<LoginResult> mCallback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Facebook");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallback != null) {
                    mCallback.onError(new FacebookException("Facebook sign-in is not available here (asked for " + mReadPermissions + ")"));
                }
            }
        });
    }

    public void setReadPermissions(List<String> permissions) {
        mReadPermissions = permissions;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }
}
