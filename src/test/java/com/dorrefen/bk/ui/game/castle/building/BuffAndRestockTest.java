package com.dorrefen.bk.ui.game.castle.building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import java.util.List;

import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The keep's detail screen offers its buff by its name (bought with gold after the confirm pop-up) and the storage
 * restock, which fills the keep's storage for the price of what is missing; during its cooldown a restock is refused.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuffAndRestockTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theKeepActivatesItsBuffAndRestocksItsStorage() throws Exception {
        f = new GameFixture().login();
        GameActivity game = f.openBuildingList();
        GameFixture.finger(f.buildingRow("Keep"));
        BuildingDetailFragment keep = f.shown(BuildingDetailFragment.class);
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(keep.getView()), "HabitatBuffSection") != null);
        View buff = f.sectionRow("HabitatBuffSection", 0);
        assertEquals("Production Boost|", GameFixture.texts(buff)); // its name, not its identifier
        GameFixture.save(game.getWindow().getDecorView(), "target/keep-buff.png");
        GameFixture.finger(buff);
        GameFixture.finger(GameFixture.positiveButton(null));
        GameFixture.waitFor(() -> f.game.session.getHabitatList().findBuffById(61) != null);
        assertEquals(490, f.game.session.getPlayer().getGold());

        // The keep's header: 500 of its storage of 1000 of wood, stone and ore; the 1500 missing cost 15 gold.
        String header = GameFixture.texts(f.sectionRow("BuildingHeaderSection", 0));
        assertTrue(header, header.contains("|500/1000||500/1000||500/1000|"));
        GameFixture.finger(f.sectionRow("RestockResourceSection", 0));
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(1).getAmount() == 1000);
        assertEquals(1000, f.game.session.getHabitatList().getResources().getResource(2).getAmount());
        assertEquals(1000, f.game.session.getHabitatList().getResources().getResource(3).getAmount());
        assertEquals(490 - 15, f.game.session.getPlayer().getGold());
        GameFixture.waitFor(() -> GameFixture.texts(f.sectionRow("BuildingHeaderSection", 0)).contains("|1000/1000||1000/1000||1000/1000|"));
        GameFixture.save(game.getWindow().getDecorView(), "target/keep-restocked.png");

        // A second restock while the cooldown runs takes no gold.
        GameFixture.finger(f.sectionRow("RestockResourceSection", 0));
        GameFixture.frames(30);
        assertEquals(List.of("gold=475"), f.serverData("Player", "gold"));
    }
}
