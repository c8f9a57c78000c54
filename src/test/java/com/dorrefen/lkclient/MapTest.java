package com.dorrefen.lkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.SparseIntArray;

import androidx.appcompat.widget.Toolbar;

import app.habitat.HabitatFragment;
import app.habitat.info.HabitatInfoFragment;
import app.habitat.map.TileData;
import app.map.MapCanvas;
import app.map2.MapFragment;
import app.map2.MapView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.game.castle.units.UnitsFragment;
import com.dorrefen.bk.ui.game.castle.units.UnitsRecallFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.google.android.material.tabs.TabLayout;

import core.Drawables;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import server.StandInMap;
import server.StandInWorld;

import sendsupport.SendSupportFragment;

import time.DurationFormatter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The map screen loads its tiles from the stand-in and shows the own habitat; tapping a habitat opens its info;
 * a transit sent from there reaches the stand-in and the session shows it. A screen's "show on the map" opens the
 * castle tab's map on the place asked for.
 */
@RunWith(RobolectricTestRunner.class)
public class MapTest {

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
    public void mapShowsTheOwnHabitatAndOpensTheTappedHabitatsInfo() throws Exception {
        GameActivity host = Robolectric.buildActivity(GameActivity.class, f.gameIntent).create().start().resume().get();
        GameFixture.settle(); // the game screen's start-up update answered, so that it undoes no later answer
        // Straight in the game activity (not yet in the castle tab's stack), so it opens screens as modal ones.
        MapFragment map = new MapFragment.Builder(0).build();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, map).commitNow();
        MapView presenter = map.presenter;
        int x = StandInWorld.HABITAT_X;
        int y = StandInWorld.HABITAT_Y;
        Rect screen = new Rect(x - 8, y - 8, x + 8, y + 8);
        // The first look at a tile asks the stand-in for the tiles; the placeholder waits for their answer (10 minutes).
        TileData placeholder = presenter.getOrLoadTile(screen, x, y);
        assertFalse(placeholder.isExpired(DurationFormatter.now() + TimeUnit.MINUTES.toMillis(1)));
        // The habitat map's tile (MapAction/map) holds the own habitat and the neighbour's.
        GameFixture.waitFor(() -> habitatAt(presenter.getOrLoadTile(screen, x, y), x, y) != null);
        PublicHabitat neighbour = habitatAt(presenter.getOrLoadTile(screen, x, y), x + 3, y + 2);
        assertEquals("Neighbour Castle", neighbour.getDisplayName());
        // The political map's tile (<mapURL>/<x>_<y>.jtile) holds the own habitat.
        presenter.hasTile(x / 32, y / 32);
        GameFixture.waitFor(() -> presenter.getCachedTile(x / 32, y / 32) != null);
        assertTrue(Arrays.stream(presenter.getCachedTile(x / 32, y / 32).getInfos())
                .anyMatch(info -> info.habitatType == StandInWorld.HABITAT_ID));
        // A tap on a habitat (MapDrawer.onTap) opens its info.
        presenter.showHabitat(neighbour);
        Intent info = shadowOf(host).getNextStartedActivity();
        assertEquals(HabitatInfoFragment.class, info.getSerializableExtra("fragment-class"));
        assertEquals(neighbour.getId2(), info.getBundleExtra("fragment-arguments").getInt("KEY_HABITAT_ID"));
    }

    @Test
    public void supportSentFromTheHabitatInfoIsInTheSession() throws Exception {
        GameActivity host = Robolectric.buildActivity(GameActivity.class, f.gameIntent).create().start().resume().get();
        // The habitat info's support button opens this screen for the habitat.
        SendSupportFragment support = SendSupportFragment.newInstance(0, StandInMap.NEIGHBOUR_HABITAT_ID, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, support).commitNow();
        SparseIntArray units = new SparseIntArray();
        units.put(11, 5);
        support.presenter.setSelectedUnits(units);
        support.presenter.refresh(); // the screen's send button
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getActiveTransitList().ofType(Transit.Type.DEFENSE).size() == 1);
        Transit transit = f.game.session.getHabitatList().getActiveTransitList().ofType(Transit.Type.DEFENSE).get(0);
        assertEquals(StandInMap.NEIGHBOUR_HABITAT_ID, transit.getAttackerHabitat().getId2()); // the destination
        assertEquals(15, (int) f.server.getWorld().units().get(11));
    }

    /**
     * The castle's units button, their row of the units defending the neighbour and the recall screen's row of the
     * neighbour open the map on the neighbour; the castle tab, tapped again, shows the castle on its root (the drawer's
     * icon); the own castle's habitat info (tapped on the map), its habitat row, the map on the own castle.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRecallRowAndTheHabitatInfosRowOpenTheMapOnTheirHabitat() throws Exception {
        f.showGame();
        GameFixture.finger(f.activity.findViewById(R.id.button_battle));
        f.shown(UnitsFragment.class);
        GameFixture.finger(f.row(row -> GameFixture.texts(row).startsWith("Spearman|5|")));
        f.shown(UnitsRecallFragment.class);
        GameFixture.finger(f.row(row -> GameFixture.texts(row).startsWith("Neighbour Castle|")));
        assertMapCentredOn(f, 16387, 16386, "target/map-recall-row.png"); // the neighbour's field

        GameFixture.finger(((TabLayout) f.activity.findViewById(R.id.tabs)).getTabAt(0).view);
        CastleFragment castle = f.shown(CastleFragment.class);
        GameFixture.waitFor(() -> castle.getCastleFragment2() instanceof HabitatFragment);
        assertSame(f.activity.getDrawable(Drawables.drawerIcon).getConstantState(),
                ((Toolbar) f.activity.findViewById(R.id.toolbar)).getNavigationIcon().getConstantState());

        f.tapOnMap(StandInWorld.HABITAT_ID);
        GameFixture.finger(f.row(row -> GameFixture.texts(row).startsWith("Stand-in Castle|")));
        assertMapCentredOn(f, StandInWorld.HABITAT_X, StandInWorld.HABITAT_Y, "target/map-habitat-info-row.png");
    }

    /** The castle tab's map, drawn, has the field (x, y) at the middle of its canvas (a picture saved). */
    static void assertMapCentredOn(GameFixture f, int x, int y, String picture) throws Exception {
        CastleFragment castle = f.shown(CastleFragment.class);
        GameFixture.waitFor(() -> castle.getCastleFragment2() instanceof MapFragment && castle.getCastleFragment2().getView() != null);
        MapCanvas map = GameFixture.find(castle.getView(), MapCanvas.class);
        GameFixture.waitFor(() -> map.getWidth() > 0);
        Bitmap screen = GameFixture.showSurface(map);
        boolean[] drawn = new boolean[1];
        GameFixture.waitFor(() -> { // the map placed and drawn once
            map.runWhenReady(() -> drawn[0] = true);
            return drawn[0];
        });
        GameFixture.frames(10);
        try (java.io.OutputStream out = new java.io.FileOutputStream(picture)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        float[] middle = map.getMapCenter(); // the field at the middle of the canvas
        assertEquals(x + "," + y, (int) middle[0] + "," + (int) middle[1]);
    }

    private static PublicHabitat habitatAt(TileData tile, int x, int y) {
        if (tile != null && tile.getHabitats() != null) {
            for (PublicHabitat[] row : tile.getHabitats()) {
                for (PublicHabitat habitat : row) {
                    if (habitat != null && habitat.getMapX() == x && habitat.getMapY() == y) {
                        return habitat;
                    }
                }
            }
        }
        return null;
    }
}
