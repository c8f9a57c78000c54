/*
 * Sets up an attack on the player's castle on the server fixture and logs in as the alliance
 * founder. It then goes from the drawer's mass-actions hub to the modal mass call for help. There
 * it picks the sort by public type from the toolbar menu, selects the castle and presses the start
 * button. The test ends when the alliance's called-for-help ids on the server include the castle's
 * id.
 */
package com.dorrefen.bk.ui.game.castle.massaction.callforhelp;

import static org.junit.Assert.assertTrue;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.support.MenuIds;
import tutorial.TutorialTag;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.StandInWorld;

/** The mass call for help, from the mass-action hub: the alliance is called to help the castle under attack. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class CallForHelpMassActionTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theHubsCallForHelpCallsTheAllianceToTheCastleUnderAttack() throws Exception {
        f = new GameFixture();
        // Set before login, so the session that login loads already holds the castle under attack.
        f.server.getWorld().alliance().attackOnHabitat();
        f.loginAsAllianceFounder();
        f.showGame();
        Fragment hub = f.openFromDrawer(f.activity.getString(R.string.massActions));
        RecyclerView list = GameFixture.findList(hub.getView());
        // The hub's rows arrive after it is shown; the click below needs at least one bound row to
        // search.
        GameFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        GameFixture.clickRow(list, "Mass call for help"); // the call for help's row
        CallForHelpMassActionFragment screen = (CallForHelpMassActionFragment) GameFixture.showModal(hub.requireActivity());
        ModalActivity host = (ModalActivity) screen.requireActivity();
        // The menu's sort by the castles' public type (the call for help's own sorting).
        GameFixture.waitFor(() -> host.<Toolbar>findViewById(MenuIds.TOOLBAR).getMenu().findItem(MenuIds.sort_order) != null);
        // performIdentifierAction returns true only when the menu handled the item, so this
        // asserts that the sort option exists and acted.
        assertTrue(host.<Toolbar>findViewById(MenuIds.TOOLBAR).getMenu().performIdentifierAction(MenuIds.sortByPublicType, 0));
        f.selectHabitat(screen);
        // The call button has no id lookup here; it is found by the tag name of its tutorial tag.
        host.getWindow().getDecorView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()).performClick(); // the call button
        // The result is checked on the server side, by polling until the castle's id shows up in
        // the alliance's called-for-help list.
        GameFixture.waitFor(() -> f.server.getWorld().alliance().calledForHelp().contains(StandInWorld.HABITAT_ID));
    }
}
