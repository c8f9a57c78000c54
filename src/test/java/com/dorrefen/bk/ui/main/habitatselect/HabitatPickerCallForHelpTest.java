/*
 * Puts an attack on a habitat of the alliance on the server before the founder logs in. It then
 * hosts the summary habitat list in a ModalActivity and waits for the toolbar's call-for-help item
 * to become visible. Finally it runs that item and checks that the activity it starts carries the
 * mass call-for-help fragment's class.
 */
package com.dorrefen.bk.ui.main.habitatselect;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import app.support.MenuIds;

import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.massaction.callforhelp.CallForHelpMassActionFragment;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The habitat picker offers the call for help while a habitat is under attack; its item opens the mass call for help. */
@RunWith(RobolectricTestRunner.class)
public class HabitatPickerCallForHelpTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theCallForHelpItemShowsWhileACastleIsUnderAttackAndOpensTheCallForHelp() throws Exception {
        f = new GameFixture();
        // The attack is set up before the login, so the session loaded at login already holds it.
        f.server.getWorld().alliance().attackOnHabitat();
        f.loginAsAllianceFounder();
        Intent intent = ModalActivity.IntentBuilder.from(RuntimeEnvironment.getApplication()).build(SummaryHabitatListFragment.class);
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        Toolbar toolbar = host.findViewById(MenuIds.TOOLBAR);
        // The menu item is added or shown after the screen loads its data, so the test polls until
        // it exists and is visible.
        GameFixture.waitFor(() -> {
            MenuItem item = toolbar.getMenu().findItem(MenuIds.callForHelp);
            return item != null && item.isVisible();
        });
        toolbar.getMenu().performIdentifierAction(MenuIds.callForHelp, 0);
        Intent opened = shadowOf(host).getNextStartedActivity();
        // ModalActivity intents carry the fragment to host as a serializable extra under
        // "fragment-class".
        assertEquals(CallForHelpMassActionFragment.class, opened.getSerializableExtra("fragment-class"));
    }
}
