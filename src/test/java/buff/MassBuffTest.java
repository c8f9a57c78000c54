package buff;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.lkclient.GameFixture;

import app.support.MenuIds;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The mass buff screen activates the buff in the selected habitats for gold, after the confirm pop-up. */
@RunWith(RobolectricTestRunner.class)
public class MassBuffTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theSelectedHabitatGetsTheBuff() throws Exception {
        f = new GameFixture().login();
        BuffMassActionFragment screen = f.open(new BuffMassActionFragment());
        OwnedHabitat habitat = f.game.session.getHabitatList();
        // The buff and the habitats are loaded and listed.
        GameFixture.waitFor(() -> GameFixture.findList(screen.getView()).getAdapter().getItemCount() > 0);
        screen.presenter.onHabitatSelected(habitat, true);
        screen.presenter.confirmMassAction();
        ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button).performClick();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().findBuffById(61) != null);
        assertEquals(490, f.game.session.getPlayer().getGold());
    }
}
