package tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.bk.ui.view.canvas.HabitatCanvasView;
import com.dorrefen.bk.view.dialog.EditTextDialog;
import com.dorrefen.lkclient.GameFixture;
import com.dorrefen.lkclient.LkActivity;
import com.google.android.material.textfield.TextInputLayout;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import app.events3.GiftEvent;
import app.habitat.HabitatFragment;
import server.StandInEntry;
import server.StandInTutorial;
import tutorial2.TutorialUtils;

/** The tutorial of a new player, against the stand-in server (which runs the server-tracked tutorial). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest {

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
    public void aNewPlayersTutorialTracksItsStepsThroughTheProduction() throws Exception {
        ActivityController<GameActivity> screen = join(f, -1);
        GameActivity game = screen.get();
        // The tutorial starts with the tasks (the start's one subscriber); its first step is on the castle.
        backFromTasks(screen);
        runFor(() -> ShadowDialog.getLatestDialog() instanceof TutorialDialog);
        Dialog step = ShadowDialog.getLatestDialog();
        assertEquals("Tutorial general information1", ((TextView) step.findViewById(R.id.TITLE_VIEW)).getText().toString());

        Intent gameIntent = game.getIntent();
        step.getWindow().getDecorView().findViewWithTag(TutorialTag.of(ViewTag.BUTTON_OK).tagName()).performClick();
        runFor(() -> !StandInTutorial.of(f.server.getWorld()).tracked.isEmpty());
        assertEquals(List.of("tutorial2018.generalInformation.1:Complete"), StandInTutorial.of(f.server.getWorld()).tracked);
        // The stage is over while the tutorial should still run: its restart hands the game screen's intent
        // over again (TutorialRestartEvent), to be handled on the next resume.
        assertNotSame(gameIntent, game.getIntent());
        assertEquals(gameIntent.getComponent(), game.getIntent().getComponent());

        // On the game screen's resume the tutorial goes on: the tasks open its next stage (the production
        // start), whose first step is on the castle again, so the tasks close towards it.
        screen.pause().resume();
        assertTrue(backFromTasks(screen).getBooleanExtra("ARG_IS_NAVIGATION_TO_HABITAT", false));

        // Back on the castle, the step points at the lumberjack once the castle has drawn itself, and its
        // dialog shows (the general information's dialog has left the game screen's dialog queue).
        GameFixture.showSurface(GameFixture.find(game.getWindow().getDecorView(), HabitatCanvasView.class));
        runFor(() -> ShadowDialog.getLatestDialog() != step && ShadowDialog.getLatestDialog().isShowing());
        Dialog production = ShadowDialog.getLatestDialog();
        assertEquals("Tutorial production start1", ((TextView) production.findViewById(R.id.TITLE_VIEW)).getText().toString());

        // A tap on the highlighted lumberjack completes the step; the next one opens the lumberjack's detail
        // screen and points at its start button there.
        production.findViewById(R.id.TARGET_VIEW).performClick();
        List<String> tracked = StandInTutorial.of(f.server.getWorld()).tracked;
        runFor(() -> ShadowDialog.getLatestDialog() != production && ShadowDialog.getLatestDialog().isShowing() && tracked.size() == 2);
        assertEquals("tutorial2018.productionFacilityStart.1:Complete", tracked.get(1));
        Dialog startStep = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, startStep.findViewById(R.id.TARGET_VIEW).getVisibility());

        // A tap there starts the lumberjack's next level; once it is started the detail screen tells the
        // tutorial and goes back to the castle; the tutorial tracks the step and ends the production start.
        startStep.findViewById(R.id.TARGET_VIEW).performClick();
        runFor(() -> !startStep.isShowing() && game.getFragmentAt(1).findFragment(false) instanceof CastleFragment && tracked.size() == 3);
        assertEquals("tutorial2018.productionFacilityStart.2:Complete", tracked.get(2));
        assertEquals(1, f.game.session.getHabitatList().getBuildingQueue().size());

        // The next stage (the running upgrade's free finish) waits for the lumberjack's detail screen: the
        // tasks close towards the castle, where the player opens the lumberjack. From here the host draws a
        // frame only when the clock moves on (the screens' animations would keep the looper from idling).
        ShadowChoreographer.setPaused(true);
        screen.pause().resume();
        backFromTasks(screen);
        CastleFragment castle = (CastleFragment) game.getFragmentAt(1).findFragment(true);
        ((HabitatFragment) castle.getCastleFragment2()).showBuildingDetail(TutorialUtils.INSTANCE.findBuilding("Lumberjack", f.game.session));
        stepFor(() -> ShadowDialog.getLatestDialog() instanceof TutorialDialog && ShadowDialog.getLatestDialog() != startStep
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog freeFinish = ShadowDialog.getLatestDialog();
        assertEquals("Tutorial production complete3", ((TextView) freeFinish.findViewById(R.id.TITLE_VIEW)).getText().toString());
        assertEquals(View.VISIBLE, freeFinish.findViewById(R.id.TARGET_VIEW).getVisibility());

        // A tap there asks the server's price of finishing the upgrade now (the stand-in has no free finish);
        // once it is confirmed the detail screen tells the tutorial, which tracks the step and closes its dialog.
        freeFinish.findViewById(R.id.TARGET_VIEW).performClick();
        stepFor(() -> ShadowDialog.getLatestDialog() != freeFinish && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.positive_button) != null); // the price, not a loading dialog
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        stepFor(() -> tracked.size() == 4 && !freeFinish.isShowing());
        assertEquals("tutorial2018.productionFacilityComplete.3:Complete", tracked.get(3));
        assertTrue(f.game.session.getHabitatList().getBuildingQueue().isEmpty());

        // The production's last stage waits for the lumberjack again: after the tasks the player opens
        // it from the castle, where the step asks for an OK and then points at the back button, which
        // is in the game screen's toolbar.
        screen.pause().resume();
        backFromTasks(screen);
        castle = (CastleFragment) game.getFragmentAt(1).findFragment(true);
        ((HabitatFragment) castle.getCastleFragment2()).showBuildingDetail(TutorialUtils.INSTANCE.findBuilding("Lumberjack", f.game.session));
        stepFor(() -> ShadowDialog.getLatestDialog() instanceof TutorialDialog && ShadowDialog.getLatestDialog() != freeFinish
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog complete = ShadowDialog.getLatestDialog();
        assertEquals("Tutorial production complete4", ((TextView) complete.findViewById(R.id.TITLE_VIEW)).getText().toString());
        complete.getWindow().getDecorView().findViewWithTag(TutorialTag.of(ViewTag.BUTTON_OK).tagName()).performClick();
        stepFor(() -> tracked.size() == 5 && ShadowDialog.getLatestDialog() instanceof TutorialDialog
                && ShadowDialog.getLatestDialog() != complete && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("tutorial2018.productionFacilityComplete.4:Complete", tracked.get(4));
        Dialog back = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, back.findViewById(R.id.TARGET_VIEW).getVisibility());
        back.findViewById(R.id.TARGET_VIEW).performClick();
        stepFor(() -> tracked.size() == 6 && !back.isShowing());
        assertEquals("tutorial2018.productionFacilityComplete.5:Complete", tracked.get(5));

        // The production's reward (the task list): the upgraded lumberjack completed the tutorial's task. The
        // tasks close towards the castle, where the step points at the tasks button; after its tap the tutorial
        // opens the tasks once the castle has drawn itself, and the next step points at the task's row there.
        screen.pause().resume();
        backFromTasks(screen);
        stepFor(() -> ShadowDialog.getLatestDialog() != back && ShadowDialog.getLatestDialog().isShowing());
        Dialog tasksButton = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, tasksButton.findViewById(R.id.TARGET_VIEW).getVisibility());
        tasksButton.findViewById(R.id.TARGET_VIEW).performClick();
        stepFor(() -> tracked.size() == 7);
        GameFixture.showSurface(GameFixture.find(game.getWindow().getDecorView(), HabitatCanvasView.class));
        assertEquals("tutorial2018.TaskList.1:Complete", tracked.get(6));
        stepFor(() -> shadowOf(game).peekNextStartedActivity() != null
                && ModalActivity.class.getName().equals(shadowOf(game).peekNextStartedActivity().getComponent().getClassName()));
        ModalActivity tasks = Robolectric.buildActivity(ModalActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        stepFor(() -> ShadowDialog.getLatestDialog() != tasksButton && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.TARGET_VIEW).getVisibility() == View.VISIBLE);
        Dialog taskRow = ShadowDialog.getLatestDialog();
        taskRow.findViewById(R.id.TARGET_VIEW).performClick();
        stepFor(() -> tracked.size() == 8 && !taskRow.isShowing());
        assertEquals("tutorial2018.TaskList.2:Complete", tracked.get(7));

        // The task's dialog opens from its row; the last step points at its accept button, whose tap claims the
        // task's reward.
        GiftEvent task = TutorialUtils.INSTANCE.findTask("task.TutorialUpgradeLumberjack", f.game.session);
        tasks.getWindow().getDecorView().findViewWithTag(TutorialTag.ofTask(task).tagName()).performClick();
        stepFor(() -> ShadowDialog.getLatestDialog() instanceof TutorialDialog && ShadowDialog.getLatestDialog() != taskRow
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog accept = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, accept.findViewById(R.id.TARGET_VIEW).getVisibility());
        accept.findViewById(R.id.TARGET_VIEW).performClick();
        stepFor(() -> tracked.size() == 9);
        assertEquals("tutorial2018.TaskList.3:Complete", tracked.get(8));
        assertNull(TutorialUtils.INSTANCE.findTask("task.TutorialUpgradeLumberjack", f.game.session));
    }

    /**
     * The new player joins under a name of its own (the start screen's Play, the name prompt's OK) and the game
     * screen starts; a stage of 0 or more is stored as the tutorial's next stage first (a returning player).
     */
    static ActivityController<GameActivity> join(GameFixture f, int stage) throws InterruptedException {
        LkActivity start = Robolectric.buildActivity(LkActivity.class).setup().get();
        GameFixture.waitFor(start.findViewById(R.id.play_button)::isEnabled);
        start.findViewById(R.id.play_button).performClick();
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EditTextDialog);
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((TextInputLayout) ((ViewGroup) prompt.findViewById(R.id.edit_text_dialog_fields)).getChildAt(0)).getEditText().setText("Lancelot");
        prompt.findViewById(R.id.edit_text_dialog_negative).performClick();
        GameFixture.waitFor(() -> f.game.session.isConnected());
        if (stage >= 0) {
            ResourceManager.getInstance().getDefaultPreferences().edit()
                    .putInt(f.game.session.getPrefix() + "PREF_KEY_TUTORIAL_EVENT_COUNT", stage).apply();
        }
        return Robolectric.buildActivity(GameActivity.class, shadowOf(start).getNextStartedActivity()).setup();
    }

    /** Opens the tasks from the game screen, which they close (by the tutorial's step) towards: their result. */
    static Intent backFromTasks(ActivityController<GameActivity> screen) throws InterruptedException {
        GameActivity game = screen.get();
        game.openTasks();
        Intent tasksIntent = shadowOf(game).getNextStartedActivity();
        ActivityController<ModalActivity> modal = Robolectric.buildActivity(ModalActivity.class, tasksIntent).setup();
        ModalActivity tasks = modal.get();
        GameFixture.waitFor(tasks::isFinishing);
        screen.pause();
        shadowOf(game).receiveResult(tasksIntent, shadowOf(tasks).getResultCode(), shadowOf(tasks).getResultIntent());
        modal.pause().stop().destroy();
        // The step's animations draw frame after frame: the host's frames take time from here on (the
        // clock runs on in runFor) instead of all coming at once.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        screen.resume();
        return shadowOf(tasks).getResultIntent();
    }

    /**
     * Runs the main looper's tasks one at a time (each moves its clock on to the task's time) until the
     * condition holds: a running animation keeps posting its next frame, so idling the looper never ends.
     */
    static void runFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 5000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(2);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Moves the clock on frame by frame (the choreographer paused) and runs what falls due, until the
     * condition holds, at most 10 s (a screen looks for its tutorial target on a background thread).
     */
    static void stepFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
