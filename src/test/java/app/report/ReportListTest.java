package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import app.map2.MapFragment;
import app.inbox.InboxTest;

import com.dorrefen.bk.ui.main.GameActivity;
import com.google.android.material.tabs.TabLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.reports.ReportType;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.lkclient.GameFixture;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import androidx.appcompat.widget.Toolbar;
import forum.ForumTest;
import server.StandInWorld;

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

    /**
     * At 480x800, by a finger: a report opened from the Attacks list and one from the Spying list show their rows; with
     * two attack reports, next and previous go from one to the other; the attack report's castle row opens the map on
     * the castle.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aReportOpenedFromItsListShowsItsRowsAndPagesToTheNext() throws Exception {
        f.server.getInbox().addReport("attack"); // 1000
        f.server.getInbox().addReport("attack"); // 1001
        f.server.getInbox().addReport("spy"); // 1002
        GameActivity game = f.showGame();
        ReportDetailFactory spy = openReport(game, R.string.report_group_spy);
        GameFixture.save(game.getWindow().getDecorView(), "target/report-spy.png");
        assertEquals(1002, shownReportId(spy));
        game.onBackPressed();
        f.shown(ReportListFragment.class);
        game.onBackPressed();
        f.shown(InboxFragment.class);

        ReportDetailFactory attack = openReport(game, R.string.report_group_attack);
        GameFixture.waitFor(() -> GameFixture.texts(reportRows(attack)).contains("Stand-in Castle|"));
        int first = shownReportId(attack);
        GameFixture.save(game.getWindow().getDecorView(), "target/report-attack.png");
        View next = attack.getView().findViewById(R.id.nextButton).isShown() ? attack.getView().findViewById(R.id.nextButton)
                : attack.getView().findViewById(R.id.previousButton);
        GameFixture.finger(next);
        GameFixture.waitFor(() -> shownReportId(attack) != first && reportRows(attack) != null && GameFixture.texts(reportRows(attack)).contains("Stand-in Castle|"));
        assertEquals(Set.of(1000, 1001), Set.of(first, shownReportId(attack)));
        assertFalse(next.isShown()); // the group's other end: no report further that way
        GameFixture.save(game.getWindow().getDecorView(), "target/report-attack-paged.png");
        GameFixture.finger(attack.getView().findViewById(next.getId() == R.id.nextButton ? R.id.previousButton : R.id.nextButton));
        GameFixture.waitFor(() -> shownReportId(attack) == first && reportRows(attack) != null && GameFixture.texts(reportRows(attack)).contains("Stand-in Castle|"));

        // The castle's row (the player's castle, attacked): the map on the castle.
        GameFixture.finger(castleRow(attack));
        CastleFragment castleTab = f.shown(CastleFragment.class);
        GameFixture.waitFor(() -> castleTab.getCastleFragment2() instanceof MapFragment && castleTab.getCastleFragment2().getView() != null);
        PublicHabitat castle = f.game.session.getDatabase().getPublicHabitat(StandInWorld.HABITAT_ID);
        assertEquals(castle.getMapX(), castleTab.getCastleFragment2().requireArguments().getInt("ARG_MAP_X"));
        assertEquals(castle.getMapY(), castleTab.getCastleFragment2().requireArguments().getInt("ARG_MAP_Y"));
    }

    /** The messages tab, the group's row of the inbox, the list's first report, by a finger: the report's screen, its rows shown. */
    private ReportDetailFactory openReport(GameActivity game, int group) throws Exception {
        GameFixture.finger(game.<TabLayout>findViewById(R.id.tabs).getTabAt(1).view);
        f.shown(InboxFragment.class);
        String name = game.getString(group);
        GameFixture.waitFor(() -> f.row(v -> GameFixture.texts(v).contains(name + "|")) != null);
        GameFixture.finger(f.row(v -> GameFixture.texts(v).contains(name + "|")));
        f.shown(ReportListFragment.class);
        GameFixture.waitFor(() -> f.row(v -> GameFixture.texts(v).contains("Stand-in Castle|")) != null);
        GameFixture.finger(f.row(v -> GameFixture.texts(v).contains("Stand-in Castle|")));
        ReportDetailFactory detail = f.shown(ReportDetailFactory.class);
        GameFixture.waitFor(() -> reportRows(detail) != null);
        return detail;
    }

    /** The shown report's list of rows, once it shows some with a size on the screen, or null. */
    private static RecyclerView reportRows(ReportDetailFactory detail) {
        ReportFragment report = (ReportFragment) detail.getChildFragmentManager().findFragmentById(R.id.contentContainer);
        RecyclerView rows = report == null || report.getView() == null ? null : GameFixture.findList(report.getView());
        android.graphics.Rect shown = new android.graphics.Rect();
        return rows != null && rows.getChildCount() > 1 && rows.getGlobalVisibleRect(shown) && shown.height() > 200 ? rows : null;
    }

    private static int shownReportId(ReportDetailFactory detail) {
        Fragment report = detail.getChildFragmentManager().findFragmentById(R.id.contentContainer);
        return report == null ? -1 : report.requireArguments().getInt("REPORT_ID_KEY");
    }

    /** The shown report's row that names the castle. */
    private static View castleRow(ReportDetailFactory detail) {
        RecyclerView rows = reportRows(detail);
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (GameFixture.texts(rows.getChildAt(i)).contains("Stand-in Castle|")) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("No row names the castle");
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
