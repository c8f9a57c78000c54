package com.dorrefen.bk.ui.start;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.R;
import com.dorrefen.lkclient.GameFixture;
import com.dorrefen.lkclient.LkActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start screen sends the device's advertising id to the login server (LoginAction/addGoogleAdId) once it is known. */
@RunWith(RobolectricTestRunner.class)
public class AdIdTest {

    private GameFixture fixture;

    @After
    public void stop() {
        fixture.stop();
    }

    @Test
    public void theAdIdKnownAfterTheWorldListGoesToTheServer() throws Exception {
        fixture = new GameFixture();
        LkActivity start = Robolectric.buildActivity(LkActivity.class).setup().get();
        GameFixture.waitFor(start.findViewById(R.id.play_button)::isEnabled);
        fixture.game.accountManager.saveAdId("standin-ad-id", false); // as the store's advertising info arrives (LkContext)
        GameFixture.waitFor(() -> "standin-ad-id".equals(fixture.server.getWorld().googleAdId()));
        assertEquals("standin-ad-id", fixture.server.getWorld().googleAdId());
    }
}
