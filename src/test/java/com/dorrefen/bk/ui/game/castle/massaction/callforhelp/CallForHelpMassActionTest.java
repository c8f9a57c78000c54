package com.dorrefen.bk.ui.game.castle.massaction.callforhelp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.massaction.MassActionListFragment;
import app.support.MenuIds;
import tutorial.TutorialTag;

import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInWorld;

/** The mass call for help, from the mass-action hub: the alliance is called to help the castle under attack. */
@RunWith(RobolectricTestRunner.class)
public class CallForHelpMassActionTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theHubsCallForHelpCallsTheAllianceToTheCastleUnderAttack() throws Exception {
        f = new GameFixture();
        f.server.getWorld().alliance().attackOnHabitat();
        f.loginAsAllianceFounder();
        MassActionListFragment hub = f.open(new MassActionListFragment());
        RecyclerView list = GameFixture.findList(hub.getView());
        GameFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000); // the hub laid out with every row shown
        GameFixture.clickRow(list, "Conditional mass action name"); // the call for help's row
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, shadowOf(f.activity).getNextStartedActivity()).setup().get();
        CallForHelpMassActionFragment screen = (CallForHelpMassActionFragment) host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        // The menu's sort by the castles' public type (the call for help's own sorting).
        GameFixture.waitFor(() -> host.<Toolbar>findViewById(MenuIds.TOOLBAR).getMenu().findItem(MenuIds.sort_order) != null);
        assertTrue(host.<Toolbar>findViewById(MenuIds.TOOLBAR).getMenu().performIdentifierAction(MenuIds.sortByPublicType, 0));
        f.selectHabitat(screen);
        host.getWindow().getDecorView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()).performClick(); // the call button
        GameFixture.waitFor(() -> f.server.getWorld().alliance().calledForHelp().contains(StandInWorld.HABITAT_ID));
    }
}
