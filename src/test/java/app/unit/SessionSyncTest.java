package app.unit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.lkclient.GameFixture;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The session timer asks the server for the session once a running order is due, and the order is done. */
@RunWith(RobolectricTestRunner.class)
public class SessionSyncTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theSessionUpdatesWhenARecruitmentIsDue() throws Exception {
        f = new GameFixture().login();
        Unit spearman = (Unit) GameSession2.getInstance().getGameState().units.findById(11);
        UnitRecruitingFragment screen = f.open(UnitRecruitingFragment.newInstance(spearman, false));
        screen.presenter.setRecruitCount(1); // 10 s on the stand-in server
        screen.presenter.showRecruitDialog();
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getUnitOrders().isEmpty());
        for (int second = 0; second < 20 && !f.game.session.getHabitatList().getUnitOrders().isEmpty(); second++) {
            Thread.sleep(1000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the session timer's tick
        }
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getUnitOrders().isEmpty());
    }
}
