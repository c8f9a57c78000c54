/*
 * Sends a player hero toward the castle before login, opens the castle tab's map and reads its
 * drawn surface into a bitmap. The hero's icon, decoded from its resource, is searched for pixel
 * by pixel in that bitmap. It must appear while the heroes button shows its active drawable. It
 * must vanish after a tap switches the button to its plain drawable.
 */
package app.map2;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.SurfaceView;
import android.view.View;

import app.support.MenuIds;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Hero;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;

import server.StandInHeroes;
import server.StandInWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The habitat map's heroes button and the hero markers it shows (world feature featureHeroesMap). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class HeroesMapTest {

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture();
        // Arthur (player hero 1) is on his way to the castle.
        f.server.getWorld().heroes().reassignHero("1", String.valueOf(StandInWorld.HABITAT_ID));
        f.login();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theHeroTravellingToTheCastleIsMarkedOnTheMapUntilTheHeroesButtonHidesHim() throws Exception {
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup();
        MapFragment map = MapStateTest.openMap(f, game);
        Bitmap screen = GameFixture.showSurface(GameFixture.find(map.getView(), SurfaceView.class));
        Hero arthur = (Hero) GameSession2.getInstance().getGameState().heroes.findById(StandInHeroes.ARTHUR);
        // Copied to RGB_565 so the icon's pixels drop alpha; shows compares them with the screen's
        // pixels for exact equality.
        Bitmap icon = BitmapFactory.decodeResource(map.getResources(), arthur.getIconId()).copy(Bitmap.Config.RGB_565, false);

        // The habitat map shows the heroes button and Arthur's icon over the castle.
        View heroes = map.getView().findViewById(MenuIds.fab_heroes);
        assertEquals(View.VISIBLE, heroes.getVisibility());
        GameFixture.waitFor(() -> shows(screen, icon));
        GameFixture.waitFor(heroes::hasOnClickListeners); // the map's buttons get their actions once it has drawn
        assertEquals(R.drawable.ic_heroes_active, GameFixture.icon(heroes)); // the heroes shown
        GameFixture.finger(heroes);
        GameFixture.waitFor(() -> !shows(screen, icon));
        GameFixture.waitFor(() -> GameFixture.icon(heroes) == R.drawable.ic_heroes);
        game.pause().stop().destroy(); // ends the map's drawing
    }

    /** Whether the screen holds the icon's pixels somewhere. */
    private static boolean shows(Bitmap screen, Bitmap icon) {
        int w = icon.getWidth();
        int h = icon.getHeight();
        int[] iconPixels = new int[w * h];
        icon.getPixels(iconPixels, 0, w, 0, 0, w, h);
        int[] screenPixels = new int[screen.getWidth() * screen.getHeight()];
        screen.getPixels(screenPixels, 0, screen.getWidth(), 0, 0, screen.getWidth(), screen.getHeight());
        // Only offsets where the whole icon fits are tried. A 2x2 icon on a 4x3 screen checks x 0
        // to 2 and y 0 to 1; an icon larger than the screen tries none and returns false.
        for (int y = 0; y + h <= screen.getHeight(); y++) {
            for (int x = 0; x + w <= screen.getWidth(); x++) {
                int i = 0;
                // Index i walks the icon row by row. With w = 2, i = 3 compares icon row 1, column
                // 1 against screen pixel (x + 1, y + 1), and the loop stops at the first mismatch.
                while (i < iconPixels.length && screenPixels[(y + i / w) * screen.getWidth() + x + i % w] == iconPixels[i]) {
                    i++;
                }
                // Reaching the end means every icon pixel matched at this offset.
                if (i == iconPixels.length) {
                    return true;
                }
            }
        }
        return false;
    }
}
