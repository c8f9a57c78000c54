package app.upgrade2;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import server.StandInWorld;

/**
 * The mass building upgrade: the selected habitats' chosen building goes up a level in one batch; "finish all" ends
 * the running upgrades once the server's price is confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class MassUpgradeTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void upgradeAllQueuesTheBuildingInTheSelectedHabitatAndFinishAllEndsItForTheConfirmedPrice() throws Exception {
        f = new GameFixture().login();
        UpgradeBuildingMassActionFragment screen = f.open(new UpgradeBuildingMassActionFragment());
        OwnedHabitat habitat = f.game.session.getHabitatList();
        MassUpgradePresenter presenter = (MassUpgradePresenter) screen.presenter;
        GameFixture.waitFor(() -> presenter.selectedBuilding != null); // the habitats and game data are loaded
        screen.presenter.onBuildingSelected(habitat.getPublicType().id, StandInWorld.LUMBERJACK);
        screen.presenter.onHabitatSelected(habitat, true);
        screen.presenter.onStartAllClicked();
        GameFixture.waitFor(() -> !habitat.getBuildingQueue().isEmpty()); // the lumberjack's upgrade runs (a minute)
        assertEquals("[buildingTargetID=" + (StandInWorld.LUMBERJACK + 1) + "]", f.serverData("HabitatBuildingUpgrade", "buildingTargetID").toString());

        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.fab(screen.getView(), 0).performClick(); // finish all: the price is asked first
        View confirm = GameFixture.positiveButton(before);
        assertEquals("[buildingTargetID=" + (StandInWorld.LUMBERJACK + 1) + "]", f.serverData("HabitatBuildingUpgrade", "buildingTargetID").toString()); // still running
        confirm.performClick();
        GameFixture.waitFor(() -> habitat.getBuildingQueue().isEmpty());
        assertEquals(499, f.game.session.getPlayer().getGold()); // one gold per started minute left
    }
}
