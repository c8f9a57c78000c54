package com.dorrefen.bk.ui.main.habitatselect;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import app.support.MenuIds;

import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.StandInWorld;

/** The habitat picker's toolbar sorts its list: the details item turns the name order round (and back). */
@RunWith(RobolectricTestRunner.class)
public class HabitatPickerSortTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theDetailsItemTurnsTheNameOrderRoundAndBack() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
        Intent intent = ModalActivity.IntentBuilder.from(RuntimeEnvironment.getApplication()).build(SummaryHabitatListFragment.class);
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        Fragment screen = host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.waitFor(() -> order(screen) < 0); // by name, A to Z: the first castle, then Westwatch
        Toolbar toolbar = screen.getView().findViewById(MenuIds.toolbar);
        toolbar.getMenu().performIdentifierAction(MenuIds.details, 0);
        GameFixture.waitFor(() -> order(screen) > 0); // Z to A
        toolbar.getMenu().performIdentifierAction(MenuIds.details, 0); // and back (the order is the game's, kept for every list)
        GameFixture.waitFor(() -> order(screen) < 0);
    }

    /** Negative while the first castle's row is above Westwatch's, positive when below, 0 while not both shown. */
    private static int order(Fragment screen) {
        View list = GameFixture.findList(screen.getView()); // laid out on a phone screen
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        String texts = GameFixture.texts(list);
        int first = texts.indexOf("Stand-in Castle|");
        int second = texts.indexOf("Westwatch|");
        return first < 0 || second < 0 ? 0 : Integer.compare(first, second);
    }
}
