package app.conquer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import app.support.MenuIds;
import app.units.limit.UnitsLimitFragment;

import com.dorrefen.bk.ui.ModalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** In the mass-disband unit picker the limits item opens the left-units limits screen. */
@RunWith(RobolectricTestRunner.class)
public class DisbandLimitsMenuTest {

    @Test
    public void limitsItemOpensUnitsLimits() {
        Intent intent = ModalActivity.IntentBuilder.from(RuntimeEnvironment.getApplication())
                .withArguments(ResourcesUnitsListFragment.massDisbandBundle(1, true, true))
                .build(ResourcesUnitsListFragment.class);
        ModalActivity activity = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        shadowOf(activity).clickMenuItem(MenuIds.limits);
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UnitsLimitFragment.class, started.getSerializableExtra("fragment-class"));
    }
}
