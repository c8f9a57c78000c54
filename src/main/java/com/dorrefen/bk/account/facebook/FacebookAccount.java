/*
 * Models a Facebook login as an Account subclass with type code 3 and tag "facebook".
 * buildRequestParams combines the stored token with the manager's device id into a two-entry
 * parameter map.
 */
package com.dorrefen.bk.account.facebook;

import com.dorrefen.bk.account.Account;
import com.dorrefen.bk.account.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class FacebookAccount extends Account {
    private static final long serialVersionUID = 1L;

    private String facebookEmail;
    private String facebookId;
    private String token;

    @Override
    public Map buildRequestParams(AccountManager accountManager) {
        // Sized for exactly two entries. HashMap accepts null values, so an unset token is sent as
        // a null under facebookAccessToken.
        Map<String, String> params = new HashMap<>(2);
        params.put("deviceId", accountManager.getDeviceId());
        params.put("facebookAccessToken", token);
        return params;
    }

    public FacebookAccount(String name, String password) {
        super(3, name, password);
    }

    @Override
    public String getTypeTag() {
        return "facebook";
    }

    public String getFacebookEmail() {
        return facebookEmail;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getToken() {
        return token;
    }

    public void setFacebookEmail(String facebookEmail) {
        this.facebookEmail = facebookEmail;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setToken(String token) {
        this.token = token;
    }


}
