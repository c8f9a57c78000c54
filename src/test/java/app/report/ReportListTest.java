package app.report;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.inbox.InboxTest;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.lkclient.GameFixture;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A report group's list (as the inbox opens it) shows that group's reports from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ReportListTest {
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
    public void reportListShowsTheGroupsReports() throws Exception {
        f.server.getInbox().addReport("attack");
        f.server.getInbox().addReport("spy");
        InboxTest.Host host = Robolectric.buildActivity(InboxTest.Host.class).setup().get();
        ReportListFragment list = ReportListFragment.newInstance(ReportType.Group.ATTACK);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        String conquest = host.getString(R.string.conquest_successful);
        // One row: the attack report about the player's castle; the spy report is not in this group.
        GameFixture.waitFor(() -> shownTexts(list.getView()).stream().filter(t -> t.endsWith(conquest)).count() == 1
                && shownTexts(list.getView()).contains("Stand-in Castle"));
    }

    @Test
    public void aListedReportsDetailShowsIt() throws Exception {
        f.server.getInbox().addReport("attack");
        InboxTest.Host host = Robolectric.buildActivity(InboxTest.Host.class).setup().get();
        ReportListFragment list = ReportListFragment.newInstance(ReportType.Group.ATTACK);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        String conquest = host.getString(R.string.conquest_successful);
        GameFixture.waitFor(() -> shownTexts(list.getView()).stream().anyMatch(t -> t.endsWith(conquest)));
        // The detail as the list's openReport builds it for its first report (id 1000 at the stand-in).
        ReportDetailFactory detail = ReportDetailFactory.newInstance12(1000, ReportType.CONQUEST_SUCCESSFUL_ATTACK, 0, 1, 0);
        InboxTest.Host detailHost = Robolectric.buildActivity(InboxTest.Host.class).setup().get();
        detailHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
        // Its report body (ReportFragment) shows the report loaded by the list: about the player's castle.
        GameFixture.waitFor(() -> GameFixture.findList(detail.getView()) != null
                && shownTexts(detail.getView()).contains("Stand-in Castle"));
    }

    /** The texts the fragment's laid-out list shows. */
    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = GameFixture.findList(view);
        list.measure(0, 0);
        list.layout(0, 0, 480, 100_000);
        collect(list, texts);
        return texts;
    }


    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(String.valueOf(((TextView) view).getText()));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
