package app.habitat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.game.castle.BuildingListFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.eventshop.EventShopBuildingFragment;
import com.dorrefen.bk.ui.main.goldshop.GoldShopFragment;
import com.dorrefen.bk.ui.main.heroes.details.LordDetailFragment;
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingDetailedFragment;
import com.dorrefen.bk.ui.main.playerbuilding.upgrades.AllPlayerBuildingUpgradesFragment;
import com.dorrefen.bk.view.BkGaugeView;
import com.dorrefen.bk.view.BkImageButton;
import com.dorrefen.bk.view.dialog.ProductDialog;
import com.dorrefen.lkclient.GameFixture;
import com.helpshift.Helpshift;

import app.events.presenter.EventsFragment;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The castle's buttons open their screens by a finger's tap: the buildings, the tasks, the gold shop's quick link, the hero
 * in the castle, the event shop, the event building (upgraded for what it shows, a level too dear refused) and the gauges (the activity points and
 * the vault's purchase).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class CastleButtonsTest {

    /** The vault's product in the stand-in's store products (tagged "vault"). */
    private static final String VAULT = "com.dorrefen.lkclient.vault.1000";

    private GameFixture f;

    @After
    public void stop() {
        OpenIabHelper.StandIn.reset();
        f.stop();
    }

    @Test
    public void theCastlesButtonsOpenTheirScreens() throws Exception {
        f = new GameFixture().login();
        GameActivity game = f.showGame();
        GameFixture.waitFor(() -> game.findViewById(R.id.hero_container) != null && game.findViewById(R.id.hero_container).isShown());
        assertEquals(EventsFragment.class, modalOf(game, R.id.button_tasks));
        assertEquals(GoldShopFragment.class, modalOf(game, R.id.frame_buttons_tl));
        assertEquals(LordDetailFragment.class, modalOf(game, R.id.hero_container)); // Percival, in the castle
        assertEquals(EventShopBuildingFragment.class, modalOf(game, R.id.button_ev_shop));
        GameFixture.finger(game.findViewById(R.id.button_buildings_events));
        f.shown(BuildingListFragment.class);
    }

    /**
     * The event building shows its next level's cost; its upgrade takes that from the castle and is the stand-in's order,
     * which the screen's button then finishes for the gold it shows. The level after costs more than the castle holds
     * (its costs in red): the screen offers no upgrade, and the levels' list (its row opens it) shows its upgrade button
     * disabled; a finger's tap on it orders nothing.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theEventBuildingIsUpgradedForWhatItShows() throws Exception {
        f = new GameFixture().login();
        GameActivity game = f.showGame();
        GameFixture.waitFor(() -> game.findViewById(R.id.button_event_buildings).isShown());
        GameFixture.finger(game.findViewById(R.id.button_event_buildings));
        Fragment screen = GameFixture.showModal(game);
        assertEquals(PlayerBuildingDetailedFragment.class, screen.getClass());
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> GameFixture.texts(list).contains("Level: 2|Wood|300|Stone|200|"));
        assertTrue(GameFixture.texts(list).contains("|Its upgrades are paid from the resources of this castle.|")); // under the castle's resources
        GameFixture.save(screen.getActivity().getWindow().getDecorView(), "target/event-building.png");
        assertEquals(R.drawable.pt, GameFixture.icon(GameFixture.fab(screen.getView(), 0))); // the Upgrade placeholder
        GameFixture.finger(GameFixture.fab(screen.getView(), 0)); // the upgrade
        GameFixture.waitFor(() -> f.serverData("PlayerBuildingUpgrade", "buildingTargetID").equals(List.of("buildingTargetID=101")));
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(1).getAmount() == 200
                && f.game.session.getHabitatList().getResources().getResource(2).getAmount() == 300); // 500 each before
        GameFixture.waitFor(() -> GameFixture.texts(list).contains("Level: 3|Wood|2000|Stone|2000|"));
        GameFixture.waitFor(() -> GameFixture.fab(screen.getView(), 0).isShown()); // now finishing the running upgrade
        GameFixture.frames(30);
        GameFixture.save(screen.getActivity().getWindow().getDecorView(), "target/event-building-upgraded.png");
        assertEquals(R.drawable.e5, GameFixture.icon(GameFixture.fab(screen.getView(), 0))); // the Finish placeholder
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.finger(GameFixture.fab(screen.getView(), 0));
        View ok = GameFixture.positiveButton(before);
        assertTrue(GameFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(": 5 ")); // the price
        GameFixture.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "target/event-building-finish.png");
        GameFixture.finger(ok);
        GameFixture.waitFor(() -> f.serverData("PlayerBuildingUpgrade", "buildingTargetID").isEmpty());
        assertEquals(List.of("gold=495"), f.serverData("Player", "gold"));
        assertTrue(f.serverData("PlayerBuilding", "buildingID").contains("buildingID=101")); // level 2 stands
        // Level 3 costs more than the castle holds: no upgrade button; in its levels' list its button is disabled.
        GameFixture.waitFor(() -> !GameFixture.texts(list).contains("Building upgrades") && !GameFixture.fab(screen.getView(), 0).isShown());
        GameFixture.save(screen.getActivity().getWindow().getDecorView(), "target/event-building-too-dear.png");
        GameFixture.fingerRow(list, "Level: 3");
        Fragment levels = GameFixture.showModal(screen.getActivity());
        assertEquals(AllPlayerBuildingUpgradesFragment.class, levels.getClass());
        RecyclerView levelList = GameFixture.findList(levels.getView());
        GameFixture.waitFor(() -> GameFixture.texts(levelList).contains("|2000||2000|"));
        GameFixture.frames(30);
        GameFixture.save(levels.getActivity().getWindow().getDecorView(), "target/event-building-levels.png");
        BkImageButton tooDear = GameFixture.find(levelList, BkImageButton.class);
        assertEquals("Upgrade unavailable", tooDear.getContentDescription());
        assertFalse(tooDear.isEnabled());
        GameFixture.finger(tooDear);
        GameFixture.frames(30);
        assertEquals(List.of(), f.serverData("PlayerBuildingUpgrade", "buildingTargetID"));
        assertEquals(200, f.game.session.getHabitatList().getResources().getResource(1).getAmount());
        assertEquals(300, f.game.session.getHabitatList().getResources().getResource(2).getAmount());
    }

    /**
     * The gauges show the player's activity points against the rewards' steps; their help is a help page of the support
     * chat, and their OK starts the vault's purchase at the store, which stays unpaid: nothing is credited.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGaugesShowTheActivityPointsAndTheirOkStartsTheVaultsPurchase() throws Exception {
        OpenIabHelper.StandIn.sell(VAULT, 9_990_000, "EUR");
        f = new GameFixture().login();
        GameActivity game = f.showGame();
        GameFixture.waitFor(() -> game.findViewById(R.id.button_notifications).isShown());
        GameFixture.finger(game.findViewById(R.id.button_notifications));
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProductDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog gauges = ShadowDialog.getLatestDialog();
        GameFixture.frames(100); // the gauge fills up to the points
        assertTrue(GameFixture.dialogShows("Activity points progress: 30/50")); // the player's 30 of the rewards' 50
        BkGaugeView gauge = gauges.findViewById(R.id.gauge);
        assertEquals(List.of(10, 20, 30, 40, 50), gauge.getRewardItems().stream().map(BkGaugeView.RewardItem::getValue).collect(Collectors.toList()));
        assertTrue(gauge.getHeight() > 0);
        GameFixture.save(gauges.getWindow().getDecorView(), "target/castle-gauges.png");
        Button help = GameFixture.findAll(gauges.getWindow().getDecorView(), Button.class).stream()
                .filter(b -> b.getText().toString().equalsIgnoreCase("Help")).findFirst().get();
        GameFixture.finger(help);
        assertEquals("faqSection 1668", Helpshift.shown()); // the help page, at the support chat
        GameFixture.finger(gauges.findViewById(R.id.gauge_action_button)); // OK
        GameFixture.waitFor(() -> OpenIabHelper.StandIn.asked().equals(List.of(VAULT)));
        GameFixture.frames(30);
        assertFalse(gauges.isShowing());
        assertEquals(List.of("gold=500"), f.serverData("Player", "gold"));
    }

    /** Taps the castle's button by a finger and answers the screen of the modal it starts. */
    private Object modalOf(GameActivity game, int button) throws InterruptedException {
        GameFixture.finger(game.findViewById(button));
        return f.nextModalScreen();
    }
}
