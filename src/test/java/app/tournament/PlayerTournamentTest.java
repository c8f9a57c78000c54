package app.tournament;

import static com.dorrefen.lkclient.GameFixture.texts;
import static com.dorrefen.lkclient.GameFixture.section;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import alliance.AllianceHomeTest;
import server.StandInEntry;

/** The player tournament, opened from the game screen's drawer and by its link. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTournamentTest {

    private GameFixture f;

    @After
    public void stopServer() {
        f.stop();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDrawersTournamentsShowTheRunningTournamentWithThePlayersRank() throws Exception {
        f = new GameFixture().login();
        GameActivity game = f.showGame();
        // The drawer's row (marked: the player, who joined a day ago, cannot take part yet) tells when the running tournament opens to him.
        f.fingerDrawer("Tournaments ⚠");
        String drawer = texts(game.findViewById(R.id.drawerSlider));
        assertTrue(drawer, drawer.contains("|Tournaments ⚠\nTournament opens at: ") && !drawer.contains("No active tournament"));
        GameFixture.save(game.findViewById(R.id.drawerSlider), "target/player-tournament-drawer.png");
        // The alliance tab shows the tournament on top of its stack.
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof TournamentDetailsFragment);
        assertShowsTheTournament(game.getFragmentPager().getCurrentFragment());
        // The ranking's row: the player's rank and name.
        String row = "1. " + StandInEntry.of(f.server.getWorld()).nick;
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(game.getFragmentPager().getCurrentFragment().getView(), row) != null);
    }

    @Test
    public void thePlayerTournamentLinkOpensTheTournament() throws Exception {
        f = new GameFixture().login();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup();
        GameActivity game = controller.get();
        String world = f.game.worlds.getSelectedWorld().id;
        // On the castle tab the link waits until the castle is drawn; the player is on the alliance tab.
        ((TabLayout) game.findViewById(R.id.tabs)).getTabAt(2).select();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lkclient://playerTournament?" + world))).pause().resume();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof TournamentDetailsFragment);
        assertShowsTheTournament(game.getFragmentPager().getCurrentFragment());
    }

    private static void assertShowsTheTournament(Fragment screen) throws InterruptedException {
        RecyclerView list = GameFixture.findList(screen.getView());
        // TournamentAction/infoPlayer: the running tournament (its title in the world's texts) and the ranking.
        GameFixture.waitFor(() -> section(list, "RankingSection") != null);
        GameFixture.waitFor(() -> texts(list).contains("Player tournament|") && !texts(list).contains("playerTournament"));
        assertTrue(section(list, "TournamentDetailsHeaderSection") != null);
        assertTrue(texts(list).contains("|Your rank: 1|"));
        // The player joined a day ago: the time till taking part still runs.
        assertTrue(section(list, "ForbidParticipateInSection") != null);
        assertTrue(texts(list), texts(list).contains("You can take part from "));
    }
}
