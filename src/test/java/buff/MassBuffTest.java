package buff;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.lkclient.GameFixture;

import java.util.List;

import massaction.MassBuffAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInWorld;

/** The mass buff screen activates the buff in the selected habitats for gold, after the confirm pop-up. */
@RunWith(RobolectricTestRunner.class)
public class MassBuffTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theSelectedHabitatGetsTheBuff() throws Exception {
        f = new GameFixture().login();
        RecyclerView list = buffScreen(1); // the buff and the habitats are loaded and listed
        GameFixture.finger(check(list, "Stand-in Castle"));
        GameFixture.finger(GameFixture.fab(screen, 0)); // the confirm button
        GameFixture.finger(GameFixture.positiveButton(null));
        GameFixture.waitFor(() -> f.game.session.getHabitatList().findBuffById(61) != null);
        assertEquals(490, f.game.session.getPlayer().getGold());
    }

    @Test
    public void bothCheckedCastlesGetTheBuff() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
        RecyclerView list = buffScreen(2);
        GameFixture.finger(check(list, "Stand-in Castle"));
        GameFixture.finger(check(list, "Westwatch"));
        GameFixture.finger(GameFixture.fab(screen, 0)); // the confirm button
        GameFixture.finger(GameFixture.positiveButton(null));
        GameFixture.waitFor(() -> buffed(f) == 2);
        assertEquals(List.of("id=10-buff-61", "id=30-buff-61"), f.serverData("HabitatBuff", "id"));
        assertEquals(480, f.game.session.getPlayer().getGold());
    }

    private View screen;

    /** The game screen, the drawer's mass actions and their buff row: the buff screen's list, once it lists the castles. */
    private RecyclerView buffScreen(int castles) throws InterruptedException {
        f.showGame();
        screen = f.openMassAction(MassBuffAction.class).requireView();
        RecyclerView list = GameFixture.findList(screen);
        GameFixture.waitFor(() -> GameFixture.section(list, "BuffHabitatsSection") != null
                && GameFixture.section(list, "BuffHabitatsSection").itemCount2() == castles);
        GameFixture.frames(120); // the fast scroller, shown as the list filled, fades
        return list;
    }

    /** The check box of the castle's row (scrolled into view). */
    private static View check(RecyclerView list, String castle) throws InterruptedException {
        return GameFixture.row(list, "BuffHabitatsSection", habitat -> castle.equals(((OwnedHabitat) habitat).getDisplayName()))
                .findViewById(R.id.habitat_check);
    }

    /** The player's castles with the buff running. */
    private static int buffed(GameFixture f) {
        int n = 0;
        for (OwnedHabitat habitat : f.game.session.getPlayer().getHabitats2()) {
            n += habitat.findBuffById(61) != null ? 1 : 0;
        }
        return n;
    }
}
