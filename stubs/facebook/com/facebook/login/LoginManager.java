// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): only the members the app
// calls. Nothing ever signs in.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    // No one is ever signed in, so there is nothing to sign out of.
    public void logOut() {
    }
}
