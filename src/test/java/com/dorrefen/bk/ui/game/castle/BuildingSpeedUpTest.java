package com.dorrefen.bk.ui.game.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;

import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import server.StandInWorld;

/**
 * A running upgrade's detail screen: its labelled button speeds the upgrade up for the gold the stand-in server asks,
 * its first button cancels it; a speed-up the player's gold does not cover is refused and shown, the upgrade runs on.
 * The building list's Finish all finishes the running upgrades for the gold its dialog names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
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
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getBuildingQueue().size() == 1); // its answer applied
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

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBuildingListsFinishAllFinishesTheRunningUpgradeForTheGoldItNames() throws Exception {
        f = new GameFixture().login();
        f.openBuildingList();
        Dialog ordered = ShadowDialog.getLatestDialog();
        GameFixture.finger(GameFixture.find(f.buildingRow("Lumberjack"), ImageButton.class));
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getBuildingQueue().size() == 1);
        GameFixture.finger(GameFixture.positiveButton(ordered)); // the upgrade's feedback message, closed
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.finger(GameFixture.fab(f.activity.getFragmentPager().getCurrentFragment().getView(), 2)); // finish all
        View confirm = GameFixture.positiveButton(before);
        GameFixture.save(confirm.getRootView(), "target/building-list-finish-all.png");
        assertTrue(GameFixture.texts(confirm.getRootView()).startsWith("Pay with gold|Upgrading costs 1 Gold. You have 500 Gold.|"));
        GameFixture.finger(confirm);
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getBuildingQueue().isEmpty());
        assertEquals("[gold=499]", f.serverData("Player", "gold").toString());
    }

    @Test
    public void aSpeedUpThePlayersGoldDoesNotCoverIsRefusedAndTheUpgradeRuns() throws Exception {
        f = new GameFixture();
        f.server.getWorld().spendGold(500); // the player has no gold left
        f.login();
        f.openBuildingList();
        Dialog ordered = ShadowDialog.getLatestDialog();
        GameFixture.find(f.buildingRow("Lumberjack"), ImageButton.class).performClick();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getBuildingQueue().size() == 1);
        GameFixture.finger(GameFixture.positiveButton(ordered)); // the upgrade's feedback message (areActionFeedbackEnabled), closed
        f.buildingRow("Lumberjack").performClick();
        BuildingDetailFragment lumberjack = f.shown(BuildingDetailFragment.class);
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.tap(GameFixture.fab(lumberjack.getView(), 1)); // speed up
        GameFixture.positiveButton(before).performClick(); // the price, 1 gold
        GameFixture.waitFor(() -> GameFixture.dialogShows("You do not have enough gold."));
        assertEquals("[Lumberjack 2]", f.serverBuildingOrders().toString());
        assertEquals(1, f.game.session.getHabitatList().getBuildingQueue().size());
        assertEquals("[gold=0]", f.serverData("Player", "gold").toString());
    }
}
