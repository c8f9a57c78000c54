package com.dorrefen.bk.ui.main.goldshop;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.model.server.Product;
import com.dorrefen.bk.service.InitialBillingRecoveryService;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.lkclient.GameFixture;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A gold package that the test paid at the stand-in Play store is verified at the stand-in server,
 * which credits its gold; a paid purchase left unverified is verified by the recovery service.
 */
@RunWith(RobolectricTestRunner.class)
public class GoldPurchaseTest {

    private static final String PACKAGE = "com.dorrefen.lkclient.gold.600";

    private GameFixture f;

    @Before
    public void openStore() {
        OpenIabHelper.StandIn.sell(PACKAGE, 4_990_000, "EUR");
    }

    @After
    public void stop() {
        OpenIabHelper.StandIn.reset();
        f.stop();
    }

    @Test
    public void aPaidPackageIsVerifiedAndItsGoldShows() throws Exception {
        f = new GameFixture().login();
        Intent intent = ModalActivity.IntentBuilder.from(RuntimeEnvironment.getApplication())
                .withArguments(GoldShopFragment.createArguments("test")).build(GoldShopFragment.class);
        Fragment shop = Robolectric.buildActivity(ModalActivity.class, intent).setup().get()
                .getSupportFragmentManager().findFragmentByTag("modal_fragment");
        RecyclerView list = GameFixture.findList(shop.getView());
        GameFixture.waitFor(() -> GameFixture.section(list, "GoldShopItemsSection") != null
                && GameFixture.section(list, "GoldShopItemsSection").getItem(0) instanceof Product);
        OpenIabHelper.StandIn.payNextPurchase();
        GameFixture.clickRow(list, "600");
        GameFixture.waitFor(() -> f.game.session.getPlayer().getGold() == 1100);
        // the shop's gold summary shows the credited gold
        GameFixture.waitFor(() -> GameFixture.texts(shop.getView()).contains("1100|"));
    }

    @Test
    public void theRecoveryServiceVerifiesAPaidPurchaseThatWasNotVerified() throws Exception {
        OpenIabHelper.StandIn.own(PACKAGE, "");
        f = new GameFixture().login();
        f.open(new GoldShopFragment()); // the game screen, which starts the recovery
        Intent started = shadowOf(f.activity).getNextStartedService();
        assertEquals(InitialBillingRecoveryService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(InitialBillingRecoveryService.class, started).create().startCommand(0, 1);
        // The stand-in verifies the purchase and credits the package's gold. (The client's gold is not waited for: the
        // purchase tracking, sent beside the verification, answers a session that may be applied after the verification's.)
        GameFixture.waitFor(() -> f.serverData("Player", "gold").equals(List.of("gold=1100")));
    }
}
