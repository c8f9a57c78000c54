package com.dorrefen.bk.ui.game.castle;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StandInCity;

/** The building list's architect buttons hire the castle's offered architect or upgrade architect for gold on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ArchitectTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theArchitectButtonHiresTheOfferedArchitect() throws Exception {
        hire(false, R.string.UPGRADES); // the button of canArchitectBuild: HabitatAction/hireArchitect
    }

    @Test
    public void theUpgradeArchitectButtonHiresTheOfferedUpgradeArchitect() throws Exception {
        hire(true, R.string.QUEUE); // the button of canArchitectUpgrade: HabitatAction/hireUpgradeArchitect
    }

    /** The list shows the offered architect's button alone; its offer (price asked with -1) is paid in its pay row. */
    private void hire(boolean upgrade, int button) throws Exception {
        f = new GameFixture();
        StandInCity.offerArchitect(f.server.getWorld(), upgrade);
        f.login();
        f.openBuildingList();
        BuildingListFragment list = f.shown(BuildingListFragment.class);
        GameFixture.waitFor(() -> GameFixture.findList(list.getView()).getAdapter().getItemCount() > 0); // drawn
        ViewGroup fabs = list.getView().findViewById(R.id.fab_container);
        View architect = fab(fabs, list.getString(button));
        View other = fab(fabs, list.getString(upgrade ? R.string.UPGRADES : R.string.QUEUE));
        GameFixture.waitFor(() -> architect.getVisibility() == View.VISIBLE && other.getVisibility() != View.VISIBLE);
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.frames(120); // the list's fast scroller, shown as the list filled, hides
        GameFixture.finger(architect);
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.panel_first_row) != null); // the offer, not the loading
        GameFixture.finger(ShadowDialog.getLatestDialog().findViewById(R.id.panel_first_row).findViewById(R.id.row_background));
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getPoints() == StandInCity.ARCHITECT_POINTS);
        assertEquals(450, f.game.session.getPlayer().getGold());
        GameFixture.waitFor(() -> architect.getVisibility() != View.VISIBLE); // the offer has ended
    }

    private static View fab(ViewGroup fabs, String description) {
        for (View v : GameFixture.findAll(fabs, View.class)) {
            if (description.contentEquals(String.valueOf(v.getContentDescription()))) {
                return v;
            }
        }
        throw new AssertionError("No button " + description);
    }
}
