/*
 * Checks that the gold shop lists the server's gold packages with the prices the billing helper's
 * store gives them. The store prices are registered before login, then the shop is hosted in a
 * ModalActivity. The test waits until the products section holds Product items, reads each
 * product's name and price, and expects a tier icon to be drawn.
 */
package com.dorrefen.bk.ui.main.goldshop;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.server.Product;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.lkclient.GameFixture;

import app.section.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The gold shop lists the stand-in server's gold packages that the (stand-in) Play store prices. */
@RunWith(RobolectricTestRunner.class)
public class GoldShopTest {

    private GameFixture f;

    @After
    public void stop() {
        // Clears the registered store products, so no prices carry over into another test.
        OpenIabHelper.StandIn.reset();
        f.stop();
    }

    @Test
    public void theShopListsTheGoldPackagesWithTheStoresPrices() throws Exception {
        // Prices are registered before the login and the shop opening, so they are ready when the
        // shop asks the store.
        OpenIabHelper.StandIn.sell("com.dorrefen.lkclient.gold.600", 4_990_000, "EUR");
        OpenIabHelper.StandIn.sell("com.dorrefen.lkclient.gold.1500", 9_990_000, "EUR");
        f = new GameFixture().login();
        Intent intent = ModalActivity.IntentBuilder.from(RuntimeEnvironment.getApplication())
                .withArguments(GoldShopFragment.createArguments("test")).build(GoldShopFragment.class);
        Fragment shop = Robolectric.buildActivity(ModalActivity.class, intent).setup().get()
                .getSupportFragmentManager().findFragmentByTag("modal_fragment");
        // The products section can first exist without holding a Product at position 0, so the
        // test waits until one appears.
        GameFixture.waitFor(() -> products(shop) != null && products(shop).getItem(0) instanceof Product);
        Section products = products(shop);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < products.itemCount2(); i++) {
            Product product = (Product) products.getItem(i);
            shown.add(product.getDisplayName() + " gold " + product.getPrice().getAmount() + " " + product.getPrice().getCurrency());
        }
        // The list is sorted so the assertion does not depend on the order the shop uses. For
        // example, "1500…" sorts before "600…" as text.
        Collections.sort(shown);
        // Each amount reads as the registered number divided by a million, to six places:
        // 4_990_000 shows as 4.990000.
        assertEquals("[1500 gold 9.990000 EUR, 600 gold 4.990000 EUR]", shown.toString());
        // A row shows its price tier's icon.
        ImageView icon = shop.getView().findViewById(R.id.gold_shop_icon);
        // The icon's drawable is set after the view appears, so the test polls until it is
        // non-null.
        GameFixture.waitFor(() -> icon.getDrawable() != null);
    }

    private static Section products(Fragment shop) {
        RecyclerView list = GameFixture.findList(shop.getView());
        return GameFixture.section(list, "GoldShopItemsSection");
    }
}
