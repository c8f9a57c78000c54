package recruit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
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
 * unit choice, whose Limits set the amount a castle; each ticked castle recruits that amount of the chosen unit (at most
 * what it can pay for), and with no castle ticked the recruit button takes no tap.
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
    public void theChosenUnitAndAmountAreWhatBothTickedCastlesRecruit() throws Exception {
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

        chooseUnit(screen, list, "Swordman", 20); // the unit row: the spearman; the choice: the swordman, 20 a castle
        GameFixture.waitFor(() -> GameFixture.texts(list).startsWith("Swordman|0|")); // nothing ticked, nothing ordered
        GameFixture.finger(check(list, "Stand-in Castle"));
        GameFixture.finger(check(list, "Westwatch"));
        GameFixture.waitFor(() -> GameFixture.texts(list).startsWith("Swordman|40|")); // 20 each (their 500 wood pay for 33)
        GameFixture.save(screen.requireActivity().getWindow().getDecorView(), "target/mass-recruit-swordman.png");
        GameFixture.finger(recruit);
        GameFixture.waitFor(() -> f.serverData("HabitatUnitOrder", "unitId").size() == 2);

        chooseUnit(screen, list, "Spearman", null); // no limit: as many as each castle pays for, their 200 wood 20
        GameFixture.waitFor(() -> GameFixture.texts(list).startsWith("Spearman|0|"));
        GameFixture.finger(check(list, "Stand-in Castle"));
        GameFixture.finger(check(list, "Westwatch"));
        GameFixture.waitFor(() -> GameFixture.texts(list).startsWith("Spearman|40|"));
        GameFixture.finger(recruit);
        GameFixture.waitFor(() -> f.serverData("HabitatUnitOrder", "unitId").size() == 4);
        assertEquals("[unitId=13, unitId=13, unitId=11, unitId=11]", f.serverData("HabitatUnitOrder", "unitId").toString());
        assertEquals("[orderAmount=20, orderAmount=20, orderAmount=20, orderAmount=20]",
                f.serverData("HabitatUnitOrder", "orderAmount").toString());
    }

    /**
     * The unit row opens the unit choice; there, with an amount, its menu's Limits: the unit's amount a castle typed and
     * its row ticked, then the back key; then the unit's row.
     */
    private static void chooseUnit(Fragment screen, RecyclerView list, String unit, Integer amount) throws Exception {
        GameFixture.finger(GameFixture.row(list, "DisbandUnitSummarySection", 0));
        ModalActivity choice = GameFixture.picker(screen.requireActivity());
        RecyclerView units = GameFixture.findList(choice.getWindow().getDecorView());
        GameFixture.waitFor(() -> GameFixture.texts(units).contains(unit + "|"));
        if (amount != null) {
            GameFixture.chooseInMenu(choice, "Limits");
            ModalActivity limits = GameFixture.picker(choice);
            RecyclerView rows = GameFixture.findList(limits.getWindow().getDecorView());
            GameFixture.waitFor(() -> GameFixture.section(rows, "UnitsLimitSection") != null);
            // Its header names the castles' type (a hidden string), not the path of the type's icon.
            TextView header = GameFixture.row(rows, "UnitsLimitSection", -1).findViewById(R.id.toolbar_title);
            assertEquals(limits.getString(PublicHabitat.Type.PublicType.CASTLE.res.getStringRes()), header.getText().toString());
            View row = GameFixture.row(rows, "UnitsLimitSection", 1); // the swordman's (the spearman's has no limit)
            GameFixture.type(GameFixture.find(row, EditText.class), amount);
            GameFixture.finger(GameFixture.find(row, CheckBox.class));
            GameFixture.save(limits.getWindow().getDecorView(), "target/mass-recruit-limits.png");
            limits.getOnBackPressedDispatcher().onBackPressed();
            GameFixture.pickerResult(choice, limits);
        }
        GameFixture.finger(GameFixture.rowShowing(units, unit));
        GameFixture.pickerResult(screen.requireActivity(), choice);
    }

    /** The check box of the castle's row (scrolled into view). */
    private static View check(RecyclerView list, String castle) throws InterruptedException {
        return GameFixture.row(list, "RecruitUnitHabitatsSection", habitat -> castle.equals(((OwnedHabitat) habitat).getDisplayName()))
                .findViewById(R.id.habitat_check);
    }
}
