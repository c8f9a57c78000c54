package com.dorrefen.lkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.gameoptions.worldselection.WorldSelectionFragment;

import server.StandInEntry;
import server.StandInWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The start screen lists the stand-in server's world; its world box lists the player's worlds and chooses one; Play
 * logs into it and opens the game; a start while connected goes straight to the game.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private GameFixture fixture;

    @Before
    public void startServer() throws Exception {
        fixture = new GameFixture();
    }

    @After
    public void stopServer() {
        fixture.stop();
    }

    @Test
    public void theWorldBoxListsThePlayersWorldsAndChoosesOne() throws Exception {
        StandInEntry.of(fixture.server.getWorld()).secondWorld = "Second";
        LkActivity start = fixture.startScreen();
        GameSession2.getInstance().getDefaultValues().featureWorldListSorting = true; // the world's switch for the box's menu
        TextView worldName = start.findViewById(R.id.world_name);
        assertEquals(StandInWorld.WORLD_NAME, worldName.getText().toString());
        start.findViewById(R.id.world_container).performClick();
        Intent box = shadowOf(start).getNextStartedActivityForResult().intent;
        WorldSelectionFragment screen = GameFixture.modal(box, WorldSelectionFragment.class);
        RecyclerView rows = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> GameFixture.texts(rows).contains("Second|"));
        assertTrue(GameFixture.texts(rows).contains(StandInWorld.WORLD_NAME + "|")); // the chosen one, on its own
        // The menu's search field (its search menu) and sortings.
        assertNotNull(screen.requireActivity().<Toolbar>findViewById(R.id.TOOLBAR).getMenu().findItem(R.id.search).getActionView());
        assertEquals(List.of(), ShadowLog.getLogsForTag("ModalActivity"));

        GameFixture.clickRow(rows, "Second");
        GameFixture.waitFor(screen.getActivity()::isFinishing);
        shadowOf(start).receiveResult(box, shadowOf(screen.getActivity()).getResultCode(),
                shadowOf(screen.getActivity()).getResultIntent());
        assertEquals("Second", worldName.getText().toString());
    }

    /**
     * In the game, the drawer's world entry (the world's switch is on) lists the player's worlds; the chosen one is
     * logged into and the game screen is built again on it.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void theGamesWorldEntrySwitchesToTheChosenWorld() throws Exception {
        StandInEntry.of(fixture.server.getWorld()).secondWorld = "Second";
        fixture.login();
        ActivityController<GameActivity> screen = Robolectric.buildActivity(GameActivity.class, fixture.gameIntent).setup();
        GameActivity game = fixture.activity = screen.get();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() != null);
        fixture.fingerDrawer(StandInWorld.WORLD_NAME);
        WorldSelectionFragment box = (WorldSelectionFragment) GameFixture.showModal(game);
        Intent opened = shadowOf(game).getNextStartedActivityForResult().intent;
        GameFixture.fingerRow(GameFixture.findList(box.getView()), "Second");
        GameFixture.waitFor(box.getActivity()::isFinishing);
        shadowOf(game).receiveResult(opened, shadowOf(box.getActivity()).getResultCode(), shadowOf(box.getActivity()).getResultIntent());
        GameFixture.waitFor(() -> screen.get() != game && screen.get().getFragmentPager().getCurrentFragment() instanceof CastleFragment);
        assertTrue(fixture.game.session.isConnected());
        assertEquals("Second", fixture.game.worlds.getSelectedWorld().name);
    }

    @Test
    public void playLogsIntoTheWorldAndOpensTheGame() throws Exception {
        fixture.login();
        assertEquals(GameActivity.class.getName(), fixture.gameIntent.getComponent().getClassName());
        assertNotNull(fixture.game.session.getPlayer().getHabitats().getById(StandInWorld.HABITAT_ID));

        LkActivity again = Robolectric.buildActivity(LkActivity.class).setup().get(); // the launcher icon while the game runs
        Intent started;
        do {
            started = shadowOf(again).getNextStartedActivity();
        } while (started != null && started.getComponent() == null); // past the notification permission's request
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(again.isFinishing());
    }
}
