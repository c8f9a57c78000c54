package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.view.BkSpecialPackageView;
import com.dorrefen.bk.view.dialog.BkSpecialPackageDialog;
import com.dorrefen.bk.view.dialog.BkTasksPackageDialog;
import com.dorrefen.lkclient.GameFixture;

import server.StandInEvents;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.onepf.oms.OpenIabHelper;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A special offer that the server has pending for the player, shown when the game screen comes up; its price button buys it at the store.
 * A tasks package, offered in the castle, shows the rewards of the player's tasks.
 */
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
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOffersButtonShowsThePriceAndAnUnpaidPurchaseCreditsNothing() throws Exception {
        TextView price = priceButton();
        // The title, the description, the timer, "limited time offer" and the price button show apart.
        assertApart(shown(BkSpecialPackageDialog.class), "target/special-offer.png", R.id.reward_title, R.id.reward_subtitle,
                R.id.reward_timer, R.id.reward_footer, R.id.reward_action_button);
        // The rewards' amounts (1000 wood, 1000 stone), each under its icon, show apart: a space's width at least between them.
        List<TextView> amounts = GameFixture.findAll(shown(BkSpecialPackageDialog.class).findViewById(R.id.reward_list), TextView.class);
        int[] wood = new int[2];
        int[] stone = new int[2];
        amounts.get(0).getLocationOnScreen(wood);
        amounts.get(1).getLocationOnScreen(stone);
        assertTrue(wood[0] + " " + stone[0], stone[0] - wood[0] - amounts.get(0).getWidth() >= amounts.get(0).getPaint().measureText(" "));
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

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCastlesTasksPackageShowsItsTasksRewards() throws Exception {
        OpenIabHelper.StandIn.sell("TasksPackage1", 990_000, "EUR");
        f = new GameFixture();
        StandInEvents.offerTasksPackage(f.server.getWorld());
        GameActivity game = f.login().showGame();
        // The castle's offers: the events' first (the tasks package), the daily reward's last.
        GameFixture.waitFor(() -> GameFixture.find(game.findViewById(R.id.layout_packages), BkSpecialPackageView.class) != null);
        View button = GameFixture.find(game.findViewById(R.id.layout_packages), BkSpecialPackageView.class);
        GameFixture.frames(2);
        Rect onScreen = new Rect();
        assertTrue("the package's button shows on the castle", button.getGlobalVisibleRect(onScreen) && onScreen.height() > 0);
        GameFixture.tap(button);
        GameFixture.waitFor(() -> shown(BkTasksPackageDialog.class) != null);
        Dialog offer = shown(BkTasksPackageDialog.class);
        GameFixture.waitFor(() -> ((BkTasksPackageDialog) offer).getPriceButton().getText().toString().contains("0.99"));
        // Its title, its text and a row for each of the player's tasks, its title and its reward.
        String texts = GameFixture.texts(offer.getWindow().getDecorView());
        assertTrue(texts, texts.startsWith("Tasks package|Rewards for your tasks.|") && texts.contains("|Recruit units|100|Own units|50|"));
        // Each task's title on one line, as wide as it needs.
        assertEquals(1, GameFixture.find(offer.findViewById(R.id.scroll_reward_list), TextView.class).getLineCount());
        assertApart(offer, "target/tasks-package.png", R.id.scroll_reward_headline, R.id.scroll_reward_caption,
                R.id.scroll_reward_list, R.id.scroll_reward_timer, R.id.scroll_reward_footer, R.id.scroll_reward_action_button);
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

    /** Saves a picture of the dialog (its decor view drawn) and asserts that the views are shown and none lies over another. */
    public static void assertApart(Dialog dialog, String picture, int... ids) throws Exception {
        GameFixture.frames(10);
        View decor = dialog.getWindow().getDecorView();
        GameFixture.save(decor, picture);
        List<Rect> apart = new ArrayList<>();
        for (int id : ids) {
            View view = decor.findViewById(id);
            int[] at = new int[2];
            view.getLocationOnScreen(at);
            Rect bounds = new Rect(at[0], at[1], at[0] + view.getWidth(), at[1] + view.getHeight());
            assertTrue(view + " shown", view.isShown() && !bounds.isEmpty());
            for (Rect other : apart) {
                assertFalse(view + " " + bounds + " over " + other, Rect.intersects(bounds, other));
            }
            apart.add(bounds);
        }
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
