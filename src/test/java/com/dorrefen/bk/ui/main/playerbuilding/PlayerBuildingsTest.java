package com.dorrefen.bk.ui.main.playerbuilding;

import static com.dorrefen.lkclient.GameFixture.texts;
import static com.dorrefen.lkclient.GameFixture.section;
import static com.dorrefen.lkclient.GameFixture.clickRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.eventshop.EventShopBuildingFragment;
import com.dorrefen.bk.ui.main.gemstone.GemstoneBuildingFragment;
import com.dorrefen.bk.ui.main.gemstone.exchange.ExchangeItem;
import com.dorrefen.bk.ui.main.gemstone.exchange.GemstoneExchangeFragment;
import com.dorrefen.bk.ui.main.playerbuilding.upgrades.AllPlayerBuildingUpgradesFragment;
import com.dorrefen.bk.view.BkImageButton;
import com.dorrefen.lkclient.GameFixture;

import app.section.Section;
import app.ui.base.ResultSink;
import app.ui.base.SectionList;
import regions.AllianceShopItem;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import forum.ForumTest;

/** The player's own buildings (ruby store, gemstone hall, event shop), opened from the game screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class PlayerBuildingsTest {

    private GameFixture f;
    private GameActivity game;
    private ModalActivity modalHost;

    @Before
    public void login() throws Exception {
        f = new GameFixture().login();
        game = f.showGame();
    }

    @After
    public void stopServer() {
        f.stop();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theRubyStoreIsUpgradedFromItsScreen() throws Exception {
        Fragment screen = openFromDrawer("Ruby");
        assertEquals(PlayerBuildingDetailedFragment.class, screen.getClass());
        ForumTest.assertEachItemOnce(screen.requireActivity().<Toolbar>findViewById(R.id.TOOLBAR).getMenu(), R.id.storeItem);
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> section(list, "BuildingUpgradeRequirementSection") != null);
        assertTrue(texts(list).contains("|The ruby store's upgrades are paid with this castle's resources.|"));
        // The screen's upgrade button (its FAB) starts the next level, paid with the castle's resources.
        GameFixture.finger(GameFixture.fab(screen.getView(), 0));
        GameFixture.waitFor(() -> section(list, "PlayerBuildingUpgradesSection") != null);
        assertEquals(List.of("buildingTargetID=62"), f.serverData("PlayerBuildingUpgrade", "buildingTargetID"));
        assertEquals(1, f.game.session.getPlayer().getPlayerBuildingUpgradeArray().length);
        assertTrue(f.game.session.getHabitatList().getResources().getResource(1).getAmount() < 500); // 100 wood paid
        // The running upgrade's button asks for the gold that speeds it up.
        GameFixture.frames(120);
        GameFixture.finger(GameFixture.find(GameFixture.row(list, "PlayerBuildingUpgradesSection", 0), BkImageButton.class));
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        GameFixture.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "target/ruby-store-speedup.png");
        assertTrue(GameFixture.dialogShows("Speed up the upgrade|Speed up Ruby Store level 2 for 5 Gold? You have 500 Gold."));
        GameFixture.finger(GameFixture.findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).stream()
                .filter(text -> "Ok".contentEquals(text.getText())).findFirst().get()); // 5 gold
        GameFixture.waitFor(() -> f.game.session.getPlayer().getGold() == 495);
    }

    @Test
    public void theGemstoneHallsExchangeTradesRubiesAndSapphiresAtItsRates() throws Exception {
        Fragment screen = openFromDrawer("Gemstone hall");
        assertEquals(GemstoneBuildingFragment.class, screen.getClass());
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> section(list, "GemstoneTransactionsSection") != null);
        // The exchange row: rubies for sapphires and sapphires for rubies at the hall's rates.
        assertTrue(texts(list).contains("2 - "));
        clickRow(list, "Gemstone exchange");
        Fragment exchange = modal(shadowOf(modalHost).getNextStartedActivity());
        assertEquals(GemstoneExchangeFragment.class, exchange.getClass());

        // A row per exchange (the stone paid, up to what the player holds: 30 sapphires, 40 rubies); with none
        // chosen there is no exchange button.
        RecyclerView rates = GameFixture.findList(exchange.getView());
        GameFixture.waitFor(() -> section(rates, "GemstoneRatesSection") != null && rates.getAdapter().getItemCount() > 3);
        GameFixture.waitFor(() -> GameFixture.fab(exchange.getView(), 0).getVisibility() != View.VISIBLE);
        // Fill up chooses all of both; the button sends the exchange, two stones for one.
        clickRow(rates, "Fill up");
        GameFixture.waitFor(() -> GameFixture.fab(exchange.getView(), 0).getVisibility() == View.VISIBLE);
        // The stones expected: 15 rubies for the 30 sapphires, 20 sapphires for the 40 rubies.
        View expected = GameFixture.row(rates, "GemstoneExpectedSection", 0);
        GameFixture.waitFor(() -> texts(expected).equals("|15||20|"));
        GameFixture.finger(GameFixture.fab(exchange.getView(), 0));
        GameFixture.waitFor(() -> f.serverData("PlayerBuilding", "r8Amount").contains("r8Amount=15")); // 40 - 40 + 30 / 2
        assertTrue(f.serverData("PlayerBuilding", "r10Amount").contains("r10Amount=20")); // 30 - 30 + 40 / 2
        // The screen follows: the rows offer what the player holds now.
        GameFixture.waitFor(() -> ((ExchangeItem) section(rates, "GemstoneRatesSection").getItem(0)).getExchangeFromAvailableAmount() == 20);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anOfferIsBoughtInTheEventShop() throws Exception {
        Fragment screen = openFromDrawer("Event shop");
        assertEquals(EventShopBuildingFragment.class, screen.getClass());
        ForumTest.assertEachItemOnce(screen.requireActivity().<Toolbar>findViewById(R.id.TOOLBAR).getMenu(), R.id.shop);
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> section(list, "DescriptionSection") != null);
        assertTrue(texts(GameFixture.row(list, "DescriptionSection", 0)).contains("The event shop sells offers for event currency."));
        assertTrue(texts(list).contains("|Offers are paid with event currency and delivered to this castle.|"));
        // 1000 ore for 400 is dearer than the 300 event currency: its button shows disabled and buys nothing.
        GameFixture.waitFor(() -> offerRow(list, 13) != null);
        BkImageButton tooDear = GameFixture.find(offerRow(list, 13), BkImageButton.class);
        GameFixture.save(screen.getView(), "target/event-shop.png");
        assertTrue(!tooDear.isEnabled() && tooDear.getAlpha() < 1);
        GameFixture.finger(tooDear);
        GameFixture.waitFor(() -> offerRow(list, 11) != null);
        // Each offer names its resource.
        assertTrue(texts(offerRow(list, 12)), texts(offerRow(list, 12)).startsWith("Stone 120|"));
        assertTrue(texts(offerRow(list, 11)), texts(offerRow(list, 11)).startsWith("Wood 100|"));
        GameFixture.finger(GameFixture.find(offerRow(list, 11), BkImageButton.class)); // buy 200 wood for 100
        GameFixture.waitFor(() -> f.serverData("PlayerBuilding", "r12Amount").contains("r12Amount=200"));
        GameFixture.waitFor(() -> offerItem(list, 11).isPurchased());
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(1).getAmount() >= 700); // 500 before
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void theNextLevelIsStartedFromTheStoresUpgradeList() throws Exception {
        Fragment screen = openFromDrawer("Ruby");
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> section(list, "BuildingUpgradeRequirementSection") != null);
        clickRow(list, "Level: 2"); // the next level's row opens the store's levels
        Fragment upgrades = modal(shadowOf(modalHost).getNextStartedActivity());
        assertEquals(AllPlayerBuildingUpgradesFragment.class, upgrades.getClass());
        RecyclerView levels = GameFixture.findList(upgrades.getView());
        GameFixture.waitFor(() -> enabledButton(levels) != null);
        assertTrue(texts(levels), texts(levels).contains("|Level 2|")); // the row's level
        GameFixture.frames(120); // the fast scroller, shown as the list filled, fades
        GameFixture.finger(enabledButton(levels)); // level 1 stands, level 2 can be built
        GameFixture.waitFor(() -> f.game.session.getPlayer().getPlayerBuildingUpgradeArray().length == 1);
        assertEquals(List.of("buildingTargetID=62"), f.serverData("PlayerBuildingUpgrade", "buildingTargetID"));
    }

    @Test
    public void theEventShopOffersANewListingForGold() throws Exception {
        Fragment screen = openFromDrawer("Event shop");
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> offerRow(list, 11) != null);
        GameFixture.finger(GameFixture.fab(screen.getView(), 0)); // the shop's FAB
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(GameFixture.dialogShows("New offers|Get a new list of offers for 20 gold? You have 500 gold."));
        GameFixture.finger(GameFixture.findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).stream()
                .filter(text -> "Ok".contentEquals(text.getText())).findFirst().get()); // 20 gold
        GameFixture.waitFor(() -> offerItem(list, 21) != null); // the next listing's offers
        assertEquals(List.of("gold=480"), f.serverData("Player", "gold"));
    }

    /**
     * At 480x800: the gemstone hall's rows each take the list's whole width; the exchange row's refresh, tapped by a
     * finger, asks the server again (the player's gold, spent at the server meanwhile, arrives).
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGemstoneHallsRowsReadWholeAndItsRefreshAsksTheServerAgain() throws Exception {
        f.showGame();
        Fragment screen = f.openFromDrawer("Gemstone hall");
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> section(list, "GemstoneTransactionsSection") != null);
        View exchangeRow = GameFixture.row(list, "GemstoneTransactionsSection", 0);
        GameFixture.save(screen.requireActivity().getWindow().getDecorView(), "target/gemstone-hall.png");
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals(texts(list.getChildAt(i)), list.getWidth(), list.getChildAt(i).getWidth());
        }
        int gold = f.game.session.getPlayer().getGold();
        f.server.getWorld().spendGold(1); // at the server only
        GameFixture.finger(GameFixture.findAll(exchangeRow, BkImageButton.class).stream().filter(View::hasOnClickListeners).findFirst().get());
        GameFixture.waitFor(() -> f.game.session.getPlayer().getGold() == gold - 1);
        GameFixture.waitFor(() -> section(list, "GemstoneTransactionsSection") != null);
    }

    /** The first button of the list's rows that takes taps, or null. */
    private static BkImageButton enabledButton(RecyclerView list) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            for (BkImageButton button : row == null ? List.<BkImageButton>of() : GameFixture.findAll(row.itemView, BkImageButton.class)) {
                if (button.isEnabled() && button.hasOnClickListeners()) {
                    return button;
                }
            }
        }
        return null;
    }

    /** Taps by a finger the drawer's item with this title and returns the modal screen that it opens. */
    private Fragment openFromDrawer(String title) throws InterruptedException {
        f.fingerDrawer(title);
        Fragment screen = GameFixture.showModal(game);
        modalHost = (ModalActivity) screen.requireActivity();
        return screen;
    }

    /** The event shop's offer with this id as the list shows it, or null. */
    private static AllianceShopItem offerItem(RecyclerView list, int offerId) {
        SectionList sections = ((ResultSink) list.getAdapter()).getSections();
        int at = offerPosition(list, offerId);
        return at < 0 ? null : (AllianceShopItem) sections.getSectionWithOffset(at).second
                .getItem(sections.getSectionWithOffset(at).first - 1);
    }

    /** The list's position of the event shop's offer with this id, or -1. */
    private static int offerPosition(RecyclerView list, int offerId) {
        SectionList sections = ((ResultSink) list.getAdapter()).getSections();
        for (int i = 0; sections != null && i < list.getAdapter().getItemCount(); i++) {
            Pair<Integer, Section> at = sections.getSectionWithOffset(i);
            // Rows after the section's header; the slot after its last row holds no item.
            if (at != null && at.second.sectionName().equals("OfferListSection") && at.first > 0
                    && at.first <= at.second.itemCount2()
                    && at.second.getItem(at.first - 1) instanceof AllianceShopItem
                    && ((AllianceShopItem) at.second.getItem(at.first - 1)).getOfferId() == offerId) {
                return i;
            }
        }
        return -1;
    }

    /** The list's row (scrolled into view) of the event shop's offer with this id, or null. */
    private static View offerRow(RecyclerView list, int offerId) {
        int at = offerPosition(list, offerId);
        if (at < 0) {
            return null;
        }
        list.scrollToPosition(at);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(at);
        return row == null ? null : row.itemView;
    }

    /** Opens the modal screen of the intent in ModalActivity, as the program's launch does. */
    private Fragment modal(Intent intent) {
        modalHost = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        return modalHost.getSupportFragmentManager().findFragmentByTag("modal_fragment");
    }
}
