package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import app.inbox.InboxFragment;
import app.inbox.InboxTest;

import com.dorrefen.bk.ui.main.GameActivity;
import com.google.android.material.tabs.TabLayout;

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
import org.robolectric.shadows.ShadowDialog;
import androidx.appcompat.widget.Toolbar;
import forum.ForumTest;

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

    @Test
    public void tappingAReportOpensItsDetail() throws Exception {
        ReportListFragment list = showAttackReports();
        row(list, "Stand-in Castle").performClick();
        Intent opened = shadowOf(list.getActivity()).getNextStartedActivity();
        while (opened != null && opened.getSerializableExtra("fragment-class") == null) {
            opened = shadowOf(list.getActivity()).getNextStartedActivity(); // the host's permission request
        }
        assertEquals(ReportDetailFactory.class, opened.getSerializableExtra("fragment-class"));
    }

    @Test
    public void aSelectedReportIsDeletedAtTheServer() throws Exception {
        f.server.getInbox().addReport("attack");
        GameActivity game = attackReportsInTheMessagesTab();

        row(game.getFragmentPager().getCurrentFragment(), "Stand-in Castle").performLongClick(); // selects it
        shadowOf(game).clickMenuItem(R.id.action_edit); // delete the selection
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        GameFixture.waitFor(() -> f.server.getInbox().reportCount("attack") == 0);
    }

    @Test
    public void deleteAllDeletesTheGroupsReportsOnly() throws Exception {
        f.server.getInbox().addReport("attack");
        f.server.getInbox().addReport("attack");
        f.server.getInbox().addReport("spy");
        GameActivity game = attackReportsInTheMessagesTab();
        ForumTest.assertEachItemOnce(game.<Toolbar>findViewById(R.id.toolbar).getMenu(), R.id.action_delete_all);
        assertTrue(shadowOf(game).clickMenuItem(R.id.action_delete_all));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        GameFixture.waitFor(() -> f.server.getInbox().reportCount("attack") == 0);
        assertEquals(1, f.server.getInbox().reportCount("spy"));
    }

    @Test
    public void theDetailsButtonPublishesTheReport() throws Exception {
        showAttackReports();
        ReportDetailFactory detail = ReportDetailFactory.newInstance12(1000, ReportType.CONQUEST_SUCCESSFUL_ATTACK, 0, 1, 0);
        InboxTest.Host detailHost = Robolectric.buildActivity(InboxTest.Host.class).setup().get();
        detailHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, detail).commitNow();
        GameFixture.waitFor(() -> GameFixture.findList(detail.getView()) != null && buttons(detail).size() == 1);
        buttons(detail).get(0).performClick(); // the castle's publish button
        GameFixture.waitFor(() -> f.server.getInbox().isPublished(1000));
        GameFixture.waitFor(() -> buttons(detail).size() == 2); // published: its report link and unpublish
    }

    private static List<Button> buttons(Fragment screen) {
        shownTexts(screen.getView());
        return GameFixture.findAll(GameFixture.findList(screen.getView()), Button.class);
    }

    /** The game's messages tab, its attack reports' row: the report list on the tab's stack. */
    private GameActivity attackReportsInTheMessagesTab() throws InterruptedException {
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        game.<TabLayout>findViewById(R.id.tabs).getTabAt(1).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof InboxFragment
                && row(game.getFragmentPager().getCurrentFragment(), game.getString(R.string.report_group_attack)) != null);
        row(game.getFragmentPager().getCurrentFragment(), game.getString(R.string.report_group_attack)).performClick();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof ReportListFragment
                && row(game.getFragmentPager().getCurrentFragment(), "Stand-in Castle") != null);
        return game;
    }

    /** The attack group's list (one report) in a plain host, as the inbox's row opens it. */
    private ReportListFragment showAttackReports() throws InterruptedException {
        f.server.getInbox().addReport("attack");
        InboxTest.Host host = Robolectric.buildActivity(InboxTest.Host.class).setup().get();
        ReportListFragment list = ReportListFragment.newInstance(ReportType.Group.ATTACK);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        GameFixture.waitFor(() -> row(list, "Stand-in Castle") != null);
        return list;
    }

    /** The laid-out row of the list that shows the text, or null. */
    private static View row(Fragment list, String text) {
        RecyclerView rows = GameFixture.findList(list.getView());
        shownTexts(list.getView());
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (GameFixture.findAll(rows.getChildAt(i), TextView.class).stream().anyMatch(t -> text.contentEquals(t.getText()))) {
                return rows.getChildAt(i);
            }
        }
        return null;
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
