package app.events;

import static com.dorrefen.lkclient.GameFixture.texts;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.util.Log;
import android.view.View;

import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.view.dialog.BkDailyRewardsDialog;
import com.dorrefen.lkclient.GameFixture;

import alliance.AllianceHomeTest;

import server.StandInEvents;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The daily reward offered when the game screen comes up after a login on a new day; the tasks with the daily reward on. */
@RunWith(RobolectricTestRunner.class)
public class DailyRewardAtLoginTest {

    private GameFixture f;

    @After
    public void stopServer() {
        f.stop();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void theDueDailyRewardOpensAtLoginAndIsClaimed() throws Exception {
        f = new GameFixture();
        StandInEvents.offerDailyReward(f.server.getWorld());
        StandInEvents.lastLoginYesterday(f.server.getWorld());
        f.login();
        Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup();
        GameFixture.waitFor(() -> rewardDialog() != null); // later requests show their progress dialogs on top
        View dialog = rewardDialog().getWindow().getDecorView();
        GameFixture.settle(); // the game screen's start-up update answered, so that it undoes no later answer
        GameFixture.finger(dialog.findViewById(com.dorrefen.bk.R.id.positive_button)); // Ok: claim
        GameFixture.waitFor(() -> texts(dialog).contains("Daily reward collected"));
        GameFixture.waitFor(() -> f.game.session.getPlayer().getNextDailyRewardDropClaimDate().isInFuture());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void withTheDailyRewardOnEachTaskShowsItsOwnProgress() throws Exception {
        f = new GameFixture();
        StandInEvents.offerDailyReward(f.server.getWorld());
        f.login();
        f.showGame();
        View tasks = f.openFromDrawer("Military").getView();
        // The due daily reward's row, and the finished tasks with their own progress (no task is a daily reward).
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(tasks, "Your reward for today is ready. Log in every day to collect one.") != null
                && AllianceHomeTest.scrollTo(tasks, "15/15 units") != null && AllianceHomeTest.scrollTo(tasks, "10/10 units") != null);
        // The screen was ready for the game-loaded refresh (the world's texts current) as it registered on the bus.
        assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(log -> log.type == Log.ERROR));
    }

    private static Dialog rewardDialog() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof BkDailyRewardsDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }
}
