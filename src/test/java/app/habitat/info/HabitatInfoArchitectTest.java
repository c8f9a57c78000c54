package app.habitat.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import app.events.SpecialOfferTest;
import app.support.MenuIds;

import com.dorrefen.bk.R;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.StandInCity;
import server.StandInWorld;

/** The own castle's habitat info hires the offered architect (its troop page button) or upgrade architect (its upgrade button). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class HabitatInfoArchitectTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theTroopPageButtonHiresTheOfferedArchitect() throws Exception {
        hire(false, MenuIds.fabTroopPage); // HabitatAction/hireArchitect
    }

    @Test
    public void theUpgradeButtonHiresTheOfferedUpgradeArchitect() throws Exception {
        hire(true, MenuIds.fabUpgrade); // HabitatAction/hireUpgradeArchitect
    }

    /** The button shows with the action menu (laid out, not yet opened); the offer is paid in its dialog's pay row. */
    private void hire(boolean upgrade, int button) throws Exception {
        f = new GameFixture();
        StandInCity.offerArchitect(f.server.getWorld(), upgrade);
        f.login();
        f.showGame();
        HabitatInfoFragment info = f.tapOnMap(StandInWorld.HABITAT_ID);
        GameFixture.waitFor(() -> info.getView().findViewById(button).getVisibility() == View.INVISIBLE);
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.tapMenuButton(info.getView(), button);
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.panel_first_row) != null); // the offer, not the loading
        // The close button, the title, the message and the pay row's label and price show apart.
        SpecialOfferTest.assertApart(ShadowDialog.getLatestDialog(), "target/action-button-" + upgrade + ".png", R.id.panel_action_button,
                R.id.panel_title, R.id.panel_subtitle, R.id.row_label, R.id.value_text);
        assertEquals("Close", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.panel_action_button)).getText().toString());
        // The message and the pay row's label are words, not a drawable's path or "Cancel".
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.panel_subtitle)).getText().toString();
        assertTrue(message, message.startsWith("The architect builds up to " + StandInCity.ARCHITECT_POINTS + " points"));
        assertEquals("Order", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.panel_first_row)
                .findViewById(R.id.row_label)).getText().toString());
        GameFixture.finger(ShadowDialog.getLatestDialog().findViewById(R.id.panel_first_row).findViewById(R.id.row_background));
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getPoints() == StandInCity.ARCHITECT_POINTS);
        assertEquals(450, f.game.session.getPlayer().getGold());
    }
}
