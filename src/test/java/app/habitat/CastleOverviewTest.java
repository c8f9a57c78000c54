package app.habitat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.view.canvas.HabitatCanvasView;
import com.dorrefen.lkclient.GameFixture;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import server.StandInCity;
import server.StandInWorld;

/** The castle tab's rendered castle (its building areas from the stage plist): a finger's tap on a building opens it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CastleOverviewTest {

    private GameFixture f;

    @Before
    public void start() throws Exception {
        f = new GameFixture();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void tappingTheKeepAndTheLumberjackOnTheCastleOpensThem() throws Exception {
        GameActivity game = f.login().showGame();
        HabitatCanvasView castle = showCastle(game, "target/castle.png");
        // After the login no loading dialog stays over the game: the requests' went with their answers, the castle's
        // (until it is drawn) with its first drawing.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing));
        tapBuilding(castle, "Keep", StandInWorld.KEEP);
        game.onBackPressed();
        tapBuilding(showCastle(game, null), "Lumberjack", StandInWorld.LUMBERJACK); // in the screen's lower half
    }

    @Test
    public void aFortressACityAndAMetropolisDrawTheirBuildings() throws Exception {
        String[] names = {"fortress", "city", "metropolis"};
        String[] buildings = {"Market", "Library", "Lumberjack"};
        int[] ids = {StandInWorld.MARKET, StandInWorld.LIBRARY, StandInWorld.LUMBERJACK};
        f.login();
        for (int i = 0; i < 3; i++) { // the castle made a fortress, a city, a metropolis: the game screen shown anew shows it
            StandInCity.habitatType(f.server.getWorld(), StandInWorld.HABITAT_ID, 2 + 2 * i);
            GameActivity game = f.showGame();
            tapBuilding(showCastle(game, "target/castle_" + names[i] + ".png"), buildings[i], ids[i]);
        }
    }

    /** The castle tab's canvas, given its surface and drawn once; its picture with the screen's overlays saved to the file (if any). */
    private static HabitatCanvasView showCastle(GameActivity game, String picture) throws Exception {
        View decor = game.getWindow().getDecorView();
        GameFixture.waitFor(() -> GameFixture.find(decor, HabitatCanvasView.class) != null && GameFixture.find(decor, HabitatCanvasView.class).getWidth() > 0);
        HabitatCanvasView castle = GameFixture.find(decor, HabitatCanvasView.class);
        AtomicBoolean rendered = new AtomicBoolean();
        castle.setOnRenderFinishedListener(() -> rendered.set(true));
        Bitmap surface = GameFixture.showSurface(castle);
        GameFixture.waitFor(rendered::get);
        GameFixture.frames(10);
        if (picture != null) { // the window, the castle's surface in its place and the castle's overlays on it
            Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(screen);
            decor.draw(canvas);
            int[] at = new int[2];
            castle.getLocationInWindow(at);
            canvas.drawBitmap(surface, at[0], at[1], null);
            canvas.translate(at[0], at[1]);
            ((android.view.ViewGroup) castle.getParent()).getChildAt(1).draw(canvas);
            try (java.io.OutputStream out = new java.io.FileOutputStream(picture)) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return castle;
    }

    /**
     * A finger's single tap at the middle of the building's area, dispatched to the window (a view on top of the castle
     * there would take it), then the building's screen shown.
     */
    private void tapBuilding(HabitatCanvasView castle, String building, int buildingId) throws Exception {
        Rect area = castle.getAreaRect(castle.findArea(building));
        int[] at = new int[2];
        castle.getLocationInWindow(at);
        float x = at[0] + area.exactCenterX();
        float y = at[1] + area.exactCenterY();
        long now = SystemClock.uptimeMillis();
        castle.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        castle.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        GameFixture.waitFor(() -> buildingShown(f.activity.getSupportFragmentManager(), buildingId));
    }

    /** Whether a building detail screen of the building is among the fragments. */
    private static boolean buildingShown(FragmentManager manager, int buildingId) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof BuildingDetailFragment && fragment.requireArguments().getInt("building_id") == buildingId
                    || buildingShown(fragment.getChildFragmentManager(), buildingId)) {
                return true;
            }
        }
        return false;
    }
}
