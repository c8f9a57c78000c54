package com.dorrefen.bk.ui.game.castle.units;

import static org.junit.Assert.assertEquals;

import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The disband screen dismisses the units chosen of the habitat on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DisbandUnitsTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void disbandingRemovesTheChosenUnits() throws Exception {
        f = new GameFixture().login();
        DisbandUnitsFragment screen = f.open(DisbandUnitsFragment.newInstance(1));
        screen.presenter.selectAll(true); // the units at home: 20 spearmen
        screen.presenter.disbandUnits();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getLocalUnitGroups().getFirstAmounts().get(11) == 0);
        assertEquals(0, (int) f.server.getWorld().units().get(11));
    }
}
