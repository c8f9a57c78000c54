package app.upgrade2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.lkclient.GameFixture;
import com.dorrefen.bk.R;

import massaction.MassBuildingUpgradeAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import server.StandInWorld;

/**
 * The mass building upgrade, opened from the drawer's mass actions: its building row opens the building choice, and
 * the ticked castles' chosen building (the lumberjack) goes up a level in one batch; "finish all" ends the running
 * upgrades once the server's price (in gold) is confirmed, and is refused and shown when the player's gold does not
 * cover it; another building chosen afterwards (the quarry) lists the castles again and upgrades them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MassUpgradeTest {

    private static final int WESTWATCH = 30;

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theBuildingChoiceGivesTheLumberjackWhichBothTickedCastlesUpgrade() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(WESTWATCH, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
        Fragment screen = upgradeBothCastles();
        assertEquals(460L, (long) f.server.getWorld().habitats().resources(WESTWATCH).get(2)); // the lumberjack's 40 stone
        assertTrue(f.server.getWorld().habitats().resources(StandInWorld.HABITAT_ID).get(2) <= 461L); // (its quarry produces)

        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.finger(GameFixture.fab(screen.getView(), 0)); // finish all: the price is asked first
        View confirm = GameFixture.positiveButton(before);
        GameFixture.save(confirm.getRootView(), "target/mass-upgrade-price.png");
        assertEquals("Finish upgrades|Finishing the upgrades now costs 2 Gold. You have 500 Gold.|Cancel|Ok|",
                GameFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertEquals("[Lumberjack 2, Lumberjack 2]", f.serverBuildingOrders().toString()); // still running
        GameFixture.finger(confirm);
        GameFixture.waitFor(() -> upgrading(f) == 0);
        assertEquals("[gold=498]", f.serverData("Player", "gold").toString()); // a gold a started minute of the two left, each

        // Another building afterwards: the quarry lists both castles, still ticked, and upgrades both.
        RecyclerView castles = GameFixture.findList(screen.getView());
        chooseBuilding(screen, castles, "Quarry");
        GameFixture.waitFor(() -> GameFixture.section(castles, "UpgradeBuildingHabitatsSection") != null
                && GameFixture.section(castles, "UpgradeBuildingHabitatsSection").itemCount2() == 2);
        assertTrue(((CompoundButton) check(castles, "Stand-in Castle")).isChecked() && ((CompoundButton) check(castles, "Westwatch")).isChecked());
        GameFixture.waitFor(GameFixture.fab(screen.getView(), 1)::isEnabled);
        GameFixture.save(screen.requireActivity().getWindow().getDecorView(), "target/mass-upgrade-quarry.png");
        GameFixture.finger(GameFixture.fab(screen.getView(), 1)); // upgrade all
        GameFixture.waitFor(() -> upgrading(f) == 2);
        assertEquals("[Quarry 2, Quarry 2]", f.serverBuildingOrders().toString());
        assertEquals(460L, (long) f.server.getWorld().habitats().resources(WESTWATCH).get(1)); // the quarry's 40 wood
    }

    @Test
    public void aFinishAllThePlayersGoldDoesNotCoverIsRefusedAndBothUpgradesRun() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(WESTWATCH, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.server.getWorld().spendGold(500); // the player has no gold left
        f.login();
        Fragment screen = upgradeBothCastles();

        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.finger(GameFixture.fab(screen.getView(), 0)); // finish all
        GameFixture.finger(GameFixture.positiveButton(before)); // the price, 2 gold
        GameFixture.waitFor(() -> GameFixture.dialogShows("You do not have enough gold."));
        assertEquals("[Lumberjack 2, Lumberjack 2]", f.serverBuildingOrders().toString());
        assertEquals(2, upgrading(f));
    }

    /**
     * From the game screen's drawer: its mass actions, their mass building upgrade; its building row (the keep) opens
     * the building choice, whose lumberjack comes back to the screen; ticks the first castle and Westwatch and upgrades
     * both lumberjacks. The mass upgrade screen.
     */
    private Fragment upgradeBothCastles() throws Exception {
        f.showGame();
        Fragment screen = f.openMassAction(MassBuildingUpgradeAction.class);
        RecyclerView castles = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> GameFixture.section(castles, "UpgradeBuildingHabitatsSection") != null
                && GameFixture.section(castles, "UpgradeBuildingHabitatsSection").itemCount2() == 2);
        assertTrue(GameFixture.texts(castles).contains("|Metropolises|")); // the castle types' rows
        chooseBuilding(screen, castles, "Lumberjack"); // from the keep

        GameFixture.finger(check(castles, "Stand-in Castle"));
        GameFixture.finger(check(castles, "Westwatch"));
        GameFixture.waitFor(GameFixture.fab(screen.getView(), 1)::isEnabled); // once the castles are ticked
        GameFixture.save(screen.requireActivity().getWindow().getDecorView(), "target/mass-upgrade-lumberjack.png");
        // Finish all and Upgrade all, each its own placeholder with its word.
        assertEquals(R.drawable.CLOSE_ICON, GameFixture.icon(GameFixture.fab(screen.getView(), 0)));
        assertEquals(R.drawable.UPGRADE_ALL_ICON, GameFixture.icon(GameFixture.fab(screen.getView(), 1)));
        GameFixture.finger(GameFixture.fab(screen.getView(), 1)); // upgrade all
        GameFixture.waitFor(() -> upgrading(f) == 2);
        assertEquals("[Lumberjack 2, Lumberjack 2]", f.serverBuildingOrders().toString());
        GameFixture.waitFor(GameFixture.fab(screen.getView(), 0)::isEnabled); // finish all, once upgrades run
        return screen;
    }

    /** The building row opens the building choice, whose building comes back to the screen. */
    private static void chooseBuilding(Fragment screen, RecyclerView castles, String building) throws Exception {
        GameFixture.finger(GameFixture.row(castles, "UpgradeBuildingSummarySection", 0));
        ModalActivity choice = GameFixture.picker(screen.requireActivity());
        RecyclerView buildings = GameFixture.findList(choice.getWindow().getDecorView());
        GameFixture.waitFor(() -> GameFixture.texts(buildings).contains(building + "|"));
        GameFixture.save(choice.getWindow().getDecorView(), "target/mass-upgrade-building-choice.png");
        GameFixture.finger(GameFixture.rowShowing(buildings, building));
        GameFixture.pickerResult(screen.requireActivity(), choice);
        GameFixture.waitFor(() -> GameFixture.texts(castles).startsWith(building + "|"));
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
}
