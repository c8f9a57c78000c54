package com.dorrefen.bk.account;

import java.util.HashMap;
import java.util.Map;

/**
 * Local account information, identified by the device id. It is the default account until a different account is attached.
 */

public class DeviceAccount extends Account {

    private static final long serialVersionUID = 1L;

    public DeviceAccount(String deviceId, String password) {
        super(Type.DEVICE, deviceId, password);
    }

    @Override
    public Map buildRequestParams(AccountManager advertisingIdContainer) {
        // "deviceId" comes from the manager's stored "account-device_id". "login" is the id given
        // to the constructor, which the manager takes from the "uuid" preference.
        final Map map = new HashMap(3);
        map.put("deviceId", advertisingIdContainer.getDeviceId());
        map.put("login", mName);
        map.put("password", mPassword);
        return map;
    }

    @Override
    public String getTypeTag() {
        return "device";
    }
}
