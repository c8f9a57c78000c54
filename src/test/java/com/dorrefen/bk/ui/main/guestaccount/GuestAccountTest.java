package com.dorrefen.bk.ui.main.guestaccount;

import static com.dorrefen.lkclient.GameFixture.section;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import app.section.Section;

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

/** The guest account screen creates a guest login for the world, keeps it on refresh and logs it out. */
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
    public void createsKeepsAndRemovesTheGuestLogin() throws Exception {
        EventBus.getDefault().register(this);
        GuestAccountFragment screen = fixture.open(new GuestAccountFragment());
        RecyclerView list = GameFixture.findList(screen.getView());
        // The game screen's own refresh (RefreshEvent) reloads the account too; its answer must not come after the create.
        GameFixture.waitFor(() -> refreshed && section(list, "GuestAccountCreateSection") != null);
        Section first = section(list, "GuestAccountCreateSection");
        screen.presenter.hideLoading();
        GameFixture.waitFor(() -> section(list, "GuestAccountCreateSection") != null
                && section(list, "GuestAccountCreateSection") != first); // a load after it: no guest login yet
        screen.presenter.showError(3); // the lifetime section's choice
        screen.presenter.showLoading(); // the create dialog's confirm
        GameFixture.waitFor(() -> section(list, "GuestAccountDetailsSection") != null);
        Section created = section(list, "GuestAccountDetailsSection");
        assertTrue(((BkDeviceDate) created.getItem(2)).remainingMillis() > 2 * 86_400_000L);

        screen.presenter.hideLoading(); // a refresh loads the account again
        GameFixture.waitFor(() -> section(list, "GuestAccountDetailsSection") != null
                && section(list, "GuestAccountDetailsSection") != created);
        screen.presenter.showAccountError(); // the logout dialog's confirm
        GameFixture.waitFor(() -> section(list, "GuestAccountCreateSection") != null);
    }
}
