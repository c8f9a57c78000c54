/*
 * Robolectric tests that start the app through its manifest entry points other than the launcher
 * and check what each one visibly produces. These are an alias activity, a linkified game link, a
 * data push message and the billing recovery service. The billing test registers the Dialogs
 * subscriber on the default EventBus only around the service run, so it records just the dialog
 * events posted then.
 */
package com.dorrefen.lkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.service.InitialBillingRecoveryService;
import com.dorrefen.bk.view.BkLinkClickableTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import events.ShowDialogEvent;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The manifest's other starts: a launcher alias, a push message, the billing recovery service. */
@RunWith(RobolectricTestRunner.class)
public class ManifestComponentsTest {

    @Test
    public void launcherAliasShowsTheStartScreen() {
        // setup() drives the alias through create, start and resume, so its layout is inflated
        // before the play button is checked.
        LkActivityAliasCastle1 alias = Robolectric.buildActivity(LkActivityAliasCastle1.class).setup().get();
        assertEquals(View.VISIBLE, alias.findViewById(R.id.play_button).getVisibility());
    }

    @Test
    public void aGameLinkInAMessageOpensTheStart() {
        BkLinkClickableTextView text = new BkLinkClickableTextView(RuntimeEnvironment.getApplication(), null);
        text.setLinkifiedText("Meet me at lkclient://coordinates?16390,16390&1");
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        assertEquals(1, links.length);
        // The link is resolved through the package manager, so the assertion checks that a
        // manifest intent filter for the link's scheme leads to LkActivity.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(links[0].getURL()));
        assertEquals(LkActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0).activityInfo.name);
    }

    @Test
    public void pushMessageShowsANotification() {
        Context app = RuntimeEnvironment.getApplication();
        Map<String, String> data = new HashMap<>();
        data.put("type", "2");
        data.put("messageTitle", "Castle");
        data.put("message", "Your troops arrived");
        // The handler is called directly with the application context, not through Firebase
        // delivery; the shadow manager then counts the notifications it posted.
        new LkFirebaseMessagingService().handleDataMessage(app, data);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void billingRecoveryCreditsNothingUnpaid() {
        Dialogs dialogs = new Dialogs();
        EventBus.getDefault().register(dialogs);
        Robolectric.buildService(InitialBillingRecoveryService.class, new Intent("init")).create().startCommand(0, 1);
        // Idling runs work the service queued on the main thread while the subscriber is still
        // registered, so those posts are counted.
        ShadowLooper.idleMainLooper();
        EventBus.getDefault().unregister(dialogs);
        assertTrue(dialogs.shown.isEmpty());
    }

    public static class Dialogs {
        final List<ShowDialogEvent> shown = new ArrayList<>();

        /**
         * EventBus calls this public method for each ShowDialogEvent posted while registered.
         */
        @Subscribe
        public void onEvent(ShowDialogEvent event) {
            shown.add(event);
        }
    }
}
