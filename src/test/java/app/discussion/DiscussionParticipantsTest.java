package app.discussion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.inbox.InboxFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.net.ServerRequestManager;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import forum.ForumTest;

/**
 * A discussion's screens in the messages tab: the participants' add button's edit screen takes a participant out at the
 * server; the discussion's settings (its menu's settings item) switch its push messages off at the server; its favourite
 * button marks it as a favourite at the server, and its leave button (confirmed) leaves it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class DiscussionParticipantsTest {
    private GameFixture f;

    @Before
    public void setUp() throws Exception {
        f = new GameFixture().login();
    }

    @After
    public void tearDown() {
        f.stop();
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void editedParticipantsLeaveTheNeighbourOut() throws Exception {
        f.server.getWorld().alliance().create(String.valueOf(server.StandInWorld.PLAYER_ID), "The Testers"); // its founder may mass-mail: he may add
        // The discussion screen's participants button pushes this screen on the tab's stack.
        GameFixture.tapMenuButton(openDiscussion().requireView(), R.id.fab_participants);
        GameActivity game = f.activity;
        GameFixture.waitFor(() -> current(game) instanceof DiscussionParticipantsFragment && row("Neighbour") != null);
        ForumTest.assertEachItemOnce(game.<androidx.appcompat.widget.Toolbar>findViewById(R.id.toolbar).getMenu(), R.id.add_participant);
        GameFixture.save(game.getWindow().getDecorView(), "target/discussion-participants.png");
        GameFixture.chooseInMenu(game, "Add participant");
        GameFixture.waitFor(() -> current(game) instanceof DiscussionEditParticipantsFragment && row("Neighbour") != null);
        CheckBox neighbour = GameFixture.find(row("Neighbour"), CheckBox.class);
        assertTrue(neighbour.isChecked());
        GameFixture.finger(neighbour);
        game.getOnBackPressedDispatcher().onBackPressed(); // the first back saves the edit
        GameFixture.waitFor(() -> ((Discussion) f.game.session.getDatabase().getDiscussionStore()
                .loadDiscussion("1", null).blockingFirst()).getListenerArray().length == 1);
        game.getOnBackPressedDispatcher().onBackPressed(); // the second leaves the saved screen

        GameFixture.waitFor(() -> current(game) instanceof DiscussionParticipantsFragment
                && row("Tester") != null && row("Neighbour") == null);
    }

    @Test
    public void theSettingsSwitchUnsubscribesTheDiscussionFromPush() throws Exception {
        // The discussion list's row opens the discussion on the tab's stack; its menu opens the settings (modal).
        openDiscussion();
        GameActivity game = f.activity;
        ForumTest.assertEachItemOnce(game.<androidx.appcompat.widget.Toolbar>findViewById(R.id.toolbar).getMenu(), R.id.menu_settings);
        GameFixture.chooseInMenu(game, "Settings");
        View screen = GameFixture.showModal(game).requireView();
        GameFixture.waitFor(() -> GameFixture.find(screen, CheckBox.class) != null);
        CheckBox push = GameFixture.find(screen, CheckBox.class);
        assertTrue(push.isChecked()); // a new discussion sends push messages
        GameFixture.finger(push);
        GameFixture.waitFor(() -> !((Discussion) f.game.session.getDatabase().getDiscussionStore()
                .loadDiscussion("1", null).blockingFirst()).getDiscussion().subscribedForPush);
        GameFixture.waitFor(() -> GameFixture.find(screen, CheckBox.class) != null && !GameFixture.find(screen, CheckBox.class).isChecked());
    }

    @Test
    public void theFavouriteButtonMarksTheDiscussionAsFavourite() throws Exception {
        // The FAB menu opened shows the favourite button (the feature is on in the session's defaults).
        GameFixture.tapMenuButton(openDiscussion().requireView(), R.id.fab_favorite);
        GameFixture.waitFor(() -> ((Discussion) f.game.session.getDatabase().getDiscussionStore()
                .loadDiscussion("1", null).blockingFirst()).isFavorite());
    }

    @Test
    public void theLeaveButtonLeavesTheDiscussionAndClosesIt() throws Exception {
        GameFixture.tapMenuButton(openDiscussion().requireView(), R.id.fab_leave);
        GameFixture.finger(GameFixture.positiveButton(null));
        // Left at the server (MessageAction/releaseFromMessageArray), it is dropped here and its screen closes: the
        // discussion list it was opened from shows again.
        GameFixture.waitFor(() -> current(f.activity) instanceof DiscussionListFragment);
    }

    /**
     * Starts discussion 1 with the neighbour; the game's messages tab, the inbox's row of it, the discussion list's
     * row, by a finger: the discussion's screen, once it shows its entry.
     */
    private Fragment openDiscussion() throws InterruptedException {
        boolean[] sent = {false};
        new DiscussionRequests().fetchForIds(new ServerRequestManager(f.start), new int[] {2}, "Plans", "Meet at dawn", () -> sent[0] = true);
        GameFixture.waitFor(() -> sent[0]);
        GameActivity game = f.showGame();
        GameFixture.finger(game.<com.google.android.material.tabs.TabLayout>findViewById(R.id.tabs).getTabAt(1).view);
        f.shown(InboxFragment.class);
        GameFixture.waitFor(() -> row("Plans") != null);
        GameFixture.finger(row("Plans"));
        f.shown(DiscussionListFragment.class);
        GameFixture.waitFor(() -> row("Plans") != null);
        GameFixture.finger(row("Plans"));
        Fragment discussion = f.shown(DiscussionDetailFragment.class);
        GameFixture.waitFor(() -> GameFixture.texts(discussion.getView()).contains("Meet at dawn"));
        return discussion;
    }

    private static Fragment current(GameActivity game) {
        return game.getFragmentPager().getCurrentFragment();
    }

    /** The shown screen's row (scrolled into view) that shows the text, or null. */
    private View row(String text) {
        return f.row(view -> GameFixture.findAll(view, TextView.class).stream().anyMatch(t -> text.contentEquals(t.getText())));
    }
}
