package app.attack2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import app.section.Section;
import app.support.MenuIds;
import app.ui.base.ResultSink;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.habitat.TransitList;
import com.dorrefen.bk.ui.game.castle.interaction.sections.UnitsSection;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.StandInMap;
import tutorial.TutorialTag;

/**
 * The attack screen sends the chosen units against the neighbour (TransitAction/startTransit, type 2); opened for an
 * attack under way (the troop movements' row button) it sends further units that arrive together with it
 * (TransitAction/synchronizeTransit).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        send(null, 4);
        assertEquals(16, (int) f.server.getWorld().units().get(11));
    }

    @Test
    public void theAttackScreensChangeDelayPickerReachesPastItsEarliestDate() throws Exception {
        f.showGame();
        GameFixture.tapMenuButton(f.tapOnMap(StandInMap.NEIGHBOUR_HABITAT_ID).getView(), MenuIds.fabAttack);
        SendAttackFragment screen = f.shown(SendAttackFragment.class);
        GameFixture.waitFor(() -> hasUnitsSection(screen));
        GameFixture.type(GameFixture.find(GameFixture.row(GameFixture.findList(screen.getView()), "interaction.sections.UnitsSection", 0), EditText.class), 4);
        GameFixture.fingerRow(GameFixture.findList(screen.getView()), "Change delay");
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        DatePicker picker = ((DatePickerDialog) ShadowDialog.getLatestDialog()).getDatePicker();
        // the latest arrival is the travel time plus the longest delay from now, after the earliest
        assertTrue(picker.getMaxDate() > picker.getMinDate());
    }

    @Test
    public void theAttackScreenOfAnAttackUnderWaySendsUnitsThatArriveWithIt() throws Exception {
        send(null, 4);
        Transit first = attacks().get(0);
        long firstArrival = first.getArrivalTime().getTime();
        send(first.getId(), 3);
        // the first attack waits for the second: both arrive together, later than the first would have
        GameFixture.waitFor(() -> attacks().size() == 2
                && attacks().get(0).getArrivalTime().getTime() == attacks().get(1).getArrivalTime().getTime()
                && attacks().get(0).getArrivalTime().getTime() > firstArrival);
        assertEquals(13, (int) f.server.getWorld().units().get(11));
    }

    /**
     * Opens the attack screen (for the transit, if given), chooses the spearmen and taps its send button, which shows
     * its own placeholder untinted, the word Attack on a disc whose colour tells its state (looked at).
     */
    private void send(String transitId, int spearmen) throws Exception {
        int before = attacks().size();
        SendAttackFragment screen;
        if (transitId == null) { // the neighbour's habitat info, tapped on the map: its attack button
            f.showGame();
            GameFixture.tapMenuButton(f.tapOnMap(StandInMap.NEIGHBOUR_HABITAT_ID).getView(), MenuIds.fabAttack);
            screen = f.shown(SendAttackFragment.class);
        } else { // not by a finger: the habitat info's row of the attack (MovementTransitSection) opens no attack screen by its button
            screen = f.open(SendAttackFragment.newInstance(0, StandInMap.NEIGHBOUR_HABITAT_ID, transitId));
        }
        GameFixture.waitFor(() -> hasUnitsSection(screen));
        if (transitId == null) { // the spearmen's amount field (the first unit's row), typed into
            GameFixture.type(GameFixture.find(GameFixture.row(GameFixture.findList(screen.getView()), "interaction.sections.UnitsSection", 0), EditText.class), spearmen);
        } else {
            SparseIntArray units = new SparseIntArray();
            units.put(11, spearmen);
            screen.presenter.showStock(units); // the units section's amount callback
        }
        View button = screen.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName());
        assertTrue(java.util.List.of(R.drawable.state_default, R.drawable.state_ready, R.drawable.state_active).contains(GameFixture.icon(button)));
        assertNull(((FloatingActionButton) button).getSupportImageTintList());
        if (transitId == null) {
            GameFixture.frames(10);
            GameFixture.save(f.activity.getWindow().getDecorView(), "target/attack-send.png");
            GameFixture.finger(button);
        } else {
            button.performClick();
        }
        GameFixture.waitFor(() -> attacks().size() > before);
    }

    private TransitList attacks() {
        return f.game.session.getHabitatList().getActiveTransitList().ofType(Transit.Type.ATTACKER);
    }

    private static boolean hasUnitsSection(SendAttackFragment screen) {
        if (GameFixture.findList(screen.getView()) == null || GameFixture.findList(screen.getView()).getAdapter() == null) {
            return false;
        }
        for (Section section : ((ResultSink) GameFixture.findList(screen.getView()).getAdapter()).getSections()) {
            if (section instanceof UnitsSection) {
                return true;
            }
        }
        return false;
    }
}
