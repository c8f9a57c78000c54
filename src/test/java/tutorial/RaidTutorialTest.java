package tutorial;

import static org.junit.Assert.assertEquals;
import static tutorial.TutorialTest.backFromTasks;
import static tutorial.TutorialTest.join;
import static tutorial.TutorialTest.stepFor;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import app.map.MapCanvas;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.lkclient.GameFixture;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import server.StandInEntry;
import server.StandInMap;
import server.StandInTutorial;
import tutorial2.TutorialUtils;

/** The tutorial's raid start (stages 8 raidStart and 9 raidContinue) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h2000dp") // the attack screen's unit rows all laid out
public class RaidTutorialTest {

    private GameFixture f;

    @Before
    public void startServer() throws Exception {
        f = new GameFixture();
        StandInEntry.of(f.server.getWorld()).joined = false;
        StandInTutorial.of(f.server.getWorld()).serverTracked = true;
    }

    @After
    public void stopServer() {
        f.stop();
    }

    @Test
    public void theRaidStartSendsTheTutorialsAttack() throws Exception {
        Map<Integer, Integer> units = f.server.getWorld().units();
        synchronized (f.server.getWorld()) {
            units.put(12, 1); // Archer, Swordman, Pushcart
            units.put(13, 1);
            units.put(14, 1);
        }
        ActivityController<GameActivity> screen = join(f, 8);
        GameActivity game = screen.get();
        List<String> tracked = StandInTutorial.of(f.server.getWorld()).tracked;
        // The raid's start: the tasks close towards the castle, where the step asks for an OK.
        ShadowChoreographer.setPaused(true);
        backFromTasks(screen);
        Dialog start = next(null);
        start.getWindow().getDecorView().findViewWithTag(TutorialTag.of(ViewTag.BUTTON_OK).tagName()).performClick();
        stepFor(() -> tracked.size() == 1);

        // The raid goes on (after the tasks): the castle's OK, then the nearest free habitat on the map
        // (session.database.findClosestFreeHabitat: the stand-in's free castle).
        screen.pause().resume();
        backFromTasks(screen);
        Dialog intro = next(start);
        assertEquals("Tutorial attack start2", ((TextView) intro.findViewById(R.id.TITLE_VIEW)).getText().toString());
        intro.getWindow().getDecorView().findViewWithTag(TutorialTag.of(ViewTag.BUTTON_OK).tagName()).performClick();
        stepFor(() -> tracked.size() == 2 && find(game, MapCanvas.class) != null && find(game, MapCanvas.class).getWidth() > 0);
        GameFixture.showSurface(find(game, MapCanvas.class));
        Dialog target = next(intro);
        assertEquals("Tutorial attack start3", ((TextView) target.findViewById(R.id.TITLE_VIEW)).getText().toString());
        // A tap on it opens its info, whose attack button opens the attack screen.
        target.findViewById(R.id.TARGET_VIEW).performClick();
        Dialog attack = next(target);
        attack.findViewById(R.id.TARGET_VIEW).performClick();

        // One step per unit: each points at the unit's row, where the player chooses one.
        Dialog step = attack;
        for (String unit : new String[] {"Swordman", "Archer", "Pushcart"}) {
            step = next(step);
            chooseAll(step, game.getFragmentAt(1).findFragment(false).getView(), TutorialTag.ofUnit(TutorialUtils.INSTANCE.findUnit(unit), true).tagName());
        }
        // The last step points at the start button, which sends the attack.
        Dialog send = next(step);
        send.findViewById(R.id.TARGET_VIEW).performClick();
        stepFor(() -> tracked.size() == 8 && units.get(13) == 0);
        assertEquals(List.of(0, 0, 0), List.of(units.get(12), units.get(13), units.get(14))); // all sent
        assertEquals(StandInMap.FREE_HABITAT_ID, f.game.session.getHabitatList().getActiveTransitList().ofType(Transit.Type.ATTACKER).get(0).getAttackerHabitat().getId2());
        for (int i = 0; i < 8; i++) {
            assertEquals("tutorial2018.AttackStart." + (i + 1) + ":Complete", tracked.get(i));
        }
        assertEquals(10, ResourceManager.getInstance().getDefaultPreferences().getInt(f.game.session.getPrefix() + "PREF_KEY_TUTORIAL_EVENT_COUNT", -1));
    }

    /** The next step's dialog, once it shows. */
    private static Dialog next(Dialog before) throws InterruptedException {
        stepFor(() -> ShadowDialog.getLatestDialog() instanceof TutorialDialog && ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static <T extends View> T find(GameActivity game, Class<T> type) {
        return GameFixture.find(game.getWindow().getDecorView(), type);
    }

    /** Slides the unit row's bar to its end through the step's target, which hands the touches to the row. */
    private static void chooseAll(Dialog step, View screen, String tag) {
        View row = screen.findViewWithTag(tag);
        SeekBar bar = GameFixture.find(row, SeekBar.class);
        int[] rowAt = new int[2];
        int[] barAt = new int[2];
        row.getLocationInWindow(rowAt);
        bar.getLocationInWindow(barAt);
        float x = barAt[0] - rowAt[0] + bar.getWidth() - 1;
        float y = barAt[1] - rowAt[1] + bar.getHeight() / 2f;
        View target = step.findViewById(R.id.TARGET_VIEW);
        long now = SystemClock.uptimeMillis();
        target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        target.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
