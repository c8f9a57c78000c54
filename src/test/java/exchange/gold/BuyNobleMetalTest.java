/*
 * Logs in, opens the keep's detail screen and taps the silver row of its upgrade list, which must
 * open the gold exchange. There it types 30 into the first row's field, checks the list's texts,
 * presses the exchange button and then waits for the server to show the result. The fixture is
 * created inside the test and stopped by the @After method, so that method relies on f having been
 * set.
 */
package exchange.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.bk.view.BkValuesView;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInWorld;

/** The gold exchange, reached from the keep's screen (its next level's silver row), buys silver with gold on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BuyNobleMetalTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theKeepsSilverRowOpensTheGoldExchangeWhichBuysTheShownSilver() throws Exception {
        f = new GameFixture().login();
        f.openBuildingList();
        GameFixture.finger(f.buildingRow("Keep"));
        RecyclerView keep = GameFixture.findList(f.shown(BuildingDetailFragment.class).getView());
        GameFixture.waitFor(() -> GameFixture.section(keep, "UpgradeListSection") != null);
        // The resource is looked up by id 6, the same id whose server amount is awaited at the
        // end; only its icon id is used, to pick the row.
        GameResource silver = (GameResource) GameSession2.getInstance().getGameState().resources.findById(6);
        // The row is matched by the icon of its value item, not by its text.
        View silverRow = GameFixture.row(keep, "UpgradeListSection", item -> ((BkValuesView.ValueItem) item).getIconRes() == silver.getIconId());
        GameFixture.save(f.activity.getWindow().getDecorView(), "target/keep-silver-row.png");
        GameFixture.finger(silverRow);
        ExchangeGoldResourceFragment exchange = f.shown(ExchangeGoldResourceFragment.class);
        RecyclerView list = GameFixture.findList(exchange.getView());
        GameFixture.waitFor(() -> GameFixture.section(list, "ExchangeGoldResourceSection") != null);
        // Types 30 into the field of the exchange section's first row.
        GameFixture.type(GameFixture.find(GameFixture.row(list, "ExchangeGoldResourceSection", 0), EditText.class), 30);
        GameFixture.frames(20);
        GameFixture.save(f.activity.getWindow().getDecorView(), "target/gold-exchange-silver.png");
        // The assertion message is the whole list's text, so a failure shows what the screen held;
        // 130 is the amount the server is then awaited to hold.
        assertTrue(GameFixture.texts(list), GameFixture.texts(list).contains("Silver|30|") && GameFixture.texts(list).contains("130/1000|"));
        GameFixture.finger(GameFixture.fab(exchange.getView(), 0)); // exchange
        // Polls until the habitat's resource 6 at the server reaches 130.
        GameFixture.waitFor(() -> f.server.getWorld().habitats().resources(StandInWorld.HABITAT_ID).get(6) == 130L);
        assertEquals("[gold=470]", f.serverData("Player", "gold").toString());
    }
}
