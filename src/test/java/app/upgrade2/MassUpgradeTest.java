package app.upgrade2;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mass building upgrade: the selected habitats' chosen building goes up a level in one batch. */
@RunWith(RobolectricTestRunner.class)
public class MassUpgradeTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void upgradeAllQueuesTheBuildingInTheSelectedHabitat() throws Exception {
        f = new GameFixture().login();
        UpgradeBuildingMassActionFragment screen = f.open(new UpgradeBuildingMassActionFragment());
        OwnedHabitat habitat = f.game.session.getHabitatList();
        MassUpgradePresenter presenter = (MassUpgradePresenter) screen.presenter;
        GameFixture.waitFor(() -> presenter.selectedBuilding != null); // the habitats and game data are loaded
        screen.presenter.onBuildingSelected(habitat.getPublicType().id, 4);
        screen.presenter.onHabitatSelected(habitat, true);
        screen.presenter.onStartAllClicked();
        GameFixture.waitFor(() -> !habitat.getBuildingQueue().isEmpty());
        assertEquals("[buildingTargetID=5]", f.serverData("HabitatBuildingUpgrade", "buildingTargetID").toString());
    }
}
