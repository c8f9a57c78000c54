package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.view.dialog.BkSpecialPackageDialog;
import com.dorrefen.lkclient.GameFixture;

import server.StandInEvents;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A special offer that the server has pending for the player, shown when the game screen comes up; its price button buys it at the store. */
@RunWith(RobolectricTestRunner.class)
public class SpecialOfferTest {

    private GameFixture f;

    @After
    public void stopServer() {
        OpenIabHelper.StandIn.reset();
        f.stop();
    }

    @Test
    public void thePendingSpecialPackageIsShownAndReportedStarted() throws Exception {
        f = new GameFixture();
        StandInEvents.offerSpecialPackage(f.server.getWorld());
        f.login();
        Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup();
        GameFixture.waitFor(() -> shown(BkSpecialPackageDialog.class) != null);
        Dialog offer = shown(BkSpecialPackageDialog.class);
        // Its title and text in the world's texts.
        String texts = GameFixture.texts(offer.getWindow().getDecorView());
        assertTrue(texts, texts.contains("Special package|") && texts.contains("Wood and stone for your castle.|"));
        // Shown once: one show of one dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(BkSpecialPackageDialog.class::isInstance).count());
        offer.dismiss();
        GameFixture.waitFor(() -> !StandInEvents.specialPackagePending(f.server.getWorld()));
    }

    @Test
    public void theOffersButtonShowsThePriceAndAnUnpaidPurchaseCreditsNothing() throws Exception {
        TextView price = priceButton();
        GameFixture.tap(price);
        GameFixture.waitFor(() -> !StandInEvents.specialPackagePending(f.server.getWorld())); // the purchase started
        GameFixture.waitFor(() -> shown(BkSpecialPackageDialog.class) == null);
        GameFixture.frames(20);
        assertTrue(wood() < 1000); // 500 at the start: no goods
    }

    @Test
    public void aPaidPurchaseOfTheOfferDeliversItsGoods() throws Exception {
        TextView price = priceButton();
        OpenIabHelper.StandIn.payNextPurchase();
        GameFixture.tap(price);
        GameFixture.waitFor(() -> wood() >= 1500); // 500 and the package's 1000
    }

    /** The stand-in store sells the offer's product; the offer shows at the game's start, its button with the price. */
    private TextView priceButton() throws Exception {
        OpenIabHelper.StandIn.sell("SpecialPackage1", 1_990_000, "EUR");
        f = new GameFixture();
        StandInEvents.offerSpecialPackage(f.server.getWorld());
        f.login().showGame();
        GameFixture.waitFor(() -> shown(BkSpecialPackageDialog.class) != null);
        TextView price = ((BkSpecialPackageDialog) shown(BkSpecialPackageDialog.class)).getPriceButton();
        GameFixture.waitFor(() -> price.getText().toString().contains("1.99"));
        return price;
    }

    private long wood() {
        return f.game.session.getHabitatList().getResources().getResource(1).getAmount();
    }

    private static Dialog shown(Class<?> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }
}
