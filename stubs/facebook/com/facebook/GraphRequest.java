// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): only the members the app
// calls. Nothing ever signs in.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/**
 * A Graph API request: with no Graph API to reach, it answers its callback with an error.
 */
public class GraphRequest {
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(GraphJSONObjectCallback callback) {
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mCallback.onCompleted(null, new GraphResponse(new FacebookRequestError(
                        "Facebook Graph API is not available here (fields " + mParameters.getString("fields") + ")")));
            }
        });
    }
}
