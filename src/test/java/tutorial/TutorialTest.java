package tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.bus.events.TutorialEvent;
import app.events3.GiftEvent;
import app.habitat.HabitatFragment;
import app.map.MapCanvas;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.Transit;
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
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import server.StandInEntry;
import server.StandInMap;
import server.StandInTutorial;

import tutorial2.TutorialUtils;

/** The tutorial of a new player, against the stand-in server (which runs the server-tracked tutorial). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest {

    private GameFixture f;
    /** What other threads throw uncaught (the castle's renderer): on a device the first one ends the game. */
    private final List<Throwable> uncaught = new CopyOnWriteArrayList<>();
    private final Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();

    @Before
    public void startServer() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        f = new GameFixture();
        StandInEntry.of(f.server.getWorld()).joined = false;
        StandInTutorial.of(f.server.getWorld()).serverTracked = true;
    }

    @After
    public void stopServer() {
        ShadowChoreographer.setPaused(true); // the steps' animations would keep the looper from idling
        f.stop();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        assertEquals(List.of(), uncaught);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void aNewPlayersTutorialTracksItsStepsThroughTheProduction() throws Exception {
        ActivityController<GameActivity> screen = join(f, -1);
        GameActivity game = screen.get();
        // The tutorial starts with the tasks (the start's one subscriber); its first step is on the castle.
        backFromTasks(screen);
        // The tasks were ready for the game-loaded refresh as they registered on the bus.
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(log -> log.type == Log.ERROR));
        runFor(() -> ShadowDialog.getLatestDialog() instanceof TutorialDialog);
        Dialog step = ShadowDialog.getLatestDialog();
        assertEquals("Welcome to your castle! Here you upgrade buildings, recruit units and send them out. Tap OK to begin.", ((TextView) step.findViewById(R.id.TITLE_VIEW)).getText().toString());

        Intent gameIntent = game.getIntent();
        // Its OK shows with its word, apart from the title, and a finger's tap on it goes on (frames only as the
        // clock moves on: the step's highlight pulses).
        runFor(() -> step.getWindow().getDecorView().getWidth() > 0);
        ShadowChoreographer.setPaused(true);
        GameFixture.save(step.getWindow().getDecorView(), "target/tutorial-step1.png");
        GameFixture.finger(step.getWindow().getDecorView().findViewWithTag(TutorialTag.of(ViewTag.BUTTON_OK).tagName()));
        stepFor(() -> !StandInTutorial.of(f.server.getWorld()).tracked.isEmpty());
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
        showCastle(game);
        stepFor(() -> ShadowDialog.getLatestDialog() instanceof TutorialDialog && ShadowDialog.getLatestDialog() != step
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog production = ShadowDialog.getLatestDialog();
        assertEquals("Tutorial production start1", ((TextView) production.findViewById(R.id.TITLE_VIEW)).getText().toString());

        // A tap on the highlighted lumberjack completes the step; the next one opens the lumberjack's detail
        // screen and points at its start button there.
        GameFixture.finger(production.findViewById(R.id.TARGET_VIEW));
        List<String> tracked = StandInTutorial.of(f.server.getWorld()).tracked;
        stepFor(() -> ShadowDialog.getLatestDialog() != production && ShadowDialog.getLatestDialog().isShowing() && tracked.size() == 2);
        assertEquals("tutorial2018.productionFacilityStart.1:Complete", tracked.get(1));
        Dialog startStep = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, startStep.findViewById(R.id.TARGET_VIEW).getVisibility());

        // A tap there starts the lumberjack's next level; once it is started the detail screen tells the
        // tutorial and goes back to the castle; the tutorial tracks the step and ends the production start.
        GameFixture.finger(startStep.findViewById(R.id.TARGET_VIEW));
        stepFor(() -> !startStep.isShowing() && game.getFragmentAt(1).findFragment(false) instanceof CastleFragment && tracked.size() == 3);
        assertEquals("tutorial2018.productionFacilityStart.2:Complete", tracked.get(2));
        assertEquals(1, f.game.session.getHabitatList().getBuildingQueue().size());
        // The castle goes on drawing itself with the lumberjack's construction running (from its second frame on).
        Bitmap castleView = GameFixture.showSurface(find(game, HabitatCanvasView.class));
        for (int frame = 0; frame < 2; frame++) {
            castleView.eraseColor(Color.BLACK);
            stepFor(() -> castleView.getPixel(castleView.getWidth() / 2, castleView.getHeight() / 2) != Color.BLACK);
        }
        // It shows the lumberjack's construction site with its workers (their placeholders: magenta, yellow).
        stepFor(() -> shows(castleView, 0xFFFF00FF) && shows(castleView, 0xFFFFFF00));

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
        // tasks close towards the castle, where the steps lead to the task's accept (claimTask).
        screen.pause().resume();
        backFromTasks(screen);
        claimTask(game, tracked, back, "task.TutorialUpgradeLumberjack");
        assertEquals(List.of("tutorial2018.TaskList.1:Complete", "tutorial2018.TaskList.2:Complete"), tracked.subList(6, 8));
        assertEquals("tutorial2018.TaskList.3:Complete", tracked.get(8));
        assertNull(TutorialUtils.INSTANCE.findTask("task.TutorialUpgradeLumberjack", f.game.session));
    }

    @Test
    @Config(qualifiers = "h2000dp") // the attack screen's unit rows all laid out
    public void theRaidIsSentItsTaskClaimedAndTheTutorialEnds() throws Exception {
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
        stepFor(() -> tracked.size() == 8 && units.get(13) == 0
                && !f.game.session.getHabitatList().getActiveTransitList().ofType(Transit.Type.ATTACKER).isEmpty());
        assertEquals(List.of(0, 0, 0), List.of(units.get(12), units.get(13), units.get(14))); // all sent
        assertEquals(StandInMap.FREE_HABITAT_ID, f.game.session.getHabitatList().getActiveTransitList().ofType(Transit.Type.ATTACKER).get(0).getAttackerHabitat().getId2());
        for (int i = 0; i < 8; i++) {
            assertEquals("tutorial2018.AttackStart." + (i + 1) + ":Complete", tracked.get(i));
        }
        assertEquals(10, ResourceManager.getInstance().getDefaultPreferences().getInt(f.game.session.getPrefix() + "PREF_KEY_TUTORIAL_EVENT_COUNT", -1));

        // The raid's reward (stage 10) once the attack under way has completed the raid task. The map is still the
        // castle tab's screen, which the tasks close towards: the steps on the castle need its castle view.
        stepFor(() -> TutorialUtils.INSTANCE.findTask("task.TutorialStartRaid", f.game.session) != null
                && TutorialUtils.INSTANCE.findTask("task.TutorialStartRaid", f.game.session).isCompleted());
        screen.pause().resume();
        // The tasks open the stage; its first step (no target screen) asks for an OK on the tasks themselves.
        game.openTasks();
        Intent tasksIntent = shadowOf(game).getNextStartedActivity();
        ActivityController<ModalActivity> modal = Robolectric.buildActivity(ModalActivity.class, tasksIntent).setup();
        Dialog ok = next(send);
        assertTrue(GameFixture.texts(ok.getWindow().getDecorView()).contains("Tutorial attack start9|"));
        ok.getWindow().getDecorView().findViewWithTag(TutorialTag.of(ViewTag.BUTTON_OK).tagName()).performClick();
        stepFor(() -> tracked.size() == 9 && modal.get().isFinishing());
        assertEquals("tutorial2018.AttackStart.9:Complete", tracked.get(8));

        // The tasks close towards the castle, where the step points at the tasks button; after its tap the tasks
        // open and the next step points at the raid task's row, then at its dialog's accept button.
        backTo(screen, tasksIntent, modal);
        showCastle(game);
        Dialog tasksButton = next(ok);
        assertTrue(GameFixture.texts(tasksButton.getWindow().getDecorView()).contains("Tutorial finish task B1|"));
        tasksButton.findViewById(R.id.TARGET_VIEW).performClick();
        stepFor(() -> tracked.size() == 10);
        GameFixture.showSurface(GameFixture.find(game.getWindow().getDecorView(), HabitatCanvasView.class));
        stepFor(() -> shadowOf(game).peekNextStartedActivity() != null
                && ModalActivity.class.getName().equals(shadowOf(game).peekNextStartedActivity().getComponent().getClassName()));
        Intent rowIntent = shadowOf(game).getNextStartedActivity();
        ActivityController<ModalActivity> rowTasks = Robolectric.buildActivity(ModalActivity.class, rowIntent).setup();
        ModalActivity tasks = rowTasks.get();
        stepFor(() -> ShadowDialog.getLatestDialog() != tasksButton && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.TARGET_VIEW).getVisibility() == View.VISIBLE);
        Dialog taskRow = ShadowDialog.getLatestDialog();
        taskRow.findViewById(R.id.TARGET_VIEW).performClick();
        stepFor(() -> tracked.size() == 11 && !taskRow.isShowing());
        GiftEvent task = TutorialUtils.INSTANCE.findTask("task.TutorialStartRaid", f.game.session);
        tasks.getWindow().getDecorView().findViewWithTag(TutorialTag.ofTask(task).tagName()).performClick();
        stepFor(() -> ShadowDialog.getLatestDialog() instanceof TutorialDialog && ShadowDialog.getLatestDialog() != taskRow
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog accept = ShadowDialog.getLatestDialog();
        accept.findViewById(R.id.TARGET_VIEW).performClick();
        stepFor(() -> tracked.size() == 12);
        assertEquals(List.of("tutorial2018.AttackStart.9:Complete", "tutorial2018.FinishTaskB.1:Complete",
                "tutorial2018.FinishTaskB.2:Complete", "tutorial2018.FinishTaskB.3:Complete"), tracked.subList(8, 12));
        stepFor(() -> TutorialUtils.INSTANCE.findTask("task.TutorialStartRaid", f.game.session) == null);

        // The stage is over; its restart opens the tutorial's end (stage 11) from the tasks still open, which close
        // towards the castle, where the step asks for an OK that ends the tutorial, which stays off.
        stepFor(tasks::isFinishing);
        backTo(screen, rowIntent, rowTasks);
        stepFor(() -> ShadowDialog.getLatestDialog() != accept && ShadowDialog.getLatestDialog() instanceof TutorialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog end = ShadowDialog.getLatestDialog();
        assertTrue(GameFixture.texts(end.getWindow().getDecorView()).contains("Tutorial end1|"));
        end.getWindow().getDecorView().findViewWithTag(TutorialTag.of(ViewTag.BUTTON_OK).tagName()).performClick();
        stepFor(() -> tracked.size() == 13 && !end.isShowing() && f.game.getTutorial().isFinished());
        assertEquals("tutorial2018.End.1:Complete", tracked.get(12));
        assertFalse(ResourceManager.getInstance().getDefaultPreferences().getBoolean(
                f.game.session.getPrefix() + "PREF_KEY_SHOULD_START_TUTORIAL", true));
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

    /** Whether the picture has a pixel of this colour. */
    private static boolean shows(Bitmap picture, int color) {
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        return java.util.Arrays.stream(pixels).anyMatch(pixel -> pixel == color);
    }

    /** Gives the castle's canvas its surface once it is laid out (the step's castle view is a new one). */
    private static void showCastle(GameActivity game) throws InterruptedException {
        stepFor(() -> find(game, HabitatCanvasView.class) != null && find(game, HabitatCanvasView.class).getWidth() > 0);
        GameFixture.showSurface(find(game, HabitatCanvasView.class));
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

    /** Hands the closed tasks' result to the game screen, which resumes (as TutorialTest.backFromTasks does). */
    private static void backTo(ActivityController<GameActivity> screen, Intent tasksIntent, ActivityController<ModalActivity> modal) {
        screen.pause();
        shadowOf(screen.get()).receiveResult(tasksIntent, shadowOf(modal.get()).getResultCode(), shadowOf(modal.get()).getResultIntent());
        modal.pause().stop().destroy();
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        screen.resume();
    }

    @Test
    public void aStepsCancelButtonStopsTheTutorialOnceConfirmed() throws Exception {
        StandInTutorial.of(f.server.getWorld()).cancelButton = true;
        ActivityController<GameActivity> screen = join(f, -1);
        backFromTasks(screen);
        ShadowChoreographer.setPaused(true); // frames only as the clock moves on (the step's highlight pulses)
        stepFor(() -> ShadowDialog.getLatestDialog() instanceof TutorialDialog);
        Dialog step = ShadowDialog.getLatestDialog();
        // After its display time the step offers to stop the tutorial; its confirmation's neutral button goes on.
        stepFor(() -> step.findViewById(R.id.FAB_BUTTON).getVisibility() == View.VISIBLE);
        step.findViewById(R.id.FAB_BUTTON).performClick();
        stepFor(() -> ShadowDialog.getLatestDialog() != step && ShadowDialog.getLatestDialog().isShowing());
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.negative_button).performClick();
        stepFor(() -> !confirm.isShowing());
        assertTrue(step.isShowing());

        // Asked again, its positive button stops the tutorial: the step is tracked as cancelled and closes.
        step.findViewById(R.id.FAB_BUTTON).performClick();
        stepFor(() -> ShadowDialog.getLatestDialog() != confirm && ShadowDialog.getLatestDialog() != step);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        List<String> tracked = StandInTutorial.of(f.server.getWorld()).tracked;
        stepFor(() -> !tracked.isEmpty() && !step.isShowing());
        assertEquals(List.of("tutorial2018.generalInformation.1:Cancel"), tracked);
        assertTrue(f.game.getTutorial().isFinished());

        // The next game start does not start it again.
        Robolectric.buildActivity(GameActivity.class, screen.get().getIntent()).setup();
        assertNull(EventBus.getDefault().getStickyEvent(TutorialEvent.class));
    }

    @Test
    public void leavingTheWorldEndsTheRunningTutorial() throws Exception {
        ActivityController<GameActivity> screen = join(f, -1);
        backFromTasks(screen);
        ShadowChoreographer.setPaused(true);
        stepFor(() -> ShadowDialog.getLatestDialog() instanceof TutorialDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog step = ShadowDialog.getLatestDialog();
        // The drawer's logout posts the navigation to the start screen, which ends the tutorial's step.
        screen.get().logout();
        stepFor(() -> !step.isShowing());
    }

    @Test
    public void aReturningPlayersTutorialGoesOnWithItsStoredStage() throws Exception {
        ActivityController<GameActivity> screen = join(f, 1);
        // The stored next stage (the production start) opens, not the first: its first step is on the castle.
        backFromTasks(screen);
        ShadowChoreographer.setPaused(true);
        showCastle(screen.get());
        stepFor(() -> ShadowDialog.getLatestDialog() instanceof TutorialDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Tutorial production start1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TITLE_VIEW)).getText().toString());
    }

    @Test
    public void thePlayerRecruitsASwordmanAndClaimsTheRecruitmentTask() throws Exception {
        ActivityController<GameActivity> screen = join(f, 5);
        GameActivity game = screen.get();
        List<String> tracked = StandInTutorial.of(f.server.getWorld()).tracked;
        StandInTutorial.of(f.server.getWorld()).lumberjackClaimed = true; // the production's task is behind the player

        // The recruitment's start: the castle points at the keep; its tap opens the keep's screen, which points at
        // its Swordman row's button; that tap opens the Swordman's recruiting screen, which points at its recruit
        // button; the recruit orders one Swordman and the screen goes back.
        backFromTasks(screen);
        showCastle(game);
        runFor(() -> ShadowDialog.getLatestDialog() instanceof TutorialDialog && ShadowDialog.getLatestDialog().isShowing());
        for (int i = 1; i <= 3; i++) {
            Dialog step = ShadowDialog.getLatestDialog();
            int size = tracked.size();
            runFor(() -> step.findViewById(R.id.TARGET_VIEW).getVisibility() == View.VISIBLE);
            step.findViewById(R.id.TARGET_VIEW).performClick();
            runFor(() -> tracked.size() == size + 1 && (tracked.size() == 3 || ShadowDialog.getLatestDialog() != step
                    && ShadowDialog.getLatestDialog().isShowing()));
            assertEquals("tutorial2018.recruitmentStart." + i + ":Complete", tracked.get(i - 1));
        }
        assertEquals("[unitId=13]", f.serverData("HabitatUnitOrder", "unitId").toString());

        // The recruitment's end waits for the keep: after the tasks the player opens it from the castle, where the
        // step asks for an OK and then points at the back button.
        ShadowChoreographer.setPaused(true);
        Dialog recruit = ShadowDialog.getLatestDialog();
        screen.pause().resume();
        backFromTasks(screen);
        CastleFragment castle = (CastleFragment) game.getFragmentAt(1).findFragment(true);
        ((HabitatFragment) castle.getCastleFragment2()).showBuildingDetail(TutorialUtils.INSTANCE.findBuilding("Keep", f.game.session));
        Dialog ok = next(recruit);
        ok.getWindow().getDecorView().findViewWithTag(TutorialTag.of(ViewTag.BUTTON_OK).tagName()).performClick();
        stepFor(() -> tracked.size() == 4 && ShadowDialog.getLatestDialog() != ok && ShadowDialog.getLatestDialog().isShowing());
        Dialog back = ShadowDialog.getLatestDialog();
        back.findViewById(R.id.TARGET_VIEW).performClick();
        stepFor(() -> tracked.size() == 5 && !back.isShowing());
        assertEquals(List.of("tutorial2018.recruitmentComplete.1:Complete", "tutorial2018.recruitmentComplete.2:Complete"),
                tracked.subList(3, 5));

        // The reward: the castle's tasks button, the recruitment task's row and its accept, which claims an Archer and
        // a Pushcart for the habitat.
        screen.pause().resume();
        backFromTasks(screen);
        claimTask(game, tracked, back, "task.TutorialRecruitUnits");
        assertEquals(List.of("tutorial2018.FinishTaskA.1:Complete", "tutorial2018.FinishTaskA.2:Complete",
                "tutorial2018.FinishTaskA.3:Complete"), tracked.subList(5, 8));
        assertEquals(8, ResourceManager.getInstance().getDefaultPreferences().getInt(f.game.session.getPrefix() + "PREF_KEY_TUTORIAL_EVENT_COUNT", -1));
        Map<Integer, Integer> units = f.server.getWorld().units();
        assertEquals(1, (int) units.get(12));
        assertEquals(1, (int) units.get(14));
    }

    /**
     * The task-list steps from the castle (the step after the one given): the tasks button, after whose tap the
     * tutorial opens the tasks once the castle has drawn itself; the task's row there; the task's dialog, opened from
     * the row, whose accept claims the reward. Each step is tracked before the next one shows.
     */
    private void claimTask(GameActivity game, List<String> tracked, Dialog before, String taskName) throws InterruptedException {
        int count = tracked.size();
        stepFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        Dialog tasksButton = ShadowDialog.getLatestDialog();
        tasksButton.findViewById(R.id.TARGET_VIEW).performClick();
        stepFor(() -> tracked.size() == count + 1);
        GameFixture.showSurface(GameFixture.find(game.getWindow().getDecorView(), HabitatCanvasView.class));
        stepFor(() -> shadowOf(game).peekNextStartedActivity() != null
                && ModalActivity.class.getName().equals(shadowOf(game).peekNextStartedActivity().getComponent().getClassName()));
        ModalActivity tasks = Robolectric.buildActivity(ModalActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        stepFor(() -> ShadowDialog.getLatestDialog() != tasksButton && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.TARGET_VIEW).getVisibility() == View.VISIBLE);
        Dialog taskRow = ShadowDialog.getLatestDialog();
        taskRow.findViewById(R.id.TARGET_VIEW).performClick();
        stepFor(() -> tracked.size() == count + 2 && !taskRow.isShowing());
        GiftEvent task = TutorialUtils.INSTANCE.findTask(taskName, f.game.session);
        tasks.getWindow().getDecorView().findViewWithTag(TutorialTag.ofTask(task).tagName()).performClick();
        stepFor(() -> ShadowDialog.getLatestDialog() instanceof TutorialDialog && ShadowDialog.getLatestDialog() != taskRow
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.TARGET_VIEW).performClick();
        stepFor(() -> tracked.size() == count + 3);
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
        boolean holds = condition.getAsBoolean(); // once seen, not asked again: the castle draws on its own thread
        for (int i = 0; i < 5000 && !holds; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            Thread.sleep(2);
            holds = condition.getAsBoolean();
        }
        assertTrue(holds);
    }

    /**
     * Moves the clock on frame by frame (the choreographer paused) and runs what falls due, until the
     * condition holds, at most 10 s (a screen looks for its tutorial target on a background thread).
     */
    static void stepFor(BooleanSupplier condition) throws InterruptedException {
        boolean holds = condition.getAsBoolean();
        for (int i = 0; i < 500 && !holds; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            holds = condition.getAsBoolean();
        }
        assertTrue(holds);
    }
}
