package com.dorrefen.bk.view.dialog;

import static com.dorrefen.lkclient.GameFixture.click;
import static com.dorrefen.lkclient.GameFixture.texts;
import static com.dorrefen.lkclient.GameFixture.section;
import static com.dorrefen.lkclient.GameFixture.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.view.BkGaugeView;
import com.dorrefen.lkclient.GameFixture;

import app.events.SpecialOfferTest;
import app.events.presenter.EventsFragment;

import java.util.ArrayList;
import java.util.List;

import server.StandInEvents;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The tasks screen's reward dialogs: the daily reward, claimed from its row; the weekly quest's rewards. */
@RunWith(RobolectricTestRunner.class)
public class DailyRewardTest {

    private GameFixture f;

    @After
    public void stopServer() {
        f.stop();
    }

    @Test
    public void theDueDailyRewardIsClaimedFromTheTasksScreen() throws Exception {
        f = new GameFixture();
        StandInEvents.offerDailyReward(f.server.getWorld());
        RecyclerView list = loginAndOpenTasks();
        GameFixture.waitFor(() -> section(list, "DailyRewardsSection") != null);
        clickRow(list, "Daily rewards");
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BkDailyRewardsDialog);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(click(dialog, "Ok")); // claim
        GameFixture.waitFor(() -> texts(dialog).contains("Daily reward collected"));
        // The reward (100 wood) is in the castle; the next one is due tomorrow.
        GameFixture.waitFor(() -> f.game.session.getPlayer().getNextDailyRewardDropClaimDate().isInFuture());
        assertTrue(f.game.session.getHabitatList().getResources().getResource(1).getAmount() >= 600); // 500 before
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theWeeklyQuestRowOpensTheWeeksRewards() throws Exception {
        f = new GameFixture();
        StandInEvents.offerWeeklyQuest(f.server.getWorld());
        RecyclerView list = loginAndOpenTasks();
        GameFixture.waitFor(() -> section(list, "WeeklyQuestsSection") != null);
        clickRow(list, "Weekly quest"); // the header row: the player's 30 of 50 points
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BkWeeklyQuestDialog);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog), texts(dialog).startsWith("Weekly quest|") && texts(dialog).contains("Collect 50 activity points this week"));
        // The gauge holds the week's rewards at their points.
        List<Integer> points = new ArrayList<>();
        for (BkGaugeView.RewardItem item : GameFixture.find(dialog, BkGaugeView.class).getRewardItems()) {
            points.add(item.getValue());
        }
        assertEquals(List.of(20, 50), points);
        // Laid out and drawn, the gauge animates (frames); the title, the text, the timer and the gauge show apart.
        SpecialOfferTest.assertApart(ShadowDialog.getLatestDialog(), "target/weekly-quest.png", R.id.scroll_gauge_title,
                R.id.scroll_gauge_footer, R.id.scroll_gauge_timer, R.id.gauge);
        // Closed, the dialog's gauge stops its animation, which the host's frames would otherwise run on into the next
        // test on a gauge never laid out.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in, opens the tasks screen from the drawer ("Military") and answers its list. */
    private RecyclerView loginAndOpenTasks() throws InterruptedException {
        f.login();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        Toolbar toolbar = game.findViewById(R.id.toolbar);
        GameFixture.waitFor(() -> toolbar.getNavigationIcon() != null);
        toolbar.getChildAt(0).performClick(); // the drawer button
        assertTrue(click(game.findViewById(R.id.drawerSlider), "Military"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        Fragment screen = Robolectric.buildActivity(ModalActivity.class, intent).setup().get()
                .getSupportFragmentManager().findFragmentByTag("modal_fragment");
        assertEquals(EventsFragment.class, screen.getClass());
        return GameFixture.findList(screen.getView());
    }
}
