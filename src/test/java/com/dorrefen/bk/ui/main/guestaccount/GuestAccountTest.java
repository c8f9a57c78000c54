package com.dorrefen.bk.ui.main.guestaccount;

import static com.dorrefen.lkclient.GameFixture.section;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import app.section.Section;

import com.dorrefen.common.model.BkDeviceDate;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The guest account screen creates a guest login for the world, keeps it on refresh and logs it out. */
@RunWith(RobolectricTestRunner.class)
public class GuestAccountTest {

    private GameFixture fixture;

    @Before
    public void login() throws Exception {
        fixture = new GameFixture().login();
    }

    @After
    public void stopServer() {
        fixture.stop();
    }

    @Test
    public void createsKeepsAndRemovesTheGuestLogin() throws Exception {
        GuestAccountFragment screen = fixture.open(new GuestAccountFragment());
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> section(list, "GuestAccountCreateSection") != null); // the first load: none yet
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
