package app.discussion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.inbox.InboxFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.net.ServerRequestManager;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.github.clans.fab.FloatingActionMenu;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import forum.ForumTest;

/**
 * A discussion's screens in the messages tab: the participants' add button's edit screen takes a participant out at the
 * server; the discussion's settings (its menu's settings item) switch its push messages off at the server; its favourite
 * button marks it as a favourite at the server, and its leave button (confirmed) leaves it.
 */
@RunWith(RobolectricTestRunner.class)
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
    public void editedParticipantsLeaveTheNeighbourOut() throws Exception {
        // The discussion screen's participants button pushes this screen on the tab's stack.
        GameActivity game = openOnMessagesTab(DiscussionParticipantsFragment.newInstance("1"));
        GameFixture.waitFor(() -> row(current(game), "Neighbour") != null);
        ForumTest.assertEachItemOnce(game.<androidx.appcompat.widget.Toolbar>findViewById(R.id.toolbar).getMenu(), R.id.add_participant);
        shadowOf(game).clickMenuItem(R.id.add_participant);
        GameFixture.waitFor(() -> current(game) instanceof DiscussionEditParticipantsFragment
                && row(current(game), "Neighbour") != null);
        CheckBox neighbour = find(row(current(game), "Neighbour"), CheckBox.class);
        assertTrue(neighbour.isChecked());
        neighbour.setPressed(true); // as a touch does; the cell reacts only to pressed check boxes
        neighbour.performClick();
        game.getOnBackPressedDispatcher().onBackPressed(); // the first back saves the edit
        GameFixture.waitFor(() -> ((Discussion) f.game.session.getDatabase().getDiscussionStore()
                .loadDiscussion("1", null).blockingFirst()).getListenerArray().length == 1);
        game.getOnBackPressedDispatcher().onBackPressed(); // the second leaves the saved screen

        GameFixture.waitFor(() -> current(game) instanceof DiscussionParticipantsFragment
                && row(current(game), "Tester") != null && row(current(game), "Neighbour") == null);
    }

    @Test
    public void theSettingsSwitchUnsubscribesTheDiscussionFromPush() throws Exception {
        // The discussion list's row opens the discussion on the tab's stack; its menu opens the settings (modal).
        GameActivity game = openOnMessagesTab(DiscussionDetailFragment.newInstance("1"));
        GameFixture.waitFor(() -> current(game) instanceof DiscussionDetailFragment && current(game).getView() != null);
        ForumTest.assertEachItemOnce(game.<androidx.appcompat.widget.Toolbar>findViewById(R.id.toolbar).getMenu(), R.id.menu_settings);
        assertTrue(shadowOf(game).clickMenuItem(R.id.menu_settings));
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        View screen = modal.getSupportFragmentManager().findFragmentByTag("modal_fragment").getView();
        GameFixture.waitFor(() -> checkBox(screen) != null);
        assertTrue(checkBox(screen).isChecked()); // a new discussion sends push messages
        checkBox(screen).setPressed(true); // as a touch does; the cell reacts only to pressed check boxes
        checkBox(screen).performClick();
        GameFixture.waitFor(() -> !((Discussion) f.game.session.getDatabase().getDiscussionStore()
                .loadDiscussion("1", null).blockingFirst()).getDiscussion().subscribedForPush);
        GameFixture.waitFor(() -> checkBox(screen) != null && !checkBox(screen).isChecked());
    }

    @Test
    public void theFavouriteButtonMarksTheDiscussionAsFavourite() throws Exception {
        GameActivity game = openOnMessagesTab(DiscussionDetailFragment.newInstance("1"));
        GameFixture.waitFor(() -> current(game) instanceof DiscussionDetailFragment && current(game).getView() != null
                && GameFixture.texts(current(game).getView()).contains("Meet at dawn"));
        // The FAB menu opened shows the favourite button (the feature is on in the session's defaults).
        GameFixture.find(current(game).getView(), FloatingActionMenu.class).open(false);
        View favourite = current(game).getView().findViewById(R.id.fab_favorite);
        GameFixture.waitFor(() -> favourite.getVisibility() == View.VISIBLE);
        favourite.performClick();
        GameFixture.waitFor(() -> ((Discussion) f.game.session.getDatabase().getDiscussionStore()
                .loadDiscussion("1", null).blockingFirst()).isFavorite());
    }

    @Test
    public void theLeaveButtonLeavesTheDiscussionAndClosesIt() throws Exception {
        GameActivity game = openOnMessagesTab(DiscussionDetailFragment.newInstance("1"));
        GameFixture.waitFor(() -> current(game) instanceof DiscussionDetailFragment && current(game).getView() != null
                && GameFixture.texts(current(game).getView()).contains("Meet at dawn"));
        GameFixture.find(current(game).getView(), FloatingActionMenu.class).open(false);
        current(game).getView().findViewById(R.id.fab_leave).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        // Left at the server (MessageAction/releaseFromMessageArray), it is dropped here and its screen closes.
        GameFixture.waitFor(() -> current(game) instanceof InboxFragment);
    }

    /** Starts discussion 1 with the neighbour, opens the game's messages tab and pushes the screen on its stack. */
    private GameActivity openOnMessagesTab(Fragment screen) throws InterruptedException {
        boolean[] sent = {false};
        new DiscussionRequests().fetchForIds(new ServerRequestManager(f.start), new int[] {2}, "Plans", "Meet at dawn", () -> sent[0] = true);
        GameFixture.waitFor(() -> sent[0]);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        game.<com.google.android.material.tabs.TabLayout>findViewById(R.id.tabs).getTabAt(1).select();
        // The inbox lists the discussion once its own loads are answered: a user taps on from there (an answer still
        // under way would bring the discussion's participants of before an edit back after it).
        GameFixture.waitFor(() -> current(game) instanceof InboxFragment && GameFixture.findList(current(game).getView()) != null
                && GameFixture.fields(GameFixture.findList(current(game).getView())) != null
                && GameFixture.texts(current(game).getView()).contains("Plans"));
        ((InboxFragment) current(game)).attachChild(screen);
        return game;
    }

    /** The laid-out settings list's check box (its push switch), or null. */
    private static CheckBox checkBox(View screen) {
        RecyclerView list = GameFixture.findList(screen);
        if (list == null) {
            return null;
        }
        list.measure(0, 0);
        list.layout(0, 0, 480, 100_000);
        return GameFixture.find(list, CheckBox.class);
    }

    private static Fragment current(GameActivity game) {
        return game.getFragmentPager().getCurrentFragment();
    }

    /** The laid-out row of the screen's list that shows the text, or null. */
    private static View row(Fragment screen, String text) {
        RecyclerView list = screen.getView() == null ? null : GameFixture.findList(screen.getView());
        if (list == null) {
            return null;
        }
        list.measure(0, 0);
        list.layout(0, 0, 480, 100_000);
        for (int i = 0; i < list.getChildCount(); i++) {
            for (TextView t : GameFixture.findAll(list.getChildAt(i), TextView.class)) {
                if (text.contentEquals(t.getText())) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        return GameFixture.findAll(view, type).get(0);
    }
}
