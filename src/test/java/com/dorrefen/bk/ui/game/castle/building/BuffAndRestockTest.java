package com.dorrefen.bk.ui.game.castle.building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.helpshift.Helpshift;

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
 * The restock row's help button opens its help page at the support chat (Helpshift).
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

        // The keep's header: 500 of its storage of 1000 of wood, stone and ore. The restock charges what is missing of the
        // storage shown there, at the world's terms (1 gold per started 100 missing).
        String header = GameFixture.texts(f.sectionRow("BuildingHeaderSection", 0));
        assertTrue(header, header.contains("|500/1000||500/1000||500/1000|"));
        Matcher shown = Pattern.compile("\\|(\\d+)/(\\d+)\\|").matcher(header);
        int missing = 0;
        for (int i = 0; i < 3 && shown.find(); i++) { // wood, stone, ore
            missing += Integer.parseInt(shown.group(2)) - Integer.parseInt(shown.group(1));
        }
        int price = (missing + 99) / 100;
        // The restock row's help button (Info, at the list's end, clear of the Upgrade button) opens its help page at
        // the support chat.
        GameFixture.findList(keep.getView()).scrollBy(0, 10_000); // a swipe to the list's end
        GameFixture.frames(100); // the fast scroller, shown by the scroll, lies over the row's end till it hides
        View restock = f.sectionRow("RestockResourceSection", 0);
        GameFixture.save(game.getWindow().getDecorView(), "target/keep-restock.png");
        GameFixture.finger(GameFixture.find(restock, ImageButton.class));
        assertEquals("faqSection 290", Helpshift.shown());
        GameFixture.finger(restock);
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(1).getAmount() == 1000);
        assertEquals(1000, f.game.session.getHabitatList().getResources().getResource(2).getAmount());
        assertEquals(1000, f.game.session.getHabitatList().getResources().getResource(3).getAmount());
        assertEquals(List.of("gold=" + (490 - price)), f.serverData("Player", "gold"));
        assertEquals(490 - price, f.game.session.getPlayer().getGold());
        GameFixture.waitFor(() -> GameFixture.texts(f.sectionRow("BuildingHeaderSection", 0)).contains("|1000/1000||1000/1000||1000/1000|"));
        GameFixture.save(game.getWindow().getDecorView(), "target/keep-restocked.png");

        // A second restock while the cooldown runs takes no gold.
        GameFixture.finger(f.sectionRow("RestockResourceSection", 0));
        GameFixture.frames(30);
        assertEquals(List.of("gold=" + (490 - price)), f.serverData("Player", "gold"));
    }
}
