package app.habitat;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.view.canvas.HabitatCanvasView;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInWorld;

/** A swipe to the left over the castle shows the player's next castle, its name on the castle tab. */
@RunWith(RobolectricTestRunner.class)
public class HabitatSwipeTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void aSwipeToTheLeftShowsTheNextCastle() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof CastleFragment
                && canvas(game) != null);
        assertEquals(StandInWorld.HABITAT_ID, f.game.session.getHabitatList().getId2());
        HabitatCanvasView castle = canvas(game);
        GameFixture.settle(); // the game screen's start-up update answered, as it replaces the default values
        // The world's switch for the castle swipe (the stand-in's default values leave it off; the game option "swipe"
        // is on unless the player turns it off).
        GameSession2.getInstance().getDefaultValues().featureImprovedHabitatSwipe = true;
        long start = SystemClock.uptimeMillis();
        float[] xs = {400, 300, 150, 50};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(start, start + 20L * i, action, xs[i], 300, 0);
            castle.dispatchTouchEvent(event);
            event.recycle();
        }
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getId2() == 30);
        // The castle tab's title shows the next castle's name.
        GameFixture.frames(10);
        assertEquals("Westwatch", String.valueOf(game.<TabLayout>findViewById(R.id.tabs).getTabAt(0).getText()));
    }

    private static HabitatCanvasView canvas(GameActivity game) {
        CastleFragment castle = (CastleFragment) game.getFragmentPager().getCurrentFragment();
        return castle.getCastleFragment2() == null || castle.getCastleFragment2().getView() == null ? null
                : GameFixture.find(castle.getCastleFragment2().getView(), HabitatCanvasView.class);
    }
}
