package app.ranking;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import rankings.PlayerRankingsFragment;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A ranking list's search: the name searched for is asked of the server, which lists the matching players only. */
@RunWith(RobolectricTestRunner.class)
public class RankingSearchTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSearchListsOnlyTheMatchingPlayers() throws Exception {
        f = new GameFixture().login();
        // The player's rankings, from the drawer's Rankings entry, on the alliance tab; a category's row opens its list.
        f.showGame();
        f.fingerDrawer(f.activity.getString(R.string.rankings));
        f.drawerShut();
        PlayerRankingsFragment categories = f.shown(PlayerRankingsFragment.class);
        RecyclerView rows = GameFixture.findList(categories.getView());
        GameFixture.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 2);
        GameFixture.finger(rows.findViewHolderForAdapterPosition(1).itemView); // the points ranking
        GameFixture.waitFor(() -> f.activity.getFragmentPager().getCurrentFragment() instanceof RankingsFragment);
        Fragment ranking = f.activity.getFragmentPager().getCurrentFragment();
        GameFixture.waitFor(() -> ranking.getView() != null && GameFixture.texts(ranking.getView()).contains("Tester"));
        // The toolbar's search item opens its field: a name that no player has empties the list; part of the player's
        // name lists him again.
        Toolbar toolbar = f.activity.findViewById(R.id.toolbar);
        GameFixture.search(toolbar, "Nobody");
        GameFixture.waitFor(() -> !GameFixture.texts(ranking.getView()).contains("Tester"));
        GameFixture.save(f.activity.getWindow().getDecorView(), "target/ranking-search.png");
        GameFixture.search(toolbar, "Test");
        GameFixture.waitFor(() -> GameFixture.texts(ranking.getView()).contains("Tester"));
    }
}
