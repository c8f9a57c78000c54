package com.dorrefen.bk.ui.game.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;


import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailPresenter;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import server.StandInWorld;

/** The building screen's speed-up action finishes the running upgrade for the gold the stand-in server asks. */
@RunWith(RobolectricTestRunner.class)
public class BuildingSpeedUpTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void speedingUpFinishesTheRunningUpgrade() throws Exception {
        f = new GameFixture().login();
        BuildingListFragment list = f.open(new BuildingListFragment());
        list.presenter.showBuildingDetails((Building) GameSession2.getInstance().getGameState().buildingList.findById(StandInWorld.LUMBERJACK), () -> { }, false);
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getBuildingQueue().isEmpty()); // the lumberjack's upgrade runs
        BuildingDetailFragment lumberjack = f.open(BuildingDetailFragment.newInstance(StandInWorld.LUMBERJACK, 0, true));
        Dialog before = ShadowDialog.getLatestDialog();
        ((BuildingDetailPresenter) (Object) lumberjack.presenter).performAlternateAction(); // the running upgrade's button
        View confirm = GameFixture.positiveButton(before);
        confirm.performClick(); // the server's price
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getBuildingQueue().isEmpty());
        assertTrue(f.game.session.getHabitatList().getBuildings().toString(), f.game.session.getPlayer().getGold() < 500);
    }
}
