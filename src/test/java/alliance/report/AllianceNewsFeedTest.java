package alliance.report;

import alliance.AllianceHomeTest;

import androidx.fragment.app.Fragment;

import app.inbox.InboxFragment;
import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.model.alliance.AllianceReportType;

import java.util.List;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import server.StandInAlliance;
import server.StandInWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The alliance news feed lists the alliance's news from the server. */
@RunWith(RobolectricTestRunner.class)
public class AllianceNewsFeedTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void newsFeedListsTheDescriptionChange() throws Exception {
        f = new GameFixture();
        StandInAlliance alliance = f.server.getWorld().alliance();
        alliance.create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        alliance.changeData(null, "We test.");
        f.login();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        ((TabLayout) game.findViewById(R.id.tabs)).getTabAt(1).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof InboxFragment);
        // No built screen has an entry for the feed: it is opened on the messages tab as a screen of the inbox.
        ((InboxFragment) game.getFragmentPager().getCurrentFragment()).pushFragment(new AllianceNewsFeedFragment());
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceNewsFeedFragment);
        Fragment feed = game.getFragmentPager().getCurrentFragment();
        // The row of the news: its sender; the news is the description change.
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(feed.getView(), "Tester") != null);
        List<?> news = f.game.session.getDatabase().getSortedAllianceReports();
        assertEquals(1, news.size());
        assertEquals(AllianceReportType.ALLIANCE_DESCRIPTION_CHANGED, ((AllianceReport) news.get(0)).reportType);
    }
}
