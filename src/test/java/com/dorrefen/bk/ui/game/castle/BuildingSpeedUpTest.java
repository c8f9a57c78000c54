package com.dorrefen.bk.ui.game.castle;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ImageButton;

import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import server.StandInWorld;

/**
 * A running upgrade's detail screen: its labelled button speeds the upgrade up for the gold the stand-in server asks,
 * its first button cancels it.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildingSpeedUpTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theDetailScreensSpeedOneRunningUpgradeUpAndCancelAnother() throws Exception {
        f = new GameFixture().login();
        f.openBuildingList();
        GameFixture.find(f.buildingRow("Lumberjack"), ImageButton.class).performClick(); // the rows' upgrade buttons
        GameFixture.waitFor(() -> f.serverBuildingOrders().size() == 1);
        GameFixture.find(f.buildingRow("Quarry"), ImageButton.class).performClick();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getBuildingQueue().size() == 2);
        assertEquals("[Lumberjack 2, Quarry 2]", f.serverBuildingOrders().toString());

        f.buildingRow("Lumberjack").performClick();
        BuildingDetailFragment lumberjack = f.shown(BuildingDetailFragment.class);
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.fab(lumberjack.getView(), 1).performClick(); // the labelled button: speed up
        GameFixture.positiveButton(before).performClick(); // the server's price: a gold a started minute
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getBuildingQueue().size() == 1);
        assertEquals("[Quarry 2]", f.serverBuildingOrders().toString());
        assertEquals("[gold=499]", f.serverData("Player", "gold").toString());

        f.activity.onBackPressed();
        f.shown(BuildingListFragment.class);
        f.buildingRow("Quarry").performClick();
        BuildingDetailFragment quarry = f.shown(BuildingDetailFragment.class);
        GameFixture.waitFor(() -> GameFixture.fab(quarry.getView(), 0).isShown());
        GameFixture.fab(quarry.getView(), 0).performClick(); // the first button: cancel
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getBuildingQueue().isEmpty());
        assertEquals("[]", f.serverBuildingOrders().toString());
        assertEquals("[gold=499]", f.serverData("Player", "gold").toString());
    }
}
