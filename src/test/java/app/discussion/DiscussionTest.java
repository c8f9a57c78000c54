package app.discussion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.errors.DefaultSchedulerProvider;
import app.inbox.InboxFragment;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.net.ServerRequestManager;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Set;

import server.StandInWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Discussions on the stand-in server: written ones show in the list and open with their entries; leaving removes them;
 * the list's search keeps those whose title holds the search.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscussionTest {

    private GameFixture fixture;
    private List<Discussion> shown;
    private List<DiscussionItem> entries;

    @Before
    public void login() throws Exception {
        fixture = new GameFixture().login();
    }

    @After
    public void stopServer() {
        fixture.stop();
    }

    /** Writes a new discussion to the player himself, as the compose screen sends it. */
    private RxNetHandlerFactory writeDiscussion() throws InterruptedException {
        RxNetHandlerFactory net = new ServerRequestManager(fixture.start);
        boolean[] sent = {false};
        new DiscussionRequests().fetchForIds(net, new int[] {StandInWorld.PLAYER_ID}, "Plans", "Meet at dawn", () -> sent[0] = true);
        GameFixture.waitFor(() -> sent[0]);
        return net;
    }

    @Test
    public void writtenDiscussionIsListedAndLeavingRemovesIt() throws Exception {
        RxNetHandlerFactory net = writeDiscussion();

        DiscussionListPresenter presenter = new DiscussionListPresenter(new DefaultSchedulerProvider());
        presenter.setFilterMode(1); // the list of discussions that are not favourites (the fragment's default)
        presenter.onResult(net);
        presenter.attachObserver(new ListView());
        presenter.setMessage(fixture.game.session);
        GameFixture.waitFor(() -> shown != null && shown.size() == 1);
        assertEquals("Plans", shown.get(0).getTitle().toString());

        presenter.onConversationSelected(shown.get(0));
        presenter.onRefresh(); // the confirmed "delete" of the selection leaves the discussion
        GameFixture.waitFor(() -> shown.isEmpty());
        shown = null;
        presenter.setMessage(fixture.game.session);
        GameFixture.waitFor(() -> shown != null);
        assertTrue(shown.isEmpty());
    }

    @Test
    public void openedDiscussionShowsItsEntries() throws Exception {
        RxNetHandlerFactory net = writeDiscussion();
        DiscussionDetailPresenter presenter = new DiscussionDetailPresenter(new DefaultSchedulerProvider());
        presenter.onResult(net);
        presenter.attachObserver(new DetailView());
        presenter.loadDiscussion(GameSession2.getInstance().getDefaultValues(),
                (com.dorrefen.bk.model.GameSession) fixture.game.session, "1"); // the stand-in's first discussion
        GameFixture.waitFor(() -> entries != null);
        assertEquals("Meet at dawn", entries.get(0).getMessage().getContent());
    }

    @Test
    public void theListsSearchKeepsTheDiscussionsWithTheTitle() throws Exception {
        writeDiscussion();
        // The discussion list on the messages tab, its toolbar's search field.
        GameActivity game = Robolectric.buildActivity(GameActivity.class, fixture.gameIntent).setup().get();
        ((TabLayout) game.findViewById(R.id.tabs)).getTabAt(1).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof InboxFragment);
        ((InboxFragment) game.getFragmentPager().getCurrentFragment()).addFragment(DiscussionListFragment.newInstance(1));
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof DiscussionListFragment
                && GameFixture.texts(game.getFragmentPager().getCurrentFragment().getView()).contains("Plans"));
        Fragment list = game.getFragmentPager().getCurrentFragment();

        SearchView search = (SearchView) game.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.search).getActionView();
        search.setQuery("Nobody", false);
        GameFixture.waitFor(() -> !GameFixture.texts(list.getView()).contains("Plans"));
        search.setQuery("plan", false);
        GameFixture.waitFor(() -> GameFixture.texts(list.getView()).contains("Plans"));
    }

    /** Records what the presenter lists. */
    private class ListView implements DiscussionListView<List<Discussion>> {
        @Override
        public void onItemsChanged(List<Discussion> items, Set selected) {
            shown = items;
        }

        @Override
        public void onItemsUpdated(List<Discussion> items, Set selected, int itemPosition) {
        }

        @Override
        public void showMessages(List messageIds, Set selectedIds) {
        }

        @Override
        public void onVisible() {
        }

        @Override
        public void onFailure(Throwable error) {
            throw new AssertionError(error);
        }
    }

    /** Records the entries that the presenter shows. */
    private class DetailView implements DiscussionView {
        @Override
        public void showMessages(List<DiscussionItem> messages, int scrollToPosition) {
            entries = messages;
        }

        @Override
        public void showDiscussionInfo(String id, int memberCount) {
        }

        @Override
        public void setFavorite(boolean favorite) {
        }

        @Override
        public void setFavoriteEnabled(boolean enabled) {
        }

        @Override
        public void showSubtitle(String subtitle) {
        }

        @Override
        public void showTitleText(String id) {
        }

        @Override
        public void hideSubtitle() {
        }

        @Override
        public void showEmpty() {
        }

        @Override
        public void showError(Throwable error) {
            throw new AssertionError(error);
        }

        @Override
        public void onFailure(Throwable error) {
            throw new AssertionError(error);
        }
    }
}
