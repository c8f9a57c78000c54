package com.dorrefen.bk.ui.game.castle.building.exchangeres;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.HabitatsTest;
import com.dorrefen.bk.ui.game.castle.BuildingListFragment;
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;

import com.dorrefen.lkclient.GameFixture;

import server.StandInEconomy;
import server.StandInWorld;
import tutorial.TutorialTag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The market's exchange screen (the keep's wood cost opens the market for wood) fills the carriers up with stone and ore
 * and trades them on the stand-in server, carried by the units of the castle shown (also a further one); in a world with
 * global silver the market for silver trades wood for conquest points.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theKeepsMarketForWoodFillsUpTheCarriersAndTrades() throws Exception {
        f = new GameFixture().login();
        tradeForWood(f.showGame(), 20);
        assertEquals(400, f.game.session.getHabitatList().getResources().getResource(2).getAmount());
        assertEquals(400, f.game.session.getHabitatList().getResources().getResource(3).getAmount());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp") // the habitat list shows the second castle's row
    public void theSecondCastlesMarketTradesItsOwnStoneAndOre() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
        GameActivity game = f.showGame();
        // The toolbar title opens the habitat list; its row of the second castle shows that castle.
        GameFixture.finger(((ViewGroup) game.getNavigator().getToolbarView()).getChildAt(0));
        ModalActivity list = GameFixture.picker(game);
        Fragment picker = list.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.waitFor(() -> HabitatsTest.row(picker.getView(), "Westwatch") != null);
        GameFixture.finger(HabitatsTest.row(picker.getView(), "Westwatch"));
        GameFixture.pickerResult(game, list);
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getId2() == 30);
        tradeForWood(game, 10); // its 10 spearmen carry 50 stone and 50 ore
        GameFixture.waitFor(() -> f.server.getWorld().habitats().resources(30).get(2) == 450);
        assertEquals(450L, (long) f.server.getWorld().habitats().resources(30).get(3));
        assertEquals(500L, (long) f.server.getWorld().habitats().resources(StandInWorld.HABITAT_ID).get(2)); // the first castle's stone
    }

    /**
     * The shown castle's buildings, the keep, its next level's wood cost: the market for wood; "Fill up" shares the
     * spearmen's load between stone and ore, the trade button trades them.
     */
    private void tradeForWood(GameActivity game, int spearmen) throws InterruptedException {
        GameFixture.tap(game.findViewById(R.id.button_buildings_events));
        RecyclerView buildings = GameFixture.findList(f.shown(BuildingListFragment.class).getView());
        GameFixture.waitFor(() -> buildings.getAdapter() != null && buildings.getAdapter().getItemCount() > 1);
        GameFixture.tap(GameFixture.row(buildings, "AvailableUpgradesSection", building -> String.valueOf(building).startsWith("Keep ")));
        RecyclerView keep = GameFixture.findList(f.shown(BuildingDetailFragment.class).getView());
        GameFixture.waitFor(() -> GameFixture.section(keep, "BuildingRequirementSection") != null);
        GameFixture.tap(GameFixture.row(keep, "BuildingRequirementSection", 0));
        ExchangeResourcesFragment market = f.shown(ExchangeResourcesFragment.class);
        RecyclerView list = GameFixture.findList(market.getView());
        GameFixture.waitFor(() -> GameFixture.section(list, "ExchangeResourcesSection") != null);

        // Its stone and ore rows, and "Fill up", which waits for carriers (no tap takes it yet).
        View fillUpRow = GameFixture.row(list, "ExchangeResourcesSection", 2);
        assertFalse(GameFixture.find(fillUpRow, Button.class).isEnabled());
        // 20 spearmen carry 200: "Fill up" shares them between stone and ore (100 each, 50 wood each); the trade button.
        Unit spearman = (Unit) GameSession2.getInstance().getGameState().units.findById(11);
        GameFixture.type(GameFixture.find(GameFixture.tagged(list, TutorialTag.ofUnit(spearman, true).tagName()), EditText.class), spearmen);
        GameFixture.tap(GameFixture.find(GameFixture.row(list, "ExchangeResourcesSection", 2), Button.class));
        long wood = f.game.session.getHabitatList().getResources().getResource(1).getAmount();
        GameFixture.tap(market.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()));
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(1).getAmount() >= wood + 5 * spearmen);
    }

    @Test
    public void withGlobalSilverTheMarketTradesWoodForConquestPoints() throws Exception {
        f = new GameFixture();
        StandInEconomy.makeSilverGlobal(f.server.getWorld());
        f.login();
        exchange200Wood();
        // The conquest point rate (50 wood for one silver), not the market's rate for silver (100).
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(6).getAmount() == 104);
        assertEquals(300, f.game.session.getHabitatList().getResources().getResource(1).getAmount());
    }

    /**
     * The market screen (silver, resource 6) exchanges 200 wood with 20 carriers. Not by a finger: its one route, the
     * keep's castle upgrade row (HabitatUpgradeSection, then SilverRequestSection's trade row), shows only with a
     * habitat upgrade available, which the stand-in's castle has none of.
     */
    private void exchange200Wood() throws InterruptedException {
        ExchangeResourcesFragment screen = f.open(ExchangeResourcesFragment.newInstance(6, 2));
        GameFixture.waitFor(() -> screen.getView() != null);
        SparseIntArray carriers = new SparseIntArray();
        carriers.put(11, 20);
        screen.presenter.setTransportAmounts(carriers);
        SparseIntArray wood = new SparseIntArray();
        wood.put(1, 200);
        screen.presenter.setAmounts(wood);
        screen.presenter.confirmExchange();
    }
}
