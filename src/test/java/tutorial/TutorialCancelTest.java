package tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tutorial.TutorialTest.backFromTasks;
import static tutorial.TutorialTest.join;
import static tutorial.TutorialTest.stepFor;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.view.canvas.HabitatCanvasView;
import com.dorrefen.lkclient.GameFixture;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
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

import app.bus.events.TutorialEvent;
import server.StandInEntry;
import server.StandInTutorial;

/** Stopping the tutorial from a step's cancel button, and a returning player's tutorial. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialCancelTest {

    private GameFixture f;

    @Before
    public void startServer() throws Exception {
        f = new GameFixture();
        StandInEntry.of(f.server.getWorld()).joined = false;
        StandInTutorial.of(f.server.getWorld()).serverTracked = true;
        StandInTutorial.of(f.server.getWorld()).cancelButton = true;
    }

    @After
    public void stopServer() {
        f.stop();
    }

    @Test
    public void aStepsCancelButtonStopsTheTutorialOnceConfirmed() throws Exception {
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
        GameFixture.showSurface(GameFixture.find(screen.get().getWindow().getDecorView(), HabitatCanvasView.class));
        stepFor(() -> ShadowDialog.getLatestDialog() instanceof TutorialDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Tutorial production start1", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.TITLE_VIEW)).getText().toString());
    }
}
