package exchange.gold;

import static org.junit.Assert.assertEquals;

import android.util.SparseIntArray;

import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The gold exchange screen buys silver with gold on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class BuyNobleMetalTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void buyingSilverSpendsGold() throws Exception {
        f = new GameFixture().login();
        ExchangeGoldResourceFragment screen = f.open(ExchangeGoldResourceFragment.Companion.newInstance(6));
        SparseIntArray gold = new SparseIntArray();
        gold.put(7, 30);
        screen.presenter.onSelectionChanged(gold);
        screen.presenter.exchange();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(6).getAmount() == 130);
        assertEquals(470, f.game.session.getPlayer().getGold());
    }
}
