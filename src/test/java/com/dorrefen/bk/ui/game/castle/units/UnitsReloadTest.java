/*
 * Checks that an already open units screen picks up a transit started afterwards on another
 * screen. The test logs in, opens the units screen and waits for its home-units section, sends
 * units from the support screen, then polls the first screen's list until a transit section
 * appears. TroopsTest.find reads the sections through the list adapter.
 */
package com.dorrefen.bk.ui.game.castle.units;

import static org.junit.Assert.assertNull;

import android.util.SparseIntArray;

import com.dorrefen.bk.ui.game.castle.map.castle.info.MovementTransitSection;
import com.dorrefen.bk.ui.game.castle.units.transit.TroopOverviewSection;
import com.dorrefen.lkclient.GameFixture;

import sendsupport.SendSupportFragment;
import server.StandInMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The units screen, left open, reloads when units leave from another screen (its DataUpdatedEvent subscriber). */
@RunWith(RobolectricTestRunner.class)
public class UnitsReloadTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theOpenUnitsScreenShowsUnitsSentFromTheSupportScreen() throws Exception {
        f = new GameFixture().login();
        UnitsFragment units = f.open(new UnitsFragment());
        GameFixture.waitFor(() -> TroopsTest.find(units, TroopOverviewSection.class) != null);
        // With no transit section before the send, its later appearance can only come from the
        // screen reloading.
        assertNull(TroopsTest.find(units, MovementTransitSection.class));
        // Five spearmen leave for the neighbour from the habitat info's support screen.
        SendSupportFragment support = f.open(SendSupportFragment.newInstance(0, StandInMap.NEIGHBOUR_HABITAT_ID, null));
        SparseIntArray sent = new SparseIntArray();
        sent.put(11, 5);
        support.presenter.setSelectedUnits(sent);
        // Refresh submits the five chosen units, which puts the transit in motion.
        support.presenter.refresh();
        GameFixture.waitFor(() -> TroopsTest.find(units, MovementTransitSection.class) != null);
    }
}
