package alliance.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alliance.AllianceHomeTest;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.inbox.InboxFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.model.alliance.AllianceReportType;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import server.StandInAlliance;
import server.StandInWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The alliance news feed, opened from the inbox's news section, lists the alliance's news from the server; its filter opens. */
@RunWith(RobolectricTestRunner.class)
public class AllianceNewsFeedTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theInboxNewsShowAllOpensTheFeedAndItsFilter() throws Exception {
        f = new GameFixture();
        StandInAlliance alliance = f.server.getWorld().alliance();
        alliance.create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        alliance.changeData(null, "We test.");
        f.login();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        ((TabLayout) game.findViewById(R.id.tabs)).getTabAt(1).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof InboxFragment
                && showAll(game) != null);
        showAll(game).performClick();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceNewsFeedFragment);
        Fragment feed = game.getFragmentPager().getCurrentFragment();
        // The row of the news: its sender; the news is the description change.
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(feed.getView(), "Tester") != null);
        List<?> news = f.game.session.getDatabase().getSortedAllianceReports();
        assertEquals(1, news.size());
        assertEquals(AllianceReportType.ALLIANCE_DESCRIPTION_CHANGED, ((AllianceReport) news.get(0)).reportType);

        // The founder may moderate: the toolbar's filter item opens the news filter.
        assertTrue(shadowOf(game).clickMenuItem(R.id.menu_filter));
        Intent filter = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(AllianceReportFilteringFragment.class, filter.getSerializableExtra("fragment-class"));
    }

    /** The inbox news section's last row (its one news row, then the count of all news), or null. */
    private static View showAll(GameActivity game) {
        RecyclerView list = GameFixture.findList(game.getFragmentPager().getCurrentFragment().getView());
        GameFixture.fields(list); // laid out whole
        View header = AllianceHomeTest.scrollTo(game.getFragmentPager().getCurrentFragment().getView(), game.getString(R.string.alliance_news_feed));
        int at = header == null ? -1 : list.indexOfChild(header);
        return at < 0 ? null : list.getChildAt(at + 2);
    }
}
