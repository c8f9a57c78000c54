package app.map2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import app.support.MenuIds;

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

/** The castle tab's map (a world without regions): its map-state button and the political map's legend. */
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
        View legend = ((ViewGroup) map.getView().findViewById(MenuIds.legend_container)).getChildAt(0);
        assertEquals(View.GONE, legend.getVisibility());

        // The political map: the state the map reloads with, its legend shown until the player taps it away.
        GameFixture.finger(stateButton);
        assertEquals(1, map.requireArguments().getInt("ARG_MAP_STATE"));
        assertEquals(View.VISIBLE, legend.getVisibility());
        GameFixture.save(map.getView(), "target/map-political.png");
        GameFixture.finger(legend);
        assertEquals(View.GONE, legend.getVisibility());
        // Its painting button paints the diplomacy areas, a choice the map keeps.
        View painting = map.getView().findViewById(MenuIds.fab_painting);
        assertEquals(View.VISIBLE, painting.getVisibility());
        GameFixture.waitFor(painting::hasOnClickListeners); // the map's buttons get their actions once it has drawn
        GameFixture.finger(painting);
        assertTrue(ResourceManager.getInstance().getDefaultPreferences().getBoolean("DiplomacyPaintingState", false));

        // Back on the habitat map and again on the political map: the legend stays away.
        GameFixture.finger(stateButton);
        assertEquals(0, map.requireArguments().getInt("ARG_MAP_STATE"));
        GameFixture.finger(stateButton);
        assertEquals(1, map.getMapState());
        assertEquals(View.GONE, legend.getVisibility());
        game.pause().stop().destroy(); // ends the map's drawing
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
