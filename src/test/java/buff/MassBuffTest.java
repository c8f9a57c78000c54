package buff;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.game.castle.HabitatsTest;
import com.dorrefen.lkclient.GameFixture;

import app.support.MenuIds;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        BuffMassActionFragment screen = f.open(new BuffMassActionFragment());
        OwnedHabitat habitat = f.game.session.getHabitatList();
        // The buff and the habitats are loaded and listed.
        GameFixture.waitFor(() -> GameFixture.findList(screen.getView()).getAdapter().getItemCount() > 0);
        screen.presenter.onHabitatSelected(habitat, true);
        screen.presenter.confirmMassAction();
        ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button).performClick();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().findBuffById(61) != null);
        assertEquals(490, f.game.session.getPlayer().getGold());
    }

    @Test
    public void bothCheckedCastlesGetTheBuff() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
        BuffMassActionFragment screen = f.open(new BuffMassActionFragment());
        GameFixture.waitFor(() -> HabitatsTest.row(screen.getView(), "Westwatch") != null);
        HabitatsTest.row(screen.getView(), "Stand-in Castle").findViewById(R.id.habitat_check).performClick();
        HabitatsTest.row(screen.getView(), "Westwatch").findViewById(R.id.habitat_check).performClick();
        GameFixture.fab(screen.getView(), 0).performClick(); // the confirm button
        GameFixture.positiveButton(null).performClick();
        GameFixture.waitFor(() -> buffed(f) == 2);
        assertEquals(List.of("id=10-buff-61", "id=30-buff-61"), f.serverData("HabitatBuff", "id"));
        assertEquals(480, f.game.session.getPlayer().getGold());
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
