/*
 * An email and password account, sent as deviceId, login and password, with an optional expiration
 * date that marks it as expiring.
 */
package com.dorrefen.bk.account;

import com.dorrefen.common.model.BkDeviceDate;

import java.util.HashMap;
import java.util.Map;

public class EmailAccount extends Account {

    private static final long serialVersionUID = 1L;
    private BkDeviceDate mExpirationDate;

    public EmailAccount(String email, String password) {
        super(Type.EMAIL, email, password);
    }

    @Override
    public Map buildRequestParams(AccountManager advertisingIdContainer) {
        final Map map = new HashMap(3);
        map.put("deviceId", advertisingIdContainer.getDeviceId());
        map.put("login", mName);
        map.put("password", mPassword);
        return map;
    }

    @Override
    public String getTypeTag() {
        return "email";
    }

    /**
     * Expiring exactly when a date is set. AccountManager stores a null date as -1 and maps -1
     * back to null on load.
     */
    @Override
    public boolean isExpiring() {
        return mExpirationDate != null;
    }

    public BkDeviceDate getExpirationDate() {
        return mExpirationDate;
    }

    public void setExpirationDate(BkDeviceDate expirationDate) {
        mExpirationDate = expirationDate;
    }
}
