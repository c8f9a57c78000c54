package com.dorrefen.bk.view.dialog;

import static com.dorrefen.lkclient.GameFixture.click;
import static com.dorrefen.lkclient.GameFixture.section;
import static com.dorrefen.lkclient.GameFixture.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.view.BkGaugeView;
import com.dorrefen.lkclient.GameFixture;

import java.util.ArrayList;
import java.util.List;

import server.StandInEvents;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The weekly quest, opened from its header row on the tasks screen. */
@RunWith(RobolectricTestRunner.class)
public class WeeklyQuestTest {

    private GameFixture f;

    @After
    public void stopServer() {
        f.stop();
    }

    @Test
    public void theWeeklyQuestRowOpensTheWeeksRewards() throws Exception {
        f = new GameFixture();
        StandInEvents.offerWeeklyQuest(f.server.getWorld());
        f.login();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        Toolbar toolbar = game.findViewById(R.id.toolbar);
        GameFixture.waitFor(() -> toolbar.getNavigationIcon() != null);
        toolbar.getChildAt(0).performClick(); // the drawer button
        assertTrue(click(game.findViewById(R.id.drawerSlider), "Military"));
        Intent intent = shadowOf(game).getNextStartedActivity();
        Fragment screen = Robolectric.buildActivity(ModalActivity.class, intent).setup().get()
                .getSupportFragmentManager().findFragmentByTag("modal_fragment");
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> section(list, "WeeklyQuestsSection") != null);
        GameFixture.clickRow(list, "EventTitleWeeklyQuest"); // the header row: the player's 30 of 50 points
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof BkWeeklyQuestDialog);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).startsWith("EventTitleWeeklyQuest|"));
        // The gauge holds the week's rewards at their points.
        List<Integer> points = new ArrayList<>();
        for (BkGaugeView.RewardItem item : GameFixture.find(dialog, BkGaugeView.class).getRewardItems()) {
            points.add(item.getValue());
        }
        assertEquals(List.of(20, 50), points);
    }
}
