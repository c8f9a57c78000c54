package com.dorrefen.bk.ui.main.habitatselect;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        Intent intent = ModalActivity.IntentBuilder.from(RuntimeEnvironment.getApplication()).build(SummaryHabitatListFragment.class);
        Fragment screen = Robolectric.buildActivity(ModalActivity.class, intent).setup().get()
                .getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.waitFor(() -> shows(screen, R.id.habitat_icon));
        // So does the summary's resource grid (its first resource, wood).
        GameFixture.waitFor(() -> shows(screen, R.id.RESOURCE_AMOUNT_ICON));
    }

    /** Whether the first icon view with this id shows a drawable (the list laid out first). */
    private static boolean shows(Fragment screen, int id) {
        shown(screen);
        ImageView icon = screen.getView().findViewById(id);
        return icon != null && icon.getDrawable() != null;
    }

    /** The list's texts, laid out on a phone screen. */
    private static String shown(Fragment screen) {
        View list = GameFixture.findList(screen.getView());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return GameFixture.texts(list);
    }
}
