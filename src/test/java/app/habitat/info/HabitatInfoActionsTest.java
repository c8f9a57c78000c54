package app.habitat.info;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import app.attack2.SendAttackFragment;
import app.cyrerio.CyreRioFragment;
import app.spy.SendSpyFragment;
import app.support.MenuIds;

import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import sendsupport.SendSupportFragment;
import server.StandInMap;

/** The neighbour's habitat info: its action buttons open the attack, support, transport and spy screens for his castle. */
@RunWith(RobolectricTestRunner.class)
public class HabitatInfoActionsTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theNeighboursActionButtonsOpenTheirScreens() throws Exception {
        f = new GameFixture().login();
        HabitatInfoFragment info = f.open(HabitatInfoFragment.newInstance(StandInMap.NEIGHBOUR_HABITAT_ID));
        GameFixture.waitFor(() -> info.getView().findViewById(MenuIds.fabAttack).getVisibility() == View.VISIBLE);
        assertOpens(info, MenuIds.fabAttack, SendAttackFragment.class);
        assertOpens(info, MenuIds.fabSupport, SendSupportFragment.class);
        assertOpens(info, MenuIds.fabSend, CyreRioFragment.class);
        assertOpens(info, MenuIds.fabReinforce, SendSpyFragment.class);
    }

    /** Outside a tab stack the screen opens as a modal one (the game screen's own start-up intents are passed over). */
    private void assertOpens(HabitatInfoFragment info, int button, Class<?> screen) {
        info.getView().findViewById(button).performClick();
        Intent opened = shadowOf(f.activity).getNextStartedActivity();
        while (opened != null && opened.getSerializableExtra("fragment-class") == null) {
            opened = shadowOf(f.activity).getNextStartedActivity();
        }
        assertEquals(screen, opened.getSerializableExtra("fragment-class"));
    }
}
