package app.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StandInWorld;

/**
 * The mission screen, opened from the keep's missions: its button starts the mission on the stand-in server, then
 * speeds it up for the gold its prompt names (HabitatAction/speedupMission: finished with its yield). Past half its
 * time the button finishes the mission for that gold.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class MissionStartTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    /** Opens the keep from the game screen's building list, then its Overtime mission; answers the mission's button. */
    private View openOvertime() throws InterruptedException {
        f.openBuildingList();
        GameFixture.finger(f.buildingRow("Keep"));
        f.shown(BuildingDetailFragment.class);
        String overtime = ((Mission) GameSession2.getInstance().getGameState().missions.findById(21)).getName(f.activity);
        GameFixture.waitFor(() -> f.row(row -> ("|" + GameFixture.texts(row)).contains("|" + overtime + "|")) != null);
        GameFixture.finger(f.row(row -> ("|" + GameFixture.texts(row)).contains("|" + overtime + "|")));
        MissionDetailFragment screen = f.shown(MissionDetailFragment.class);
        GameFixture.waitFor(() -> GameFixture.texts(screen.getView()).contains("Extra work that brings in wood and stone.|"));
        GameFixture.waitFor(() -> GameFixture.fab(screen.getView(), 0).isShown());
        return GameFixture.fab(screen.getView(), 0);
    }

    @Test
    public void theMissionsButtonStartsItThenSpeedsItUpForItsGold() throws Exception {
        f = new GameFixture().login();
        View button = openOvertime();
        GameFixture.finger(button); // start: HabitatAction/executeMission
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getMissions().isEmpty());
        assertEquals("[missionId=21]", f.serverData("HabitatMission", "missionId").toString());

        Thread.sleep(1_000); // the button takes one tap a second
        GameFixture.waitFor(button::isShown); // now the running mission's speed-up, before its half time
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.finger(button);
        GameFixture.finger(GameFixture.positiveButton(before)); // the prompt's 5 gold
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getMissions().isEmpty());
        assertEquals("[]", f.serverData("HabitatMission", "missionId").toString());
        assertEquals("[gold=495]", f.serverData("Player", "gold").toString());
    }

    @Test
    public void aMissionPastItsHalfTimeIsFinishedFromItsScreen() throws Exception {
        f = new GameFixture();
        // The minute's mission began 31 s ago: it may be finished (state 2), the server ends it in 29 s.
        f.server.getWorld().executeMissionStartedAt("21", String.valueOf(StandInWorld.HABITAT_ID), System.currentTimeMillis() - 31_000);
        f.login();
        View button = openOvertime();
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.finger(button); // the finish button: HabitatAction/speedupMission after the confirmation
        GameFixture.finger(GameFixture.positiveButton(before));
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getMissions().isEmpty());
        assertEquals("[gold=495]", f.serverData("Player", "gold").toString()); // finished for its price, not cancelled
    }

    @Test
    public void aSpeedUpThePlayersGoldDoesNotCoverIsRefusedAndTheMissionRuns() throws Exception {
        f = new GameFixture();
        f.server.getWorld().spendGold(500); // the player has no gold left
        f.server.getWorld().executeMission("21", String.valueOf(StandInWorld.HABITAT_ID));
        f.login();
        View button = openOvertime(); // the running mission's speed-up
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.finger(button);
        GameFixture.finger(GameFixture.positiveButton(before)); // the prompt's 5 gold
        GameFixture.waitFor(() -> GameFixture.dialogShows("You do not have enough gold."));
        assertEquals("[missionId=21]", f.serverData("HabitatMission", "missionId").toString());
        assertEquals(1, f.game.session.getHabitatList().getMissions().size());
        assertTrue(button.isShown());
    }
}
