package com.dorrefen.bk.ui.game.castle.building;

import static org.junit.Assert.assertEquals;

import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.StandInWorld;

/** The keep's detail screen renames the habitat on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HabitatRenameTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void renamingTheHabitatChangesItsNameOnTheServer() throws Exception {
        f = new GameFixture().login();
        BuildingDetailFragment keep = f.open(BuildingDetailFragment.newInstance(StandInWorld.KEEP, 0, true));
        keep.presenter.renameHabitat(" Burg Neu ");
        GameFixture.waitFor(() -> "Burg Neu".equals(f.game.session.getHabitatList().getDisplayName()));
        assertEquals("[name=Burg Neu]", f.serverData("Habitat", "name").toString());
    }
}
