package app.habitat;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.dorrefen.common.model.BkDeviceDate;
import com.dorrefen.lkclient.GameFixture;

import app.support.MenuIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The castle's gift button shows the ready activity gift; taking it brings its wood and starts the cooldown. */
@RunWith(RobolectricTestRunner.class)
public class ActivityGiftTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void takingTheGiftBringsWoodAndStartsTheCooldown() throws Exception {
        f = new GameFixture().login();
        HabitatFragment castle = f.open(new HabitatFragment());
        castle.presenter.loadActivityGift(); // the gift button
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(MenuIds.Q1) != null); // the gift's dialog, not the loading one
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(MenuIds.Q1);
        buttons.getChildAt(buttons.getChildCount() - 1).performClick(); // the gift's accept button (after close)
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(1).getAmount() >= 600);
        assertTrue(f.game.session.getPlayer().getActivityGiftCooldown().after(BkDeviceDate.now()));
    }
}
