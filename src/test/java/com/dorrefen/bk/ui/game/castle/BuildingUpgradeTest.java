package com.dorrefen.bk.ui.game.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.StandInWorld;

import tutorial.TutorialTag;

/** The building list's upgrade action starts the next level's upgrade on the stand-in server; only that building's row shows it. */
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
        Building lumberjack = (Building) GameSession2.getInstance().getGameState().buildingList.findById(StandInWorld.LUMBERJACK);
        screen.presenter.showBuildingDetails(lumberjack, () -> { }, false);
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getBuildingQueue().isEmpty());
        assertEquals("[buildingTargetID=" + (StandInWorld.LUMBERJACK + 1) + "]", f.serverData("HabitatBuildingUpgrade", "buildingTargetID").toString());
    }

    @Test
    public void theLumberjacksUpgradeButtonStartsAnUpgradeOfItsRowAlone() throws Exception {
        f = new GameFixture().login();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() != null);
        game.getFragmentPager().getCurrentFragment().addFragment(new BuildingListFragment()); // on the castle tab
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof BuildingListFragment);
        BuildingListFragment screen = (BuildingListFragment) game.getFragmentPager().getCurrentFragment();
        Building lumberjack = (Building) GameSession2.getInstance().getGameState().buildingList.findById(StandInWorld.LUMBERJACK);
        Building keep = (Building) GameSession2.getInstance().getGameState().buildingList.findById(StandInWorld.KEEP);
        RecyclerView list = GameFixture.findList(screen.getView());
        String tag = TutorialTag.ofBuilding(lumberjack).tagName();
        GameFixture.waitFor(() -> button(list, tag) != null);
        button(list, tag).performClick();
        OwnedHabitat castle = f.game.session.getHabitatList();
        GameFixture.waitFor(() -> !castle.getBuildingQueue().isEmpty());
        // The rows read a building's running upgrade by the key's hundreds: the keep's row shows its level.
        assertNotNull(castle.findBuildingUpgrade(lumberjack));
        assertNull(castle.findBuildingUpgrade(keep));
    }

    /** The list's button with this tag (its row scrolled into view), or null. */
    private static View button(RecyclerView list, String tag) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View button = list.findViewWithTag(tag);
            if (button != null) {
                return button;
            }
        }
        return null;
    }
}
