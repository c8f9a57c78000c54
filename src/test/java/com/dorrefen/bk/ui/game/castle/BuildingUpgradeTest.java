package com.dorrefen.bk.ui.game.castle;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The building list's upgrade action starts the next level's upgrade on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BuildingUpgradeTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void upgradingFromTheBuildingListQueuesTheNextLevel() throws Exception {
        f = new GameFixture().login();
        BuildingListFragment screen = f.open(new BuildingListFragment());
        Building lumberjack = (Building) GameSession2.getInstance().getGameState().buildingList.findById(4);
        screen.presenter.showBuildingDetails(lumberjack, () -> { }, false);
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getBuildingQueue().isEmpty());
        assertEquals("[buildingTargetID=5]", f.serverData("HabitatBuildingUpgrade", "buildingTargetID").toString());
    }
}
