package com.dorrefen.bk.ui.main.guestaccount;

import static org.junit.Assert.assertTrue;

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
        GuestAccountView presenter = fixture.open(new GuestAccountFragment()).presenter;
        presenter.showError(3); // the lifetime section's choice
        presenter.showLoading(); // the create dialog's confirm
        assertTrue(awaitNextUpdateDate().remainingMillis() > 2 * 86_400_000L);

        fixture.game.session.setNextUpdateDate(null);
        presenter.hideLoading(); // a refresh loads the account again
        awaitNextUpdateDate();
        presenter.showAccountError(); // the logout dialog's confirm
        GameFixture.waitFor(() -> fixture.game.session.getNextUpdateDate() == null);
    }

    /** The guest login's date as its answer sets it (a later session answer without one sets it back to null). */
    private BkDeviceDate awaitNextUpdateDate() throws InterruptedException {
        BkDeviceDate[] seen = {null};
        GameFixture.waitFor(() -> (seen[0] = seen[0] != null ? seen[0] : fixture.game.session.getNextUpdateDate()) != null);
        return seen[0];
    }
}
