/*
 * Reaches the disband screen through the building list, the keep's detail and its disband row, and
 * checks that disbanding removes units on the server fixture and in the client's local unit
 * groups. The first test chooses all twenty spearmen with the select-all row. The second drags the
 * slider to its middle, which chooses ten. It then types four into the amount field, which
 * replaces the slider's choice, and expects sixteen spearmen to remain. Each confirmation is found
 * by recording the latest dialog before the disband row is clicked and passing it to
 * positiveButton.
 */
package com.dorrefen.bk.ui.game.castle.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The disband screen dismisses the units chosen of the habitat on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DisbandUnitsTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void disbandingRemovesTheChosenUnits() throws Exception {
        f = new GameFixture().login();
        androidx.fragment.app.Fragment screen = openDisband();
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> GameFixture.section(list, "SelectAllUnitsSection") != null);
        // Row 0 of the select-all section selects every unit at home; the header text below
        // confirms it with 20.
        GameFixture.finger(GameFixture.row(list, "SelectAllUnitsSection", 0)); // all the units at home: 20 spearmen
        GameFixture.waitFor(() -> GameFixture.texts(list).startsWith("Deselect all units|All 20 units are selected|"));
        // Recorded before the click, so positiveButton is given the dialog that was shown before
        // the disband row opened its own.
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.clickRow(list, screen.getString(R.string.disbandUnits));
        GameFixture.finger(GameFixture.positiveButton(before));
        // Polls the client's local amount of unit 11 until it is zero; the server's count for the
        // same id is then asserted.
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getLocalUnitGroups().getFirstAmounts().get(11) == 0);
        assertEquals(0, (int) f.server.getWorld().units().get(11));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theAmountTypedIntoTheFieldIsDisbanded() throws Exception {
        f = new GameFixture().login();
        androidx.fragment.app.Fragment screen = openDisband();
        android.app.Activity modal = screen.requireActivity();
        RecyclerView list = GameFixture.findList(screen.getView());

        // The spearmen's slider (20 at home) spans their row: dragged by a finger to its middle, it chooses half of them.
        GameFixture.waitFor(() -> GameFixture.find(list, SeekBar.class) != null && GameFixture.find(list, SeekBar.class).isShown());
        SeekBar slider = GameFixture.find(list, SeekBar.class);
        // Half of the slider's width over 20 spearmen: 20 × 0.5 = 10, the amount the button
        // section is polled for next.
        GameFixture.drag(slider, 0.5f);
        GameFixture.save(modal.getWindow().getDecorView(), "target/disband-slider.png");
        // Item 0 of the disband button section holds the amount currently chosen.
        GameFixture.waitFor(() -> Integer.valueOf(10).equals(GameFixture.section(list, "DisbandUnitsButtonSection").getItem(0)));

        // The spearmen's amount field, typed into as a user does; then the disband row and its dialog.
        assertTrue(GameFixture.texts(list).startsWith("Select all units|20 units at home|Defensive units|"));
        EditText field = GameFixture.find(list, EditText.class);
        GameFixture.finger(field);
        // Typed after a tap on the field, as a user would; 4 replaces the slider's 10.
        field.setText("4");
        GameFixture.waitFor(() -> Integer.valueOf(4).equals(GameFixture.section(list, "DisbandUnitsButtonSection").getItem(0)));
        assertEquals("4", GameFixture.find(list, EditText.class).getText().toString()); // the field shows the amount chosen
        GameFixture.waitFor(() -> GameFixture.texts(list).contains("|Disband units|Units to disband: 4|"));
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.clickRow(list, modal.getString(R.string.disbandUnits));
        GameFixture.finger(GameFixture.positiveButton(before));

        // The spearman's id is looked up by its identifier in the game state rather than written
        // as a number.
        int spearman = ((Unit) GameSession2.getInstance().getGameState().units.findByIdentifier("Spearman")).getId();
        // 20 at home minus the 4 disbanded leaves 16, checked on the server and then in the
        // client.
        GameFixture.waitFor(() -> f.server.getWorld().units().get(spearman) == 16);
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getLocalUnitGroups().getFirstAmounts().get(spearman) == 16);
    }

    /** The keep's disband row (the keep opened from the building list) opens the disband screen. */
    private androidx.fragment.app.Fragment openDisband() throws InterruptedException {
        // Building list, then the keep's row, then its detail list, where the disband section
        // loads after the screen appears.
        f.openBuildingList();
        GameFixture.finger(f.buildingRow("Keep"));
        RecyclerView keepList = GameFixture.findList(f.shown(BuildingDetailFragment.class).getView());
        GameFixture.waitFor(() -> GameFixture.section(keepList, "UnitsDisbandSection") != null);
        GameFixture.row(keepList, "UnitsDisbandSection", 0);
        // Checks the section's header and its row, which shows 20 units at home.
        assertTrue(GameFixture.texts(keepList).contains("|Disbanding|Disband units|Units at home: 20|")); // its header and row
        GameFixture.clickRow(keepList, f.activity.getString(R.string.units_disband));
        return f.shown(DisbandUnitsFragment.class);
    }
}
