package app.habitat.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;

import app.attack2.SendAttackFragment;
import app.alliance.detail.ExternalAllianceDetailFragment;
import app.cyrerio.CyreRioFragment;
import app.spy.SendSpyFragment;
import app.support.MenuIds;

import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.dorrefen.bk.ui.main.heroes.details.LordDetailFragment;
import com.dorrefen.lkclient.GameFixture;
import com.github.clans.fab.Label;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import sendsupport.SendSupportFragment;
import server.StandInMap;
import server.StandInWorld;

/**
 * Habitat infos tapped on the map: the neighbour's action buttons open the attack, support, transport and spy screens
 * for his castle; the own castle's player, hero and alliance rows open their screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HabitatInfoActionsTest {

    /**
     * Each test assigns it as its first step, so stop() finds a fixture to shut down.
     */
    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theNeighboursActionButtonsOpenTheirScreens() throws Exception {
        f = new GameFixture().login();
        f.showGame();
        HabitatInfoFragment info = f.tapOnMap(StandInMap.NEIGHBOUR_HABITAT_ID);
        // Waits until the attack button is no longer GONE before the test reads texts or opens the
        // menu.
        GameFixture.waitFor(() -> info.getView().findViewById(MenuIds.fabAttack).getVisibility() != View.GONE);
        // The | on both sides means the match needs this whole entry between separators, not just
        // a piece of a longer text.
        assertTrue(GameFixture.texts(info.getView()).contains("|Distance: 4, out of range (at most 0)|"));
        GameFixture.openMenu(info.getView());
        GameFixture.save(f.activity.getWindow().getDecorView(), "target/habitat-info-actions.png");
        // isShown drops the labels of hidden buttons, so the list holds only those the opened menu
        // displays, in layout order.
        assertEquals(List.of("Attack", "Reinforce", "Send resources", "Support"), GameFixture.findAll(info.getView(), Label.class).stream()
                .filter(View::isShown).map(label -> label.getText().toString()).toList()); // each button's word beside it
        for (Map.Entry<Integer, Class<? extends Fragment>> action : Map.<Integer, Class<? extends Fragment>>of(MenuIds.fabAttack,
                SendAttackFragment.class, MenuIds.fabSupport, SendSupportFragment.class, MenuIds.fabSend, CyreRioFragment.class,
                MenuIds.fabReinforce, SendSpyFragment.class).entrySet()) {
            // The shown info is looked up afresh on each pass. The back press returns to it, and
            // Map.of gives no iteration order, so every pass must start from the shown info
            // screen.
            GameFixture.tapMenuButton(f.shown(HabitatInfoFragment.class).getView(), action.getKey());
            f.shown(action.getValue());
            f.activity.onBackPressed();
        }
    }

    @Test
    public void theOwnCastlesPlayerHeroAndAllianceRowsOpenTheirScreens() throws Exception {
        f = new GameFixture().loginAsAllianceFounder();
        f.showGame();
        f.tapOnMap(StandInWorld.HABITAT_ID);
        View player = row("Tester");
        GameFixture.save(f.activity.getWindow().getDecorView(), "target/own-castle-info.png");
        GameFixture.finger(player);
        f.shown(PlayerProfileFragment.class);
        f.activity.onBackPressed();
        f.shown(HabitatInfoFragment.class);
        GameFixture.finger(row("Percival"));
        assertEquals(LordDetailFragment.class, f.nextModalScreen());
        GameFixture.finger(row("The Testers"));
        f.shown(ExternalAllianceDetailFragment.class);
    }

    /** The own alliance, founded without a description, says so on its screen opened from the own castle's alliance row. */
    @Test
    public void theOwnAlliancesScreenSaysItHasNoDescription() throws Exception {
        f = new GameFixture().loginAsAllianceFounder();
        f.showGame();
        f.tapOnMap(StandInWorld.HABITAT_ID);
        GameFixture.finger(row("The Testers"));
        f.shown(ExternalAllianceDetailFragment.class);
        GameFixture.waitFor(() -> f.row(v -> GameFixture.texts(v).contains("No description")) != null);
    }

    /** The shown info's row that shows this text first, scrolled into view. */
    private View row(String text) throws InterruptedException {
        // The helper waits for the row first, then searches again for the view it returns.
        // Requiring "Tester|" keeps a row that starts with "Testers|" from matching the text
        // "Tester".
        GameFixture.waitFor(() -> f.row(v -> GameFixture.texts(v).startsWith(text + "|")) != null);
        return f.row(v -> GameFixture.texts(v).startsWith(text + "|"));
    }
}
