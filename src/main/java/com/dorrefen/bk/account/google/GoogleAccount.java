/*
 * Models a Google login as an Account subclass with type code 2 and tag "googleplus". Id, email
 * and access token are filled in by setters after construction. buildRequestParams pairs the
 * manager's device id with the access token.
 */
package com.dorrefen.bk.account.google;

import com.dorrefen.bk.account.Account;
import com.dorrefen.bk.account.AccountManager;

import java.util.HashMap;
import java.util.Map;

public class GoogleAccount extends Account {

    private static final long serialVersionUID = 1L;

    private String mId;
    private String mEmail;
    private String mAccessToken;

    @Override
    public Map buildRequestParams(AccountManager accountManager) {
        Map<String, String> params = new HashMap<>(2);
        params.put("deviceId", accountManager.getDeviceId());
        // mAccessToken stays null until setAccessToken runs, so the map can hold a null value for
        // this key.
        params.put("googleAccessToken", mAccessToken);
        return params;
    }


    public GoogleAccount(String name, String password) {
        super(2, name, password);
    }

    @Override
    public String getTypeTag() {
        return "googleplus";
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setId(String id) {
        mId = id;
    }

    @Override
    public String toString() {
        // mName is inherited from Account; the other three fields print as null when their setters
        // were never called.
        return "GoogleAccount{" +
                "id='" + mId + '\'' +
                ", name='" + mName + '\'' +
                ", email='" + mEmail + '\'' +
                ", accessToken='" + mAccessToken + '\'' +
                '}';
    }
}
