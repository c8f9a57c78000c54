package com.dorrefen.bk.ui.game.castle.building;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tutorial.TutorialTag;
import server.StandInWorld;

/** The lumberjack's detail screen's start button queues its next level on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BuildingDetailUpgradeTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theStartButtonQueuesTheNextLevel() throws Exception {
        f = new GameFixture().login();
        BuildingDetailFragment lumberjack = f.open(BuildingDetailFragment.newInstance(StandInWorld.LUMBERJACK, 0, true));
        lumberjack.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()).performClick();
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getBuildingQueue().isEmpty());
        assertEquals("[buildingTargetID=" + (StandInWorld.LUMBERJACK + 1) + "]", f.serverData("HabitatBuildingUpgrade", "buildingTargetID").toString());
    }
}
