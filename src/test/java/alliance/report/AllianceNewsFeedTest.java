package alliance.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import alliance.AllianceHomeTest;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.inbox.InboxFragment;
import app.support.StringIds;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.alliance.AllianceReport;
import com.dorrefen.bk.model.alliance.AllianceReportType;
import com.dorrefen.bk.model.alliance.details.AllianceDetailFragment;
import com.dorrefen.bk.ui.ModalActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The alliance news feed, opened from the inbox's news section's last row, lists the alliance's news from the server,
 * of the types its filter keeps; a news row opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class AllianceNewsFeedTest {

    private GameFixture f;

    private GameActivity game;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theInboxNewsShowAllOpensTheFeed() throws Exception {
        Fragment feed = openFeed(false);
        // The row of the news: its sender; the news is the description change.
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(feed.getView(), "Tester") != null);
        List<?> news = f.game.session.getDatabase().getSortedAllianceReports();
        assertEquals(1, news.size());
        assertEquals(AllianceReportType.ALLIANCE_DESCRIPTION_CHANGED, ((AllianceReport) news.get(0)).reportType);
    }

    @Test
    public void theDiplomacyNewsOpensWithTheOtherAlliance() throws Exception {
        Fragment feed = openFeed(true);
        // The diplomacy news' row: its target, the other alliance.
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(feed.getView(), StandInAlliance.OTHER_NAME) != null);
        GameFixture.finger(AllianceHomeTest.scrollTo(feed.getView(), StandInAlliance.OTHER_NAME));
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceDetailFragment);
        Fragment detail = game.getFragmentPager().getCurrentFragment();
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(detail.getView(), StandInAlliance.OTHER_NAME) != null);
        // The relations after and before the change, each under its label.
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(detail.getView(), "New relation") != null
                && AllianceHomeTest.scrollTo(detail.getView(), "Former relation") != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFilterLeavesOutTheUntickedNewsType() throws Exception {
        Fragment feed = openFeed(true);
        GameFixture.waitFor(() -> f.game.session.getDatabase().getSortedAllianceReports().size() == 2);
        // The founder may moderate: the filter (menu), its row of the diplomacy news unticked, then back: the settings
        // are saved, the feed reloads.
        GameFixture.chooseInMenu(game, "Filter");
        ModalActivity host = GameFixture.picker(game);
        Fragment filter = host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        assertTrue(filter instanceof AllianceReportFilteringFragment);
        String diplomacy = AllianceReportType.DIPLOMACY_CHANGED.getTitle(feed.requireContext());
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(filter.getView(), diplomacy) != null);
        GameFixture.finger(GameFixture.find(AllianceHomeTest.scrollTo(filter.getView(), diplomacy), CheckBox.class));
        host.getOnBackPressedDispatcher().onBackPressed();
        GameFixture.waitFor(() -> f.game.session.getDatabase().getSortedAllianceReports().size() == 1);
        assertEquals(AllianceReportType.ALLIANCE_DESCRIPTION_CHANGED,
                ((AllianceReport) f.game.session.getDatabase().getSortedAllianceReports().get(0)).reportType);
        // The filter screen closes; the feed below says the filter was saved and lists the kept news only.
        GameFixture.waitFor(host::isFinishing);
        GameFixture.pickerResult(game, host);
        GameFixture.waitFor(() -> GameFixture.texts(game.getWindow().getDecorView()).contains(game.getString(StringIds.report_settings_saved))
                && AllianceHomeTest.scrollTo(feed.getView(), "Tester") != null);
        assertNull(AllianceHomeTest.scrollTo(feed.getView(), StandInAlliance.OTHER_NAME));
        GameFixture.save(game.getWindow().getDecorView(), "target/news-feed-filtered.png");
    }

    /**
     * The founder of "The Testers" (its description changed, and with {@code enemies} its relation to The Others) logs
     * in; on the messages tab (laid out), the news section's last row opens the feed.
     */
    private Fragment openFeed(boolean enemies) throws Exception {
        f = new GameFixture();
        StandInAlliance alliance = f.server.getWorld().alliance();
        alliance.create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        alliance.changeData(null, "We test.");
        if (enemies) {
            alliance.setRelation(String.valueOf(StandInAlliance.OTHER_ALLIANCE_ID), "-1");
        }
        f.login();
        game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        GameFixture.finger(((TabLayout) game.findViewById(R.id.tabs)).getTabAt(1).view);
        int count = enemies ? 2 : 1;
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof InboxFragment
                && showAll(count) != null);
        GameFixture.finger(showAll(count));
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceNewsFeedFragment);
        return game.getFragmentPager().getCurrentFragment();
    }

    /** The inbox news section's last row, which shows the count of all news, or null. */
    private View showAll(int count) {
        View inbox = game.getFragmentPager().getCurrentFragment().getView();
        RecyclerView list = GameFixture.findList(inbox);
        View header = AllianceHomeTest.scrollTo(inbox, game.getString(R.string.alliance_news_feed));
        String last = game.getString(R.string.inbox_show_all, count);
        for (int at = header == null ? Integer.MAX_VALUE : list.getChildAdapterPosition(header) + 1; at < list.getAdapter().getItemCount(); at++) {
            list.scrollToPosition(at); // scrolled down to it as the player does
            shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(at);
            if (row != null && GameFixture.texts(row.itemView).contains(last)) {
                return row.itemView;
            }
        }
        return null;
    }
}
