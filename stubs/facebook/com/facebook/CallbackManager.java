// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): only the members the app
// calls. Nothing ever signs in.
package com.facebook;

import android.content.Intent;

/**
 * Receives the sign-in activity's result; as no sign-in activity is ever started here, no result
 * is its own.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
