package com.dorrefen.bk.view.dialog;

import static com.dorrefen.lkclient.GameFixture.texts;
import static com.dorrefen.lkclient.GameFixture.section;
import static com.dorrefen.lkclient.GameFixture.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dorrefen.bk.R;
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
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDueDailyRewardIsClaimedFromTheTasksScreen() throws Exception {
        f = new GameFixture();
        StandInEvents.offerDailyReward(f.server.getWorld());
        RecyclerView list = loginAndOpenTasks();
        GameFixture.waitFor(() -> section(list, "DailyRewardsSection") != null);
        long wood = standInWood();
        // The dialog shows its title, its text and both buttons; Close closes it and claims nothing.
        View dialog = openDailyReward(list);
        GameFixture.save(dialog, "target/daily-reward.png");
        assertEquals("Daily reward|Your reward for today is ready. Log in every day to collect one.|Close|Ok|", texts(dialog));
        for (int shown : new int[] {R.id.dialog_title, R.id.dialog_message}) {
            assertTrue(dialog.findViewById(shown).isShown() && dialog.findViewById(shown).getWidth() > 0);
        }
        GameFixture.finger(dialog.findViewById(R.id.negative_button));
        GameFixture.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(wood, standInWood());
        // Opened again, its Ok claims the reward: 100 wood into the castle; the next one is due tomorrow.
        Thread.sleep(1000); // a row takes one tap a second (CellHolder)
        View again = openDailyReward(list);
        GameFixture.finger(again.findViewById(R.id.positive_button));
        GameFixture.waitFor(() -> texts(again).contains("Daily reward collected"));
        GameFixture.save(again, "target/daily-reward-claimed.png");
        assertTrue(standInWood() >= wood + 100);
        GameFixture.waitFor(() -> f.game.session.getPlayer().getNextDailyRewardDropClaimDate().isInFuture());
        assertTrue(f.game.session.getHabitatList().getResources().getResource(1).getAmount() >= 600); // 500 before
        // Its row counts down to the next one.
        GameFixture.waitFor(() -> texts(list).contains("|Next reward in "));
    }

    /** Taps the daily reward's row by finger: the dialog it shows (laid out), once it shows. */
    private static View openDailyReward(RecyclerView list) throws Exception {
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.finger(GameFixture.row(list, "DailyRewardsSection", 0));
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof BkDailyRewardsDialog);
        GameFixture.frames(5);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The stand-in's wood in the player's castle (its session's habitat resources). */
    private long standInWood() {
        NSDictionary habitat = (NSDictionary) ((NSArray) ((NSDictionary) f.server.getWorld().session().get("Data")).get("Habitat")).objectAtIndex(0);
        return ((NSNumber) ((NSDictionary) ((NSDictionary) habitat.get("habitatResourceDictionary")).get("1")).get("amount")).longValue();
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

    /** Logs in, opens the tasks screen from the drawer ("Military") by a finger and answers its list. */
    private RecyclerView loginAndOpenTasks() throws InterruptedException {
        f.login();
        f.showGame();
        f.fingerDrawer("Military");
        Fragment screen = GameFixture.showModal(f.activity);
        assertEquals(EventsFragment.class, screen.getClass());
        return GameFixture.findList(screen.getView());
    }
}
