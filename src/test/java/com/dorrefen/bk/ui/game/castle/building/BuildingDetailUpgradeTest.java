package com.dorrefen.bk.ui.game.castle.building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.game.castle.BuildingListFragment;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import tutorial.TutorialTag;
import server.StandInWorld;

import java.util.List;

/**
 * The lumberjack's detail screen's start button queues its next level on the stand-in server; the lumberjack's and
 * quarry's screens lay out all their rows; the upgrade block shows the next level's costs and time, each beside its icon.
 */
@RunWith(RobolectricTestRunner.class)
public class BuildingDetailUpgradeTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    /**
     * The screen's start button queues the next level; its first button shows only while the upgrade runs (it has no
     * action before), and cancels it: the stand-in's order is gone and its resources are back. The market, without a
     * next level, shows neither button; the keep's start button queues its next level, and its Speed up asks the price it
     * then takes beside the player's gold.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theStartButtonQueuesTheNextLevelAndTheCancelButtonCancelsIt() throws Exception {
        f = new GameFixture().login();
        f.openBuildingList();
        GameFixture.finger(f.buildingRow("Lumberjack"));
        BuildingDetailFragment lumberjack = f.shown(BuildingDetailFragment.class);
        View start = lumberjack.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName());
        View cancel = GameFixture.fab(lumberjack.getView(), 0);
        shows(() -> start.isShown() && !cancel.isShown());
        assertEquals(R.drawable.x0, GameFixture.icon(start)); // the word Upgrade on its disc (looked at)
        GameFixture.save(lumberjack.requireActivity().getWindow().getDecorView(), "target/lumberjack-buttons.png");
        long stone = f.game.session.getHabitatList().getResources().getResource(2).getAmount();
        GameFixture.finger(start);
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getBuildingQueue().isEmpty());
        assertEquals("[buildingTargetID=" + (StandInWorld.LUMBERJACK + 1) + "]", f.serverData("HabitatBuildingUpgrade", "buildingTargetID").toString());
        // The start goes back to the list; the lumberjack's screen again: its first button cancels the running upgrade.
        f.shown(BuildingListFragment.class);
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(2).getAmount() < stone);
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        GameFixture.finger(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button)); // the upgrade's feedback
        GameFixture.finger(f.buildingRow("Lumberjack"));
        View running = GameFixture.fab(f.shown(BuildingDetailFragment.class).getView(), 0);
        shows(running::isShown);
        assertEquals(R.drawable.R6, GameFixture.icon(running)); // the word Cancel
        GameFixture.save(f.activity.getWindow().getDecorView(), "target/lumberjack-upgrade-running.png");
        GameFixture.finger(running);
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getBuildingQueue().isEmpty());
        assertEquals("[]", f.serverData("HabitatBuildingUpgrade", "buildingTargetID").toString());
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(2).getAmount() >= stone);
        shows(() -> !running.isShown());

        // The market has no next level and no running upgrade: no button shows (neither would have an action).
        f.activity.onBackPressed();
        f.shown(BuildingListFragment.class);
        GameFixture.finger(f.row(row -> GameFixture.texts(row).startsWith("Market|"))); // its row has no upgrade button
        View market = f.shown(BuildingDetailFragment.class).getView();
        GameFixture.waitFor(() -> GameFixture.texts(GameFixture.findList(market)).contains("Market (level 1)"));
        shows(() -> !GameFixture.fab(market, 0).isShown() && !GameFixture.fab(market, 1).isShown());
        GameFixture.frames(30);
        assertTrue(!GameFixture.fab(market, 0).isShown() && !GameFixture.fab(market, 1).isShown());
        GameFixture.save(f.activity.getWindow().getDecorView(), "target/market-buttons.png");

        // The keep's Upgrade starts its next level at the stand-in.
        f.activity.onBackPressed();
        f.shown(BuildingListFragment.class);
        GameFixture.finger(f.buildingRow("Keep"));
        View keep = f.shown(BuildingDetailFragment.class).getView();
        View upgrade = keep.findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName());
        shows(upgrade::isShown);
        assertEquals(R.drawable.x0, GameFixture.icon(upgrade));
        GameFixture.save(f.activity.getWindow().getDecorView(), "target/keep-buttons.png");
        GameFixture.finger(upgrade);
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getBuildingQueue().isEmpty());
        assertEquals("[Keep 2]", f.serverBuildingOrders().toString());

        // The keep's screen, its upgrade running: Speed up asks the stand-in's price and names the player's gold; Ok pays it.
        f.shown(BuildingListFragment.class);
        GameFixture.finger(GameFixture.positiveButton(null)); // the upgrade's feedback
        GameFixture.finger(f.buildingRow("Keep"));
        View speedUp = GameFixture.fab(f.shown(BuildingDetailFragment.class).getView(), 1);
        shows(speedUp::isShown);
        android.app.Dialog feedback = ShadowDialog.getLatestDialog();
        GameFixture.finger(speedUp);
        View ok = GameFixture.positiveButton(feedback);
        String asked = GameFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        GameFixture.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "target/keep-speed-up.png");
        java.util.regex.Matcher price = java.util.regex.Pattern.compile("Upgrade Keep level 2 for (\\d+) Gold\\? You have 500 Gold\\.").matcher(asked);
        assertTrue(asked, price.find());
        GameFixture.finger(ok);
        GameFixture.waitFor(() -> f.serverBuildingOrders().isEmpty());
        assertEquals(List.of("gold=" + (500 - Integer.parseInt(price.group(1)))), f.serverData("Player", "gold"));
    }

    /** Waits, frame by frame (a button shows and hides with an animation), until the condition holds. */
    private static void shows(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            GameFixture.frames(3);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void theLumberjacksAndQuarrysScreensLayOutAllTheirRows() throws Exception {
        f = new GameFixture().login();
        f.openBuildingList();
        for (String building : List.of("Lumberjack", "Quarry")) {
            GameFixture.finger(f.buildingRow(building));
            BuildingDetailFragment screen = f.shown(BuildingDetailFragment.class);
            RecyclerView list = GameFixture.findList(screen.getView());
            assertTrue(list.getChildCount() > 2); // the first layout goes on past the head row
            // Every row lays out: the production, the name and level, the description, the upgrade's costs and requirements.
            for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                GameFixture.frames(2);
                assertNotNull(building + " row " + i, list.findViewHolderForAdapterPosition(i));
            }
            assertTrue(GameFixture.texts(GameFixture.row(list, "BuildingDescriptionSection", 0)).contains(building + " (level 1)"));
            assertTrue(screen.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()).isShown());
            assertEquals(List.of(), ShadowLog.getLogsForTag("RecyclerViewManager"));
            f.activity.onBackPressed();
            f.shown(BuildingListFragment.class);
        }
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theQuarrysUpgradeShowsTheNextLevelsCostsBesideTheirIcons() throws Exception {
        f = new GameFixture().login();
        f.openBuildingList();
        // The lumberjack's header: its production per hour.
        GameFixture.finger(f.buildingRow("Lumberjack"));
        RecyclerView lumberjack = GameFixture.findList(f.shown(BuildingDetailFragment.class).getView());
        assertTrue(GameFixture.texts(lumberjack).matches(".*Resources per hour: \\d+\\|.*"));
        f.activity.onBackPressed();
        f.shown(BuildingListFragment.class);
        // Level 2 of the quarry: 40 wood, 60 s named as the duration (level 1: 20 wood, 30 s).
        GameFixture.finger(f.buildingRow("Quarry"));
        BuildingDetailFragment screen = f.shown(BuildingDetailFragment.class);
        RecyclerView list = GameFixture.findList(screen.getView());
        assertTrue(GameFixture.texts(GameFixture.row(list, "BuildingUpgradeRequirementSection", 0)).contains("Level: 2|"));
        View costs = GameFixture.row(list, "BuildingUpgradeRequirementSection", 1);
        assertTrue(GameFixture.texts(costs), GameFixture.texts(costs).matches(".*\\|40\\|.*Duration\\|00:01:00\\|"));
        GameFixture.save(screen.getView(), "target/quarry-upgrade.png");
        // Each value's number shows, right of its icon, within the screen.
        for (TextView value : GameFixture.findAll(costs, TextView.class)) {
            if (value.getId() == R.id.VALUES_TEXT) {
                View icon = ((View) value.getParent()).findViewById(R.id.VALUES_ICON);
                int[] at = new int[2];
                int[] iconAt = new int[2];
                value.getLocationOnScreen(at);
                icon.getLocationOnScreen(iconAt);
                assertTrue(value.getText() + " at " + at[0], value.isShown() && value.getWidth() >= value.getPaint().measureText(value.getText().toString())
                        && at[0] >= iconAt[0] + icon.getWidth() && at[0] + value.getWidth() <= screen.getView().getWidth());
            }
        }
    }
}
