package com.dorrefen.bk.ui.game.castle.building.exchangeres;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.util.SparseIntArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.HabitatsTest;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;

import server.StandInEconomy;
import server.StandInWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The market's exchange screen trades wood for silver on the stand-in server, carried by the habitat's units (of the castle
 * shown, also a further one); in a world with global silver it trades the wood for conquest points.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void exchangingWoodBringsSilver() throws Exception {
        f = new GameFixture().login();
        exchange200Wood();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(6).getAmount() == 102);
        assertEquals(300, f.game.session.getHabitatList().getResources().getResource(1).getAmount());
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

    @Test
    public void theSecondCastlesMarketTradesItsOwnWood() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() != null);
        // The toolbar title opens the habitat list; its row of the second castle shows that castle.
        ((ViewGroup) game.getNavigator().getToolbarView()).getChildAt(0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(game).getNextStartedActivityForResult();
        ModalActivity list = Robolectric.buildActivity(ModalActivity.class, opened.intent).setup().get();
        Fragment picker = list.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.waitFor(() -> HabitatsTest.row(picker.getView(), "Westwatch") != null);
        HabitatsTest.row(picker.getView(), "Westwatch").performClick();
        shadowOf(game).receiveResult(opened.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getId2() == 30);
        exchangeWood(10, 100); // its 10 spearmen carry 100 wood
        GameFixture.waitFor(() -> f.server.getWorld().habitats().resources(30).get(6) == 101);
        assertEquals(400L, (long) f.server.getWorld().habitats().resources(30).get(1));
        assertEquals(100L, (long) f.server.getWorld().habitats().resources(StandInWorld.HABITAT_ID).get(6)); // the first castle's silver
    }

    /** The market screen (silver, resource 6) exchanges 200 wood with 20 carriers. */
    private void exchange200Wood() throws InterruptedException {
        exchangeWood(20, 200);
    }

    /** The market screen (silver, resource 6) of the castle shown exchanges the wood with the spearmen as carriers. */
    private void exchangeWood(int spearmen, int amount) throws InterruptedException {
        ExchangeResourcesFragment screen = f.open(ExchangeResourcesFragment.newInstance(6, 2));
        GameFixture.waitFor(() -> screen.getView() != null);
        SparseIntArray carriers = new SparseIntArray();
        carriers.put(11, spearmen);
        screen.presenter.setTransportAmounts(carriers);
        SparseIntArray wood = new SparseIntArray();
        wood.put(1, amount);
        screen.presenter.setAmounts(wood);
        screen.presenter.confirmExchange();
    }
}
