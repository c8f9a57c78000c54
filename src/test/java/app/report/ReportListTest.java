package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import app.inbox.InboxFragment;
import app.map2.MapFragment;

import com.dorrefen.bk.ui.main.GameActivity;
import com.google.android.material.tabs.TabLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.lkclient.GameFixture;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import androidx.appcompat.widget.Toolbar;
import forum.ForumTest;
import server.StandInWorld;

/** A report group's list (as the inbox opens it) shows that group's reports from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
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
        GameActivity game = f.showGame();
        ReportListFragment list = reportList(game, R.string.report_group_attack);
        String conquest = game.getString(R.string.conquest_successful);
        // One row: the attack report about the player's castle; the spy report is not in this group.
        GameFixture.waitFor(() -> shownTexts(list.getView()).stream().filter(t -> t.endsWith(conquest)).count() == 1
                && shownTexts(list.getView()).contains("Stand-in Castle"));
    }

    @Test
    public void aListedReportsDetailShowsIt() throws Exception {
        f.server.getInbox().addReport("attack");
        // The list's row, tapped, opens the report's detail (ReportDetailFactory, id 1000 at the stand-in); its
        // report body (ReportFragment) shows the report loaded by the list: about the player's castle.
        GameActivity game = f.showGame();
        ReportDetailFactory detail = openReport(game, R.string.report_group_attack);
        assertEquals(1000, shownReportId(detail));
        GameFixture.waitFor(() -> GameFixture.texts(reportRows(detail)).contains("Stand-in Castle|"));
        // The overflow, opened by a finger, offers the report's delete only (no stray row named after the layout's container).
        androidx.appcompat.widget.ActionMenuView actions = GameFixture.find(game.getWindow().getDecorView(), androidx.appcompat.widget.ActionMenuView.class);
        GameFixture.finger(actions.getChildAt(actions.getChildCount() - 1));
        View overflow = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        List<TextView> rows = GameFixture.findAll(overflow, TextView.class).stream().filter(View::isShown).toList();
        assertEquals(List.of("Delete"), rows.stream().map(t -> t.getText().toString()).toList());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSelectedReportIsDeletedAtTheServer() throws Exception {
        f.server.getInbox().addReport("attack");
        GameActivity game = f.showGame();
        reportList(game, R.string.report_group_attack);
        GameFixture.longPress(f.row(v -> GameFixture.texts(v).contains("Stand-in Castle|"))); // selects it
        GameFixture.save(game.getWindow().getDecorView(), "target/report-selected.png");
        assertFalse(game.<Toolbar>findViewById(R.id.toolbar).getMenu().findItem(R.id.action_delete_all).isVisible());
        GameFixture.chooseInMenu(game, "Delete selected");
        View yes = GameFixture.positiveButton(null);
        GameFixture.save(yes.getRootView(), "target/report-selected-delete.png");
        assertEquals(List.of("Confirm", "Delete the selected reports?", "Cancel", "Yes"), dialogTexts(yes));
        GameFixture.finger(yes);
        GameFixture.waitFor(() -> f.server.getInbox().reportCount("attack") == 0);
    }

    @Test
    public void deleteAllDeletesTheGroupsReportsOnly() throws Exception {
        f.server.getInbox().addReport("attack");
        f.server.getInbox().addReport("attack");
        f.server.getInbox().addReport("spy");
        GameActivity game = f.showGame();
        reportList(game, R.string.report_group_attack);
        ForumTest.assertEachItemOnce(game.<Toolbar>findViewById(R.id.toolbar).getMenu(), R.id.action_delete_all);
        GameFixture.chooseInMenu(game, "Delete all");
        View yes = GameFixture.positiveButton(null);
        assertEquals(List.of("Confirm", "Delete all reports of this list?", "Cancel", "Yes"), dialogTexts(yes));
        GameFixture.finger(yes);
        GameFixture.waitFor(() -> f.server.getInbox().reportCount("attack") == 0);
        assertEquals(1, f.server.getInbox().reportCount("spy"));
    }

    @Test
    public void theDetailsButtonPublishesTheReport() throws Exception {
        f.server.getInbox().addReport("attack");
        ReportDetailFactory detail = openReport(f.showGame(), R.string.report_group_attack);
        GameFixture.waitFor(() -> buttons(detail, 3).size() == 1);
        GameFixture.finger(buttons(detail, 1).get(0)); // the castle's publish button
        GameFixture.waitFor(() -> f.server.getInbox().isPublished(1000));
        GameFixture.waitFor(() -> buttons(detail, 3).size() == 2); // published: its report link and unpublish
    }

    /**
     * At 480x800, by a finger: a report opened from the Attacks list and one from the Spying list show their rows; with
     * two attack reports, next and previous go from one to the other; the attack report's castle row opens the map on
     * the castle.
     */
    @Test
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
        // A tap on the tab shown takes it to its first screen and sets the tab's title again: it reads as it first did.
        // The same for the alliance tab.
        TabLayout tabs = game.findViewById(R.id.tabs);
        GameFixture.finger(tabs.getTabAt(1).view);
        f.shown(InboxFragment.class);
        assertEquals("Messages", tabs.getTabAt(1).getText().toString());
        GameFixture.finger(tabs.getTabAt(2).view);
        f.shown(alliance.AllianceFragment.class);
        GameFixture.finger(tabs.getTabAt(2).view);
        GameFixture.save(game.getWindow().getDecorView(), "target/report-tabs-titles.png");
        assertEquals("Alliance", tabs.getTabAt(2).getText().toString());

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
        reportList(game, group);
        GameFixture.finger(f.row(v -> GameFixture.texts(v).contains("Stand-in Castle|")));
        ReportDetailFactory detail = f.shown(ReportDetailFactory.class);
        GameFixture.waitFor(() -> reportRows(detail) != null);
        return detail;
    }

    /** The messages tab, the group's row of the inbox, by a finger: the group's report list, once it shows the castle's report. */
    private ReportListFragment reportList(GameActivity game, int group) throws InterruptedException {
        GameFixture.finger(game.<TabLayout>findViewById(R.id.tabs).getTabAt(1).view);
        f.shown(InboxFragment.class);
        String name = game.getString(group);
        GameFixture.waitFor(() -> f.row(v -> GameFixture.texts(v).contains(name + "|")) != null);
        GameFixture.finger(f.row(v -> GameFixture.texts(v).contains(name + "|")));
        ReportListFragment list = f.shown(ReportListFragment.class);
        GameFixture.waitFor(() -> f.row(v -> GameFixture.texts(v).contains("Stand-in Castle|")) != null);
        return list;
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

    /** The shown buttons of the report's rows, each row scrolled into view in turn, up to this many. */
    private static List<Button> buttons(ReportDetailFactory detail, int most) {
        RecyclerView rows = reportRows(detail);
        List<Button> found = new ArrayList<>();
        for (int i = 0; rows != null && i < rows.getAdapter().getItemCount() && found.size() < most; i++) {
            rows.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            for (Button button : row == null ? List.<Button>of() : GameFixture.findAll(row.itemView, Button.class)) {
                if (button.isShown() && found.size() < most) {
                    found.add(button);
                }
            }
        }
        return found;
    }

    /** The shown texts of the dialog that holds this view, in order. */
    private static List<String> dialogTexts(View inDialog) {
        return GameFixture.findAll(inDialog.getRootView(), TextView.class).stream().filter(t -> t.isShown() && t.length() > 0)
                .map(t -> t.getText().toString()).toList();
    }

    /** The texts the fragment's list shows. */
    private static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(GameFixture.findList(view), texts); // the rows shown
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
