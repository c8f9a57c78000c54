/*
 * When the push token is refreshed, tells the application's push manager to refresh its token,
 * doing nothing if the application context or its push manager is null.
 */
package com.dorrefen.lkclient;

import com.dorrefen.bk.googleplay.service.BaseInstanceIdService;

import app.support.GameSession;

public class LkInstanceIdService extends BaseInstanceIdService {
    @Override
    protected void onTokenRefreshed() {
        GameSession bkApplication = (GameSession) getApplicationContext();
        if (bkApplication != null && bkApplication.getPushManager() != null) {
            bkApplication.getPushManager().refreshToken();
        }
    }
}
