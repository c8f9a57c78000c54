package app.attack2;

import static org.junit.Assert.assertEquals;

import android.util.SparseIntArray;

import androidx.recyclerview.widget.RecyclerView;

import app.section.Section;
import app.ui.base.ResultSink;

import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.game.castle.interaction.sections.UnitsSection;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInMap;
import tutorial.TutorialTag;

/** The attack screen sends the chosen units against the neighbour (TransitAction/startTransit, type 2). */
@RunWith(RobolectricTestRunner.class)
public class SendAttackTest {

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
    public void theAttackScreensSendButtonSendsTheChosenUnits() throws Exception {
        SendAttackFragment screen = f.open(SendAttackFragment.newInstance(0, StandInMap.NEIGHBOUR_HABITAT_ID, null));
        GameFixture.waitFor(() -> hasUnitsSection(screen));
        SparseIntArray units = new SparseIntArray();
        units.put(11, 4);
        screen.presenter.showStock(units); // the units section's amount callback
        screen.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()).performClick();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getActiveTransitList().ofType(Transit.Type.ATTACKER).size() == 1);
        assertEquals(16, (int) f.server.getWorld().units().get(11));
    }

    private static boolean hasUnitsSection(SendAttackFragment screen) {
        RecyclerView list = GameFixture.findList(screen.getView());
        if (list != null && list.getAdapter() != null) {
            for (Section section : ((ResultSink) list.getAdapter()).getSections()) {
                if (section instanceof UnitsSection) {
                    return true;
                }
            }
        }
        return false;
    }
}
