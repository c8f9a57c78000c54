package com.dorrefen.bk.ui.game.alliance.tournaments;

import com.dorrefen.lkclient.GameFixture;

import androidx.recyclerview.widget.RecyclerView;

import app.events.AllTournamentRewardsFragment;
import app.section.Section;
import app.ui.base.ResultSink;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
    public void theTournamentScreenShowsTheRunningTournament() throws Exception {
        TournamentDetailsFragment screen = f.openFromAllianceTab(TournamentDetailsFragment.Companion.create());
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> sections(list).contains("TournamentDetailsHeaderSection")
                && sections(list).contains("TournamentRewardSection") && sections(list).contains("RankingSection"));
    }

    @Test
    public void theRulesRowOpensTheListOfAllRewards() throws Exception {
        TournamentDetailsFragment screen = f.openFromAllianceTab(TournamentDetailsFragment.Companion.create());
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> sections(list).contains("TournamentDetailsHeaderSection"));
        GameFixture.clickRow(list, "Tournament rules");
        GameFixture.waitFor(() -> f.activity.getFragmentPager().getCurrentFragment() instanceof AllTournamentRewardsFragment);
        // The tournament's one reward tier.
        RecyclerView rewards = GameFixture.findList(f.activity.getFragmentPager().getCurrentFragment().getView());
        GameFixture.waitFor(() -> sections(rewards).equals(List.of("TournamentRewardListSection")));
    }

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
