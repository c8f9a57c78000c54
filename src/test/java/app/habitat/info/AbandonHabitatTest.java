package app.habitat.info;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import app.support.MenuIds;

import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StandInWorld;

/** The habitat info of the player's second castle abandons it: the castle leaves the player, the reward arrives. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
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
        // The second castle's info, put on the shown tab by hand: the stand-in's map tiles hold no added castle, so
        // no tap on the map (nor the profile's castle row, which opens the map there) reaches it.
        f.showGame().getFragmentPager().getCurrentFragment().addFragment(HabitatInfoFragment.newInstance(30));
        HabitatInfoFragment info = f.shown(HabitatInfoFragment.class);
        // The abandon button is shown with the action menu (laid out, not yet opened).
        GameFixture.waitFor(() -> info.getView().findViewById(MenuIds.fabInfo).getVisibility() == View.INVISIBLE);
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.tapMenuButton(info.getView(), MenuIds.fabInfo);
        GameFixture.finger(GameFixture.positiveButton(before)); // the reward's confirmation
        GameFixture.waitFor(() -> f.game.session.getPlayer().getHabitats2().findById(30) == null);
        assertEquals(wood + 100, (long) f.server.getWorld().habitats().resources(StandInWorld.HABITAT_ID).get(1));
    }
}
