package app.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.discussion.DiscussionListFragment;
import app.report.ReportListFragment;
import app.welvera.WelveRaFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.alliance.details.AllianceDetailFragment;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.ui.main.GameActivity;
import com.google.android.material.tabs.TabLayout;
import com.dorrefen.lkclient.GameFixture;

import java.util.Map;

import server.StandInAlliance;
import server.StandInWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The inbox (messages tab) after the login: its sections come from the stand-in's inbox overview; rows open their lists. */
@RunWith(RobolectricTestRunner.class)
public class InboxTest {
    private GameFixture f;

    /** A plain screen host (no tab stack), shared with the alliance and report tests; the base activity registers it on the event bus. */
    public static class Host extends com.dorrefen.bk.ui.main.BkBaseActivity {
        @org.greenrobot.eventbus.Subscribe
        public void onEvent(Host unused) {
        }
    }

    @Before
    public void setUp() throws Exception {
        f = new GameFixture().login();
    }

    @After
    public void tearDown() {
        f.stop();
    }

    @Test
    public void inboxShowsTheStandInsMessagesAndOpensTheDiscussionAndReportLists() throws Exception {
        f.server.getInbox().addReport("attack");
        GameActivity host = messagesTab();
        GameFixture.waitFor(() -> rowWith("Welcome") != null);
        assertTrue(rowWith(host.getString(R.string.inbox_system_messages)) != null);
        assertTrue(rowWith(host.getString(R.string.reports)) != null);

        // The discussions (none yet) open the built discussion list on the tab's stack.
        GameFixture.finger(rowWith(host.getString(R.string.no_messages)));
        f.shown(DiscussionListFragment.class);
        host.getOnBackPressedDispatcher().onBackPressed();
        f.shown(InboxFragment.class);
        // The attack reports' row opens their report list.
        GameFixture.finger(rowWith(host.getString(R.string.report_group_attack)));
        ReportListFragment reports = f.shown(ReportListFragment.class);
        assertEquals(ReportType.Group.ATTACK, reports.requireArguments().getSerializable("REPORT_GROUP"));
    }

    @Test
    public void aNewsRowOfTheMessagesTabOpensTheAllianceReport() throws Exception {
        f.server.getInbox().addAllianceNews(21, 1); // the player deposited resources in the treasury
        GameActivity game = messagesTab();
        GameFixture.waitFor(() -> newsRow(game) != null);
        GameFixture.finger(newsRow(game));
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceDetailFragment);
    }

    @Test
    public void theBridgeSharedInTheAllianceOpensFromItsNewsRow() throws Exception {
        StandInAlliance alliance = f.server.getWorld().alliance();
        alliance.create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        alliance.attackOnHabitat();
        // The player shares the bridge of the castle under attack (its screen's publish toggle): the alliance's news.
        alliance.bridgeAction("publish", Map.of("habitatID", String.valueOf(StandInWorld.HABITAT_ID)));
        GameActivity game = messagesTab();
        GameFixture.waitFor(() -> newsRow(game) != null);
        // The row asks for the bridge of the report's clash (WelveRaAction/viewByClash); its answer opens the bridge.
        GameFixture.finger(newsRow(game));
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof WelveRaFragment);
    }

    /** The game screen, its messages tab tapped by a finger: the inbox shown. */
    private GameActivity messagesTab() throws InterruptedException {
        GameActivity game = f.showGame();
        GameFixture.finger(game.<TabLayout>findViewById(R.id.tabs).getTabAt(1).view);
        f.shown(InboxFragment.class);
        return game;
    }

    /** The news section's first row (the one after its header, scrolled into view), or null. */
    private View newsRow(GameActivity game) {
        View row = f.row(new java.util.function.Predicate<View>() {
            private boolean header;

            @Override
            public boolean test(View view) { // the row after the header's
                boolean after = header;
                header = shows(view, game.getString(R.string.alliance_news_feed));
                return after;
            }
        });
        return row != null && !shows(row, game.getString(R.string.no_messages)) ? row : null;
    }

    /** The inbox's first row that shows the text (scrolled into view), or null. */
    private View rowWith(String text) {
        return f.row(view -> shows(view, text));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

}
