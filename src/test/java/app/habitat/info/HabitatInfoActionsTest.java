package app.habitat.info;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.attack2.SendAttackFragment;
import app.cyrerio.CyreRioFragment;
import app.spy.SendSpyFragment;
import app.support.MenuIds;

import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sendsupport.SendSupportFragment;
import server.StandInMap;

/**
 * The neighbour's habitat info: its action buttons open the attack, support, transport and spy screens for his castle,
 * its owner row his profile.
 */
@RunWith(RobolectricTestRunner.class)
public class HabitatInfoActionsTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theNeighboursActionButtonsAndOwnerRowOpenTheirScreens() throws Exception {
        f = new GameFixture().login();
        HabitatInfoFragment info = f.open(HabitatInfoFragment.newInstance(StandInMap.NEIGHBOUR_HABITAT_ID));
        GameFixture.waitFor(() -> info.getView().findViewById(MenuIds.fabAttack).getVisibility() == View.VISIBLE);
        info.getView().findViewById(MenuIds.fabAttack).performClick();
        assertEquals(SendAttackFragment.class, f.nextModalScreen());
        info.getView().findViewById(MenuIds.fabSupport).performClick();
        assertEquals(SendSupportFragment.class, f.nextModalScreen());
        info.getView().findViewById(MenuIds.fabSend).performClick();
        assertEquals(CyreRioFragment.class, f.nextModalScreen());
        info.getView().findViewById(MenuIds.fabReinforce).performClick();
        assertEquals(SendSpyFragment.class, f.nextModalScreen());
        RecyclerView list = GameFixture.findList(info.getView());
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        GameFixture.clickRow(list, "Neighbour");
        assertEquals(PlayerProfileFragment.class, f.nextModalScreen());
    }
}
