package com.dorrefen.bk.ui.game.castle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.dorrefen.lkclient.LkActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInCity;
import server.StandInWorld;

/** The start screen's dialogs after the player lost all castles: starting again with a new castle. */
@RunWith(RobolectricTestRunner.class)
public class StartAgainTest {

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void aPlayerWhoLostAllCastlesStartsAgainWithANewCastle() throws Exception {
        StandInCity.loseAllCastles(f.server.getWorld());
        // The login's answer is the game-over command: its dialog, confirmed, asks for a new castle.
        LkActivity start = play();
        GameFixture.finger(showDialog("Game over|").findViewById(R.id.positive_button));
        GameFixture.waitFor(() -> f.game.session.isConnected());
        assertEquals(StandInWorld.HABITAT_ID, f.game.session.getHabitatList().getId2());
        assertEquals(GameActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void takingTheAlliancesHelpStartsAgainWithANewCastle() throws Exception {
        // The login's answer offers the alliance's help: its dialog's "Alliance help" asks for a new castle with help.
        StandInCity.loseAllCastlesWithAllianceHelp(f.server.getWorld());
        play();
        GameFixture.finger(showDialog("Castles lost|").findViewById(R.id.positive_button));
        GameFixture.waitFor(() -> f.game.session.isConnected());
        assertEquals("true", StandInCity.allianceHelpAccepted(f.server.getWorld()));
        assertEquals(StandInWorld.HABITAT_ID, f.game.session.getHabitatList().getId2());
    }

    @Test
    public void decliningTheAlliancesHelpStartsAgainAfterTheGameOverDialog() throws Exception {
        StandInCity.loseAllCastlesWithAllianceHelp(f.server.getWorld());
        play();
        GameFixture.finger(showDialog("Castles lost|").findViewById(R.id.negative_button));
        GameFixture.finger(showDialog("Game over|").findViewById(R.id.positive_button));
        GameFixture.waitFor(() -> f.game.session.isConnected());
        assertEquals("false", StandInCity.allianceHelpAccepted(f.server.getWorld()));
    }

    /** The start screen's Play, tapped once it is enabled. */
    private LkActivity play() throws Exception {
        GameFixture.finger(f.startScreen().findViewById(R.id.play_button));
        return f.start;
    }

    /** The shown dialog whose texts start so. */
    private static Dialog showDialog(String texts) throws Exception {
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && GameFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith(texts));
        return ShadowDialog.getLatestDialog();
    }
}
