package pellanex;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.lkclient.GameFixture;

import massaction.MassRestockAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        f = new GameFixture(); // the hub offers the mass restock from two castles (massRestockCastleCount)
        f.server.getWorld().habitats().add(30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
        RecyclerView list = restockScreen();
        GameFixture.finger(check(list, "Stand-in Castle")); // only the first castle ticked
        GameFixture.finger(GameFixture.fab(screen, 0)); // the restock button: the price, 15 gold
        GameFixture.finger(GameFixture.positiveButton(null));
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(2).getAmount() == 1000);
        assertEquals(485, f.game.session.getPlayer().getGold());
    }

    @Test
    public void bothCheckedCastlesAreRestockedForTheirPricesTogether() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
        RecyclerView list = restockScreen();
        GameFixture.finger(check(list, "Stand-in Castle"));
        GameFixture.finger(check(list, "Westwatch"));
        GameFixture.finger(GameFixture.fab(screen, 0)); // the restock button: the price of both (15 gold each)
        GameFixture.finger(GameFixture.positiveButton(null));
        GameFixture.waitFor(() -> fullStores(f) == 2);
        assertEquals(470, f.game.session.getPlayer().getGold());
    }

    private View screen;

    /** The game screen, the drawer's mass actions and their restock row: the restock screen's list, once it lists both castles. */
    private RecyclerView restockScreen() throws InterruptedException {
        f.showGame();
        screen = f.openMassAction(MassRestockAction.class).requireView();
        RecyclerView list = GameFixture.findList(screen);
        GameFixture.waitFor(() -> GameFixture.section(list, "PellaNexHabitatsSection") != null
                && GameFixture.section(list, "PellaNexHabitatsSection").itemCount2() == 2);
        GameFixture.frames(120); // the fast scroller, shown as the list filled, fades
        return list;
    }

    /** The check box of the castle's row (scrolled into view). */
    private static View check(RecyclerView list, String castle) throws InterruptedException {
        return GameFixture.row(list, "PellaNexHabitatsSection", habitat -> castle.equals(((OwnedHabitat) habitat).getDisplayName()))
                .findViewById(R.id.habitat_check);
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
