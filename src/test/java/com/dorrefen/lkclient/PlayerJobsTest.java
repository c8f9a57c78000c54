package com.dorrefen.lkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.dorrefen.bk.ui.main.gameoptions.worldselection.WorldSelectionFragment;
import com.dorrefen.bk.ui.main.goldshop.GoldShopFragment;

import app.ranking.RankingsFragment;
import app.section.Section;
import app.support.StringIds;
import app.ui.base.ResultSink;
import app.ui.base.SectionList;
import server.StandInWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rankings.PlayerRankingsFragment;

/**
 * The player's screens after the login, against the stand-in server, opened from the game screen's drawer by a finger:
 * the stacked ones (rankings, profile) on the alliance tab, the modal ones in ModalActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class PlayerJobsTest {

    private GameFixture fixture;

    @Before
    public void login() throws Exception {
        fixture = new GameFixture().login();
    }

    @After
    public void stopServer() {
        fixture.stop();
    }

    @Test
    public void playerRankingsListTheRankCategoriesOfThePlayer() throws Exception {
        fixture.showGame();
        fixture.fingerDrawer("Rankings"); // the player's rankings, on the alliance tab
        Fragment screen = fixture.shown(PlayerRankingsFragment.class);
        fixture.drawerShut();
        GameFixture.waitFor(() -> rows(screen) >= 2);
        // The first category's row opens its ranking list, which holds the world's one player.
        RecyclerView list = GameFixture.find(screen.getView(), RecyclerView.class);
        list.scrollToPosition(1);
        GameFixture.frames(120); // laid out, the fast scroller faded
        GameFixture.finger(list.findViewHolderForAdapterPosition(1).itemView);
        GameFixture.waitFor(() -> fixture.activity.getFragmentPager().getCurrentFragment() instanceof RankingsFragment
                || org.robolectric.Shadows.shadowOf(fixture.activity).peekNextStartedActivity() != null);
        Fragment ranking = fixture.activity.getFragmentPager().getCurrentFragment() instanceof RankingsFragment
                ? fixture.shown(RankingsFragment.class) : GameFixture.showModal(fixture.activity); // on the tab, or in its own screen
        GameFixture.waitFor(() -> hasText(ranking.getView(), "Tester"));
    }

    @Test
    public void ownProfileShowsThePlayerAndTheirCastle() throws Exception {
        fixture.showGame();
        fixture.fingerDrawer("Tester"); // the drawer's player row, by his name
        Fragment screen = fixture.shown(PlayerProfileFragment.class);
        GameFixture.waitFor(() -> section(screen, "PlayerHabitatsSection") != null);
        assertEquals(1, section(screen, "PlayerHabitatsSection").itemCount2());
        assertTrue(hasText(screen.getView(), "Tester"));
    }

    @Test
    public void worldSelectionShowsTheWorldOfTheSession() throws Exception {
        fixture.showGame();
        fixture.fingerDrawer(StandInWorld.WORLD_NAME); // the drawer's world row
        Fragment screen = GameFixture.showModal(fixture.activity);
        assertEquals(WorldSelectionFragment.class, screen.getClass());
        GameFixture.waitFor(() -> rows(screen) >= 1);
        assertTrue(hasText(screen.getView(), StandInWorld.WORLD_NAME));
        assertTrue(hasText(screen.getView(), "You are playing in this world. You have no other world to switch to.")); // the only world
    }

    @Test
    public void goldShopOffersNothingToBuyWhenTheStoreSellsNone() throws Exception {
        fixture.showGame();
        fixture.fingerDrawer("Gold");
        Fragment screen = GameFixture.showModal(fixture.activity);
        assertEquals(GoldShopFragment.class, screen.getClass());
        GameFixture.waitFor(() -> section(screen, "ProductSection") != null);
        // The product list holds only its "no products" row.
        assertEquals(1, section(screen, "ProductSection").itemCount2());
        assertEquals(StringIds.noProducts, section(screen, "ProductSection").getItem(0));
    }

    /** The rows of the screen's list. */
    private static int rows(Fragment screen) {
        RecyclerView list = GameFixture.find(screen.getView(), RecyclerView.class);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** The screen's shown section of the class with this simple name, or null. */
    private static Section section(Fragment screen, String type) {
        RecyclerView list = GameFixture.find(screen.getView(), RecyclerView.class);
        SectionList sections = list == null ? null : ((ResultSink) list.getAdapter()).getSections();
        for (int i = 0; sections != null && i < sections.size(); i++) {
            if (sections.getSection(i).getClass().getSimpleName().equals(type)) {
                return sections.getSection(i);
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

}
