package com.dorrefen.bk.ui.game.castle.building.allupgrades;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.StandInWorld;

/** The building detail's upgrade screen (all upgrades of a building) starts the chosen level's upgrade. */
@RunWith(RobolectricTestRunner.class)
public class AllBuildingUpgradesTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void upgradingFromTheDetailsUpgradeScreenQueuesTheLevel() throws Exception {
        f = new GameFixture().login();
        AllBuildingUpgradesFragment screen = f.open(AllBuildingUpgradesFragment.newInstance(StandInWorld.LUMBERJACK));
        screen.presenter.showBuilding((Building) GameSession2.getInstance().getGameState().buildingList.findById(StandInWorld.LUMBERJACK + 1));
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getBuildingQueue().isEmpty());
        assertEquals("[buildingTargetID=" + (StandInWorld.LUMBERJACK + 1) + "]", f.serverData("HabitatBuildingUpgrade", "buildingTargetID").toString());
    }
}
