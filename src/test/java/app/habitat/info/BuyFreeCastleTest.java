/*
 * Logs in, taps the map's free castle to open its info, taps the buy button and confirms the
 * dialog it opens, then checks that the castle joins the player's castles and that the gold falls
 * by 100.
 */
package app.habitat.info;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import app.support.MenuIds;

import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StandInMap;

/** The habitat info of the map's free castle buys it for gold: the castle becomes the player's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class BuyFreeCastleTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theBuyButtonMakesTheFreeCastleThePlayers() throws Exception {
        f = new GameFixture().login();
        // Read from the session before the purchase, so the last assertion compares against the
        // gold the login brought.
        int gold = f.game.session.getPlayer().getGold();
        f.showGame();
        HabitatInfoFragment info = f.tapOnMap(StandInMap.FREE_HABITAT_ID);
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.tapMenuButton(info.getView(), MenuIds.fabThrowSpear); // the buy button (its price: 100 gold)
        GameFixture.finger(GameFixture.positiveButton(before));
        // Waits until the session's castle list holds the bought castle, so the gold check runs
        // only after the purchase's answer has arrived.
        GameFixture.waitFor(() -> f.game.session.getPlayer().getHabitats2().findById(StandInMap.FREE_HABITAT_ID) != null);
        assertEquals(gold - 100, f.game.session.getPlayer().getGold());
    }
}
