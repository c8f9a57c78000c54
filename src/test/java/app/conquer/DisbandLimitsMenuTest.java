/*
 * Checks that the limits item in the mass-disband unit picker opens the left-units limits screen,
 * and that this screen lists unit rows. Each test makes its own GameFixture and logs in. It then
 * builds a ModalActivity for ResourcesUnitsListFragment and clicks the limits menu item. It takes
 * the started intent from the activity's for-result queue and builds a second ModalActivity from
 * that intent. It then finds the limits fragment under the modal tag and looks for a CheckBox in a
 * UnitsLimitSection row.
 */
package app.conquer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import app.support.MenuIds;
import app.units.limit.UnitsLimitFragment;

import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In the mass-disband unit picker the limits item opens the left-units limits screen, whose unit rows lay out. */
@RunWith(RobolectricTestRunner.class)
public class DisbandLimitsMenuTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void limitsItemOpensUnitsLimits() throws Exception {
        f = new GameFixture().login();
        Intent intent = ModalActivity.IntentBuilder.from(RuntimeEnvironment.getApplication())
                .withArguments(ResourcesUnitsListFragment.massDisbandBundle(1, true, true))
                .build(ResourcesUnitsListFragment.class);
        ModalActivity activity = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        shadowOf(activity).clickMenuItem(MenuIds.limits);
        // The limits screen is started for a result, so its intent is read from the for-result
        // queue; the screen class travels in the "fragment-class" extra.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UnitsLimitFragment.class, started.getSerializableExtra("fragment-class"));
        // The limits screen, shown: its first unit's row (a checkable amount row).
        ModalActivity limitsHost = Robolectric.buildActivity(ModalActivity.class, started).setup().get();
        // The modal host adds its fragment under the "modal_fragment" tag, which is how the test
        // reaches the UnitsLimitFragment instance.
        UnitsLimitFragment limits = (UnitsLimitFragment) limitsHost.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        // Polls until the view exists and the list holds a UnitsLimitSection, since the row
        // lookups below need both.
        GameFixture.waitFor(() -> limits.getView() != null && GameFixture.section(GameFixture.findList(limits.getView()), "UnitsLimitSection") != null);
        RecyclerView list = GameFixture.findList(limits.getView());
        assertNotNull(GameFixture.find(GameFixture.row(list, "UnitsLimitSection", 0), CheckBox.class));
    }

    @Test
    public void theLimitsListTheUnitsAtHome() throws Exception {
        f = new GameFixture();
        // Written before login, so the world the session loads already holds the archers and the
        // limits list gains a second unit row.
        f.server.getWorld().units().put(12, 5); // 5 archers at home besides the 20 spearmen (5 more defend the neighbour)
        f.login();
        Intent intent = ModalActivity.IntentBuilder.from(RuntimeEnvironment.getApplication())
                .withArguments(ResourcesUnitsListFragment.massDisbandBundle(1, true, true))
                .build(ResourcesUnitsListFragment.class);
        ModalActivity activity = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        shadowOf(activity).clickMenuItem(MenuIds.limits);
        // Builds the limits host from the intent the menu click queued, the same way as the first
        // test.
        ModalActivity limitsHost = Robolectric.buildActivity(ModalActivity.class,
                shadowOf(activity).getNextStartedActivityForResult().intent).setup().get();
        UnitsLimitFragment limits = (UnitsLimitFragment) limitsHost.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.waitFor(() -> limits.getView() != null && GameFixture.section(GameFixture.findList(limits.getView()), "UnitsLimitSection") != null);
        RecyclerView list = GameFixture.findList(limits.getView());
        // The spearmen's row, then the archers' (a checkable amount row, not the footer).
        assertNotNull(GameFixture.find(GameFixture.row(list, "UnitsLimitSection", 1), CheckBox.class));
    }
}
