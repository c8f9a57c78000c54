package recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.lkclient.GameFixture;

import massaction.MassRecruitmentAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInWorld;

/**
 * The mass recruitment, opened from the drawer's mass actions: its unit row (the unit and the amount ordered) opens the
 * unit choice; each ticked castle recruits as many of the chosen unit as it can pay for, and with no castle ticked the
 * recruit button takes no tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MassRecruitTest {

    private static final int WESTWATCH = 30;

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theUnitChoiceGivesTheSwordmanWhichBothTickedCastlesRecruit() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(WESTWATCH, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
        f.showGame();
        Fragment screen = f.openMassAction(MassRecruitmentAction.class);
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> GameFixture.section(list, "RecruitUnitHabitatsSection") != null
                && GameFixture.section(list, "RecruitUnitHabitatsSection").itemCount2() == 2);
        View recruit = GameFixture.fab(screen.getView(), 0);
        assertFalse(recruit.isEnabled()); // no castle ticked: the button takes no tap
        GameFixture.finger(recruit);
        assertEquals(0, f.serverData("HabitatUnitOrder", "unitId").size());

        GameFixture.finger(GameFixture.row(list, "DisbandUnitSummarySection", 0)); // the unit row: the spearman
        ModalActivity choice = GameFixture.picker(screen.requireActivity());
        RecyclerView units = GameFixture.findList(choice.getWindow().getDecorView());
        GameFixture.waitFor(() -> GameFixture.texts(units).contains("Swordman|"));
        GameFixture.save(choice.getWindow().getDecorView(), "target/mass-recruit-unit-choice.png");
        GameFixture.finger(GameFixture.rowShowing(units, "Swordman"));
        GameFixture.pickerResult(screen.requireActivity(), choice);
        GameFixture.waitFor(() -> GameFixture.texts(list).startsWith("Swordman|0|")); // nothing ticked, nothing ordered

        GameFixture.finger(check(list, "Stand-in Castle"));
        GameFixture.finger(check(list, "Westwatch"));
        GameFixture.waitFor(() -> GameFixture.texts(list).startsWith("Swordman|66|")); // 33 each: their 500 wood
        GameFixture.save(screen.requireActivity().getWindow().getDecorView(), "target/mass-recruit-swordman.png");
        GameFixture.finger(recruit);
        GameFixture.waitFor(() -> f.serverData("HabitatUnitOrder", "unitId").size() == 2);
        assertEquals("[unitId=13, unitId=13]", f.serverData("HabitatUnitOrder", "unitId").toString());
        assertEquals("[orderAmount=33, orderAmount=33]", f.serverData("HabitatUnitOrder", "orderAmount").toString());
    }

    /** The check box of the castle's row (scrolled into view). */
    private static View check(RecyclerView list, String castle) throws InterruptedException {
        return GameFixture.row(list, "RecruitUnitHabitatsSection", habitat -> castle.equals(((OwnedHabitat) habitat).getDisplayName()))
                .findViewById(R.id.habitat_check);
    }
}
