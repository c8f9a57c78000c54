package app.cyrerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.habitat.info.HabitatInfoFragment;
import app.support.MenuIds;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInMap;
import tutorial.TutorialTag;

/**
 * The transport screen (the neighbour's habitat info, tapped on the map, its transport button) sends units with
 * resources (TransitAction/startTransit, type 4).
 */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture().login();
    }

    @After
    public void stop() {
        f.stop();
    }

    /**
     * Native graphics mode on a fixed 480x800 dp screen lets save render the real window into
     * target/transport-send.png.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTransportScreenSendsTheUnitsWithTheChosenResources() throws Exception {
        f.showGame();
        HabitatInfoFragment info = f.tapOnMap(StandInMap.NEIGHBOUR_HABITAT_ID);
        GameFixture.tapMenuButton(info.getView(), MenuIds.fabSend);
        CyreRioFragment screen = f.shown(CyreRioFragment.class);
        RecyclerView list = GameFixture.findList(screen.getView());
        // The rows are filled only after the screen loads, so the test waits for the resources
        // section before typing.
        GameFixture.waitFor(() -> GameFixture.section(list, "AvailableResourcesSection") != null);
        // Ten spearmen carry the 100 wood typed into the wood row; the send button.
        Unit spearman = (Unit) GameSession2.getInstance().getGameState().units.findById(11);
        // The spearman's amount field is found by its tutorial tag rather than by row position.
        GameFixture.type(GameFixture.find(GameFixture.tagged(list, TutorialTag.ofUnit(spearman, true).tagName()), EditText.class), 10);
        // The wood row is chosen by its item, the Resource whose type is 1, so the row's position
        // in the section does not matter.
        GameFixture.type(GameFixture.find(GameFixture.row(list, "AvailableResourcesSection",
                item -> item instanceof Resource && ((Resource) item).getType() == 1), EditText.class), 100);
        View send = screen.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName());
        assertEquals(R.drawable.send_resources, GameFixture.icon(send)); // the word Transport on its disc (looked at)
        GameFixture.save(screen.requireActivity().getWindow().getDecorView(), "target/transport-send.png");
        // Row texts are joined with "|"; the header already counts the 10 typed spearmen before
        // anything is sent.
        assertTrue(GameFixture.texts(list).contains("Target|Neighbour Castle|30|Defensive units|10|")); // the carriers' header
        GameFixture.finger(send);
        // The castle starts with 20 spearmen, so 20 - 10 carriers leaves 10 once the server has
        // accepted the transit.
        GameFixture.waitFor(() -> f.server.getWorld().units().get(11) == 10); // the ten carriers left the castle
        // The client learns of the transit from the server later, so the test polls until exactly
        // one transport is active.
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getActiveTransitList().ofType(Transit.Type.TRANSPORT).size() == 1);
        Transit transport = f.game.session.getHabitatList().getActiveTransitList().ofType(Transit.Type.TRANSPORT).get(0);
        assertEquals(100, transport.getResourceCounts().get(1)); // the stand-in's answer: the wood on its way
    }
}
