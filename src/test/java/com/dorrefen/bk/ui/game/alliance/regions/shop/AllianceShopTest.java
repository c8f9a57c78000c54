package com.dorrefen.bk.ui.game.alliance.regions.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.lkclient.GameFixture;

import app.section.Section;
import regions.AllianceShopItem;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The alliance shop: the player's alliance medals buy an offer of the listing; gold buys a new or a longer listing. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class AllianceShopTest {

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture().loginAsAllianceFounder();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void buyingAnOfferSpendsMedalsAndFillsTheTreasury() throws Exception {
        AllianceShopFragment screen = f.openFromAllianceTab(new AllianceShopFragment());
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> list.getAdapter().getItemCount() > 0);
        // The rows' buttons: the shop info, then the offers' purchase buttons (the treasury's copper first).
        List<View> buttons = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            findButtons(list.getChildAt(i), buttons);
        }
        buttons.get(1).performClick();
        GameFixture.waitFor(() -> f.server.getWorld().alliance().world().treasury(5) == 500);
        assertEquals(3, f.server.getWorld().alliance().world().medals());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewListingCostsGoldAndBringsTheNextOffers() throws Exception {
        AllianceShopFragment screen = f.openFromAllianceTab(new AllianceShopFragment());
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> offers(list).equals(List.of(1, 2)));
        GameFixture.frames(30);
        assertEquals("500 copper, 10 spearmen", "Copper (500)|10 Spearman", title(list, 1) + "|" + title(list, 2)); // each row names its offer
        // Its two buttons, each with its own placeholder and word: New list and the expansion's Refresh.
        assertEquals(R.drawable.bk_ic_list_favorite, GameFixture.icon(GameFixture.fab(screen.getView(), 1)));
        assertEquals(R.drawable.ic_refresh, GameFixture.icon(GameFixture.fab(screen.getView(), 0)));
        GameFixture.save(screen.requireActivity().getWindow().getDecorView(), "target/alliance-shop.png");
        String shown = GameFixture.texts(list);
        for (String words : new String[] {"Alliance medals|", "Deposit into the treasury|", "Pay for the offers with your alliance medals: resources go into the alliance's treasury, troops into your castle. Each offer can be bought once per list.|"}) {
            assertTrue(words, shown.contains(words)); // the medals row, the deposit's header and the footer, in words
        }
        assertTrue(shown, shown.startsWith("This list of offers lasts until ")); // the listing's end
        GameFixture.finger(GameFixture.fab(screen.getView(), 1)); // the new-listing button (slot 2), for allianceShopUpdateCosts
        GameFixture.positiveButton(null);
        assertTrue(GameFixture.dialogShows("New list of offers") && GameFixture.dialogShows("Get a new list of offers for 100 Gold? You have 500 Gold."));
        GameFixture.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "target/alliance-shop-new-list.png");
        confirm();
        GameFixture.waitFor(() -> offers(list).equals(List.of(12, 11))); // the next listing: silver, spearmen (by price)
        assertEquals("Silver (500)|10 Spearman", title(list, 12) + "|" + title(list, 11));
        assertEquals(List.of("gold=400"), f.serverData("Player", "gold"));
        GameFixture.waitFor(() -> f.game.session.getPlayer().getGold() == 400); // what the next price prompt shows
    }

    @Test
    public void expandingTheListingAddsAnOfferForGold() throws Exception {
        AllianceShopFragment screen = f.openFromAllianceTab(new AllianceShopFragment());
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> offers(list).size() == 2 && GameFixture.fab(screen.getView(), 0).getVisibility() == View.VISIBLE);
        GameFixture.finger(GameFixture.fab(screen.getView(), 0)); // the expand button (slot 0, featureExpandAllianceShop), for expandAllianceShopItemsGold
        GameFixture.positiveButton(null);
        assertTrue(GameFixture.dialogShows("One more offer") && GameFixture.dialogShows("Add one more offer to this listing for 300 Gold? You have 500 Gold."));
        confirm();
        GameFixture.waitFor(() -> offers(list).size() == 3); // the listing's third offer
        assertEquals(List.of("gold=200"), f.serverData("Player", "gold"));
        // Expanded until the listing ends: the button tells the time left instead of asking a price again.
        GameFixture.frames(70); // a second later
        android.app.Dialog expanded = ShadowDialog.getLatestDialog();
        GameFixture.finger(GameFixture.fab(screen.getView(), 0));
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != expanded);
        GameFixture.frames(10); // the countdown's first tick writes the time
        assertTrue(GameFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).startsWith("One more offer|Time left to choose: 23:59"));
        assertEquals(List.of("gold=200"), f.serverData("Player", "gold"));
    }

    @Test
    public void theMedalsShownFollowEachPurchaseAndAnOfferTheyCannotPayTakesNoTap() throws Exception {
        AllianceShopFragment screen = f.openFromAllianceTab(new AllianceShopFragment());
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> offers(list).equals(List.of(1, 2)));
        GameFixture.tap(buyButton(list, 1)); // 500 copper for 2 of the 5 medals
        GameFixture.waitFor(() -> medalsShown(list, 3));
        GameFixture.tap(buyButton(list, 2)); // 10 spearmen for 3
        GameFixture.waitFor(() -> medalsShown(list, 0));
        assertEquals(0, f.server.getWorld().alliance().world().medals());
        GameFixture.fab(screen.getView(), 0).performClick(); // the expanded listing's third offer: 500 silver for 2
        confirm();
        GameFixture.waitFor(() -> offers(list).size() == 3);
        GameFixture.waitFor(() -> f.game.session.getPlayer().getGold() == 200); // what the next price prompt shows
        assertFalse(buyButton(list, 3).isEnabled());
        assertEquals(0, f.server.getWorld().alliance().world().treasury(6));
    }

    /** The shown row of the listing's offer with this id. */
    private static View offerRow(RecyclerView list, int offer) throws InterruptedException {
        return GameFixture.row(list, "AllianceShopListSection", item -> item instanceof AllianceShopItem && ((AllianceShopItem) item).getOfferId() == offer);
    }

    /** The shown buy button of the listing's offer with this id. */
    private static View buyButton(RecyclerView list, int offer) throws InterruptedException {
        return GameFixture.find(offerRow(list, offer), ImageButton.class);
    }

    /** The title of the listing's offer with this id, as its row shows it. */
    private static String title(RecyclerView list, int offer) throws InterruptedException {
        return GameFixture.find(offerRow(list, offer), TextView.class).getText().toString();
    }

    /** Whether the shop's header row shows this number of medals. */
    private static boolean medalsShown(RecyclerView list, int medals) {
        Section header = GameFixture.section(list, "AllianceShopHeaderSection");
        try {
            View row = GameFixture.row(list, "AllianceShopHeaderSection", header.itemCount2() - 1); // the medals row, after the listing's date
            return GameFixture.texts(row).contains("|" + ResourceManager.getInstance().formatNumberWithSeparator(medals) + "|");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** The ids of the listing's offers the screen shows. */
    private static List<Integer> offers(RecyclerView list) {
        List<Integer> ids = new ArrayList<>();
        Section offers = list.getAdapter() == null ? null : GameFixture.section(list, "AllianceShopListSection");
        for (int i = 0; offers != null && i < offers.itemCount2() - 1; i++) { // the last row: the footer
            ids.add(((AllianceShopItem) offers.getItem(i)).getOfferId());
        }
        return ids;
    }

    /** Confirms the price dialog. */
    private static void confirm() throws InterruptedException {
        GameFixture.positiveButton(null).performClick(); // not a reload's loading dialog
    }

    private static void findButtons(View view, List<View> buttons) {
        if (view instanceof ImageButton && view.hasOnClickListeners()) {
            buttons.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            findButtons(((ViewGroup) view).getChildAt(i), buttons);
        }
    }
}
