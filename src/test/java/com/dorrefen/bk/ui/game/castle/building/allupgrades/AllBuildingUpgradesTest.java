package com.dorrefen.bk.ui.game.castle.building.allupgrades;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import server.StandInWorld;

/** The building detail's upgrade screen (all upgrades of a building) starts the chosen level's upgrade. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class AllBuildingUpgradesTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void upgradingFromTheDetailsUpgradeScreenQueuesTheLevel() throws Exception {
        f = new GameFixture().login();
        // The lumberjack's upgrade row opens the screen of all its upgrades; level 2's row's button starts it.
        f.openBuildingList();
        GameFixture.finger(f.buildingRow("Lumberjack"));
        RecyclerView detail = GameFixture.findList(f.shown(BuildingDetailFragment.class).getView());
        GameFixture.finger(GameFixture.row(detail, "BuildingUpgradeRequirementSection", 0));
        RecyclerView list = GameFixture.findList(f.shown(AllBuildingUpgradesFragment.class).getView());
        GameFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        GameFixture.save(list.getRootView(), "target/all-building-upgrades.png");
        String levels = GameFixture.texts(list);
        assertTrue(levels, levels.startsWith("Level 1|") && levels.contains("|Level 2|")); // each row's level
        View request = null; // the first row's button that takes taps: level 2's request
        for (int i = 0; request == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            GameFixture.frames(2);
            request = GameFixture.findAll(list.findViewHolderForAdapterPosition(i).itemView, ImageButton.class).stream()
                    .filter(View::hasOnClickListeners).findFirst().orElse(null);
        }
        GameFixture.frames(120); // the list's fast scroller, shown as it scrolls, hides again
        GameFixture.finger(request);
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getBuildingQueue().isEmpty());
        assertEquals("[buildingTargetID=" + (StandInWorld.LUMBERJACK + 1) + "]", f.serverData("HabitatBuildingUpgrade", "buildingTargetID").toString());
    }
}
