package com.dorrefen.lkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrefen.bk.ui.ModalActivity;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rankings.PlayerRankingsFragment;

/**
 * The player's screens after the login, against the stand-in server: the stacked ones (rankings,
 * profile) in a plain host of the program's activity base, the modal ones in ModalActivity.
 */
@RunWith(RobolectricTestRunner.class)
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
        Fragment screen = show(PlayerRankingsFragment.newInstance(StandInWorld.PLAYER_ID));
        GameFixture.waitFor(() -> rows(screen) >= 2);
        // The first category's row opens its ranking list, which holds the world's one player.
        RecyclerView list = GameFixture.find(screen.getView(), RecyclerView.class);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent opened = shadowOf(screen.getActivity()).getNextStartedActivity();
        Fragment ranking = new RankingsFragment();
        ranking.setArguments(opened.getBundleExtra("fragment-arguments"));
        show(ranking);
        GameFixture.waitFor(() -> hasText(ranking.getView(), "Tester"));
    }

    @Test
    public void ownProfileShowsThePlayerAndTheirCastle() throws Exception {
        Fragment screen = show(PlayerProfileFragment.newInstance(StandInWorld.PLAYER_ID));
        GameFixture.waitFor(() -> section(screen, "PlayerHabitatsSection") != null);
        assertEquals(1, section(screen, "PlayerHabitatsSection").itemCount2());
        assertTrue(hasText(screen.getView(), "Tester"));
    }

    @Test
    public void worldSelectionShowsTheWorldOfTheSession() throws Exception {
        Fragment screen = showModal(WorldSelectionFragment.class, null);
        GameFixture.waitFor(() -> rows(screen) >= 1);
        assertTrue(hasText(screen.getView(), StandInWorld.WORLD_NAME));
    }

    @Test
    public void goldShopOffersNothingToBuyWhenTheStoreSellsNone() throws Exception {
        Fragment screen = showModal(GoldShopFragment.class, GoldShopFragment.createArguments("test"));
        GameFixture.waitFor(() -> section(screen, "ProductSection") != null);
        // The product list holds only its "no products" row.
        assertEquals(1, section(screen, "ProductSection").itemCount2());
        assertEquals(StringIds.noProducts, section(screen, "ProductSection").getItem(0));
    }

    /** Opens the modal screen as the program does (ModalActivity) and returns it. */
    private static Fragment showModal(Class<? extends Fragment> type, Bundle arguments) {
        Intent intent = ModalActivity.IntentBuilder.from(RuntimeEnvironment.getApplication())
                .withArguments(arguments).build(type);
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        return host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
    }

    /** A plain activity of the program's base (the host that the screens' services need). */
    public static class Host extends activity.BaseActivity {
    }

    /** Adds the screen to a plain host and returns it. */
    private static Fragment show(Fragment screen) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        return screen;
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
