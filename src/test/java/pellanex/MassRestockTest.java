package pellanex;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.lkclient.GameFixture;

import app.support.MenuIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The mass restock screen asks the server's price, then restocks the selected habitats for it. */
@RunWith(RobolectricTestRunner.class)
public class MassRestockTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void restockingFillsTheStorageForTheAskedPrice() throws Exception {
        f = new GameFixture().login();
        PellaNexMassActionFragment screen = f.open(new PellaNexMassActionFragment());
        OwnedHabitat habitat = f.game.session.getHabitatList();
        GameFixture.waitFor(() -> GameFixture.findList(screen.getView()).getAdapter().getItemCount() > 0);
        screen.presenter.onHabitatSelected(habitat, true);
        ((PellaNexMassActionPresenterContract) screen.presenter).onSelectionChanged(); // the confirm button
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null // the price: 45 gold
                && ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button) != null);
        ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button).performClick();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(2).getAmount() == 2000);
        assertEquals(455, f.game.session.getPlayer().getGold());
    }
}
