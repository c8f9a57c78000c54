package app.dranonix;

import alliance.AllianceHomeTest;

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

/** The alliance banners: raising one for gold makes it the alliance's active banner. */
@RunWith(RobolectricTestRunner.class)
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
    public void raisingABannerForGoldMakesItActive() throws Exception {
        AllianceHomeTest.openFromTab(f, StringIds.alliance_banner); // the strategy section's banner row
        DranoNixFragment screen = f.shown(DranoNixFragment.class);
        GameFixture.waitFor(() -> GameFixture.findList(screen.getView()).getAdapter().getItemCount() > 0);
        int gold = f.game.session.getPlayer().getGold();
        // The first banner's raise button (AllianceBannersSection).
        List<DranoNixHelper.DranoNixInfo> banners = DranoNixHelper.INSTANCE.buildBannerInfos(
                GameSession2.getInstance().getGameState().allianceBuffs, f.game.session.getDatabase().getAllianceModifiers());
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> GameFixture.section(list, "AllianceBannersSection") != null);
        GameFixture.finger(GameFixture.find(GameFixture.row(list, "AllianceBannersSection", 0), BkImageButton.class));
        GameFixture.finger(GameFixture.positiveButton(null)); // the price, confirmed
        GameFixture.waitFor(() -> f.server.getWorld().alliance().world().banner() == banners.get(0).getAllianceBuff().getId());
        // The answer is applied off the main thread: the player's gold before the alliance's modifiers.
        GameFixture.waitFor(() -> f.game.session.getPlayer().getGold() == gold - 100);
        GameFixture.waitFor(() -> f.game.session.getDatabase().getAllianceModifiers().size() == 1);
    }
}
