package app.habitat;

import static org.robolectric.Shadows.shadowOf;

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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import server.StandInWorld;

/** The castle tab's rendered castle (its building areas from the stage plist): a tap on a building opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CastleOverviewTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void tappingTheLumberjackOnTheCastleOpensItsDetail() throws Exception {
        f = new GameFixture().login();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        View decor = game.getWindow().getDecorView();
        GameFixture.waitFor(() -> GameFixture.find(decor, HabitatCanvasView.class) != null);
        HabitatCanvasView castle = GameFixture.find(decor, HabitatCanvasView.class);
        AtomicBoolean rendered = new AtomicBoolean();
        castle.setOnRenderFinishedListener(() -> rendered.set(true));
        GameFixture.showSurface(castle);
        GameFixture.waitFor(rendered::get);

        // A single tap (down, up, no second tap) at the centre of the lumberjack's area; the time it takes
        // also covers the castle's delayed render start (startUpdates).
        Rect area = castle.getAreaRect(castle.findArea("Lumberjack"));
        long now = SystemClock.uptimeMillis();
        castle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, area.exactCenterX(), area.exactCenterY(), 0));
        castle.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, area.exactCenterX(), area.exactCenterY(), 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
        GameFixture.waitFor(() -> lumberjackShown(game.getSupportFragmentManager()));
    }

    /** Whether a building detail screen of the lumberjack (level 1) is among the fragments. */
    private static boolean lumberjackShown(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment instanceof BuildingDetailFragment && fragment.requireArguments().getInt("building_id") == StandInWorld.LUMBERJACK
                    || lumberjackShown(fragment.getChildFragmentManager())) {
                return true;
            }
        }
        return false;
    }
}
