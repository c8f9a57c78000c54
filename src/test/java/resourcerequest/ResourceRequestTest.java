package resourcerequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.section.Section;
import app.support.MenuIds;
import app.ui.base.ResultSink;
import app.ui.base.SectionList;
import massaction2.MassActionPresenter;

import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import server.StandInWorld;
import tutorial.TutorialTag;

/** The keep asks the player's second castle for wood (TransitAction/requestProducableResources). */
@RunWith(RobolectricTestRunner.class)
public class ResourceRequestTest {

    private static final int SECOND = 30;

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(SECOND, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theKeepRequestsWoodFromTheSecondCastle() throws Exception {
        BuildingDetailFragment keep = f.open(BuildingDetailFragment.newInstance(StandInWorld.KEEP, 0, true));
        GameFixture.waitFor(() -> section(keep, "RequestResourcesSection") != null);
        tap(keep, section(keep, "RequestResourcesSection"), 1); // the wood row opens the request screen
        Intent opened = shadowOf(f.activity).getNextStartedActivity();
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, opened).setup().get();
        ResourcesMassActionFragment screen = (ResourcesMassActionFragment) host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.waitFor(() -> section(screen, "RequestResourceHabitatsSection") != null);
        // The menu's sortings (by the resource, then the other) found their items when the menu was made.
        Menu menu = host.<Toolbar>findViewById(MenuIds.TOOLBAR).getMenu();
        assertTrue(menu.performIdentifierAction(MenuIds.G6, 0) && menu.performIdentifierAction(MenuIds.A6, 0));
        assertEquals(List.of(), ShadowLog.getLogsForTag("ModalActivity"));

        // The second castle's row, then the send button: its spearmen (10, ten wood each) carry 100 wood.
        Section shown = section(screen, "RequestResourcesSummarySection");
        ((MassActionPresenter) screen.presenter).onHabitatSelected(f.game.session.getPlayer().getHabitats2().findById(SECOND), true);
        GameFixture.waitFor(() -> section(screen, "RequestResourcesSummarySection") != shown); // the share is worked out
        host.getWindow().getDecorView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()).performClick();
        GameFixture.waitFor(() -> f.server.getWorld().habitats().resources(SECOND).get(1) == 400L);
        GameFixture.waitFor(() -> wood(SECOND) == 400);
    }

    private long wood(int habitatId) {
        return f.game.session.getPlayer().getHabitats2().findById(habitatId).getResources().getResource(1).getAmount();
    }

    /** Taps a row of the section in the screen's list (laid out on a phone screen). */
    static void tap(Fragment screen, Section section, int index) {
        RecyclerView list = GameFixture.findList(screen.getView());
        SectionList sections = ((ResultSink) list.getAdapter()).getSections();
        int position = index + (section.itemCount() > section.itemCount2() + 1 ? 1 : 0);
        for (int i = 0; sections.getSection(i) != section; i++) {
            position += sections.getSection(i).itemCount();
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.scrollToPosition(position);
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    static Section section(Fragment screen, String name) {
        RecyclerView list = GameFixture.findList(screen.getView());
        if (list == null || !(list.getAdapter() instanceof ResultSink)) {
            return null;
        }
        SectionList sections = ((ResultSink) list.getAdapter()).getSections();
        for (int i = 0; i < sections.size(); i++) {
            if (sections.getSection(i) != null && (name.equals(sections.getSection(i).sectionName())
                    || name.equals(sections.getSection(i).getClass().getSimpleName()))) {
                return sections.getSection(i);
            }
        }
        return null;
    }
}
