package pellanex;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.game.castle.HabitatsTest;
import com.dorrefen.lkclient.GameFixture;

import app.support.MenuIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInWorld;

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
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null // the price: 15 gold
                && ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button) != null);
        ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button).performClick();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(2).getAmount() == 1000);
        assertEquals(485, f.game.session.getPlayer().getGold());
    }

    @Test
    public void bothCheckedCastlesAreRestockedForTheirPricesTogether() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
        PellaNexMassActionFragment screen = f.open(new PellaNexMassActionFragment());
        GameFixture.waitFor(() -> HabitatsTest.row(screen.getView(), "Westwatch") != null);
        HabitatsTest.row(screen.getView(), "Stand-in Castle").findViewById(R.id.habitat_check).performClick();
        HabitatsTest.row(screen.getView(), "Westwatch").findViewById(R.id.habitat_check).performClick();
        GameFixture.fab(screen.getView(), 0).performClick(); // the restock button: the price of both (15 gold each)
        GameFixture.positiveButton(null).performClick();
        GameFixture.waitFor(() -> fullStores(f) == 2);
        assertEquals(470, f.game.session.getPlayer().getGold());
    }

    /** The player's castles whose stone storage is full. */
    private static int fullStores(GameFixture f) {
        int n = 0;
        for (OwnedHabitat castle : f.game.session.getPlayer().getHabitats2()) {
            n += castle.getResources().getResource(2).getAmount() == 1000 ? 1 : 0;
        }
        return n;
    }
}
