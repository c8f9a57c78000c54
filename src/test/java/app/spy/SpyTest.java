/*
 * Logs in, taps the neighbour's habitat on the map and opens its spy screen from the habitat
 * info's menu button. It types copper into the copper row and starts the spies. It then waits for
 * the session to list one spy transit, checks that transit's habitat id and checks the copper
 * left. GameFixture and the server behind it hold all the state the test reads.
 */
package app.spy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.habitat.info.HabitatInfoFragment;
import app.support.MenuIds;

import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInMap;
import tutorial.TutorialTag;

/**
 * Spying on a habitat: the spy screen (the neighbour's habitat info, tapped on the map, its spy button) sends the copper
 * typed into its copper row as spies to the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SpyTest {

    /**
     * Assigned inside the test and stopped after it.
     */
    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void spiesSentToTheNeighbourTravelWithTheirCopper() throws Exception {
        f = new GameFixture().login();
        f.showGame();
        HabitatInfoFragment info = f.tapOnMap(StandInMap.NEIGHBOUR_HABITAT_ID);
        // The spy screen opens from the button under the reinforce menu id.
        GameFixture.tapMenuButton(info.getView(), MenuIds.fabReinforce);
        SendSpyFragment spy = f.shown(SendSpyFragment.class);
        RecyclerView list = GameFixture.findList(spy.getView());
        GameFixture.waitFor(() -> GameFixture.section(list, "AvailableCopperSection") != null);
        // Row texts are joined by "|"; the copper row offers at most 500.
        assertTrue(GameFixture.texts(list).startsWith("Target to spy on|Neighbour Castle|30|Spies|0|||Max value: 500|Choose how much copper the spies take along.|"));
        GameFixture.save(spy.requireActivity().getWindow().getDecorView(), "target/spy.png");
        GameFixture.type(GameFixture.find(GameFixture.row(list, "AvailableCopperSection", item -> true), EditText.class), 10);
        GameFixture.tap(spy.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()));
        // Waits instead of asserting, since the transit shows up only once the session learns of
        // it.
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getActiveTransitList().ofType(Transit.Type.SPY).size() == 1);
        Transit transit = f.game.session.getHabitatList().getActiveTransitList().ofType(Transit.Type.SPY).get(0);
        assertEquals(StandInMap.NEIGHBOUR_HABITAT_ID, transit.getAttackerHabitat().getId2()); // the destination
        // 500 copper before the send, minus the 10 typed, leaves 490.
        assertEquals(490, f.game.session.getHabitatList().getResources().getResource(5).getAmount()); // the stand-in's copper
    }
}
