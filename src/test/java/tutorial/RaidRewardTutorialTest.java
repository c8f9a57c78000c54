package tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.bk.ui.view.canvas.HabitatCanvasView;
import com.dorrefen.lkclient.GameFixture;

import java.time.Duration;
import java.util.List;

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

import app.events3.GiftEvent;
import server.StandInEntry;
import server.StandInMap;
import server.StandInTutorial;
import server.StandInWorld;
import tutorial2.TutorialUtils;

/** The tutorial's raid reward (stage 10) and its end (stage 11), for a player whose tutorial stands after the raid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RaidRewardTutorialTest {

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
    public void theRaidTasksRewardIsClaimedAndTheTutorialEnds() throws Exception {
        ActivityController<GameActivity> screen = TutorialTest.join(f, 10);
        GameActivity game = screen.get();
        List<String> tracked = StandInTutorial.of(f.server.getWorld()).tracked;
        // The raid: an attack leaves the castle (TransitAction/startTransit through the program's request handler),
        // which completes the raid task.
        SparseIntArray units = new SparseIntArray();
        units.put(11, 1);
        game.getRequestHelper().getRequestHandler(false).requestWithSuccess(
                NetworkApi.startTransit(StandInMap.NEIGHBOUR_HABITAT_ID, StandInWorld.HABITAT_ID, units, 2), r -> { });
        GameFixture.waitFor(() -> TutorialUtils.INSTANCE.findTask("task.TutorialStartRaid", f.game.session) != null
                && TutorialUtils.INSTANCE.findTask("task.TutorialStartRaid", f.game.session).isCompleted());

        // The tasks open the stage; its first step (no target screen) asks for an OK on the tasks themselves. From
        // here the host draws a frame only when the clock moves on (the step's animations never let the looper idle).
        ShadowChoreographer.setPaused(true);
        game.openTasks();
        Intent tasksIntent = shadowOf(game).getNextStartedActivity();
        ActivityController<ModalActivity> modal = Robolectric.buildActivity(ModalActivity.class, tasksIntent).setup();
        TutorialTest.stepFor(() -> ShadowDialog.getLatestDialog() instanceof TutorialDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog ok = ShadowDialog.getLatestDialog();
        assertEquals("Tutorial attack start9", ((TextView) ok.findViewById(R.id.TITLE_VIEW)).getText().toString());
        ok.getWindow().getDecorView().findViewWithTag(TutorialTag.of(ViewTag.BUTTON_OK).tagName()).performClick();
        TutorialTest.stepFor(() -> tracked.size() == 1 && modal.get().isFinishing());
        assertEquals("tutorial2018.AttackStart.9:Complete", tracked.get(0));

        // The tasks close towards the castle, where the step points at the tasks button; after its tap the tasks
        // open and the next step points at the raid task's row, then at its dialog's accept button.
        backTo(screen, tasksIntent, modal);
        TutorialTest.stepFor(() -> ShadowDialog.getLatestDialog() != ok && ShadowDialog.getLatestDialog().isShowing());
        Dialog tasksButton = ShadowDialog.getLatestDialog();
        assertEquals("Tutorial finish task B1", ((TextView) tasksButton.findViewById(R.id.TITLE_VIEW)).getText().toString());
        tasksButton.findViewById(R.id.TARGET_VIEW).performClick();
        TutorialTest.stepFor(() -> tracked.size() == 2);
        GameFixture.showSurface(GameFixture.find(game.getWindow().getDecorView(), HabitatCanvasView.class));
        TutorialTest.stepFor(() -> shadowOf(game).peekNextStartedActivity() != null
                && ModalActivity.class.getName().equals(shadowOf(game).peekNextStartedActivity().getComponent().getClassName()));
        Intent rowIntent = shadowOf(game).getNextStartedActivity();
        ActivityController<ModalActivity> rowTasks = Robolectric.buildActivity(ModalActivity.class, rowIntent).setup();
        ModalActivity tasks = rowTasks.get();
        TutorialTest.stepFor(() -> ShadowDialog.getLatestDialog() != tasksButton && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.TARGET_VIEW).getVisibility() == View.VISIBLE);
        Dialog taskRow = ShadowDialog.getLatestDialog();
        taskRow.findViewById(R.id.TARGET_VIEW).performClick();
        TutorialTest.stepFor(() -> tracked.size() == 3 && !taskRow.isShowing());
        GiftEvent task = TutorialUtils.INSTANCE.findTask("task.TutorialStartRaid", f.game.session);
        tasks.getWindow().getDecorView().findViewWithTag(TutorialTag.ofTask(task).tagName()).performClick();
        TutorialTest.stepFor(() -> ShadowDialog.getLatestDialog() instanceof TutorialDialog && ShadowDialog.getLatestDialog() != taskRow
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog accept = ShadowDialog.getLatestDialog();
        accept.findViewById(R.id.TARGET_VIEW).performClick();
        TutorialTest.stepFor(() -> tracked.size() == 4);
        assertEquals(List.of("tutorial2018.AttackStart.9:Complete", "tutorial2018.FinishTaskB.1:Complete",
                "tutorial2018.FinishTaskB.2:Complete", "tutorial2018.FinishTaskB.3:Complete"), tracked);
        TutorialTest.stepFor(() -> TutorialUtils.INSTANCE.findTask("task.TutorialStartRaid", f.game.session) == null);

        // The stage is over; its restart opens the tutorial's end (stage 11) from the tasks still open, which close
        // towards the castle, where the step asks for an OK that ends the tutorial, which stays off.
        TutorialTest.stepFor(tasks::isFinishing);
        backTo(screen, rowIntent, rowTasks);
        TutorialTest.stepFor(() -> ShadowDialog.getLatestDialog() != accept && ShadowDialog.getLatestDialog() instanceof TutorialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        Dialog end = ShadowDialog.getLatestDialog();
        assertEquals("Tutorial end1", ((TextView) end.findViewById(R.id.TITLE_VIEW)).getText().toString());
        end.getWindow().getDecorView().findViewWithTag(TutorialTag.of(ViewTag.BUTTON_OK).tagName()).performClick();
        TutorialTest.stepFor(() -> tracked.size() == 5 && !end.isShowing() && f.game.getTutorial().isFinished());
        assertEquals("tutorial2018.End.1:Complete", tracked.get(4));
        assertFalse(ResourceManager.getInstance().getDefaultPreferences().getBoolean(
                f.game.session.getPrefix() + "PREF_KEY_SHOULD_START_TUTORIAL", true));
    }

    /** Hands the closed tasks' result to the game screen, which resumes (as TutorialTest.backFromTasks does). */
    private static void backTo(ActivityController<GameActivity> screen, Intent tasksIntent, ActivityController<ModalActivity> modal) {
        screen.pause();
        shadowOf(screen.get()).receiveResult(tasksIntent, shadowOf(modal.get()).getResultCode(), shadowOf(modal.get()).getResultIntent());
        modal.pause().stop().destroy();
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        screen.resume();
    }
}
