package com.dorrefen.bk.ui.game.castle.building;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.section.Section;
import app.mission.MissionDetailFragment;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.ui.game.castle.units.DisbandUnitsFragment;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The keep's screen lists its missions (ui.sections.MissionsSection; a row opens the mission, the first
 * button the pop-up that starts the ticked ones) and offers disbanding its units
 * (ui.sections.UnitsDisbandSection; the row opens the disband screen).
 */
@RunWith(RobolectricTestRunner.class)
public class KeepMissionsAndDisbandTest {

    /**
     * Created only in openKeep, so every test must call openKeep before stop runs after it.
     */
    private GameFixture f;
    private BuildingDetailFragment keep;

    @After
    public void stop() {
        f.stop();
    }

    /**
     * Waits until the named section is in the list, so the row lookups that follow can find it;
     * each test asks for the section it drives.
     */
    private RecyclerView openKeep(String section) throws Exception {
        f = new GameFixture().login();
        f.openBuildingList();
        GameFixture.finger(f.buildingRow("Keep"));
        keep = f.shown(BuildingDetailFragment.class);
        RecyclerView list = GameFixture.findList(keep.getView());
        GameFixture.waitFor(() -> GameFixture.section(list, section) != null);
        return list;
    }

    @Test
    public void aMissionRowOfTheKeepOpensTheMission() throws Exception {
        RecyclerView list = openKeep("MissionsSection");
        // Mission 21 is fetched from the game state so that its localized name can serve as the
        // row text that clickRow looks for.
        Mission overtime = (Mission) GameSession2.getInstance().getGameState().missions.findById(21);
        GameFixture.clickRow(list, overtime.getName(f.activity));
        assertEquals(21, f.shown(MissionDetailFragment.class).requireArguments().getInt("ARG_MISSION_ID")); // pushed on the tab
    }

    @Test
    public void theMissionsButtonOfTheKeepStartsTheTickedMissions() throws Exception {
        RecyclerView list = openKeep("MissionsSection");
        // Kept so that the wait can tell the new pop-up apart from a dialog ShadowDialog recorded
        // earlier, such as the one that may still be latest after login.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        Section missions = GameFixture.section(list, "MissionsSection");
        // The button sits in the section's last row: with 3 items it is row 2, found as
        // itemCount2() minus one.
        GameFixture.finger(GameFixture.find(GameFixture.row(list, "MissionsSection", missions.itemCount2() - 1), Button.class)); // the missions list's first button
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        GameFixture.finger(GameFixture.find(popup, CheckBox.class)); // the Overtime row's tick
        // Read from resources so that the match follows the app's own wording.
        String execute = f.activity.getString(com.dorrefen.bk.R.string.execute_missions);
        // Execute is found by its text among all of the pop-up's text views; get() throws if no
        // view shows that text.
        GameFixture.finger(GameFixture.findAll(popup, TextView.class).stream().filter(t -> t.getText().toString().equals(execute)).findFirst().get());
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getMissions().isEmpty());
        assertEquals("[missionId=21]", f.serverData("HabitatMission", "missionId").toString());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aMissionTickedThenUntickedInThePopUpIsNotStarted() throws Exception {
        RecyclerView list = openKeep("MissionsSection");
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        Section missions = GameFixture.section(list, "MissionsSection");
        GameFixture.finger(GameFixture.find(GameFixture.row(list, "MissionsSection", missions.itemCount2() - 1), Button.class));
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        GameFixture.finger(GameFixture.find(popup.getWindow().getDecorView(), CheckBox.class)); // the Overtime row's tick
        // The same check box is tapped a second time, which leaves no mission ticked.
        GameFixture.finger(GameFixture.find(popup.getWindow().getDecorView(), CheckBox.class)); // taken back
        String execute = f.activity.getString(com.dorrefen.bk.R.string.execute_missions);
        GameFixture.finger(GameFixture.findAll(popup.getWindow().getDecorView(), TextView.class).stream().filter(t -> t.getText().toString().equals(execute)).findFirst().get());
        // With nothing ticked, the pop-up's closing is the only sign that Execute was handled.
        GameFixture.waitFor(() -> !popup.isShowing()); // sent with no mission
        assertEquals("[]", f.serverData("HabitatMission", "missionId").toString());
    }

    @Test
    public void theDisbandRowOfTheKeepOpensTheDisbandScreen() throws Exception {
        RecyclerView list = openKeep("UnitsDisbandSection");
        GameFixture.clickRow(list, f.activity.getString(com.dorrefen.bk.R.string.units_disband));
        // This passes as soon as shown finds the disband fragment; its content is not checked.
        f.shown(DisbandUnitsFragment.class); // pushed on the tab
    }
}
