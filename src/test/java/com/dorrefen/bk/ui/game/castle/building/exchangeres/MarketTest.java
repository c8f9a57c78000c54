package com.dorrefen.bk.ui.game.castle.building.exchangeres;

import static org.junit.Assert.assertEquals;

import android.util.SparseIntArray;

import com.dorrefen.lkclient.GameFixture;

import server.StandInEconomy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The market's exchange screen trades wood for silver on the stand-in server, carried by the habitat's units; in a world
 * with global silver it trades the wood for conquest points.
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

    /** The market screen (silver, resource 6) exchanges 200 wood with 20 carriers. */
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
