package missions.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.lkclient.GameFixture;

import massaction.MassMissionAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The mass missions (the mass-action list's mission entry): the selected habitats start the chosen missions in one batch. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MassMissionsTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void startAllRunsTheMissionsInTheSelectedHabitat() throws Exception {
        f = new GameFixture().login();
        View screen = missionsScreen();
        OwnedHabitat habitat = f.game.session.getHabitatList(); // the castle's missions are chosen until the picker changes them
        GameFixture.finger(GameFixture.fab(screen, 1)); // start all
        GameFixture.waitFor(() -> !habitat.getMissions().isEmpty());
        assertEquals("[missionId=21]", f.serverData("HabitatMission", "missionId").toString());
    }

    @Test
    public void speedUpAllFinishesTheRunningMissionsForTheConfirmedPrice() throws Exception {
        f = new GameFixture().login();
        View screen = missionsScreen();
        OwnedHabitat habitat = f.game.session.getHabitatList();
        GameFixture.finger(GameFixture.fab(screen, 1)); // start all
        GameFixture.waitFor(() -> !habitat.getMissions().isEmpty()); // the mission runs a minute
        assertEquals(R.drawable.iconSpeedUp, GameFixture.icon(GameFixture.fab(screen, 0))); // Speed up, beside Start
        assertEquals(R.drawable.firstActionFab, GameFixture.icon(GameFixture.fab(screen, 1)));
        GameFixture.save(screen.getRootView(), "target/mass-missions.png");
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.finger(GameFixture.fab(screen, 0)); // speed up all: the price is asked first
        View confirm = GameFixture.positiveButton(before);
        GameFixture.save(confirm.getRootView(), "target/mass-missions-price.png");
        assertEquals("Speed up missions|Speeding up costs 1 Gold. You have 500 Gold.|Cancel|Ok|",
                GameFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        GameFixture.finger(confirm);
        GameFixture.waitFor(() -> habitat.getMissions().isEmpty());
        assertEquals(499, f.game.session.getPlayer().getGold()); // one gold per started minute left
    }

    /** The game screen, the drawer's mass actions and their missions row: the screen, its castle's check box ticked by a finger. */
    private View missionsScreen() throws InterruptedException {
        f.showGame();
        View screen = f.openMassAction(MassMissionAction.class).requireView();
        RecyclerView list = GameFixture.findList(screen);
        GameFixture.waitFor(() -> GameFixture.section(list, "MissionsHabitatsSection") != null);
        GameFixture.frames(120); // the fast scroller, shown as the list filled, fades
        GameFixture.finger(GameFixture.row(list, "MissionsHabitatsSection", 0).findViewById(R.id.habitat_check));
        return screen;
    }
}
