package com.dorrefen.bk.ui.main.closesthabitats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import app.attack2.SendAttackFragment;
import app.habitat.info.HabitatInfoFragment;
import app.section.Section;
import app.support.MenuIds;
import app.ui.base.ResultSink;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInCity;
import server.StandInMap;
import server.StandInWorld;

/** The closest habitats (the own castle's habitat info button) list the free castle near the habitat (HabitatAction/nearestFreeHabitats), by type. */
@RunWith(RobolectricTestRunner.class)
public class ClosestHabitatsTest {

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture();
        StandInCity.offerArchitect(f.server.getWorld(), false); // an action of the own castle, so its info shows the action menu
        f.login();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theOwnCastlesInfoOpensItsClosestHabitatsWithTheFreeCastle() throws Exception {
        f.showGame();
        HabitatInfoFragment info = f.tapOnMap(StandInWorld.HABITAT_ID);
        // The world's featureShowClosestFreeHabitats puts the button into the action menu (hidden until the menu opens).
        GameFixture.waitFor(() -> info.getView().findViewById(MenuIds.fabView).getVisibility() == View.INVISIBLE);
        GameFixture.tapMenuButton(info.getView(), MenuIds.fabView);
        ClosestHabitatsFragment screen = f.shown(ClosestHabitatsFragment.class);
        GameFixture.waitFor(() -> section(screen) != null && section(screen).getClass().getSimpleName().equals("ClosestHabitatsSection"));
        assertEquals(1, section(screen).itemCount2());
        assertEquals(StandInMap.FREE_HABITAT_ID, ((PublicHabitat) section(screen).getItem(0)).getId2());
        assertTrue(f.game.session.getHabitatList().getId2() == StandInWorld.HABITAT_ID); // the session is whole
        // The filter menu's fortress item lists the free fortresses: none.
        GameFixture.chooseInMenu(f.activity, "Filter fortress");
        GameFixture.waitFor(() -> section(screen).getClass().getSimpleName().equals("EmptyHabitatsSection"));
        GameFixture.chooseInMenu(f.activity, "Filter castle");
        GameFixture.waitFor(() -> section(screen).getClass().getSimpleName().equals("ClosestHabitatsSection"));
        // The row's attack button opens the attack screen for the castle.
        GameFixture.finger(GameFixture.find(GameFixture.row(GameFixture.findList(screen.getView()), "ClosestHabitatsSection", 0), ImageButton.class));
        SendAttackFragment attack = f.shown(SendAttackFragment.class);
        assertEquals(StandInMap.FREE_HABITAT_ID, attack.getArguments().getInt("destinationHabitat"));
    }

    private static Section section(ClosestHabitatsFragment screen) {
        RecyclerView list = GameFixture.findList(screen.getView());
        return list == null || list.getAdapter() == null || ((ResultSink) list.getAdapter()).getSections().size() == 0
                ? null : ((ResultSink) list.getAdapter()).getSections().getSection(0);
    }
}
