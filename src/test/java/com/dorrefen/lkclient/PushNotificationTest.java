package com.dorrefen.lkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import app.inbox.InboxFragment;

import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.eventshop.EventShopBuildingFragment;
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingDetailedFragment;
import com.dorrefen.bk.ui.view.canvas.HabitatCanvasView;
import com.dd.plist.NSObject;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.StandInWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Jobs 86 and 14: a push message shows a notification; tapping it logs into the message's world and opens its screen. */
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
        Notification notification = push("20");
        assertEquals("Event shop", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The event shop has new offers for you.", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        GameActivity game = tap(notification);
        // The push opens the event shop, and the event building after it (on in the stand-in's world).
        List<Object> opened = new ArrayList<>();
        for (Intent next = shadowOf(game).getNextStartedActivity(); next != null; next = shadowOf(game).getNextStartedActivity()) {
            opened.add(next.getSerializableExtra("fragment-class"));
        }
        assertTrue(opened.toString(), opened.containsAll(List.of(EventShopBuildingFragment.class, PlayerBuildingDetailedFragment.class)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the castle draws itself
    public void newMessagePushLogsInAndOpensTheInboxOnceThePagesExist() throws Exception {
        Notification notification = push("1");
        assertEquals("New message", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("You have a new message on " + StandInWorld.WORLD_NAME + ".", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        GameActivity game = tap(notification); // a link (lkclient://newMessage), handled in the game screen's first onResume
        View decor = game.getWindow().getDecorView();
        GameFixture.waitFor(() -> GameFixture.find(decor, HabitatCanvasView.class) != null); // the pages exist
        GameFixture.showSurface(GameFixture.find(decor, HabitatCanvasView.class)); // the castle tab opens links once drawn
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof InboxFragment);
    }

    @Test
    @Config(shadows = {PushNotificationTest.DeviceMessaging.class, PushNotificationTest.DevicePlayServices.class},
            instrumentedPackages = {"com.google.firebase.messaging.FirebaseMessaging", "com.google.android.gms.common.GoogleApiAvailability"})
    public void theDevicesPushTokenReachesTheServerAndANewOneReplacesIt() throws Exception {
        TaskCompletionSource<String> first = new TaskCompletionSource<>();
        DeviceMessaging.token = first.getTask();
        fixture.login();
        Robolectric.buildActivity(GameActivity.class, fixture.gameIntent).setup();
        // The push service answers the game screen's request with the device's token, on a device with Play
        // services (the screens ran without them, as on the host: with them they build Google's sign-in, whose
        // library parts the build leaves out).
        DevicePlayServices.available = true;
        first.setResult("device-token-1");
        GameFixture.waitFor(() -> "device-token-1".equals(registration("deviceToken")));
        // The registration keeps the account's push types (before the server sent any: the options' defaults).
        assertNotEquals("0", registration("notificationEnabledBitmap"));

        // The push service gives the device a new token.
        DeviceMessaging.token = Tasks.forResult("device-token-2");
        Robolectric.buildService(LkFirebaseMessagingService.class).create().get().onNewToken("device-token-2");
        GameFixture.waitFor(() -> "device-token-2".equals(registration("deviceToken")));
    }

    /** A value of the account's push registration as the login server's world list sends it back, or null. */
    private String registration(String key) {
        NSObject value = fixture.server.getWorld().worlds("w", "m").get(key);
        return value == null ? null : value.toString();
    }

    /** A device's push service: its answer to the request for this device's token. */
    @Implements(value = FirebaseMessaging.class, isInAndroidSdk = false)
    public static class DeviceMessaging {
        static Task<String> token;

        @Implementation
        protected Task<String> getToken() {
            return token;
        }
    }

    /** A device's Play services, which the push service needs (none before a test turns them on, as on the host). */
    @Implements(value = GoogleApiAvailability.class, isInAndroidSdk = false)
    public static class DevicePlayServices {
        static boolean available;

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            return available ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_INVALID;
        }
    }

    /** The player has played the world before and has left it; a push message of the type comes in and shows its notification. */
    private Notification push(String type) throws Exception {
        fixture.login();
        ActivityController<GameActivity> played = Robolectric.buildActivity(GameActivity.class, fixture.gameIntent).setup();
        played.get().logout();
        played.pause().stop().destroy();

        RemoteMessage message = new RemoteMessage.Builder("push@fcm.googleapis.com").setData(Map.of("type", type,
                "worldName", StandInWorld.WORLD_NAME, "wid", String.valueOf(StandInWorld.WORLD_ID))).build();
        Robolectric.buildService(LkFirebaseMessagingService.class).create().get().onMessageReceived(message);
        NotificationManager manager = (NotificationManager) fixture.game.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(Integer.parseInt(type));
    }

    /** The tap starts the game, which is not logged in and so restarts through the start screen, logs in and starts the game screen. */
    private GameActivity tap(Notification notification) throws Exception {
        GameActivity notConnected = Robolectric.buildActivity(GameActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        LkActivity start = Robolectric.buildActivity(LkActivity.class, shadowOf(notConnected).getNextStartedActivity()).setup().get();
        GameFixture.waitFor(() -> fixture.game.session.isConnected());
        return Robolectric.buildActivity(GameActivity.class, shadowOf(start).getNextStartedActivity()).setup().get();
    }
}
