package app.unit;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The recruit screen's recruit action orders the chosen amount of units on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UnitRecruitingTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void recruitingOrdersTheUnitsOnTheServer() throws Exception {
        f = new GameFixture().login();
        Unit spearman = (Unit) GameSession2.getInstance().getGameState().units.findById(11);
        UnitRecruitingFragment screen = f.open(UnitRecruitingFragment.newInstance(spearman, false));
        screen.presenter.setRecruitCount(3);
        screen.presenter.showRecruitDialog();
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getUnitOrders().isEmpty());
        assertEquals("[orderAmount=3]", f.serverData("HabitatUnitOrder", "orderAmount").toString());
    }
}
