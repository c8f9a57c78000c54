package app.dranonix;

import android.app.Dialog;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.lkclient.GameFixture;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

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
        DranoNixFragment screen = f.openFromAllianceTab(new DranoNixFragment()); // the strategy section's banner row
        GameFixture.waitFor(() -> GameFixture.findList(screen.getView()).getAdapter().getItemCount() > 0);
        int gold = f.game.session.getPlayer().getGold();
        // The first banner's raise button (AllianceBannersSection) hands its banner to the presenter.
        List<DranoNixHelper.DranoNixInfo> banners = DranoNixHelper.INSTANCE.buildBannerInfos(
                GameSession2.getInstance().getGameState().allianceBuffs, f.game.session.getDatabase().getAllianceModifiers());
        screen.presenter.showBuffInfo(banners.get(0));
        Dialog confirm = ShadowDialog.getLatestDialog(); // the price, confirmed
        confirm.findViewById(app.support.MenuIds.positive_button).performClick();
        GameFixture.waitFor(() -> f.server.getWorld().alliance().world().banner() == banners.get(0).getAllianceBuff().getId());
        // The answer is applied off the main thread: the player's gold before the alliance's modifiers.
        GameFixture.waitFor(() -> f.game.session.getPlayer().getGold() == gold - 100);
        GameFixture.waitFor(() -> f.game.session.getDatabase().getAllianceModifiers().size() == 1);
    }
}
