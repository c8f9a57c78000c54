package com.dorrefen.bk.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.view.dialog.EditTextDialog;
import com.dorrefen.lkclient.GameFixture;
import com.dorrefen.lkclient.LkActivity;

import account.AccountFragment;
import server.StandInEntry;
import server.StandInFeatures;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The start screen's dialogs from the world list: the terms to accept, a ban warning, the server's message, no worlds, an update, a vacation. */
@RunWith(RobolectricTestRunner.class)
public class StartDialogsTest {

    private GameFixture fixture;
    private StandInEntry.State entry;

    @Before
    public void startServer() throws Exception {
        fixture = new GameFixture();
        entry = StandInEntry.of(fixture.server.getWorld());
    }

    @After
    public void stopServer() {
        fixture.stop();
    }

    /** Taps the positive button of the dialog the start screen shows last, once it is shown. */
    private static void confirmDialog() throws InterruptedException {
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        GameFixture.finger(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
    }

    @Test
    public void acceptedTermsAreSavedAndSentWithTheLogin() throws Exception {
        entry.termsToAccept = true;
        ActivityController<LkActivity> controller = Robolectric.buildActivity(LkActivity.class).setup();
        LkActivity start = controller.get();
        GameFixture.waitFor(start.findViewById(R.id.play_button)::isEnabled);
        controller.pause().resume(); // a dialog made while the screen had no window focus shows on resume
        confirmDialog();
        assertNotNull(LoginHelper.Companion.termsAcceptanceDate());
        GameFixture.finger(start.findViewById(R.id.play_button));
        GameFixture.waitFor(() -> fixture.game.session.isConnected());
        assertFalse(entry.termsToAccept);
    }

    @Test
    public void aWarnedPlayerSeesTheBanNoticeAndPlaysOn() throws Exception {
        entry.banWarnLevel = 1;
        entry.banNote = "Spamming the alliance chat";
        LkActivity start = Robolectric.buildActivity(LkActivity.class).setup().get();
        GameFixture.waitFor(start.findViewById(R.id.play_button)::isEnabled);
        GameFixture.finger(start.findViewById(R.id.play_button));
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        TextView notice = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertTrue(notice.getText().toString().startsWith("Spamming the alliance chat"));
        confirmDialog();
        GameFixture.waitFor(() -> fixture.game.session.isConnected());
        assertEquals(GameActivity.class.getName(), shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theServersMessageIsShownOnTheStartScreen() throws Exception {
        entry.message = "The world restarts at noon.";
        Robolectric.buildActivity(LkActivity.class).setup();
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message);
        assertEquals("The world restarts at noon.", message.getText().toString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aFirstStartWithoutWorldsLeadsToTheAccountScreen() throws Exception {
        entry.joined = false;
        // Each start as the first after an install: the first start's question and then the no-worlds one, their
        // buttons Yes and No (looked at). Yes, then No: the no-worlds question closes and nothing opens.
        LkActivity start = firstStart();
        answer(R.id.positive_button, "target/first-start-dialog-1.png", "Have you played before? Yes: log in with your account. No: start with a new castle.");
        answer(R.id.negative_button, "target/first-start-dialog-2.png", "This account plays in no world yet. Open the account screen to log in with another account?");
        GameFixture.frames(10);
        assertFalse(answered.isShowing());
        for (Intent opened; (opened = shadowOf(start).getNextStartedActivity()) != null; ) {
            assertNull(opened.getSerializableExtra("fragment-class")); // no screen (the system's permission request)
        }
        // Yes and Yes: the account screen.
        start = firstStart();
        answer(R.id.positive_button, null, null);
        answer(R.id.positive_button, null, null);
        assertEquals(AccountFragment.class, shadowOf(start).getNextStartedActivity().getSerializableExtra("fragment-class"));
        // No: the new castle's name is asked; with it the player joins the world.
        firstStart();
        answer(R.id.negative_button, null, null);
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EditTextDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog name = ShadowDialog.getLatestDialog();
        GameFixture.save(name.getWindow().getDecorView(), "target/first-start-name.png");
        GameFixture.find(name.getWindow().getDecorView(), EditText.class).setText("Sir Tester");
        GameFixture.finger(GameFixture.findAll(name.getWindow().getDecorView(), TextView.class).stream()
                .filter(b -> b.getText().toString().equals(name.getContext().getString(R.string.ok))).findFirst().get());
        GameFixture.waitFor(() -> entry.joined);
        assertEquals("Sir Tester", entry.nick);
    }

    private Dialog answered;

    /** The start screen as at the first start after an install (its first-start flag not yet set), laid out. */
    private static LkActivity firstStart() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().remove("FIRST_START").commit();
        return Robolectric.buildActivity(LkActivity.class).setup().get();
    }

    /** Waits for the start screen's next question, asserts its words (if given) and its buttons' words, saves its picture (if named) and taps the button by a finger. */
    private void answer(int button, String picture, String question) throws Exception {
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != answered && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        answered = ShadowDialog.getLatestDialog();
        if (picture != null) {
            GameFixture.save(answered.getWindow().getDecorView(), picture);
        }
        if (question != null) {
            assertEquals(question, ((TextView) answered.findViewById(R.id.dialog_message)).getText().toString());
        }
        assertEquals("Yes", ((TextView) answered.findViewById(R.id.positive_button)).getText().toString());
        assertEquals("No", ((TextView) answered.findViewById(R.id.negative_button)).getText().toString());
        GameFixture.finger(answered.findViewById(button));
    }

    @Test
    public void aWorldThatNeedsANewerClientOffersTheStoresUpdate() throws Exception {
        StandInFeatures.of(fixture.server.getWorld()).requiredCapability = "newerClient";
        LkActivity start = Robolectric.buildActivity(LkActivity.class).setup().get();
        GameFixture.waitFor(start.findViewById(R.id.play_button)::isEnabled);
        GameFixture.finger(start.findViewById(R.id.play_button));
        confirmDialog(); // the update dialog's update button
        assertEquals("https://play.google.com/store/apps/details?id=com.dorrefen.lkclient", shadowOf(start).getNextStartedActivity().getDataString());
        assertFalse(fixture.game.session.isConnected());
    }

    /** The world's subtitle shows the vacation's earliest end; Play, by a finger, asks and leaves the vacation. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPlayerOnVacationLeavesItByPlaying() throws Exception {
        entry.onVacation = true;
        LkActivity start = Robolectric.buildActivity(LkActivity.class).setup().get();
        GameFixture.waitFor(start.findViewById(R.id.play_button)::isEnabled);
        TextView subtitle = start.findViewById(R.id.world_subtitle);
        GameFixture.waitFor(subtitle::isShown);
        assertEquals("Vacation ends at the earliest: " + fixture.game.worlds.getSelectedWorld().vacationEarliestEndDate.formatDateTime(start),
                subtitle.getText().toString());
        android.widget.ImageView background = start.findViewById(R.id.background);
        for (int i = 0; i < 300 && background.getDrawable() == null; i++) {
            GameFixture.frames(1); // Picasso hands the background over in batches, 200 ms apart
        }
        GameFixture.frames(20); // and fades it in
        GameFixture.save(start.getWindow().getDecorView(), "target/start-vacation.png");
        GameFixture.finger(start.findViewById(R.id.play_button));
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Vacation remaining time: 2 days 2 hours", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
        confirmDialog(); // play: the login leaves the vacation
        GameFixture.waitFor(() -> fixture.game.session.isConnected());
        assertFalse(entry.onVacation);
    }
}
