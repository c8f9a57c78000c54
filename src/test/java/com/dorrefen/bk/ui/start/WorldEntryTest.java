package com.dorrefen.bk.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.view.dialog.EditTextDialog;
import com.dorrefen.lkclient.GameFixture;
import com.dorrefen.lkclient.LkActivity;
import com.google.android.material.textfield.TextInputLayout;

import events.JoinWorldEvent;
import server.StandInEntry;
import server.StandInWorld;

import org.greenrobot.eventbus.EventBus;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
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
        // This is cleared before any start screen is built, so every test begins with an account
        // that is not in the world and has to reach it through the path under test.
        entry.joined = false;
    }

    @After
    public void stopServer() {
        fixture.stop();
    }

    /**
     * The helper waits for the session to connect before it reads the next started activity, so
     * the game's intent has been sent by then. The name is taken from the session's player,
     * meaning whatever the server put into the world.
     */
    private void assertGameOpensAs(LkActivity start, String nick) throws InterruptedException {
        GameFixture.waitFor(() -> fixture.game.session.isConnected());
        Intent game = shadowOf(start).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(nick, fixture.game.session.getPlayer().getName());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playWithoutAPlayerAsksForItsNameAndJoinsTheWorld() throws Exception {
        // Not the first start after the install (whose question shows over Play: StartDialogsTest).
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("FIRST_START", false).commit();
        LkActivity start = fixture.startScreen();
        GameFixture.finger(start.findViewById(R.id.play_button));
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EditTextDialog);
        Dialog first = ShadowDialog.getLatestDialog();
        // OK at once, on the empty name: a message in words, whose OK asks for the name again.
        GameFixture.finger(first.findViewById(R.id.edit_text_dialog_negative));
        // Tapping OK on the empty name shows a message dialog instead of logging in. The positive
        // button of that dialog, found through the fixture, brings up a fresh name prompt.
        View ok = GameFixture.positiveButton(first);
        GameFixture.save(ok.getRootView(), "target/world-entry-empty-name.png");
        // Only TextViews that are shown and not empty are counted, so hidden or blank views in the
        // layout stay out of the list, which follows view-tree order.
        assertEquals(List.of("No name", "Please enter a name.", "Ok"), GameFixture.findAll(ok.getRootView(), TextView.class).stream()
                .filter(t -> t.isShown() && t.length() > 0).map(t -> t.getText().toString()).toList());
        GameFixture.finger(ok);
        // The wait is for a new EditTextDialog other than the first one, because the first may
        // still be the latest dialog until the second appears.
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EditTextDialog && ShadowDialog.getLatestDialog() != first);
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The name field is the first child of the fields group, a TextInputLayout that wraps the
        // EditText.
        ViewGroup fields = prompt.findViewById(R.id.edit_text_dialog_fields);
        ((TextInputLayout) fields.getChildAt(0)).getEditText().setText("Lancelot");
        GameFixture.finger(prompt.findViewById(R.id.edit_text_dialog_negative)); // the dialog's OK
        assertGameOpensAs(start, "Lancelot");
    }

    @Test
    public void directPlayCreatesThePlayerOnTheFirstStart() throws Exception {
        // This is set on the server entry before the screen is built, so the world list the start
        // screen loads already carries it.
        entry.directPlay = true;
        LkActivity start = Robolectric.buildActivity(LkActivity.class).setup().get();
        assertGameOpensAs(start, "Knight" + StandInWorld.PLAYER_ID);
    }

    @Test
    public void aJoinRequestJoinsTheWorldUnderAServerChosenName() throws Exception {
        LkActivity start = fixture.startScreen();
        EventBus.getDefault().post(new JoinWorldEvent(StandInWorld.WORLD_ID, true));
        assertGameOpensAs(start, "Knight" + StandInWorld.PLAYER_ID);
        // A join with the tutorial leaves it to start in the game.
        assertTrue(ResourceManager.getInstance().getDefaultPreferences().getBoolean(
                fixture.game.session.getPrefix() + "PREF_KEY_SHOULD_START_TUTORIAL", false));
    }
}
