package app.habitat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.common.model.BkDeviceDate;
import com.dorrefen.lkclient.GameFixture;

import app.support.MenuIds;

import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;

import server.StandInWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The castle's gift button shows the ready activity gift (its dialog titled with the world's text); taking it brings its
 * wood and starts the cooldown: the Gift button goes and the countdown shows in its place, where a tap takes nothing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ActivityGiftTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void takingTheGiftBringsWoodAndStartsTheCountdown() throws Exception {
        f = new GameFixture().login();
        GameActivity game = f.showGame();
        View gift = game.findViewById(R.id.layout_gifticon);
        GameFixture.waitFor(gift::isShown);
        GameFixture.save(game.getWindow().getDecorView(), "target/castle-gift.png");
        // The gift's two image buttons are parts of its block (its colour, its claim disc), no bars of their own.
        Rect block = shown(game.findViewById(R.id.item_animation));
        assertTrue(block.contains(shown(game.findViewById(R.id.activity_gift_button_secondary)))
                && block.contains(shown(game.findViewById(R.id.activity_gift_claim_button))));
        GameFixture.finger(gift);
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(MenuIds.Q1) != null); // the gift's dialog, not the loading one
        assertTrue(GameFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()),
                GameFixture.dialogShows("Free gift")); // the world's text, not its key
        GameFixture.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "target/castle-gift-dialog.png");
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(MenuIds.Q1);
        GameFixture.finger(buttons.getChildAt(buttons.getChildCount() - 1)); // the gift's accept button (after close)
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(1).getAmount() >= 600);
        assertTrue(f.game.session.getPlayer().getActivityGiftCooldown().after(BkDeviceDate.now()));

        View countdown = game.findViewById(R.id.text_activity_gift_timer);
        GameFixture.waitFor(() -> !gift.isShown() && countdown.isShown() && ((android.widget.TextView) countdown).length() > 0);
        GameFixture.save(game.getWindow().getDecorView(), "target/castle-gift-countdown.png");
        // The grey block under the countdown takes the tap and gives nothing while the next gift waits.
        long wood = f.game.session.getHabitatList().getResources().getResource(1).getAmount();
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.finger(countdown);
        GameFixture.frames(30);
        assertFalse(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(wood, f.game.session.getHabitatList().getResources().getResource(1).getAmount());
    }

    @Test
    public void aGiftThatTheFullCastleCannotHoldGoesToTheCastleWithRoom() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
        // The keep's restock fills the first castle's wood to its storage of 1000: the gift's wood no longer fits there.
        f.openBuildingList();
        GameFixture.finger(f.buildingRow("Keep"));
        BuildingDetailFragment keep = f.shown(BuildingDetailFragment.class);
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(keep.getView()), "RestockResourceSection") != null);
        GameFixture.findList(keep.getView()).scrollBy(0, 10_000); // a swipe to the list's end
        GameFixture.frames(100); // the fast scroller, shown by the scroll, lies over the row's end till it hides
        GameFixture.finger(f.sectionRow("RestockResourceSection", 0));
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(1).getAmount() == 1000);
        GameActivity game = f.showGame(); // the player comes back to the castle
        View gift = game.findViewById(R.id.layout_gifticon);
        GameFixture.waitFor(gift::isShown);
        GameFixture.finger(gift);
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(MenuIds.Q1) != null);
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(MenuIds.Q1);
        GameFixture.finger(buttons.getChildAt(buttons.getChildCount() - 1)); // the gift's accept button
        // Westwatch, the castle with room for the wood, becomes the selected castle.
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getId2() == 30);
    }

    /** Where the view shows on the screen. */
    private static Rect shown(View view) {
        Rect rect = new Rect();
        assertTrue(view.getGlobalVisibleRect(rect));
        return rect;
    }
}
