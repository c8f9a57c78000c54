package app.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.Robolectric;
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
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        InboxFragment inbox = new InboxFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, inbox).commitNow();
        RecyclerView list = GameFixture.findList(inbox.getView());
        GameFixture.waitFor(() -> rowWith(list, "Welcome") != null);
        assertTrue(rowWith(list, host.getString(R.string.inbox_system_messages)) != null);
        assertTrue(rowWith(list, host.getString(R.string.reports)) != null);

        // The discussions (none yet) open the built discussion list, in its own screen as the host has no tab stack.
        rowWith(list, host.getString(R.string.no_messages)).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(DiscussionListFragment.class, opened.getSerializableExtra("fragment-class"));
        // The attack reports' row opens their report list.
        rowWith(list, host.getString(R.string.report_group_attack)).performClick();
        opened = shadowOf(host).getNextStartedActivity();
        assertEquals(ReportListFragment.class, opened.getSerializableExtra("fragment-class"));
        assertEquals(ReportType.Group.ATTACK, opened.getBundleExtra("fragment-arguments").getSerializable("REPORT_GROUP"));
    }

    @Test
    public void aNewsRowOfTheMessagesTabOpensTheAllianceReport() throws Exception {
        f.server.getInbox().addAllianceNews(21, 1); // the player deposited resources in the treasury
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        game.<TabLayout>findViewById(R.id.tabs).getTabAt(1).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof InboxFragment
                && newsRow(game) != null);
        newsRow(game).performClick();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceDetailFragment);
    }

    @Test
    public void theBridgeSharedInTheAllianceOpensFromItsNewsRow() throws Exception {
        StandInAlliance alliance = f.server.getWorld().alliance();
        alliance.create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        alliance.attackOnHabitat();
        // The player shares the bridge of the castle under attack (its screen's publish toggle): the alliance's news.
        alliance.bridgeAction("publish", Map.of("habitatID", String.valueOf(StandInWorld.HABITAT_ID)));
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        game.<TabLayout>findViewById(R.id.tabs).getTabAt(1).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof InboxFragment
                && newsRow(game) != null);
        // The row asks for the bridge of the report's clash (WelveRaAction/viewByClash); its answer opens the bridge.
        newsRow(game).performClick();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof WelveRaFragment);
    }

    /** The news section's first row (the one after its header), or null. */
    private static View newsRow(GameActivity game) {
        RecyclerView list = GameFixture.findList(game.getFragmentPager().getCurrentFragment().getView());
        View header = rowWith(list, game.getString(R.string.alliance_news_feed));
        int at = header == null ? -1 : list.indexOfChild(header);
        View row = at < 0 ? null : list.getChildAt(at + 1);
        return row != null && !shows(row, game.getString(R.string.no_messages)) ? row : null;
    }

    /** The first laid-out row of the list that shows the text. */
    private static View rowWith(RecyclerView list, String text) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 100_000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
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
