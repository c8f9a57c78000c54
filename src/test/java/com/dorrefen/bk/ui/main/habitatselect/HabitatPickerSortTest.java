package com.dorrefen.bk.ui.main.habitatselect;

import alliance.AllianceHomeTest;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.support.MenuIds;


import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
    @Config(qualifiers = "w480dp-h800dp")
    public void theDetailsItemTurnsTheNameOrderRoundAndBack() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
        GameFixture.finger(((ViewGroup) f.showGame().getNavigator().getToolbarView()).getChildAt(0)); // the toolbar title opens the habitat list
        ModalActivity host = GameFixture.picker(f.activity);
        Fragment screen = host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.waitFor(() -> order(screen) < 0); // by name, A to Z: the first castle, then Westwatch
        View toolbar = screen.getView().findViewById(MenuIds.toolbar); // the screen's own toolbar
        AllianceHomeTest.chooseInHeader(toolbar, "Details");
        GameFixture.waitFor(() -> order(screen) > 0); // Z to A
        AllianceHomeTest.chooseInHeader(toolbar, "Details"); // and back (the order is the game's, kept for every list)
        GameFixture.waitFor(() -> order(screen) < 0);
    }

    /** Negative while the first castle's row is above Westwatch's, positive when below, 0 while not both shown. */
    private static int order(Fragment screen) {
        String texts = GameFixture.texts(GameFixture.findList(screen.getView())); // as the screen shows it
        int first = texts.indexOf("Stand-in Castle|");
        int second = texts.indexOf("Westwatch|");
        return first < 0 || second < 0 ? 0 : Integer.compare(first, second);
    }
}
