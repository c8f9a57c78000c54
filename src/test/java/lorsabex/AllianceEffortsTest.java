package lorsabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import app.section.Section;
import app.ui.base.ResultSink;

import app.attack2.SendAttackFragment;
import app.attack2.SendAttackPresenter;

import app.support.MenuIds;

import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInCity;
import server.StandInMap;
import server.StandInWorld;

/** The alliance's efforts: an attack on its way is a battle ahead at its destination. */
@RunWith(RobolectricTestRunner.class)
public class AllianceEffortsTest {

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture();
        StandInCity.enable(f.server.getWorld()); // fortresses and cities: the efforts' filter lists three habitat types
        f.loginAsAllianceFounder();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void anAttackOnItsWayIsListedAsABattle() throws Exception {
        sendAttack();
        EffortsFragment screen = f.openFromAllianceTab(EffortsFragment.newInstance()); // the strategy section's row
        // The screen asks the server for the clashes (AllianceAction/clashes) and lists the battle.
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> clashes(list) == 1);
    }

    @Test
    public void theFilterWithoutCastlesHidesTheBattleAtTheNeighboursCastle() throws Exception {
        sendAttack();
        EffortsFragment screen = f.openFromAllianceTab(EffortsFragment.newInstance());
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> clashes(list) == 1);
        // The menu's filter opens the filter screen; the player unticks castles and leaves it.
        GameFixture.waitFor(() -> shadowOf(f.activity).clickMenuItem(MenuIds.openFilter));
        Intent opened = shadowOf(f.activity).getNextStartedActivity();
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, opened).setup().get();
        View filter = host.getSupportFragmentManager().findFragmentByTag("modal_fragment").getView();
        // The type rows come first, castles first (the rows' names are empty texts in this build).
        GameFixture.waitFor(() -> GameFixture.findAll(filter, CheckBox.class).size() > 3);
        CheckBox castles = GameFixture.findAll(filter, CheckBox.class).get(0);
        castles.setPressed(true); // the player's touch
        castles.performClick();
        host.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        shadowOf(f.activity).receiveResult(opened, Activity.RESULT_OK, null);
        GameFixture.waitFor(() -> clashes(list) == 0);
    }

    /** Sends 5 spearmen to attack the neighbour's castle, as the attack screen's send button does. */
    private void sendAttack() throws Exception {
        SendAttackFragment attack = f.open(SendAttackFragment.newInstance(StandInWorld.HABITAT_ID, StandInMap.NEIGHBOUR_HABITAT_ID, null));
        SparseIntArray units = new SparseIntArray();
        units.put(11, 5);
        SendAttackPresenter presenter = (SendAttackPresenter) attack.presenter;
        presenter.showStock(units); // the units chosen on the attack screen
        presenter.refresh(); // the send button
        GameFixture.waitFor(() -> f.server.getWorld().units().get(11) == 15);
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
