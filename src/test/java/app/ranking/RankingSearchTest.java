package app.ranking;

import android.widget.SearchView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import rankings.PlayerRankingsFragment;
import com.dorrefen.lkclient.GameFixture;

import server.StandInWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A ranking list's search: the name searched for is asked of the server, which lists the matching players only. */
@RunWith(RobolectricTestRunner.class)
public class RankingSearchTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theSearchListsOnlyTheMatchingPlayers() throws Exception {
        f = new GameFixture().login();
        // The player's rankings on the alliance tab (the profile's and the drawer's rankings); a category's row opens its list.
        PlayerRankingsFragment categories = f.openFromAllianceTab(PlayerRankingsFragment.newInstance(StandInWorld.PLAYER_ID));
        RecyclerView rows = GameFixture.findList(categories.getView());
        GameFixture.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 2);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 100_000);
        rows.findViewHolderForAdapterPosition(1).itemView.performClick(); // the points ranking
        GameFixture.waitFor(() -> f.activity.getFragmentPager().getCurrentFragment() instanceof RankingsFragment);
        Fragment ranking = f.activity.getFragmentPager().getCurrentFragment();
        GameFixture.waitFor(() -> ranking.getView() != null && GameFixture.texts(ranking.getView()).contains("Tester"));
        // The toolbar's search: a name that no player has empties the list; the player's name lists him again.
        SearchView search = (SearchView) f.activity.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.search).getActionView();
        search.setQuery("Nobody", true);
        GameFixture.waitFor(() -> !GameFixture.texts(ranking.getView()).contains("Tester"));
        search.setQuery("Test", true);
        GameFixture.waitFor(() -> GameFixture.texts(ranking.getView()).contains("Tester"));
    }
}
