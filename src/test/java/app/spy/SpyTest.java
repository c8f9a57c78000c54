package app.spy;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInMap;

/** Spying on a habitat: the spy screen (the habitat info's spy button) sends copper as spies to the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SpyTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void spiesSentToTheNeighbourTravelWithTheirCopper() throws Exception {
        f = new GameFixture().login();
        GameActivity host = Robolectric.buildActivity(GameActivity.class, f.gameIntent).create().start().resume().get();
        SendSpyFragment spy = SendSpyFragment.newInstance(0, StandInMap.NEIGHBOUR_HABITAT_ID);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, spy).commitNow();
        spy.presenter.setSpyCount(10); // the copper row's amount
        spy.presenter.refresh(); // the screen's send button
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getActiveTransitList().ofType(Transit.Type.SPY).size() == 1);
        Transit transit = f.game.session.getHabitatList().getActiveTransitList().ofType(Transit.Type.SPY).get(0);
        assertEquals(StandInMap.NEIGHBOUR_HABITAT_ID, transit.getAttackerHabitat().getId2()); // the destination
        assertEquals(490, f.game.session.getHabitatList().getResources().getResource(5).getAmount());
    }
}
