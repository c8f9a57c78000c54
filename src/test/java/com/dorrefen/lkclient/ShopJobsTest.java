package com.dorrefen.lkclient;

import static com.dorrefen.lkclient.GameFixture.texts;
import static com.dorrefen.lkclient.GameFixture.section;
import static com.dorrefen.lkclient.GameFixture.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.support.SupportIdFragment;
import com.dorrefen.bk.view.dialog.RewardsClaimDialog;

import app.events.SpecialOfferTest;
import app.events.presenter.EventsFragment;
import app.listeners.FriendsRewardsFragment;
import app.status.StatusFragment;
import app.support.MenuIds;
import friends.FriendsFragment;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The gold, shop, event and social jobs, opened as the game screen opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    private GameFixture f;
    private GameActivity game;
    /** The modal screen's host that {@link #modal} opened. */
    private ModalActivity modalHost;

    @Before
    public void login() throws Exception {
        f = new GameFixture().login();
        game = f.showGame();
    }

    @After
    public void stopServer() {
        f.stop();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCompletedTaskIsClaimedFromTheTasksScreen() throws Exception {
        RecyclerView list = openTasks();
        assertTrue(rows(list), rows(list).contains("Rewards you claim go to this habitat. Tap to choose another.|")); // the castle's row
        clickRow(list, "Recruit units");
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog task = ShadowDialog.getLatestDialog();
        // The headline, the text, the reward's amount and the buttons show apart, Close beside Accept.
        SpecialOfferTest.assertApart(task, "target/task-dialog.png", R.id.U1, R.id.R1, R.id.VALUES_TEXT, R.id.Q1);
        ViewGroup buttons = task.findViewById(R.id.Q1);
        assertTrue(buttons.getChildAt(0).getRight() <= buttons.getChildAt(1).getLeft() && buttons.getChildAt(1).getHeight() > 0);
        fingerText(task, "Accept"); // the button in words (the resource "accept")
        // The claimed task leaves the player's list; its reward (100 wood) is in the castle.
        GameFixture.waitFor(() -> f.game.session.getPlayer().getTrackingEvents().size() == 2
                && f.game.session.getHabitatList().getResources().getResource(1).getAmount() >= 600); // 500 before
        assertEquals(List.of("id=2", "id=3"), f.serverData("TrackingEvent", "id"));
    }

    @Test
    public void theCastlesTasksShowTheirTitlesAndProgress() throws Exception {
        GameFixture.waitFor(() -> game.findViewById(R.id.button_tasks) != null && game.findViewById(R.id.button_tasks).isShown());
        GameFixture.finger(game.findViewById(R.id.button_tasks));
        Fragment screen = modal(shadowOf(game).getNextStartedActivity());
        RecyclerView list = GameFixture.findList(screen.getView());
        // The world's texts, loaded as the game started: each task's title and its progress.
        GameFixture.waitFor(() -> rows(list).contains("Recruit units|10/10 units") && rows(list).contains("Own units|15/15 units")
                && rows(list).contains("Build buildings|"));
        assertTrue(rows(list), !rows(list).contains("null") && !rows(list).contains("task."));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void theTasksSearchListsTheMatchingTasksOnly() throws Exception {
        RecyclerView list = openTasks();
        GameFixture.search(modalHost.findViewById(MenuIds.TOOLBAR), "recruit");
        GameFixture.waitFor(() -> hasRow(list, "Recruit units") && !hasRow(list, "Own units"));
        // A name no task has: the list says so.
        GameFixture.search(modalHost.findViewById(MenuIds.TOOLBAR), "nothing");
        GameFixture.waitFor(() -> hasRow(list, "Nothing matches your search.") && !hasRow(list, "Recruit units"));
    }

    @Test
    public void claimAllClaimsTheCompletedTasks() throws Exception {
        RecyclerView list = openTasks();
        GameFixture.chooseInMenu(modalHost, "Sort claimable");
        GameFixture.waitFor(() -> section(list, "ClaimAllRewardsSection") != null);
        clickRow(list, "Claim all rewards: 2");
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof RewardsClaimDialog);
        fingerText(ShadowDialog.getLatestDialog(), "OK");
        GameFixture.waitFor(() -> f.game.session.getPlayer().getTrackingEvents().size() == 1);
        assertEquals(List.of("id=3"), f.serverData("TrackingEvent", "id")); // the open task stays
    }

    @Test
    public void aFreeAttackProtectionFromTheProtectionScreen() throws Exception {
        Fragment screen = openStatus();
        RecyclerView list = GameFixture.findList(screen.getView());
        assertTrue(GameFixture.texts(list).contains("|A shield protects your castles from attacks for a while."));
        clickRow(list, "Raise shield"); // the first protections are free
        GameFixture.waitFor(() -> GameFixture.dialogShows("Raise a shield over your castles for 24 hours? It is free: you have 2 free shields left."));
        fingerText(ShadowDialog.getLatestDialog(), "Raise shield");
        GameFixture.waitFor(() -> f.game.session.getPlayer().getAttackProtectionEnd() != null);
        GameFixture.waitFor(() -> GameFixture.texts(list).contains("|Your shield is up: your castles are protected from attacks until it ends.|"));
        assertEquals(List.of("gold=500"), f.serverData("Player", "gold"));
        assertEquals(1, f.game.session.getPlayer().getNumberOfFreeAttackProtectionsUsed());
    }

    @Test
    public void vacationStartedFromTheProtectionScreen() throws Exception {
        Fragment screen = openStatus();
        clickRow(GameFixture.findList(screen.getView()), "Vacation"); // the vacation button
        View confirm = GameFixture.positiveButton(null);
        // The dialog reads its title (with the date its hours renew) above its question.
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
        assertTrue(message, message.startsWith("Vacation: ") && message.contains("\n\nStart vacation mode for "));
        GameFixture.finger(confirm); // Confirm (the dialog's title reads Confirm too)
        // The vacation starts after the delay; the screen shows its start.
        GameFixture.waitFor(() -> f.game.session.getPlayer().getVacationStartDate() != null);
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> f.game.session.getPlayer().getVacationStartDate().equals(section(list, "VacationSection").getItem(0)));
    }

    @Test
    public void theFriendInviteRewardsListWhatInvitedFriendsYield() throws Exception {
        Fragment friends = openFromDrawer("Friend invite tasks");
        assertEquals(FriendsFragment.class, friends.getClass());
        GameFixture.waitFor(() -> section(GameFixture.findList(friends.getView()), "FriendsActionsSection") != null);
        clickRow(GameFixture.findList(friends.getView()), "Friends rewards");
        Fragment rewards = modal(shadowOf(modalHost).getNextStartedActivity());
        assertEquals(FriendsRewardsFragment.class, rewards.getClass());
        GameFixture.waitFor(() -> hasRow(GameFixture.findList(rewards.getView()), "Your invited friend reached level 10"));
    }

    @Test
    public void theSupportIdIsCopiedFromItsScreen() throws Exception {
        String deviceId = f.game.accountManager.getDeviceId();
        Fragment screen = openFromDrawer("Support\n" + deviceId); // the support id item shows the id
        assertEquals(SupportIdFragment.class, screen.getClass());
        GameFixture.waitFor(() -> section(GameFixture.findList(screen.getView()), "SupportActionsSection") != null);
        assertTrue(GameFixture.texts(screen.getView()).contains("|Your support ID tells our support which account is yours. "
                + "Give it to them when you ask for help.|Pass on your support ID|Copy the support ID|Send the support ID|"));
        clickRow(GameFixture.findList(screen.getView()), "Copy the support ID");
        ClipboardManager clipboard = (ClipboardManager) screen.requireContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(deviceId, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Send hands the id to a sharing app, its subject and text in words.
        clickRow(GameFixture.findList(screen.getView()), "Send the support ID");
        Intent send = shadowOf(modalHost).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("My support ID for the game", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("My support ID for the game: " + deviceId, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** Opens the protection and vacation screen from the drawer. */
    private Fragment openStatus() throws InterruptedException {
        Fragment screen = openFromDrawer("Protection");
        assertTrue(GameFixture.texts(game.findViewById(R.id.drawerSlider)).contains("|Protection\nShield and vacation mode|"));
        assertEquals(StatusFragment.class, screen.getClass());
        GameFixture.waitFor(() -> section(GameFixture.findList(screen.getView()), "VacationSection") != null);
        return screen;
    }

    /** Taps by a finger the drawer's item with this title and returns the modal screen that it opens. */
    private Fragment openFromDrawer(String title) throws InterruptedException {
        f.fingerDrawer(title);
        Fragment screen = GameFixture.showModal(game);
        modalHost = (ModalActivity) screen.requireActivity();
        return screen;
    }

    /** Taps by a finger the dialog's view that shows this text, once the dialog shows. */
    private static void fingerText(Dialog dialog, String text) throws InterruptedException {
        GameFixture.waitFor(dialog::isShowing);
        GameFixture.finger(GameFixture.findAll(dialog.getWindow().getDecorView(), TextView.class).stream()
                .filter(view -> text.contentEquals(view.getText())).findFirst().orElseThrow());
    }

    /** Opens the tasks from the drawer's "Military" item and returns the screen's list once it shows them. */
    private RecyclerView openTasks() throws InterruptedException {
        Fragment screen = openFromDrawer("Military");
        assertEquals(EventsFragment.class, screen.getClass());
        GameFixture.waitFor(() -> section(GameFixture.findList(screen.getView()), "EventsSection") != null);
        return GameFixture.findList(screen.getView());
    }

    /** Whether a row of the list shows this text. */
    private static boolean hasRow(RecyclerView list, String text) {
        return rows(list).contains(text);
    }

    /** The texts of the list's rows, each row's scrolled into view. */
    private static String rows(RecyclerView list) {
        StringBuilder texts = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            texts.append(row == null ? "" : texts(row.itemView)).append('\n');
        }
        return texts.toString();
    }

    /** Opens the modal screen of the intent in ModalActivity, as the program's launch does. */
    private Fragment modal(Intent intent) {
        modalHost = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        return modalHost.getSupportFragmentManager().findFragmentByTag("modal_fragment");
    }
}
