package app.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.inbox.InboxFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.common.IDeviceProfile;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandInReports;

/** In a world whose report lists load in pages, a group's list shows one page and pages on through the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ReportPagingTest {
    private GameFixture f;

    @Before
    public void setUp() throws Exception {
        f = new GameFixture();
        StandInReports.paginate(f.server.getWorld());
        for (int i = 0; i < 12; i++) {
            f.server.getInbox().addReport("attack"); // ids 1000 (oldest) to 1011
        }
        f.login();
        f.game.imageLoader.setMemorySpec(IDeviceProfile.MemorySpec.CRITICAL_LOW); // pages of 10 reports
    }

    @After
    public void tearDown() {
        f.stop();
    }

    @Test
    public void theLoadOlderRowShowsTheNextPage() throws Exception {
        GameActivity game = f.showGame();
        ReportListFragment list = attackReports(game);
        assertTrue(shown(list.getView()).contains("Load 2 older reports"));
        GameFixture.clickRow(GameFixture.findList(list.getView()), list.getString(R.string.load_older, 2)); // the two oldest
        // The two oldest reports, below the ten newer ones that the other row loads again.
        GameFixture.waitFor(() -> reportRows(list) == 2 && shown(list.getView()).contains("Load 10 newer reports"));
    }

    @Test
    public void deletingAPagedReportInItsDetailDeletesItAtTheServer() throws Exception {
        GameActivity game = f.showGame();
        GameFixture.clickRow(GameFixture.findList(attackReports(game).getView()), "Stand-in Castle"); // the newest, 1011
        GameFixture.waitFor(() -> current(game) instanceof ReportDetailFactory && GameFixture.findList(current(game).getView()) != null
                && shown(current(game).getView()).contains("Stand-in Castle"));
        GameFixture.chooseInMenu(game, "Delete");
        GameFixture.finger(GameFixture.positiveButton(null));
        GameFixture.waitFor(() -> !f.server.getInbox().reportIds("attack").contains(1011));
        assertEquals(11, f.server.getInbox().reportCount("attack"));
    }

    /** The game's messages tab, its attack reports' row: the report list with its first page on the tab's stack. */
    private static ReportListFragment attackReports(GameActivity game) throws InterruptedException {
        GameFixture.finger(game.<TabLayout>findViewById(R.id.tabs).getTabAt(1).view);
        String attack = game.getString(R.string.report_group_attack);
        GameFixture.waitFor(() -> current(game) instanceof InboxFragment && shown(current(game).getView()).contains(attack));
        GameFixture.clickRow(GameFixture.findList(current(game).getView()), attack);
        GameFixture.waitFor(() -> current(game) instanceof ReportListFragment && reportRows((ReportListFragment) current(game)) == 10);
        return (ReportListFragment) current(game);
    }

    private static Fragment current(GameActivity game) {
        return game.getFragmentPager().getCurrentFragment();
    }

    /** The count of report rows the list shows (each names the report's castle). */
    private static int reportRows(ReportListFragment list) {
        return shown(list.getView()).split("Stand-in Castle\\|", -1).length - 1;
    }

    /** The texts of the screen's list, each row scrolled into view in turn. */
    private static String shown(View screen) {
        RecyclerView rows = GameFixture.findList(screen);
        StringBuilder texts = new StringBuilder();
        for (int i = 0; rows.getAdapter() != null && i < rows.getAdapter().getItemCount(); i++) {
            rows.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = rows.findViewHolderForAdapterPosition(i);
            texts.append(row == null ? "" : GameFixture.texts(row.itemView));
        }
        return texts.toString();
    }
}
