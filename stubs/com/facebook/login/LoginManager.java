package com.facebook.login;

/** Stand-in for the Facebook SDK (Facebook sign-in is not rebuilt here): nobody is ever signed in, so logging out does nothing. */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void logOut() {
    }
}
