package com.dorrefen.bk.ui.game.castle.units;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.lkclient.GameFixture;

import server.StandInMap;

import tutorial.TutorialTag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The recall by type of the units that stand in another habitat, opened from that habitat's troops. */
@RunWith(RobolectricTestRunner.class)
public class RecallByTypeTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theNeighboursTroopPageRecallsTheUnitsThatDefendIt() throws Exception {
        f = new GameFixture().login();
        // The neighbour's habitat info lists the player's units there; its row opens their recall screen.
        UnitsRecallFragment screen = f.open(UnitsRecallFragment.newInstance7(TroopType.OUTBOUND_DEFENDING_TROOPS, StandInMap.NEIGHBOUR_HABITAT_ID, false));
        GameFixture.waitFor(() -> TroopsTest.find(screen, RecallExternalDefendingSection.class) != null);
        screen.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()).performClick();
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, shadowOf(f.activity).getNextStartedActivity()).setup().get();
        RecallUnitsByTypeFragment recall = (RecallUnitsByTypeFragment) host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.waitFor(() -> recall.presenter != null);
        recall.presenter.selectAll();
        recall.presenter.refreshUnits(); // the confirmation's positive button
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getRemoteUnitGroups().isEmpty());
        assertEquals(Transit.Type.RETURN_DEFENSE, f.game.session.getHabitatList().getActiveTransitList().get(0).getType());
    }
}
