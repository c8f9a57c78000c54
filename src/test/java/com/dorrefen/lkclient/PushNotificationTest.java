package com.dorrefen.lkclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.eventshop.EventShopBuildingFragment;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.support.StringIds;
import server.StandInWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 86: a push message shows a notification; tapping it logs into the message's world and opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    private GameFixture fixture;

    @Before
    public void startServer() throws Exception {
        fixture = new GameFixture();
    }

    @After
    public void stopServer() {
        fixture.stop();
    }

    @Test
    public void eventShopPushLogsInAndOpensTheEventShop() throws Exception {
        fixture.login(); // the player has played the world before, and has left it
        ActivityController<GameActivity> played = Robolectric.buildActivity(GameActivity.class, fixture.gameIntent).setup();
        played.get().logout();
        played.pause().stop().destroy();

        RemoteMessage message = new RemoteMessage.Builder("push@fcm.googleapis.com").setData(Map.of("type", "20",
                "worldName", StandInWorld.WORLD_NAME, "wid", String.valueOf(StandInWorld.WORLD_ID))).build();
        Robolectric.buildService(LkFirebaseMessagingService.class).create().get().onMessageReceived(message);
        NotificationManager manager = (NotificationManager) fixture.game.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(20);
        assertEquals(fixture.game.getString(StringIds.notificationType20Title), notification.extras.getString(Notification.EXTRA_TITLE));

        // the tap starts the game, which is not logged in and so restarts through the start screen
        GameActivity notConnected = Robolectric.buildActivity(GameActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        LkActivity start = Robolectric.buildActivity(LkActivity.class, shadowOf(notConnected).getNextStartedActivity()).setup().get();
        GameFixture.waitFor(() -> fixture.game.session.isConnected());
        GameActivity game = Robolectric.buildActivity(GameActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(EventShopBuildingFragment.class, opened.getSerializableExtra("fragment-class"));
    }
}
