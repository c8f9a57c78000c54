/*
 * Firebase messaging hook for this app: a changed push token makes the session's push manager
 * refresh it, and each data message is parsed into a bundle and shown as a notification.
 */
package com.dorrefen.lkclient;

import android.content.Context;
import android.os.Bundle;

import com.dorrefen.bk.receiver.BkNotificationHandler;

import java.util.Map;

import app.analytics.NotificationParser;
import app.push.BkFirebaseMessagingService;
import app.support.GameSession;

public class LkFirebaseMessagingService extends BkFirebaseMessagingService{

    @Override
    protected void onPushTokenChanged() {
        final GameSession gameSession = (GameSession) this.getApplicationContext();
        // Without a push manager the refresh is skipped.
        if (gameSession != null) {
            if (gameSession.getPushManager() != null) {
                gameSession.getPushManager().refreshToken();
            }
        }
    }

    @Override
    public void handleDataMessage(final Context context, final Map data) {
        final Bundle buildBundle = NotificationParser.buildBundle(context, data);
        BkNotificationHandler.showNotification(context, buildBundle);
    }

    @Override
    protected String getBroadcastAction() {
        return "notification-count-intent-filter-name";
    }
}
