package app.exchange;

import static org.junit.Assert.assertTrue;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.lkclient.GameFixture;

import server.StandInEconomy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The mass market screen trades the selected habitats' resources for silver on the stand-in server; in a world with
 * global silver for conquest points.
 */
@RunWith(RobolectricTestRunner.class)
public class MassMarketTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theSelectedHabitatTradesForSilver() throws Exception {
        f = new GameFixture().login();
        ExchangeResourcesMassActionFragment screen = f.open(new ExchangeResourcesMassActionFragment());
        OwnedHabitat habitat = f.game.session.getHabitatList();
        GameFixture.waitFor(() -> GameFixture.findList(screen.getView()).getAdapter().getItemCount() > 0);
        screen.presenter.onHabitatSelected(habitat, true);
        screen.presenter.performExchange(); // the screen's exchange button
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(6).getAmount() > 100);
        assertTrue(f.game.session.getHabitatList().getResources().getResource(1).getAmount() < 500
                || f.game.session.getHabitatList().getResources().getResource(2).getAmount() < 500);
    }

    @Test
    public void withGlobalSilverTheSelectedHabitatTradesForConquestPoints() throws Exception {
        f = new GameFixture();
        StandInEconomy.makeSilverGlobal(f.server.getWorld());
        f.login();
        ExchangeResourcesMassActionFragment screen = f.open(new ExchangeResourcesMassActionFragment());
        OwnedHabitat habitat = f.game.session.getHabitatList();
        GameFixture.waitFor(() -> GameFixture.findList(screen.getView()).getAdapter().getItemCount() > 0);
        screen.presenter.onHabitatSelected(habitat, true);
        screen.presenter.performExchange(); // the screen's exchange button
        // All wood, stone and ore at the conquest point rate (50 for one silver).
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(1).getAmount() < 50);
        assertTrue(f.game.session.getHabitatList().getResources().getResource(6).getAmount() > 100);
    }
}
