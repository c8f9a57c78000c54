package app.zenbelor;

import static org.junit.Assert.assertTrue;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.lkclient.GameFixture;

import app.support.MenuIds;
import server.StandInEconomy;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The merchant mass action saves the selected habitats and pays the automatic trading's period. */
@RunWith(RobolectricTestRunner.class)
public class AutomaticTradingTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void activatingSavesTheHabitatsAndPaysThePeriod() throws Exception {
        f = new GameFixture().login();
        MerchantMassActionFragment screen = f.open(new MerchantMassActionFragment());
        OwnedHabitat habitat = f.game.session.getHabitatList();
        GameFixture.waitFor(() -> GameFixture.findList(screen.getView()).getAdapter().getItemCount() > 0);
        screen.presenter.onHabitatSelected(habitat, true);
        ((MerchantPresenter) screen.presenter).onMassActionClicked(); // the screen's activate button
        ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button).performClick();
        GameFixture.waitFor(() -> f.game.session.getPlayer().getGold() == 500 - 140);
        assertTrue(StandInEconomy.isAutomaticTradingActive(f.server.getWorld()));
    }
}
