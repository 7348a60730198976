// Stand-in for the Facebook SDK (a sign-in service, not rebuilt here): only the members the app
// calls. Nothing ever signs in.
package com.facebook;

public class AccessToken {
}
