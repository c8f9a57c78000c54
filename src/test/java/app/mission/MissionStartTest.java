package app.mission;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.R;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The mission screen's start action runs the mission on the stand-in server; its gold action then cancels it. */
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
}
