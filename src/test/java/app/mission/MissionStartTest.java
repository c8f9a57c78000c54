package app.mission;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.R;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInWorld;

/**
 * The mission screen's start action runs the mission on the stand-in server; its gold action then cancels it.
 * Past half its time the screen's action finishes the mission instead.
 */
@RunWith(RobolectricTestRunner.class)
public class MissionStartTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void startingAMissionRunsItOnTheServer() throws Exception {
        f = new GameFixture().login();
        MissionDetailFragment screen = f.open(MissionDetailFragment.newInstance(21));
        screen.presenter.showCastleUpgrade();
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getMissions().isEmpty());
        assertEquals("[missionId=21]", f.serverData("HabitatMission", "missionId").toString());

        screen.presenter.showSpeedupOption(); // the running mission's button (before its half time)
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getMissions().isEmpty());
        assertEquals("[]", f.serverData("HabitatMission", "missionId").toString());
    }

    @Test
    public void aMissionPastItsHalfTimeIsFinishedFromItsScreen() throws Exception {
        f = new GameFixture();
        // The minute's mission began 31 s ago: it may be finished (state 2), the server ends it in 29 s.
        f.server.getWorld().executeMissionStartedAt("21", String.valueOf(StandInWorld.HABITAT_ID), System.currentTimeMillis() - 31_000);
        f.login();
        MissionDetailFragment screen = f.open(MissionDetailFragment.newInstance(21));
        GameFixture.waitFor(() -> GameFixture.fab(screen.getView(), 0).getVisibility() == android.view.View.VISIBLE);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.fab(screen.getView(), 0).performClick(); // the finish button: HabitatAction/speedupMission after the confirmation
        GameFixture.positiveButton(before).performClick();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getMissions().isEmpty());
        assertEquals(498, f.game.session.getPlayer().getGold()); // finished for the stand-in's price, not cancelled
    }
}
