/*
 * Checks that raising an alliance banner for gold makes it the alliance's banner on the server and
 * charges the player. The fixture logs in as the alliance's founder, and the test opens the banner
 * section from the alliance tab. It checks the banner titles and the rule about when members may
 * raise banners. It then taps the first row's button and confirms the price dialog. Finally it
 * waits, in order, for the server's banner, the player's gold and the stored alliance modifiers,
 * and saves screenshots along the way.
 */
package app.dranonix;

import alliance.AllianceHomeTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.support.StringIds;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.view.BkImageButton;
import com.dorrefen.lkclient.GameFixture;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The alliance banners: raising one for gold makes it the alliance's active banner. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class AllianceBannerTest {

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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void raisingABannerForGoldMakesItActive() throws Exception {
        AllianceHomeTest.openFromTab(f, StringIds.alliance_banner); // the strategy section's banner row
        DranoNixFragment screen = f.shown(DranoNixFragment.class);
        // The list fills asynchronously, so the test waits for its first items before reading
        // anything from it.
        GameFixture.waitFor(() -> GameFixture.findList(screen.getView()).getAdapter().getItemCount() > 0);
        // The gold is read before the tap so the later wait can compare against it; with the
        // dialog's 500 Gold and price of 100, the wait expects 400.
        int gold = f.game.session.getPlayer().getGold();
        // The first banner's raise button (AllianceBannersSection).
        List<DranoNixHelper.DranoNixInfo> banners = DranoNixHelper.INSTANCE.buildBannerInfos(
                GameSession2.getInstance().getGameState().allianceBuffs, f.game.session.getDatabase().getAllianceModifiers());
        RecyclerView list = GameFixture.findList(screen.getView());
        // The section may appear after other rows, and the 30 frames let its rows lay out before
        // their texts are read.
        GameFixture.waitFor(() -> GameFixture.section(list, "AllianceBannersSection") != null);
        GameFixture.frames(30);
        assertEquals("Banner of Wood: +10% wood|Banner of Stone: +10% stone", names(list)); // each banner named on the first listing
        assertTrue(GameFixture.texts(list).contains("|Members can raise banners 0 hours after joining the alliance.|"));
        GameFixture.save(screen.requireActivity().getWindow().getDecorView(), "target/alliance-banners.png");
        // Tapping the first banner row's image button opens the price dialog that is checked
        // below.
        GameFixture.finger(GameFixture.find(GameFixture.row(list, "AllianceBannersSection", 0), BkImageButton.class));
        android.view.View ok = GameFixture.positiveButton(null);
        assertTrue(GameFixture.dialogShows("Raise the banner") && GameFixture.dialogShows("Raise this banner for 100 Gold? You have 500 Gold."));
        GameFixture.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "target/alliance-banner-price.png");
        GameFixture.finger(ok); // the price, confirmed
        // The banner infos were built before raising, so the first entry's buff id is the one the
        // server must now hold as its banner.
        GameFixture.waitFor(() -> f.server.getWorld().alliance().world().banner() == banners.get(0).getAllianceBuff().getId());
        // The answer is applied off the main thread: the player's gold before the alliance's modifiers.
        GameFixture.waitFor(() -> f.game.session.getPlayer().getGold() == gold - 100);
        // Exactly one modifier is expected after the single raise.
        GameFixture.waitFor(() -> f.game.session.getDatabase().getAllianceModifiers().size() == 1);
        GameFixture.frames(30);
        assertEquals("Banner of Wood: +10% wood|Banner of Stone: +10% stone", names(list)); // and named once raised
        GameFixture.save(screen.requireActivity().getWindow().getDecorView(), "target/alliance-banners-raised.png");
    }

    /** The banner rows' titles, as the list shows them. */
    private static String names(RecyclerView list) throws InterruptedException {
        // Reads the first TextView of rows 0 and 1 of the section and joins them with "|", so the
        // section must show at least two rows.
        return GameFixture.find(GameFixture.row(list, "AllianceBannersSection", 0), TextView.class).getText() + "|"
                + GameFixture.find(GameFixture.row(list, "AllianceBannersSection", 1), TextView.class).getText();
    }
}
