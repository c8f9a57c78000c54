package app.habitat.info;

import static org.junit.Assert.assertEquals;

import android.view.View;

import app.support.MenuIds;

import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.StandInWorld;

/** The habitat info of the player's second castle abandons it: the castle leaves the player, the reward arrives. */
@RunWith(RobolectricTestRunner.class)
public class AbandonHabitatTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theAbandonButtonGivesUpTheCastleForItsReward() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
        long wood = f.server.getWorld().habitats().resources(StandInWorld.HABITAT_ID).get(1); // resource 1: wood
        HabitatInfoFragment info = f.open(HabitatInfoFragment.newInstance(30));
        // The abandon button is shown with the action menu (laid out, not yet opened).
        GameFixture.waitFor(() -> info.getView().findViewById(MenuIds.fabInfo).getVisibility() == View.INVISIBLE);
        info.getView().findViewById(MenuIds.fabInfo).performClick();
        ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button).performClick(); // the reward's confirmation
        GameFixture.waitFor(() -> f.game.session.getPlayer().getHabitats2().findById(30) == null);
        assertEquals(wood + 100, (long) f.server.getWorld().habitats().resources(StandInWorld.HABITAT_ID).get(1));
    }
}
