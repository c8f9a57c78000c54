package app.upgrade2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.massaction.MassActionListFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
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
 * The mass building upgrade, opened from the drawer's mass actions: the ticked castles' building (the keep, the
 * screen's first choice) goes up a level in one batch; "finish all" ends the running upgrades once the server's price
 * is confirmed, and is refused and shown when the player's gold does not cover it.
 */
@RunWith(RobolectricTestRunner.class)
public class MassUpgradeTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theMassActionsRowOpensTheMassUpgradeWhichUpgradesBothTickedCastles() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
        Fragment screen = upgradeBothCastles();

        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.tap(GameFixture.fab(screen.getView(), 0)); // finish all: the price is asked first
        View confirm = GameFixture.positiveButton(before);
        assertEquals("[Keep 2, Keep 2]", f.serverBuildingOrders().toString()); // still running
        confirm.performClick();
        GameFixture.waitFor(() -> upgrading(f) == 0);
        assertEquals("[gold=496]", f.serverData("Player", "gold").toString()); // a gold a started minute of the two left, each
    }

    @Test
    public void aFinishAllThePlayersGoldDoesNotCoverIsRefusedAndBothUpgradesRun() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.server.getWorld().spendGold(500); // the player has no gold left
        f.login();
        Fragment screen = upgradeBothCastles();

        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.tap(GameFixture.fab(screen.getView(), 0)); // finish all
        GameFixture.positiveButton(before).performClick(); // the price, 4 gold
        GameFixture.waitFor(() -> GameFixture.dialogShows("You do not have enough gold."));
        assertEquals("[Keep 2, Keep 2]", f.serverBuildingOrders().toString());
        assertEquals(2, upgrading(f));
    }

    /**
     * From the game screen's drawer: its mass actions, their mass building upgrade; ticks the first castle and
     * Westwatch and upgrades both keeps. The mass upgrade screen.
     */
    private Fragment upgradeBothCastles() throws InterruptedException {
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        ViewGroup drawer = (ViewGroup) ((ViewGroup) ((ViewGroup) game.findViewById(R.id.drawerSlider)).getChildAt(0)).getChildAt(0);
        GameFixture.waitFor(() -> GameFixture.texts(drawer).contains(game.getString(R.string.massActions)));
        GameFixture.click(drawer, game.getString(R.string.massActions));
        Fragment list = open(shadowOf(game).getNextStartedActivity(), MassActionListFragment.class);
        GameFixture.waitFor(() -> GameFixture.findList(list.getView()).getAdapter().getItemCount() > 0);
        GameFixture.clickRow(GameFixture.findList(list.getView()), list.getString(R.string.mass_building_upgrade));
        Fragment screen = open(shadowOf(list.requireActivity()).getNextStartedActivity(), UpgradeBuildingMassActionFragment.class);

        RecyclerView castles = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> GameFixture.section(castles, "UpgradeBuildingHabitatsSection") != null
                && GameFixture.section(castles, "UpgradeBuildingHabitatsSection").itemCount2() == 2);
        GameFixture.tap(check(castles, "Stand-in Castle"));
        GameFixture.tap(check(castles, "Westwatch"));
        GameFixture.waitFor(GameFixture.fab(screen.getView(), 1)::isEnabled); // once the castles are ticked
        GameFixture.tap(GameFixture.fab(screen.getView(), 1)); // upgrade all
        GameFixture.waitFor(() -> upgrading(f) == 2);
        assertEquals("[Keep 2, Keep 2]", f.serverBuildingOrders().toString());
        GameFixture.waitFor(GameFixture.fab(screen.getView(), 0)::isEnabled); // finish all, once upgrades run
        return screen;
    }

    /** The check box of the castle's row (scrolled into view). */
    private static View check(RecyclerView list, String castle) throws InterruptedException {
        return GameFixture.row(list, "UpgradeBuildingHabitatsSection", habitat -> castle.equals(((OwnedHabitat) habitat).getDisplayName()))
                .findViewById(R.id.habitat_check);
    }

    /** The player's castles with a building upgrade in their queue. */
    private static int upgrading(GameFixture f) {
        int n = 0;
        for (OwnedHabitat castle : f.game.session.getPlayer().getHabitats2()) {
            n += castle.getBuildingQueue().isEmpty() ? 0 : 1;
        }
        return n;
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
