package com.dorrefen.bk.ui.main.guestaccount;

import static com.dorrefen.lkclient.GameFixture.section;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.section.Section;
import app.support.MenuIds;
import app.support.StringIds;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.common.model.BkDeviceDate;
import com.dorrefen.lkclient.GameFixture;

import events.RefreshEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The guest account screen (the drawer's row) creates a guest login for the world, keeps it on refresh and logs it out. */
@RunWith(RobolectricTestRunner.class)
public class GuestAccountTest {

    private GameFixture fixture;
    private volatile boolean refreshed;

    @Before
    public void login() throws Exception {
        fixture = new GameFixture().login();
    }

    @After
    public void stopServer() {
        EventBus.getDefault().unregister(this);
        fixture.stop();
    }

    @Subscribe
    public void onRefresh(RefreshEvent event) {
        refreshed = true;
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createsKeepsAndRemovesTheGuestLogin() throws Exception {
        EventBus.getDefault().register(this);
        // The game screen's drawer row opens the guest account screen.
        fixture.showGame();
        GuestAccountFragment screen = (GuestAccountFragment) fixture.openFromDrawer(fixture.activity.getString(StringIds.guestAccount));
        RecyclerView list = GameFixture.findList(screen.getView());
        // The game screen's own refresh (RefreshEvent) reloads the account too; its answer must not come after the create.
        GameFixture.waitFor(() -> refreshed && section(list, "GuestAccountCreateSection") != null);
        Section first = section(list, "GuestAccountCreateSection");
        // The screen tells what a guest login is; its headers name the world, the days and the new login.
        assertTrue(GameFixture.texts(list), GameFixture.texts(list).contains(
                "|A guest login lets someone else play your account for a few days.|World|Local|Days the guest login lasts|"));
        assertTrue(GameFixture.texts(list), GameFixture.texts(list).contains("|New guest login|Create a guest login|"));
        EventBus.getDefault().post(new RefreshEvent()); // the game's refresh (GameDataRefresher) reloads the account
        GameFixture.waitFor(() -> section(list, "GuestAccountCreateSection") != null
                && section(list, "GuestAccountCreateSection") != first); // a load after it: no guest login yet
        // Three days typed into the lifetime row, the create row, the dialog's confirm.
        GameFixture.type(GameFixture.find(GameFixture.row(list, "GuestAccountLifetimeSection", 0), EditText.class), 3);
        GameFixture.tap(GameFixture.row(list, "GuestAccountCreateSection", 0));
        assertTrue(GameFixture.dialogShows("Create guest login") && GameFixture.dialogShows("Create a guest login for Local that lasts 3 days?"));
        GameFixture.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "target/guest-login-dialog.png");
        GameFixture.tap(ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button));
        GameFixture.waitFor(() -> section(list, "GuestAccountDetailsSection") != null);
        Section created = section(list, "GuestAccountDetailsSection");
        // The login and password rows: each value beside its label.
        GameFixture.save(screen.requireActivity().getWindow().getDecorView(), "target/guest-account.png");
        assertEquals(created.getItem(0) + "|Login|", GameFixture.texts(GameFixture.row(list, "GuestAccountDetailsSection", 0)));
        assertEquals(created.getItem(1) + "|Password|", GameFixture.texts(GameFixture.row(list, "GuestAccountDetailsSection", 1)));
        assertTrue(GameFixture.texts(GameFixture.row(list, "GuestAccountDetailsSection", 2)).contains("|Valid until|"));
        // The stand-in's guest login on the server's clock (the device's date is off by the clock offset's latency).
        long lifetime = BkDeviceDate.adjustedTime((BkDeviceDate) created.getItem(2), GameSession2.getInstance()) - System.currentTimeMillis();
        assertTrue("the guest login's lifetime, " + lifetime + " ms, is within 2 to 3 days",
                lifetime > 2 * 86_400_000L && lifetime <= 3 * 86_400_000L);

        EventBus.getDefault().post(new RefreshEvent()); // a refresh loads the account again
        GameFixture.waitFor(() -> section(list, "GuestAccountDetailsSection") != null
                && section(list, "GuestAccountDetailsSection") != created);
        assertEquals(R.drawable.guest_account_fab_icon, GameFixture.icon(GameFixture.fab(screen.getView(), 0))); // Log out
        GameFixture.save(screen.requireActivity().getWindow().getDecorView(), "target/guest-account-logout.png");
        GameFixture.finger(GameFixture.fab(screen.getView(), 0)); // the logout button, then its dialog's confirm
        GameFixture.finger(GameFixture.positiveButton(null));
        GameFixture.waitFor(() -> section(list, "GuestAccountCreateSection") != null);
    }
}
