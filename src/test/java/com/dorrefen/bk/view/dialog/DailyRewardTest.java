package com.dorrefen.bk.view.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;

import app.events.presenter.EventsFragment;
import app.section.Section;
import app.ui.base.ResultSink;
import app.ui.base.SectionList;

import server.StandInEvents;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The daily reward, claimed from its row on the tasks screen. */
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
        RecyclerView list = GameFixture.findList(screen.getView());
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

    /** Taps the list's row that shows this text (scrolled into view first). */
    private static void clickRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && click(row.itemView, text)) {
                return;
            }
        }
        throw new AssertionError("No row shows " + text);
    }

    /** Taps the view that shows this text (or its nearest ancestor that takes taps). */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && (((TextView) view).getText().toString() + "\n").startsWith(text + "\n")) {
            View tapped = view;
            while (!tapped.hasOnClickListeners() && tapped.getParent() instanceof View) {
                tapped = (View) tapped.getParent();
            }
            return tapped.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            b.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return b.toString();
    }

    /** The list's shown section with this name, or null. */
    private static Section section(RecyclerView list, String name) {
        SectionList sections = list == null ? null : ((ResultSink) list.getAdapter()).getSections();
        for (int i = 0; sections != null && i < sections.size(); i++) {
            if (sections.getSection(i).sectionName().equals(name)) {
                return sections.getSection(i);
            }
        }
        return null;
    }
}
