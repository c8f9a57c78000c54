package com.dorrefen.bk.ui.game.castle.building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Buff;
import com.dorrefen.lkclient.GameFixture;

import app.section.Section;
import app.support.MenuIds;
import app.ui.base.ResultSink;
import app.ui.base.SectionList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import server.StandInWorld;

/** The keep's detail screen offers its buff (bought with gold after the confirm pop-up) and the storage restock. */
@RunWith(RobolectricTestRunner.class)
public class BuffAndRestockTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theKeepActivatesItsBuffAndRestocksTheStorage() throws Exception {
        f = new GameFixture().login();
        OwnedHabitat habitat = f.game.session.getHabitatList();
        BuildingDetailFragment keep = f.open(BuildingDetailFragment.newInstance(StandInWorld.KEEP, 0, true));
        GameFixture.waitFor(() -> section(keep, "HabitatBuffSection") != null);
        keep.presenter.showBuff((Buff) section(keep, "HabitatBuffSection").getItem(0)); // the row's tap
        ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button).performClick();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().findBuffById(61) != null);
        assertEquals(490, f.game.session.getPlayer().getGold());

        assertNotNull(section(keep, "RestockResourceSection"));
        keep.presenter.restock(); // the restock row's tap
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(1).getAmount() == 2000);
        assertEquals(490 - 45, f.game.session.getPlayer().getGold());
    }

    private static Section section(BuildingDetailFragment screen, String type) {
        SectionList sections = ((ResultSink) GameFixture.findList(screen.getView()).getAdapter()).getSections();
        for (int i = 0; i < sections.size(); i++) {
            if (sections.getSection(i).getClass().getSimpleName().equals(type)) {
                return sections.getSection(i);
            }
        }
        return null;
    }
}
