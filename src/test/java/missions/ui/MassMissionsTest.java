package missions.ui;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;


import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The mass missions (the mass-action list's mission entry): the selected habitats start the chosen missions in one batch. */
@RunWith(RobolectricTestRunner.class)
public class MassMissionsTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void startAllRunsTheMissionsInTheSelectedHabitat() throws Exception {
        f = new GameFixture().login();
        MissionsMassActionFragment screen = f.open(new MissionsMassActionFragment());
        OwnedHabitat habitat = f.selectHabitat(screen); // the castle's missions are chosen until the picker changes them
        screen.presenter.startSelectedMissions();
        GameFixture.waitFor(() -> !habitat.getMissions().isEmpty());
        assertEquals("[missionId=21]", f.serverData("HabitatMission", "missionId").toString());
    }

    @Test
    public void speedUpAllFinishesTheRunningMissionsForTheConfirmedPrice() throws Exception {
        f = new GameFixture().login();
        MissionsMassActionFragment screen = f.open(new MissionsMassActionFragment());
        OwnedHabitat habitat = f.selectHabitat(screen);
        screen.presenter.startSelectedMissions();
        GameFixture.waitFor(() -> !habitat.getMissions().isEmpty()); // the mission runs a minute
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.fab(screen.getView(), 0).performClick(); // speed up all: the price is asked first
        View confirm = GameFixture.positiveButton(before);
        confirm.performClick();
        GameFixture.waitFor(() -> habitat.getMissions().isEmpty());
        assertEquals(499, f.game.session.getPlayer().getGold()); // one gold per started minute left
    }
}
