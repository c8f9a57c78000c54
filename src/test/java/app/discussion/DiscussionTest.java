package app.discussion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import app.inbox.InboxFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.net.ServerRequestManager;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import server.StandInWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Discussions on the stand-in server: written ones show in the list and open with their entries; leaving removes them;
 * the list's search keeps those whose title holds the search.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class DiscussionTest {

    private GameFixture fixture;

    @Before
    public void login() throws Exception {
        fixture = new GameFixture().login();
    }

    @After
    public void stopServer() {
        fixture.stop();
    }

    /** Writes a new discussion to the player himself, as the compose screen sends it. */
    private void writeDiscussion() throws InterruptedException {
        boolean[] sent = {false};
        new DiscussionRequests().fetchForIds(new ServerRequestManager(fixture.start), new int[] {StandInWorld.PLAYER_ID}, "Plans", "Meet at dawn", () -> sent[0] = true);
        GameFixture.waitFor(() -> sent[0]);
    }

    @Test
    public void writtenDiscussionIsListedAndLeavingRemovesIt() throws Exception {
        writeDiscussion();
        Fragment list = discussionList(); // the list of discussions that are not favourites
        assertEquals(1, GameFixture.texts(list.getView()).split("Plans\\|", -1).length - 1);

        // Leaving: the discussion's leave button (confirmed); its screen closes to the list.
        GameFixture.finger(fixture.row(v -> GameFixture.texts(v).contains("Plans|")));
        Fragment discussion = fixture.shown(DiscussionDetailFragment.class);
        GameFixture.waitFor(() -> GameFixture.texts(discussion.getView()).contains("Meet at dawn|"));
        GameFixture.tapMenuButton(discussion.requireView(), R.id.fab_leave);
        android.view.View leave = GameFixture.positiveButton(null);
        assertTrue(GameFixture.dialogShows("Leave this conversation?") && GameFixture.dialogShows("Leave"));
        GameFixture.finger(leave);
        fixture.shown(DiscussionListFragment.class);
        GameFixture.waitFor(() -> !GameFixture.texts(list.getView()).contains("Plans|"));
        fixture.activity.getOnBackPressedDispatcher().onBackPressed(); // the inbox, loaded again
        InboxFragment inbox = fixture.shown(InboxFragment.class);
        GameFixture.waitFor(() -> GameFixture.findList(inbox.getView()).getChildCount() > 0 && !GameFixture.texts(inbox.getView()).contains("Plans|"));
    }

    @Test
    public void openedDiscussionShowsItsEntries() throws Exception {
        writeDiscussion();
        discussionList();
        GameFixture.finger(fixture.row(v -> GameFixture.texts(v).contains("Plans|")));
        Fragment discussion = fixture.shown(DiscussionDetailFragment.class);
        GameFixture.waitFor(() -> GameFixture.texts(discussion.getView()).contains("Meet at dawn|"));
    }

    @Test
    public void theListsSearchKeepsTheDiscussionsWithTheTitle() throws Exception {
        writeDiscussion();
        // The discussion list on the messages tab, its toolbar's search field.
        Fragment list = discussionList();
        GameFixture.search(fixture.activity.findViewById(R.id.toolbar), "Nobody");
        GameFixture.waitFor(() -> !GameFixture.texts(list.getView()).contains("Plans"));
        GameFixture.search(fixture.activity.findViewById(R.id.toolbar), "plan");
        GameFixture.waitFor(() -> GameFixture.texts(list.getView()).contains("Plans"));
    }

    /** The game screen's messages tab, the inbox's discussion row, by a finger: the discussion list, once it lists it. */
    private Fragment discussionList() throws InterruptedException {
        GameActivity game = fixture.showGame();
        GameFixture.finger(game.<TabLayout>findViewById(R.id.tabs).getTabAt(1).view);
        fixture.shown(InboxFragment.class);
        GameFixture.waitFor(() -> fixture.row(v -> GameFixture.texts(v).contains("Plans|")) != null);
        GameFixture.finger(fixture.row(v -> GameFixture.texts(v).contains("Plans|")));
        Fragment list = fixture.shown(DiscussionListFragment.class);
        GameFixture.waitFor(() -> GameFixture.texts(list.getView()).contains("Plans|"));
        return list;
    }
}
