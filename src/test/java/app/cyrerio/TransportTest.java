package app.cyrerio;

import static org.junit.Assert.assertEquals;

import android.util.SparseIntArray;

import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInMap;
import tutorial.TutorialTag;

/** The transport screen (habitat info's transport button) sends units with resources (TransitAction/startTransit, type 4). */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture().login();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theTransportScreenSendsTheUnitsWithTheChosenResources() throws Exception {
        CyreRioFragment screen = f.open(CyreRioFragment.newInstance(0, StandInMap.NEIGHBOUR_HABITAT_ID));
        SparseIntArray units = new SparseIntArray();
        units.put(11, 2);
        SparseIntArray resources = new SparseIntArray();
        resources.put(1, 10);
        // The units and resource sections' amount callbacks, then the send button.
        screen.presenter.setUnitsSelection(units);
        screen.presenter.setResourceSelection(resources);
        screen.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()).performClick();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getActiveTransitList().ofType(Transit.Type.TRANSPORT).size() == 1);
        assertEquals(10, f.game.session.getHabitatList().getActiveTransitList().get(0).getResourceCounts().get(1));
    }
}
