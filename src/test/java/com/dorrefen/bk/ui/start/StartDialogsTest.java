package com.dorrefen.bk.ui.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.main.GameActivity;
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positive_button).performClick();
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
        start.findViewById(R.id.play_button).performClick();
        GameFixture.waitFor(() -> fixture.game.session.isConnected());
        assertFalse(entry.termsToAccept);
    }

    @Test
    public void aWarnedPlayerSeesTheBanNoticeAndPlaysOn() throws Exception {
        entry.banWarnLevel = 1;
        entry.banNote = "Spamming the alliance chat";
        LkActivity start = Robolectric.buildActivity(LkActivity.class).setup().get();
        GameFixture.waitFor(start.findViewById(R.id.play_button)::isEnabled);
        start.findViewById(R.id.play_button).performClick();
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
        LkActivity start = Robolectric.buildActivity(LkActivity.class).setup().get();
        // The first start's question and then the no-worlds one: their buttons read Yes and No (looked at); Yes goes on.
        for (int shown = 1; shown <= 2; shown++) {
            int count = shown;
            GameFixture.waitFor(() -> ShadowDialog.getShownDialogs().size() == count && ShadowDialog.getLatestDialog().isShowing());
            Dialog dialog = ShadowDialog.getLatestDialog();
            GameFixture.save(dialog.getWindow().getDecorView(), "target/first-start-dialog-" + shown + ".png");
            assertEquals("Yes", ((TextView) dialog.findViewById(R.id.positive_button)).getText().toString());
            assertEquals("No", ((TextView) dialog.findViewById(R.id.negative_button)).getText().toString());
            GameFixture.finger(dialog.findViewById(R.id.positive_button));
        }
        assertEquals(AccountFragment.class, shadowOf(start).getNextStartedActivity().getSerializableExtra("fragment-class"));
    }

    @Test
    public void aWorldThatNeedsANewerClientOffersTheStoresUpdate() throws Exception {
        StandInFeatures.of(fixture.server.getWorld()).requiredCapability = "newerClient";
        LkActivity start = Robolectric.buildActivity(LkActivity.class).setup().get();
        GameFixture.waitFor(start.findViewById(R.id.play_button)::isEnabled);
        start.findViewById(R.id.play_button).performClick();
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
