package com.dorrefen.lkclient;

import com.dorrefen.bk.BkApplication;
import com.dorrefen.bk.googleplay.service.BaseInstanceIdService;

public class LkInstanceIdService extends BaseInstanceIdService {
    @Override
    protected void onTokenRefreshed() {
        BkApplication bkApplication = (BkApplication) getApplicationContext();
        if (bkApplication != null && bkApplication.getPushModule() != null) {
            bkApplication.getPushModule().refreshToken();
        }
    }
}
