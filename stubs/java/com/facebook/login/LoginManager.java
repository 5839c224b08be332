// Stand-in for the Facebook SDK's LoginManager (the SDK is not served): nobody is logged in, so log out has
// nothing to end.
package com.facebook.login;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
    }
}
