package com.dorrefen.bk.model.server;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import app.support.StringIds;
import app.unit.UnitRecruitingFragment;
import tutorial.TutorialTag;

/**
 * The things the stand-in world serves show their own names (string resources bk_server_...): the building list's
 * buildings, the keep's units and mission, the recruiting screen's unit, the library's knowledge and the heroes; the
 * keep and the library their descriptions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ThingNamesTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    /** Waits until a row of the shown screen's list shows each name. */
    private void shows(String... names) throws InterruptedException {
        for (String name : names) {
            GameFixture.waitFor(() -> f.row(row -> GameFixture.texts(row).contains(name)) != null);
        }
    }

    @Test
    public void theScreensShowEachThingsOwnName() throws Exception {
        f = new GameFixture().login();
        f.openBuildingList();
        shows("Keep|", "Lumberjack|", "Quarry|", "Library|", "Market|");

        GameFixture.tap(f.buildingRow("Keep"));
        Fragment keep = f.shown(BuildingDetailFragment.class);
        shows(" Spearman|", " Swordman|", "Overtime|", "The keep stores resources, recruits units and sends out missions.|");
        Unit spearman = (Unit) GameSession2.getInstance().getGameState().units.findById(11);
        GameFixture.tagged(GameFixture.findList(keep.getView()), TutorialTag.ofUnit(spearman, false).tagName());
        GameFixture.findList(keep.getView()).scrollBy(0, 200); // as a finger scrolls the row up: the screen's buttons over it fade out
        GameFixture.frames(120); // and the fast scroller's thumb, shown by the scroll over the rows' right edge, hides after 1.5 s
        GameFixture.tap(GameFixture.findList(keep.getView()).findViewWithTag(TutorialTag.ofUnit(spearman, false).tagName()));
        f.shown(UnitRecruitingFragment.class);
        shows("Spearman");

        f.openBuildingList();
        GameFixture.tap(f.buildingRow("Library"));
        f.shown(BuildingDetailFragment.class);
        shows("Agriculture", "Stonework", "The library researches knowledge.|");

        Fragment heroes = f.openFromDrawer(RuntimeEnvironment.getApplication().getString(StringIds.heroes));
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(heroes.getView()), "LockedLordsListSection") != null);
        RecyclerView list = GameFixture.findList(heroes.getView());
        String shown = "|" + GameFixture.texts(GameFixture.row(list, "AvailableLordsListSection", 0)) + "|"
                + GameFixture.texts(GameFixture.row(list, "AvailableLordsListSection", 1)) + "|"
                + GameFixture.texts(GameFixture.row(list, "LockedLordsListSection", 0)) + "|";
        assertTrue(shown, shown.contains("|Arthur|") && shown.contains("|Percival|") && shown.contains("|Merlin|"));
    }
}
