package app.map2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import app.support.MenuIds;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.game.castle.CastleViewArgs;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInWorld;

/**
 * The castle tab's map (a world without regions): its buttons, each with its own placeholder and word (the map state's
 * and the painting's states apart), the centre that brings the castle back, and the political map's legend.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class MapStateTest {

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture().login();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theMapStateButtonShowsThePoliticalMapWhoseLegendKeepsThePlayersChoice() throws Exception {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup();
        MapFragment map = openMap(f, game);
        GameFixture.showSurface(GameFixture.find(map.getView(), SurfaceView.class));
        View stateButton = map.getView().findViewById(MenuIds.fab_map_state);
        View centre = map.getView().findViewById(MenuIds.fab_center_habitat);
        View legend = ((ViewGroup) map.getView().findViewById(MenuIds.legend_container)).getChildAt(0);
        assertEquals(View.GONE, legend.getVisibility());
        assertEquals(R.drawable.ic_map_political, GameFixture.icon(stateButton)); // it offers the political map
        assertEquals(R.drawable.ic_center_habitat, GameFixture.icon(centre));

        // The map dragged away by a finger; the centre brings the castle back to the middle.
        GameFixture.waitFor(centre::hasOnClickListeners); // the map's buttons get their actions once it has drawn
        String castle = StandInWorld.HABITAT_X + "," + StandInWorld.HABITAT_Y;
        GameFixture.drag(GameFixture.find(map.getView(), SurfaceView.class), -150, -150);
        assertNotEquals(castle, middle(map));
        GameFixture.save(map.getView(), "target/map-buttons.png");
        GameFixture.finger(centre);
        GameFixture.waitFor(() -> castle.equals(middle(map)));

        // The political map: the state the map reloads with, its legend shown until the player taps it away.
        GameFixture.finger(stateButton);
        assertEquals(1, map.requireArguments().getInt("ARG_MAP_STATE"));
        assertEquals(R.drawable.ic_map_habitats, GameFixture.icon(stateButton)); // now it offers the castles' map
        assertEquals(View.VISIBLE, legend.getVisibility());
        GameFixture.save(map.getView(), "target/map-political.png");
        GameFixture.finger(legend);
        assertEquals(View.GONE, legend.getVisibility());
        // Its painting button paints the diplomacy areas, a choice the map keeps.
        View painting = map.getView().findViewById(MenuIds.fab_painting);
        assertEquals(View.VISIBLE, painting.getVisibility());
        assertEquals(R.drawable.ic_painting, GameFixture.icon(painting));
        GameFixture.waitFor(painting::hasOnClickListeners);
        GameFixture.finger(painting);
        assertTrue(ResourceManager.getInstance().getDefaultPreferences().getBoolean("DiplomacyPaintingState", false));
        GameFixture.waitFor(() -> GameFixture.icon(painting) == R.drawable.ic_painting_active);
        GameFixture.save(map.getView(), "target/map-painting.png");

        // Back on the habitat map and again on the political map: the legend stays away.
        GameFixture.finger(stateButton);
        assertEquals(0, map.requireArguments().getInt("ARG_MAP_STATE"));
        assertEquals(R.drawable.ic_map_political, GameFixture.icon(stateButton));
        GameFixture.finger(stateButton);
        assertEquals(1, map.getMapState());
        assertEquals(View.GONE, legend.getVisibility());
        game.pause().stop().destroy(); // ends the map's drawing
    }

    /** The field at the middle of the map, as "x,y". */
    private static String middle(MapFragment map) {
        float[] middle = map.getMapCenter();
        return (int) middle[0] + "," + (int) middle[1];
    }

    /** The castle tab's map page of the game screen, opened as the habitat info opens it. */
    static MapFragment openMap(GameFixture f, ActivityController<GameActivity> game) throws InterruptedException {
        f.activity = game.get();
        GameFixture.waitFor(() -> f.activity.getFragmentPager().getCurrentFragment() instanceof CastleFragment);
        CastleFragment castle = (CastleFragment) f.activity.getFragmentPager().getCurrentFragment();
        f.activity.passBundleToPage(CastleViewArgs.createArgsForId(0, f.game.session));
        GameFixture.waitFor(() -> castle.getCastleFragment2() instanceof MapFragment && castle.getCastleFragment2().getView() != null);
        return (MapFragment) castle.getCastleFragment2();
    }
}
