package com.dorrefen.lkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorrefen.bk.ui.main.GameActivity;

import server.StandInWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start screen lists the stand-in server's world; Play logs into it and opens the game; a start while connected goes straight to the game. */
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
