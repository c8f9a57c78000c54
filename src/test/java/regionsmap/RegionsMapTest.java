package regionsmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Rect;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import androidx.fragment.app.Fragment;

import app.habitat.map.HabitatColors;
import app.regionmap.render.RegionMapTiles;
import app.support.MenuIds;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.game.alliance.regions.detail.RegionDetailsFragment;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.game.castle.CastleMapArgsBuilder;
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

import server.StandInMap;
import server.StandInRegions;
import server.StandInWorld;

/**
 * The castle tab's map in a world with regions: its buttons (their own placeholders with their words, the map state's
 * three apart), its fields, a tapped region, the player or alliance it opens for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class RegionsMapTest {

    /** The 32 x 32 field block of the habitat, its neighbour's and the free castle (map tile units). */
    private static final Rect BLOCK = new Rect(StandInWorld.HABITAT_X / 32, StandInWorld.HABITAT_Y / 32,
            StandInWorld.HABITAT_X / 32, StandInWorld.HABITAT_Y / 32);

    private GameFixture f;

    @Before
    public void regionsWorld() throws Exception {
        f = new GameFixture();
        f.server.getWorld().regions().enable();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRegionsMapShowsItsFieldsAndATappedRegionOpensItsDetails() throws Exception {
        f.login();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, f.gameIntent);
        RegionsMapFragment map = openMap(CastleViewArgs.createArgsForId(0, f.game.session), game);
        SurfaceView canvas = GameFixture.find(map.getView(), SurfaceView.class);
        GameFixture.showSurface(canvas);
        View stateButton = map.getView().findViewById(MenuIds.map_state_button);
        View centre = map.getView().findViewById(MenuIds.center_habitat_button);
        assertEquals(R.drawable.map_button_default, GameFixture.icon(stateButton));
        assertEquals(R.drawable.center_habitat, GameFixture.icon(centre));
        // Dragged away by a finger, the map comes back to the castle by the centre button.
        GameFixture.waitFor(centre::hasOnClickListeners); // the map's buttons get their actions once it has drawn
        String castle = StandInWorld.HABITAT_X + "," + StandInWorld.HABITAT_Y;
        GameFixture.drag(canvas, -150, -150);
        assertNotEquals(castle, middle(map));
        GameFixture.save(map.getView(), "target/regions-map-buttons.png");
        GameFixture.finger(centre);
        GameFixture.waitFor(() -> castle.equals(middle(map)));
        // The map-state button, which shows the state: the political map, then the regions map.
        GameFixture.finger(stateButton);
        assertEquals(R.drawable.map_button_political, GameFixture.icon(stateButton));
        GameFixture.save(map.getView(), "target/regions-map-political.png");
        GameFixture.finger(stateButton);
        assertEquals(2, map.getMapStateValue());
        assertEquals(R.drawable.map_button_regions, GameFixture.icon(stateButton));
        // The renderer asks for the fields of the visible blocks; then the player taps a field of the held region.
        RegionsMapPresenter presenter = (RegionsMapPresenter) map.presenter;
        GameFixture.waitFor(() -> !presenter.getRectTarget(BLOCK).getHiddenTiles().isEmpty());
        GameFixture.finger(canvas); // the field under the crosshair: the habitat's
        GameFixture.frames(30); // past the double-tap timeout: the single tap is confirmed
        GameFixture.waitFor(() -> f.activity.getFragmentPager().getCurrentFragment() instanceof RegionDetailsFragment);
        Fragment details = (Fragment) f.activity.getFragmentPager().getCurrentFragment();
        assertEquals(StandInRegions.HELD_REGION, details.requireArguments().getInt("ARG_REGION_ID"));
        game.pause().stop().destroy(); // ends the map's drawing
    }

    @Test
    public void theMapOpenedForAPlayerHighlightsHisHabitat() throws Exception {
        f.login();
        // As the neighbour's profile opens the map.
        RegionsMapFragment map = openMap(new CastleMapArgsBuilder(1).setPlayerId(StandInMap.NEIGHBOUR_PLAYER_ID).build().getArguments());
        assertEquals(new HabitatColors(f.game).colorAlly, habitatColor((RegionsMapPresenter) map.presenter, StandInMap.NEIGHBOUR_HABITAT_ID));
    }

    @Test
    public void theMapOpenedForTheAlliancesRegionHighlightsTheAlliancesHabitat() throws Exception {
        f.server.getWorld().alliance().create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        int alliance = f.server.getWorld().alliance().getAllianceId();
        f.login();
        // As the region's details open the map for the alliance that holds it.
        RegionsMapFragment map = openMap(new CastleMapArgsBuilder(1).setAllianceId(alliance).setRegionId(StandInRegions.HELD_REGION).build().getArguments());
        assertEquals(new HabitatColors(f.game).colorAlly, habitatColor((RegionsMapPresenter) map.presenter, StandInWorld.HABITAT_ID));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRegionsMapDrawsAgainWhenThePlayerComesBackToTheGame() throws Exception {
        f.login();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, f.gameIntent);
        RegionsMapFragment map = openMap(CastleViewArgs.createArgsForId(0, f.game.session), game);
        RegionsMapPresenter presenter = (RegionsMapPresenter) map.presenter;
        GameFixture.showSurface(GameFixture.find(map.getView(), SurfaceView.class));
        GameFixture.finger(map.getView().findViewById(MenuIds.map_state_button));
        GameFixture.finger(map.getView().findViewById(MenuIds.map_state_button));
        GameFixture.waitFor(() -> presenter.politicalTileAt(BLOCK.left, BLOCK.top) != null); // drawn: its block asked for
        GameFixture.save(map.getView(), "target/regions-map.png");
        // The player leaves the game and comes back; the map, moved ten blocks east, draws (asks for that block).
        game.pause().stop().start().resume();
        map.centerOn(StandInWorld.HABITAT_X + 320, StandInWorld.HABITAT_Y);
        GameFixture.waitFor(() -> presenter.politicalTileAt(BLOCK.left + 10, BLOCK.top) != null);
        game.pause().stop().destroy(); // ends the map's drawing
    }

    /** The field at the middle of the map, as "x,y". */
    private static String middle(RegionsMapFragment map) {
        float[] middle = map.getMapCenter();
        return (int) middle[0] + "," + (int) middle[1];
    }

    /** Shows the castle tab's map page with these arguments; the regions map. */
    private RegionsMapFragment openMap(Bundle pageArguments) throws Exception {
        return openMap(pageArguments, Robolectric.buildActivity(GameActivity.class, f.gameIntent));
    }

    private RegionsMapFragment openMap(Bundle pageArguments, ActivityController<GameActivity> game) throws Exception {
        f.activity = game.setup().get();
        GameFixture.waitFor(() -> f.activity.getFragmentPager().getCurrentFragment() instanceof CastleFragment);
        CastleFragment castle = (CastleFragment) f.activity.getFragmentPager().getCurrentFragment();
        f.activity.passBundleToPage(pageArguments);
        GameFixture.waitFor(() -> castle.getCastleFragment2() instanceof RegionsMapFragment && castle.getCastleFragment2().getView() != null);
        return (RegionsMapFragment) castle.getCastleFragment2();
    }

    /** The colour in which the map draws the habitat (once the renderer got the fields and habitats of its block). */
    private static int habitatColor(RegionsMapPresenter presenter, int habitatId) throws Exception {
        GameFixture.waitFor(() -> habitatOnMap(presenter, habitatId) != null);
        return habitatOnMap(presenter, habitatId).getColor();
    }

    private static RegionMapTiles.ScreenItem.HabitatInfo habitatOnMap(RegionsMapPresenter presenter, int habitatId) {
        for (RegionMapTiles.Tile tile : presenter.getRectTarget(BLOCK).getHiddenTiles()) {
            for (RegionMapTiles.ScreenItem item : tile.getScreenItems()) {
                if (item.getHabitat() != null && item.getHabitat().getHabitatModel().habitatType == habitatId) {
                    return item.getHabitat();
                }
            }
        }
        return null;
    }
}
