package tutorial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tutorial.TutorialTest.backFromTasks;
import static tutorial.TutorialTest.join;
import static tutorial.TutorialTest.runFor;
import static tutorial.TutorialTest.stepFor;

import android.app.Dialog;
import android.view.View;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.bk.ui.view.canvas.HabitatCanvasView;
import com.dorrefen.lkclient.GameFixture;

import java.util.List;
import java.util.Map;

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

import app.habitat.HabitatFragment;
import server.StandInEntry;
import server.StandInTutorial;
import tutorial2.TutorialUtils;

/** The tutorial's recruitment (stages 5-7) of a returning player, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecruitmentTutorialTest {

    private GameFixture f;

    @Before
    public void startServer() throws Exception {
        f = new GameFixture();
        StandInEntry.of(f.server.getWorld()).joined = false;
        StandInTutorial.of(f.server.getWorld()).serverTracked = true;
    }

    @After
    public void stopServer() {
        ShadowChoreographer.setPaused(true); // the steps' animations would keep the looper from idling
        f.stop();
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
        GameFixture.showSurface(GameFixture.find(game.getWindow().getDecorView(), HabitatCanvasView.class));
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
        stepFor(() -> ShadowDialog.getLatestDialog() != recruit && ShadowDialog.getLatestDialog().isShowing());
        Dialog ok = ShadowDialog.getLatestDialog();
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
        stepFor(() -> ShadowDialog.getLatestDialog() != back && ShadowDialog.getLatestDialog().isShowing());
        Dialog tasksButton = ShadowDialog.getLatestDialog();
        tasksButton.findViewById(R.id.TARGET_VIEW).performClick();
        stepFor(() -> tracked.size() == 6);
        GameFixture.showSurface(GameFixture.find(game.getWindow().getDecorView(), HabitatCanvasView.class));
        stepFor(() -> shadowOf(game).peekNextStartedActivity() != null
                && ModalActivity.class.getName().equals(shadowOf(game).peekNextStartedActivity().getComponent().getClassName()));
        ModalActivity tasks = Robolectric.buildActivity(ModalActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        stepFor(() -> ShadowDialog.getLatestDialog() != tasksButton && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.TARGET_VIEW).getVisibility() == View.VISIBLE);
        Dialog taskRow = ShadowDialog.getLatestDialog();
        taskRow.findViewById(R.id.TARGET_VIEW).performClick();
        stepFor(() -> tracked.size() == 7 && !taskRow.isShowing());
        tasks.getWindow().getDecorView().findViewWithTag(TutorialTag.ofTask(
                TutorialUtils.INSTANCE.findTask("task.TutorialRecruitUnits", f.game.session)).tagName()).performClick();
        stepFor(() -> ShadowDialog.getLatestDialog() instanceof TutorialDialog && ShadowDialog.getLatestDialog() != taskRow
                && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.TARGET_VIEW).performClick();
        stepFor(() -> tracked.size() == 8);
        assertEquals(List.of("tutorial2018.FinishTaskA.1:Complete", "tutorial2018.FinishTaskA.2:Complete",
                "tutorial2018.FinishTaskA.3:Complete"), tracked.subList(5, 8));
        assertEquals(8, ResourceManager.getInstance().getDefaultPreferences().getInt(f.game.session.getPrefix() + "PREF_KEY_TUTORIAL_EVENT_COUNT", -1));
        Map<Integer, Integer> units = f.server.getWorld().units();
        assertEquals(1, (int) units.get(12));
        assertEquals(1, (int) units.get(14));
    }
}
