package lorsabex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.section.Section;
import app.ui.base.ResultSink;

import app.attack2.SendAttackFragment;
import app.support.StringIds;
import alliance.AllianceHomeTest;

import app.support.MenuIds;

import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandInCity;
import server.StandInMap;
import tutorial.TutorialTag;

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
    @Config(qualifiers = "w480dp-h800dp")
    public void anAttackOnItsWayIsListedAsABattle() throws Exception {
        sendAttack();
        AllianceHomeTest.openFromTab(f, StringIds.defense_requests); // the strategy section's row
        EffortsFragment screen = f.shown(EffortsFragment.class);
        // The screen asks the server for the clashes (AllianceAction/clashes) and lists the battle.
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> clashes(list) == 1);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void theFilterWithoutCastlesHidesTheBattleAtTheNeighboursCastle() throws Exception {
        sendAttack();
        AllianceHomeTest.openFromTab(f, StringIds.defense_requests);
        EffortsFragment screen = f.shown(EffortsFragment.class);
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> clashes(list) == 1);
        // The menu's filter opens the filter screen; the player unticks castles and leaves it.
        GameFixture.chooseInMenu(f.activity, "Open filter");
        Intent opened = shadowOf(f.activity).getNextStartedActivity();
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, opened).setup().get();
        View filter = host.getSupportFragmentManager().findFragmentByTag("modal_fragment").getView();
        // The type rows come first, castles first (the rows' names are empty texts in this build).
        GameFixture.waitFor(() -> GameFixture.findAll(filter, CheckBox.class).size() > 3);
        GameFixture.frames(120); // the list's fast scroller, shown as it fills, hides again
        GameFixture.finger(GameFixture.findAll(filter, CheckBox.class).get(0));
        host.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        shadowOf(f.activity).receiveResult(opened, Activity.RESULT_OK, null);
        GameFixture.waitFor(() -> clashes(list) == 0);
    }

    /** Sends 5 spearmen to attack the neighbour's castle (its habitat info, tapped on the map: its attack screen). */
    private void sendAttack() throws Exception {
        f.showGame();
        GameFixture.tapMenuButton(f.tapOnMap(StandInMap.NEIGHBOUR_HABITAT_ID).getView(), MenuIds.fabAttack);
        SendAttackFragment attack = f.shown(SendAttackFragment.class);
        RecyclerView units = GameFixture.findList(attack.getView());
        GameFixture.waitFor(() -> GameFixture.section(units, "interaction.sections.UnitsSection") != null);
        GameFixture.type(GameFixture.find(GameFixture.row(units, "interaction.sections.UnitsSection", 0), EditText.class), 5);
        GameFixture.finger(attack.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName())); // the send button
        GameFixture.waitFor(() -> f.server.getWorld().units().get(11) == 15);
        GameFixture.frames(250); // the attack's snackbar, over the list's foot, hides again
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
