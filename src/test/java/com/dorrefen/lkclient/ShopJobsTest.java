package com.dorrefen.lkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;

import java.util.List;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.events.presenter.EventItem;
import app.events.presenter.EventsFragment;
import app.section.Section;
import app.ui.base.ResultSink;
import app.ui.base.SectionList;

import org.robolectric.shadows.ShadowDialog;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The gold, shop, event and social jobs, opened as the game screen opens them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

    private GameFixture f;
    private GameActivity game;

    @Before
    public void login() throws Exception {
        f = new GameFixture().login();
        game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
    }

    @After
    public void stopServer() {
        f.stop();
    }

    @Test
    public void tasksFromTheDrawerListTheEvents() throws Exception {
        game.openTasks(); // the drawer's "military" item
        Fragment screen = modal(shadowOf(game).getNextStartedActivity());
        assertEquals(EventsFragment.class, screen.getClass());
        GameFixture.waitFor(() -> GameFixture.findList(screen.getView()) != null
                && GameFixture.findList(screen.getView()).getAdapter().getItemCount() > 1);
        RecyclerView list = GameFixture.findList(screen.getView());
        clickRow(list, "task.recruitUnits");
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "accept");
        // The claimed task leaves the player's list; its reward (100 wood) is in the castle.
        GameFixture.waitFor(() -> f.game.session.getPlayer().getTrackingEvents().size() == 2);
        assertEquals(List.of("id=2", "id=3"), f.serverData("TrackingEvent", "id"));
        assertTrue(f.game.session.getHabitatList().getResources().getResource(1).getAmount() >= 600); // 500 before
    }

    /** Taps the list's row that shows this text (scrolled into view first). */
    private static void clickRow(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && texts(row.itemView).contains(text)) {
                row.itemView.performClick();
                return;
            }
        }
        throw new AssertionError("No row shows " + text);
    }

    /** Taps the view that shows this text. */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.performClick();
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
        SectionList sections = ((ResultSink) list.getAdapter()).getSections();
        for (int i = 0; i < sections.size(); i++) {
            if (sections.getSection(i).sectionName().equals(name)) {
                return sections.getSection(i);
            }
        }
        return null;
    }

    /** Opens the modal screen of the intent in ModalActivity, as the program's launch does. */
    private static Fragment modal(Intent intent) {
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        return host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
    }
}
