package com.dorrefen.bk.ui.start;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.view.dialog.EditTextDialog;
import com.dorrefen.lkclient.GameFixture;
import com.dorrefen.lkclient.LkActivity;
import com.google.android.material.textfield.TextInputLayout;

import events.JoinWorldEvent;
import server.StandInEntry;
import server.StandInWorld;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Entering a world without a player in it: under a name asked for, by direct play, by a join request. */
@RunWith(RobolectricTestRunner.class)
public class WorldEntryTest {

    private GameFixture fixture;
    private StandInEntry.State entry;

    @Before
    public void startServer() throws Exception {
        fixture = new GameFixture();
        entry = StandInEntry.of(fixture.server.getWorld());
        entry.joined = false;
    }

    @After
    public void stopServer() {
        fixture.stop();
    }

    private void assertGameOpensAs(LkActivity start, String nick) throws InterruptedException {
        GameFixture.waitFor(() -> fixture.game.session.isConnected());
        Intent game = shadowOf(start).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(nick, fixture.game.session.getPlayer().getName());
    }

    @Test
    public void playWithoutAPlayerAsksForItsNameAndJoinsTheWorld() throws Exception {
        // Not the first start after the install (whose question shows over Play: StartDialogsTest).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("FIRST_START", false).commit();
        LkActivity start = fixture.startScreen();
        GameFixture.finger(start.findViewById(R.id.play_button));
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EditTextDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ViewGroup fields = prompt.findViewById(R.id.edit_text_dialog_fields);
        ((TextInputLayout) fields.getChildAt(0)).getEditText().setText("Lancelot");
        GameFixture.finger(prompt.findViewById(R.id.edit_text_dialog_negative)); // the dialog's OK
        assertGameOpensAs(start, "Lancelot");
    }

    @Test
    public void directPlayCreatesThePlayerOnTheFirstStart() throws Exception {
        entry.directPlay = true;
        LkActivity start = Robolectric.buildActivity(LkActivity.class).setup().get();
        assertGameOpensAs(start, "Knight" + StandInWorld.PLAYER_ID);
    }

    @Test
    public void aJoinRequestJoinsTheWorldUnderAServerChosenName() throws Exception {
        LkActivity start = fixture.startScreen();
        EventBus.getDefault().post(new JoinWorldEvent(StandInWorld.WORLD_ID, true));
        assertGameOpensAs(start, "Knight" + StandInWorld.PLAYER_ID);
    }
}
