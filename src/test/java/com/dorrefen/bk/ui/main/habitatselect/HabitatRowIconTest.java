package com.dorrefen.bk.ui.main.habitatselect;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The habitat list shows its icons (ImageLoader loads each once its icon view has a size). */
@RunWith(RobolectricTestRunner.class)
public class HabitatRowIconTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theHabitatRowAndTheResourceGridShowTheirIcons() throws Exception {
        f = new GameFixture().login();
        GameFixture.finger(((ViewGroup) f.showGame().getNavigator().getToolbarView()).getChildAt(0)); // the toolbar title opens the habitat list
        Fragment screen = GameFixture.picker(f.activity).getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.waitFor(() -> shows(screen, R.id.habitat_icon));
        // So does the summary's resource grid (its first resource, wood).
        GameFixture.waitFor(() -> shows(screen, R.id.RESOURCE_AMOUNT_ICON));
    }

    /**
     * Whether the first icon view with this id shows a drawable. Each look moves the clock on a frame: a list whose
     * habitats arrive after the picker's first frames lays out (and its icons load) only as the clock moves on.
     */
    private static boolean shows(Fragment screen, int id) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(16));
        ImageView icon = screen.getView().findViewById(id);
        return icon != null && icon.getDrawable() != null;
    }
}
