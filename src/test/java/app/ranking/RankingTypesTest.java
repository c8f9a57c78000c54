package app.ranking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.dorrefen.bk.ui.game.castle.map.player.ranking.RankingOverviewFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;

import app.section.Section;
import app.ui.base.ResultSink;
import app.ui.base.SectionList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawer's rankings by type (points, gemstone ranks, hero ranks) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RankingTypesTest {

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture().login();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void drawerRankEntriesShowTheirRankTables() throws Exception {
        GameActivity game = f.showGame();
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) game.findViewById(R.id.drawerSlider)).getChildAt(0)).getChildAt(0);
        GameFixture.waitFor(() -> rows.getChildCount() > 10);
        // The hero rank (2 heroes) and the gemstone rank by their names.
        openDrawer(game); // opened: refreshed
        GameFixture.waitFor(() -> GameFixture.texts(rows).contains("|Squire 2") && GameFixture.texts(rows).contains("|Finder 0"));
        // The drawer rows of the player's, the gemstone and the hero rank open the ranking screen, by its screen type.
        Map<Integer, Intent> rankings = new HashMap<>();
        for (String entry : List.of("Rankings\n", "Points\n", "Finder 0\n", "Squire 2\n")) {
            openDrawer(game);
            View row = rows.getChildAt(0);
            for (int i = 0; !GameFixture.texts(row).startsWith(entry); i++) {
                row = rows.getChildAt(i);
            }
            row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
            GameFixture.finger(row);
            Intent modal = shadowOf(game).getNextStartedActivity();
            if (modal != null && RankingOverviewFragment.class.equals(modal.getSerializableExtra("fragment-class"))) {
                rankings.put(modal.getBundleExtra("fragment-arguments").getInt(RankingOverviewFragment.ARGUMENT_SCREEN_TYPE), modal);
            }
        }
        // The first row opens the profile: its hero rank.
        openDrawer(game);
        View profile = rows.getChildAt(1);
        profile.requestRectangleOnScreen(new Rect(0, 0, profile.getWidth(), profile.getHeight()), true); // the drawer scrolled back up
        GameFixture.finger(profile);
        f.shown(PlayerProfileFragment.class);
        GameFixture.waitFor(() -> f.row(row -> GameFixture.texts(row).contains("Squire II|")) != null);
        assertEquals("|Peasant I|Points: 0|Peasant II|Points: 10|Squire I|Points: 100|", ranks(rankings.get(RankingOverviewFragment.SCREEN_TYPE_RANKING), "Ranking")); // the player ranks
        assertEquals("|Finder I|Gemstones: 0|Finder II|Gemstones: 100|Collector I|Gemstones: 1000|", ranks(rankings.get(5), "Gemstone ranks")); // the gemstone ranks
        assertEquals("|Squire I|Heroes: 0|Squire II|Heroes: 2|Knight I|Heroes: 5|", ranks(rankings.get(6), "Hero ranks")); // the hero ranks
    }

    /** A ranking category the server sends without its subject type parses as UNKNOWN, not failing the whole answer. */
    @Test
    public void aCategoryWithoutSubjectTypeParsesAsUnknown() {
        com.dorrefen.bk.model.ranking.RankCategory category = new com.dorrefen.bk.model.ranking.RankCategory();
        category.name = "points";
        category.onFinishedExtracting();
        assertEquals(com.dorrefen.bk.model.ranking.RankCategory.SupportedSubjectType.UNKNOWN, category.getSubjectType());
    }

    /** Opens the drawer by a finger on its button (unless it is open), drawn frame by frame as it slides open. */
    private static void openDrawer(GameActivity game) throws InterruptedException {
        View window = game.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 80; i++) { // it slides shut or open as the window is drawn, frame by frame
            if (i == 40 && !((DrawerLayout) game.findViewById(R.id.drawerLayout)).isDrawerOpen(GravityCompat.START)) {
                GameFixture.finger(((androidx.appcompat.widget.Toolbar) game.findViewById(R.id.toolbar)).getChildAt(0));
            }
            GameFixture.frames(1);
            window.draw(new Canvas(frame));
        }
    }

    /** Opens the ranking screen of the intent, under this title, and returns the ranks it lists, as its rows show them. */
    private static String ranks(Intent intent, String title) throws InterruptedException {
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        Fragment screen = host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.waitFor(() -> section(screen, "RankingsSection") != null);
        RecyclerView list = GameFixture.findList(screen.getView());
        assertTrue(GameFixture.texts(list), GameFixture.texts(list).contains("|" + title + "|")); // its title tells what it ranks
        StringBuilder names = new StringBuilder("|");
        for (int i = 0; i < section(screen, "RankingsSection").itemCount2(); i++) {
            names.append(GameFixture.texts(GameFixture.row(list, "RanksSection", i))); // its name and the points it needs
        }
        return names.toString();
    }

    /** The screen's shown section of the class with this simple name, or null. */
    private static Section section(Fragment screen, String type) {
        RecyclerView list = screen.getView() == null ? null : GameFixture.findList(screen.getView());
        SectionList sections = list == null || list.getAdapter() == null ? null : ((ResultSink) list.getAdapter()).getSections();
        for (int i = 0; sections != null && i < sections.size(); i++) {
            if (sections.getSection(i).getClass().getSimpleName().equals(type)) {
                return sections.getSection(i);
            }
        }
        return null;
    }
}
