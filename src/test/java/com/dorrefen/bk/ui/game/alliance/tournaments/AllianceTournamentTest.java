/*
 * Drives the alliance tournament screens in a game fixture where the player logs in as an alliance
 * founder before each test. Each test reaches the details screen through openTournament. That
 * method starts the game activity, stores it in f.activity for later pager lookups, and taps the
 * alliance tab's tournament row. The tests then poll the list's section class names through
 * sections and read row texts. They also follow the rules row to the list of all rewards, or end
 * the tournament on the server first and collect its reward with the button that bonus finds.
 */
package com.dorrefen.bk.ui.game.alliance.tournaments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.dorrefen.lkclient.GameFixture;

import android.os.Looper;
import android.view.View;
import androidx.appcompat.widget.Toolbar;

import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.view.BkValuesView;
import com.google.android.material.tabs.TabLayout;

import alliance.AllianceFragment;
import alliance.AllianceHomeTest;
import app.events.AllTournamentRewardsFragment;
import app.section.Section;
import app.support.StringIds;
import app.ui.base.ResultSink;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import forum.ForumTest;

/** The alliance tournament: the screen shows the running tournament, its rewards and the alliances' ranking. */
@RunWith(RobolectricTestRunner.class)
public class AllianceTournamentTest {

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture().loginAsAllianceFounder();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void theAllianceTabsTournamentRowOpensTheRunningTournament() throws Exception {
        // false means the tournament is still running, so openTournament waits until the row shows
        // the text that comes before the time left.
        View screen = openTournament(false).getView();
        RecyclerView list = GameFixture.findList(screen);
        // All three sections are awaited in one condition; sections gives an empty list until the
        // adapter is set.
        GameFixture.waitFor(() -> sections(list).contains("TournamentDetailsHeaderSection")
                && sections(list).contains("TournamentRewardSection") && sections(list).contains("RankingSection"));
        // The screen shows the tournament's texts, not their keys.
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(screen, "The alliances with the most points win the rewards.") != null);
        String texts = GameFixture.texts(screen);
        // Both checks together show that the title was resolved to its text and that the raw key
        // does not appear.
        assertTrue(texts, texts.contains("Alliance tournament") && !texts.contains("allianceTournament"));
        // The ranking's row: the alliance's rank and name.
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(screen, "1. The Testers") != null);
        assertEquals("The reward for your alliance's current rank.|", GameFixture.texts(GameFixture.row(list, "TournamentRewardSection", 1)));
    }

    @Test
    public void theRulesRowOpensTheListOfAllRewards() throws Exception {
        TournamentDetailsFragment screen = openTournament(false);
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> sections(list).contains("TournamentDetailsHeaderSection"));
        GameFixture.clickRow(list, "Tournament rules");
        GameFixture.waitFor(() -> f.activity.getFragmentPager().getCurrentFragment() instanceof AllTournamentRewardsFragment);
        ForumTest.assertEachItemOnce(f.activity.<Toolbar>findViewById(R.id.toolbar).getMenu(), R.id.refresh);
        // The tournament's one reward tier.
        RecyclerView rewards = GameFixture.findList(f.activity.getFragmentPager().getCurrentFragment().getView());
        // equals, not contains: the rewards screen must hold exactly one section.
        GameFixture.waitFor(() -> sections(rewards).equals(List.of("TournamentRewardListSection")));
    }

    @Test
    public void theLeaderCollectsTheEndedTournamentsReward() throws Exception {
        // The tournament ends on the server before the screen opens, so the row is matched on its
        // title alone (ended is true).
        f.server.getWorld().alliance().world().endTournament();
        TournamentDetailsFragment screen = openTournament(true);
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> bonus(list) != null); // the reward row's collect button (rewardAvailable, the leader)
        assertEquals("Your alliance has earned this reward.|", GameFixture.texts(GameFixture.row(list, "TournamentRewardSection", 1)));
        GameFixture.finger(bonus(list));
        GameFixture.finger(GameFixture.positiveButton(null)); // not a reload's loading dialog
        // Waits on the server's treasury rather than on the screen, so the collection is known to
        // have been applied there.
        GameFixture.waitFor(() -> f.server.getWorld().alliance().world().treasury(5) == 1000); // its copper
        GameFixture.waitFor(() -> bonus(list) == null);
    }

    /**
     * A plain Play: the game screen (laid out) loads the world's translations in the language in use as it starts; the
     * alliance tab's tournament row tells the running tournament (the session's ActiveTournament: its title and the
     * time left; {@code ended}: its title alone) and opens it by a finger's tap.
     */
    private TournamentDetailsFragment openTournament(boolean ended) throws InterruptedException {
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        f.activity = game;
        GameFixture.waitFor(() -> ((Toolbar) game.findViewById(R.id.toolbar)).getNavigationIcon() != null);
        // Taps the third tab's own view (index 2, zero-based) with a finger gesture instead of
        // selecting it in code.
        GameFixture.finger(((TabLayout) game.findViewById(R.id.tabs)).getTabAt(2).view);
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceFragment);
        Fragment tab = game.getFragmentPager().getCurrentFragment();
        String title = tab.getString(StringIds.alliance_tournament);
        // Formats the remaining-time description with the title and a bar where the time goes,
        // then keeps the part before the first bar. The bar is escaped because split takes a
        // regex. The row is thus matched without knowing the time left.
        String running = tab.getString(StringIds.description_with_remaining_time, "Alliance tournament", "|").split("\\|")[0];
        // Both the row's presence and its text are rechecked on every poll, because the text can
        // appear after the row does.
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(tab.getView(), title) != null
                && GameFixture.texts(AllianceHomeTest.scrollTo(tab.getView(), title)).contains(ended ? title : running));
        GameFixture.finger(AllianceHomeTest.scrollTo(tab.getView(), title));
        return f.shown(TournamentDetailsFragment.class);
    }

    /** The button that collects the reward (its row scrolled into view), or null. */
    private static BkValuesView bonus(RecyclerView list) {
        // Scrolls to each adapter position in order and returns the first clickable BkValuesView
        // it meets, so rows off screen are reached too.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            // Drains the main looper so the scroll's layout has run before the holder is looked
            // up.
            shadowOf(Looper.getMainLooper()).idle();
            // A position that is still not laid out gives a null holder; such a row adds no views.
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            for (BkValuesView view : row == null ? List.<BkValuesView>of() : GameFixture.findAll(row.itemView, BkValuesView.class)) {
                if (view.hasOnClickListeners()) {
                    return view;
                }
            }
        }
        return null;
    }

    /**
     * Lists the simple class names of the adapter's sections in their order, or an empty list
     * while the adapter is unset.
     */
    private static List<String> sections(RecyclerView list) {
        List<String> names = new ArrayList<>();
        if (list.getAdapter() != null) {
            for (Section section : ((ResultSink) list.getAdapter()).getSections()) {
                names.add(section.getClass().getSimpleName());
            }
        }
        return names;
    }
}
