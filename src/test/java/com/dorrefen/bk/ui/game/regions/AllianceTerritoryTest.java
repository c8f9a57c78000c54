package com.dorrefen.bk.ui.game.regions;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.game.alliance.buildings.AllAllianceBuildingUpgradesFragment;
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingDetailFragment;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import alliance.AllianceHomeTest;

import server.StandInAllianceWorld;
import server.StandInWorld;

/** What the player's alliance builds and holds: its buildings, its regions and its country. */
@RunWith(RobolectricTestRunner.class)
public class AllianceTerritoryTest {

    private GameFixture f;
    private StandInAllianceWorld alliance;

    @Before
    public void login() throws Exception {
        f = new GameFixture();
        StandInWorld world = f.server.getWorld();
        world.alliance().create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        alliance = world.alliance().world();
        // The treasury's next level costs 500 of wood, stone and ore.
        alliance.depositResources(String.valueOf(StandInWorld.HABITAT_ID), "{1=500;2=500;3=500}", world);
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void upgradingTheTreasuryFromItsScreenQueuesTheUpgrade() throws Exception {
        f.login();
        AllianceBuildingDetailFragment screen = f.openFromAllianceTab(new AllianceBuildingDetailFragment());
        GameFixture.waitFor(() -> fab(screen.getView()) != null && fab(screen.getView()).getVisibility() == View.VISIBLE);
        fab(screen.getView()).performClick();
        GameFixture.waitFor(() -> alliance.treasuryLevelAndUpgrades()[1] == 1);
        GameFixture.waitFor(() -> f.game.session.getPlayer().getAlliance2().getAllianceBuildings().size() == 1);
        assertEquals(0, alliance.treasury(1));
    }

    @Test
    public void theTreasurysUpgradeListStartsItsNextLevel() throws Exception {
        f.login();
        AllianceBuildingDetailFragment screen = f.openFromAllianceTab(new AllianceBuildingDetailFragment());
        // The upgrade requirements row opens the list of the building's levels.
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(screen.getView(), "Level: 2") != null);
        AllianceHomeTest.scrollTo(screen.getView(), "Level: 2").performClick();
        GameFixture.waitFor(() -> f.activity.getFragmentPager().getCurrentFragment() instanceof AllAllianceBuildingUpgradesFragment);
        View list = f.activity.getFragmentPager().getCurrentFragment().getView();
        GameFixture.waitFor(() -> button(list, "Request upgrade") != null);
        button(list, "Request upgrade").performClick();
        GameFixture.waitFor(() -> alliance.treasuryLevelAndUpgrades()[1] == 1);
    }

    /** The screen's upgrade button (its FAB slot 2, the first in its FAB container). */
    private static View fab(View screen) {
        ViewGroup container = screen.findViewById(R.id.fab_container);
        return container == null ? null : container.getChildAt(0);
    }

    /** The enabled button that the player sees under this description in the view tree, or null. */
    static View button(View view, String description) {
        for (View v : GameFixture.findAll(view, View.class)) {
            if (v.isEnabled() && v.getContentDescription() != null && description.contentEquals(v.getContentDescription())) {
                return v;
            }
        }
        return null;
    }
}
