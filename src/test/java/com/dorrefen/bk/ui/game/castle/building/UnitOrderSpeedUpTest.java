package com.dorrefen.bk.ui.game.castle.building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;


import com.dorrefen.bk.model.habitat.HabitatUnitOrder;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import server.StandInWorld;

/** The button of a queued unit order on the keep's screen speeds the order up for gold on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class UnitOrderSpeedUpTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theOrdersButtonSpeedsTheRecruitmentUp() throws Exception {
        f = new GameFixture();
        f.server.getWorld().buildUnit("11", "3", null); // three spearmen are being recruited
        f.login();
        int gold = f.game.session.getPlayer().getGold();

        BuildingDetailFragment keep = f.open(BuildingDetailFragment.newInstance(StandInWorld.KEEP, 0, true));
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(keep.getView()), "UnitsRecruitingSection") != null);
        // The order row's button (UnitsRecruitingSection) hands the order to the presenter.
        Dialog before = ShadowDialog.getLatestDialog();
        ((BuildingDetailPresenter) (Object) keep.presenter).showHabitatStatus(
                (HabitatUnitOrder) f.game.session.getHabitatList().getUnitOrders().getAt(0));
        View confirm = GameFixture.positiveButton(before);
        confirm.performClick(); // the server's price
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getUnitOrders().isEmpty());
        assertEquals("[]", f.serverData("HabitatUnitOrder", "orderAmount").toString());
        assertTrue(f.game.session.getPlayer().getGold() < gold);
    }
}
