package lorsabex;

import android.util.SparseIntArray;

import androidx.recyclerview.widget.RecyclerView;

import app.section.Section;
import app.ui.base.ResultSink;

import app.attack2.SendAttackFragment;
import app.attack2.SendAttackPresenter;

import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInMap;
import server.StandInWorld;

/** The alliance's efforts: an attack on its way is a battle ahead at its destination. */
@RunWith(RobolectricTestRunner.class)
public class AllianceEffortsTest {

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
    public void anAttackOnItsWayIsListedAsABattle() throws Exception {
        SendAttackFragment attack = f.open(SendAttackFragment.newInstance(StandInWorld.HABITAT_ID, StandInMap.NEIGHBOUR_HABITAT_ID, null));
        SparseIntArray units = new SparseIntArray();
        units.put(11, 5);
        SendAttackPresenter presenter = (SendAttackPresenter) attack.presenter;
        presenter.showStock(units); // the units chosen on the attack screen
        presenter.refresh(); // the send button
        GameFixture.waitFor(() -> f.server.getWorld().units().get(11) == 15);

        EffortsFragment screen = f.openFromAllianceTab(EffortsFragment.newInstance()); // the strategy section's row
        // The screen asks the server for the clashes (AllianceAction/clashes) and lists the battle.
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> clashes(list) == 1);
    }

    private static int clashes(RecyclerView list) {
        int count = 0;
        if (list.getAdapter() != null) {
            for (Section section : ((ResultSink) list.getAdapter()).getSections()) {
                count += section instanceof ClashSection ? section.itemCount2() : 0;
            }
        }
        return count;
    }
}
