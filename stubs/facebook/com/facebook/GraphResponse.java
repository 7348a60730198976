// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): only the members the app
// calls. Nothing ever signs in.
package com.facebook;

public class GraphResponse {
    private final FacebookRequestError mError;

    public GraphResponse(FacebookRequestError error) {
        mError = error;
    }

    public FacebookRequestError getError() {
        return mError;
    }

    @Override
    public String toString() {
        return "{GraphResponse: error: " + (mError == null ? null : mError.getErrorMessage()) + "}";
    }
}
