package recruit;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.game.castle.HabitatsTest;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInWorld;

/** The mass recruitment: each selected habitat recruits as many of the chosen unit as it can pay for. */
@RunWith(RobolectricTestRunner.class)
public class MassRecruitTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void recruitAllOrdersTheUnitInTheSelectedHabitat() throws Exception {
        f = new GameFixture().login();
        RecruitUnitsMassActionFragment screen = f.open(new RecruitUnitsMassActionFragment());
        f.selectHabitat(screen); // once the habitats and the unit are shown
        screen.presenter.submitRecruit();
        GameFixture.waitFor(() -> !f.serverData("HabitatUnitOrder", "unitId").isEmpty());
        assertEquals("[unitId=11]", f.serverData("HabitatUnitOrder", "unitId").toString());
    }

    @Test
    public void bothCheckedCastlesRecruitTheUnit() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
        RecruitUnitsMassActionFragment screen = f.open(new RecruitUnitsMassActionFragment());
        GameFixture.waitFor(() -> HabitatsTest.row(screen.getView(), "Westwatch") != null);
        HabitatsTest.row(screen.getView(), "Stand-in Castle").findViewById(R.id.habitat_check).performClick();
        HabitatsTest.row(screen.getView(), "Westwatch").findViewById(R.id.habitat_check).performClick();
        GameFixture.fab(screen.getView(), 0).performClick(); // the recruit button
        GameFixture.waitFor(() -> f.serverData("HabitatUnitOrder", "unitId").size() == 2);
        GameFixture.waitFor(() -> recruiting(f) == 2);
    }

    /** The player's castles with units being recruited. */
    private static int recruiting(GameFixture f) {
        int n = 0;
        for (OwnedHabitat castle : f.game.session.getPlayer().getHabitats2()) {
            n += castle.getUnitOrders().isEmpty() ? 0 : 1;
        }
        return n;
    }
}
