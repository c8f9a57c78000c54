package com.dorrefen.bk.ui.game.castle.building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import app.inbox.InboxTest;
import app.mission.MissionDetailFragment;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.ui.game.castle.units.DisbandUnitsFragment;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import server.StandInWorld;

/**
 * The keep's screen lists its missions (ui.sections.MissionsSection; a row opens the mission, the first
 * button the pop-up that starts the ticked ones) and offers disbanding its units
 * (ui.sections.UnitsDisbandSection; the row opens the disband screen).
 */
@RunWith(RobolectricTestRunner.class)
public class KeepMissionsAndDisbandTest {

    private GameFixture f;
    private InboxTest.Host host;
    private BuildingDetailFragment keep;

    @After
    public void stop() {
        f.stop();
    }

    private RecyclerView openKeep(String section) throws Exception {
        f = new GameFixture().login();
        host = Robolectric.buildActivity(InboxTest.Host.class).setup().get();
        keep = BuildingDetailFragment.newInstance(StandInWorld.KEEP, 0, true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, keep).commitNow();
        RecyclerView list = GameFixture.findList(keep.getView());
        GameFixture.waitFor(() -> GameFixture.section(list, section) != null);
        return list;
    }

    @Test
    public void aMissionRowOfTheKeepOpensTheMission() throws Exception {
        RecyclerView list = openKeep("MissionsSection");
        Mission overtime = (Mission) GameSession2.getInstance().getGameState().missions.findById(21);
        GameFixture.clickRow(list, overtime.getName(host));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(MissionDetailFragment.class, opened.getSerializableExtra("fragment-class"));
        assertEquals(21, opened.getBundleExtra("fragment-arguments").getInt("ARG_MISSION_ID"));
    }

    @Test
    public void theMissionsButtonOfTheKeepStartsTheTickedMissions() throws Exception {
        openKeep("MissionsSection");
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        keep.presenter.clearBadge(); // the missions list's first button
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        View popup = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        CheckBox tick = GameFixture.find(popup, CheckBox.class); // the Overtime row's tick
        tick.setPressed(true); // a finger's tap (the cell takes pressed changes only)
        tick.performClick();
        assertTrue(GameFixture.click(popup, host.getString(com.dorrefen.bk.R.string.execute_missions)));
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getMissions().isEmpty());
        assertEquals("[missionId=21]", f.serverData("HabitatMission", "missionId").toString());
    }

    @Test
    public void theDisbandRowOfTheKeepOpensTheDisbandScreen() throws Exception {
        RecyclerView list = openKeep("UnitsDisbandSection");
        GameFixture.clickRow(list, host.getString(com.dorrefen.bk.R.string.units_disband));
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(DisbandUnitsFragment.class, opened.getSerializableExtra("fragment-class"));
    }
}
