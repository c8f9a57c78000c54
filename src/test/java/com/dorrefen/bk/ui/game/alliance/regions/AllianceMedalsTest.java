/*
 * Checks the alliance medals screen in a game fixture. Before each test the fixture's world gets
 * regions and the player logs in as an alliance founder, and after each test the fixture stops.
 * One test opens the medals screen straight from the alliance tab. The other starts the game
 * activity, selects the third tab and clicks the medals row. Both tests wait, through find, until
 * the screen's list holds a total-earned-medals section before they assert.
 */
package com.dorrefen.bk.ui.game.alliance.regions;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.game.alliance.sections.TotalEarnedMedalsSection;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import alliance.AllianceFragment;
import alliance.AllianceHomeTest;
import app.section.Section;
import app.support.StringKeys;
import app.ui.base.ResultSink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The alliance medals: the alliance tab's medals row (a world with regions) opens the medals screen, which shows the player's earned medals. */
@RunWith(RobolectricTestRunner.class)
public class AllianceMedalsTest {

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture();
        // Regions are enabled before the login below, so the world already has them when the
        // session logs in.
        f.server.getWorld().regions().enable();
        f.loginAsAllianceFounder();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theMedalsScreenShowsThePlayersMedals() throws Exception {
        AllianceMedalsFragment screen = f.openFromAllianceTab(new AllianceMedalsFragment());
        RecyclerView list = GameFixture.findList(screen.getView());
        // This condition is polled, not checked once: find gives null until the list has an
        // adapter and its sections include the total-earned-medals one.
        GameFixture.waitFor(() -> find(list, TotalEarnedMedalsSection.class) != null);
        assertEquals(5, f.game.session.getPlayer().getAllianceMedals());
    }

    @Test
    public void theAllianceTabsMedalsRowOpensTheMedals() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        ((TabLayout) game.findViewById(R.id.tabs)).getTabAt(2).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceFragment);
        Fragment tab = game.getFragmentPager().getCurrentFragment();
        String title = tab.getString(StringKeys.medals);
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(tab.getView(), title) != null);
        // The row is looked up again for the click, because the waiting lambda's result is not
        // kept.
        GameFixture.click(AllianceHomeTest.scrollTo(tab.getView(), title), title);
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceMedalsFragment);
        RecyclerView list = GameFixture.findList(game.getFragmentPager().getCurrentFragment().getView());
        GameFixture.waitFor(() -> find(list, TotalEarnedMedalsSection.class) != null);
        assertEquals("Available medals are spent in the alliance shop.|", GameFixture.texts(GameFixture.row(list, "CurrentMedalCountSection", 2))); // the counts' footer
    }

    /**
     * Returns the first of the adapter's sections, in the adapter's order, that is an instance of
     * type. It returns null while the adapter is unset or when no section matches. The adapter is
     * cast to ResultSink to reach its sections.
     */
    private static Section find(RecyclerView list, Class<?> type) {
        if (list.getAdapter() != null) {
            for (Section section : ((ResultSink) list.getAdapter()).getSections()) {
                if (type.isInstance(section)) {
                    return section;
                }
            }
        }
        return null;
    }
}
