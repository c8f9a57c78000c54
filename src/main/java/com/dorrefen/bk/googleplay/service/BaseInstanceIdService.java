package com.dorrefen.bk.googleplay.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started when the push token has been refreshed; the flavour hands the new token on.
 */
public abstract class BaseInstanceIdService extends Service {

    protected abstract void onTokenRefreshed();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onTokenRefreshed();
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
