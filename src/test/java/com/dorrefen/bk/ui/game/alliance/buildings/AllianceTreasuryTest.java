package com.dorrefen.bk.ui.game.alliance.buildings;

import static org.junit.Assert.assertEquals;

import android.util.SparseIntArray;

import app.section.Section;
import app.sections3.TreasuryDepositSection;
import app.ui.base.ResultSink;

import com.dorrefen.lkclient.GameFixture;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The alliance's treasury: its building screen, and resources deposited from the castle. */
@RunWith(RobolectricTestRunner.class)
public class AllianceTreasuryTest {

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture().loginAsAllianceFounder();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void depositingMovesResourcesFromTheCastleToTheTreasury() throws Exception {
        AllianceBuildingDetailFragment screen = f.openFromAllianceTab(new AllianceBuildingDetailFragment());
        GameFixture.waitFor(() -> has(screen, TreasuryDepositSection.class));
        // The deposit row's action opens the deposits screen on the tab's stack.
        screen.createReminderCallback(true).call();
        GameFixture.waitFor(() -> f.activity.getFragmentPager().getCurrentFragment() instanceof AllianceDepositsFragment);
        AllianceDepositsFragment deposits = (AllianceDepositsFragment) f.activity.getFragmentPager().getCurrentFragment();
        GameFixture.waitFor(() -> deposits.presenter != null && GameFixture.findList(deposits.getView()).getAdapter().getItemCount() > 0);
        long wood = f.game.session.getHabitatList().getResources().getResource(1).getAmount();

        SparseIntArray amounts = new SparseIntArray();
        amounts.put(1, 100);
        deposits.presenter.selectResources(amounts);
        deposits.presenter.depositResources(); // the deposit button
        GameFixture.waitFor(() -> f.server.getWorld().alliance().world().treasury(1) == 100);
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(1).getAmount() < wood);
    }

    private static boolean has(AllianceBuildingDetailFragment screen, Class<?> type) {
        RecyclerView list = GameFixture.findList(screen.getView());
        if (list == null || list.getAdapter() == null) {
            return false;
        }
        for (Section section : ((ResultSink) list.getAdapter()).getSections()) {
            if (type.isInstance(section)) {
                return true;
            }
        }
        return false;
    }
}
