package com.dorrefen.bk.ui.main;

import com.dorrefen.bk.R;
import com.dorrefen.lkclient.GameFixture;

import com.google.android.material.tabs.TabLayout;

import server.StandInFeatures;
import server.StandInWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** In a world with the alliance treasury, the game screen's toolbar shows the stock of the player's alliance treasury. */
@RunWith(RobolectricTestRunner.class)
public class ToolbarTreasuryTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theAllianceTabsToolbarShowsTheTreasurysStock() throws Exception {
        f = new GameFixture();
        StandInFeatures.of(f.server.getWorld()).allianceTreasury = true;
        f.loginAsAllianceFounder();
        f.server.getWorld().alliance().world().depositResources(String.valueOf(StandInWorld.HABITAT_ID), "{5=120;}", f.server.getWorld());
        // The game screen is built straight from the fixture's game intent, and setup runs it
        // through create, start and resume.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() != null);
        ((TabLayout) game.findViewById(R.id.tabs)).getTabAt(2).select();
        // The toolbar's joined texts must hold the deposited 120 followed by two zero figures;
        // waitFor keeps polling until the stock arrives.
        GameFixture.waitFor(() -> GameFixture.texts(game.findViewById(R.id.toolbar)).contains("|120   0   0|"));
    }
}
