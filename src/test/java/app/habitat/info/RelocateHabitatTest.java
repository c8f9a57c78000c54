package app.habitat.info;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import app.support.MenuIds;

import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StandInMap;
import server.StandInWorld;

/** The habitat info of the map's free castle moves the player's shown castle onto its field, for gold. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class RelocateHabitatTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theMoveButtonMovesTheShownCastleOntoTheFreeCastlesField() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
        // The shown castle is the second one (as the habitat picker selects it); it is the one that moves.
        f.game.session.setHabitatList(f.game.session.getPlayer().getHabitats2().findById(30));
        int gold = f.game.session.getPlayer().getGold();
        f.showGame();
        HabitatInfoFragment info = f.tapOnMap(StandInMap.FREE_HABITAT_ID);
        PublicHabitat free = f.game.session.getDatabase().getPublicHabitat(StandInMap.FREE_HABITAT_ID);
        // The move button is shown with the action menu (laid out, not yet opened).
        GameFixture.waitFor(() -> info.getView().findViewById(MenuIds.fabCallBack).getVisibility() == View.INVISIBLE);
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.tapMenuButton(info.getView(), MenuIds.fabCallBack);
        GameFixture.finger(GameFixture.positiveButton(before)); // its price: 50 gold
        GameFixture.waitFor(() -> f.game.session.getPlayer().getHabitats2().findById(30).getMapX() == free.getMapX());
        assertEquals(free.getMapY(), f.game.session.getPlayer().getHabitats2().findById(30).getMapY());
        assertEquals(gold - 50, f.game.session.getPlayer().getGold());
    }
}
