package app.upgrade2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import app.massaction.MassActionListFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import server.StandInWorld;

/**
 * The mass building upgrade, opened from the drawer's mass actions: the ticked castle's building (the keep, the
 * screen's first choice) goes up a level in one batch; "finish all" ends the running upgrades once the server's price
 * is confirmed.
 */
@RunWith(RobolectricTestRunner.class)
public class MassUpgradeTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theMassActionsRowOpensTheMassUpgradeWhichUpgradesTheTickedCastle() throws Exception {
        f = new GameFixture().login();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        ViewGroup drawer = (ViewGroup) ((ViewGroup) ((ViewGroup) game.findViewById(R.id.drawerSlider)).getChildAt(0)).getChildAt(0);
        GameFixture.waitFor(() -> GameFixture.texts(drawer).contains(game.getString(R.string.massActions)));
        GameFixture.click(drawer, game.getString(R.string.massActions));
        Fragment list = open(shadowOf(game).getNextStartedActivity(), MassActionListFragment.class);
        GameFixture.waitFor(() -> GameFixture.findList(list.getView()).getAdapter().getItemCount() > 0);
        GameFixture.clickRow(GameFixture.findList(list.getView()), list.getString(R.string.mass_building_upgrade));
        Fragment screen = open(shadowOf(list.requireActivity()).getNextStartedActivity(), UpgradeBuildingMassActionFragment.class);

        GameFixture.waitFor(() -> GameFixture.find(screen.getView(), CheckBox.class) != null);
        CheckBox castle = GameFixture.find(screen.getView(), CheckBox.class);
        castle.setPressed(true); // a finger's tap (the cell takes pressed changes only)
        castle.performClick();
        GameFixture.fab(screen.getView(), 1).performClick(); // upgrade all
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getBuildingQueue().isEmpty());
        assertEquals("[Keep 2]", f.serverBuildingOrders().toString());

        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.fab(screen.getView(), 0).performClick(); // finish all: the price is asked first
        View confirm = GameFixture.positiveButton(before);
        assertEquals("[Keep 2]", f.serverBuildingOrders().toString()); // still running
        confirm.performClick();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getBuildingQueue().isEmpty());
        assertEquals("[gold=498]", f.serverData("Player", "gold").toString()); // a gold a started minute of the two left
    }

    /** Starts the modal screen of the intent (laid out, its menu made) and answers it once it shows. */
    private static Fragment open(Intent intent, Class<?> screen) throws InterruptedException {
        assertEquals(screen, intent.getSerializableExtra("fragment-class"));
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        Fragment shown = host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.waitFor(() -> shown.getView() != null && GameFixture.findList(shown.getView()) != null);
        return shown;
    }
}
