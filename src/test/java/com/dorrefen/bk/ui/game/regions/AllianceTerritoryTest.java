package com.dorrefen.bk.ui.game.regions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import app.support.MenuIds;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.game.alliance.buildings.AllAllianceBuildingUpgradesFragment;
import com.dorrefen.bk.ui.game.alliance.buildings.AllianceBuildingDetailFragment;
import com.dorrefen.bk.ui.game.alliance.countries.benefit.CountryBenefitDetailFragment;
import com.dorrefen.bk.ui.game.alliance.countries.benefit.allupgrades.AllCountryBenefitUpgradesFragment;
import com.dorrefen.bk.ui.game.alliance.countries.center.CountryCapitalFragment;
import com.dorrefen.bk.ui.game.alliance.countries.detail.CountryDetailFragment;
import com.dorrefen.bk.ui.game.alliance.countries.overview.CountriesOverviewFragment;
import com.dorrefen.bk.ui.game.alliance.regions.RegionsOverviewFragment;
import com.dorrefen.bk.ui.game.alliance.regions.buildings.RegionBuildingListFragment;
import com.dorrefen.bk.ui.game.alliance.regions.buildings.allupgrades.AllRegionBuildingUpgradesFragment;
import com.dorrefen.bk.ui.game.alliance.regions.buildings.detail.RegionBuildingDetailFragment;
import com.dorrefen.bk.ui.game.alliance.regions.detail.RegionDetailsFragment;
import com.dorrefen.bk.ui.game.alliance.regions.map.AdjacentRegionsFragment;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.game.castle.CastleViewArgs;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import alliance.AllianceHomeTest;

import regionsmap.RegionsMapFragment;
import regionsmap.RegionsMapPresenter;

import server.StandInAllianceWorld;
import server.StandInRegions;
import server.StandInWorld;
import forum.ForumTest;

/** What the player's alliance builds and holds: its buildings, its regions and its country. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class AllianceTerritoryTest {

    private GameFixture f;
    private StandInAllianceWorld alliance;

    @Before
    public void login() throws Exception {
        f = new GameFixture();
        StandInWorld world = f.server.getWorld();
        world.alliance().create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        alliance = world.alliance().world();
        // The treasury's next level costs 500 copper.
        alliance.depositResources(String.valueOf(StandInWorld.HABITAT_ID), "{5=500}", world);
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void upgradingTheTreasuryFromItsScreenQueuesTheUpgrade() throws Exception {
        f.login();
        AllianceBuildingDetailFragment screen = f.openFromAllianceTab(new AllianceBuildingDetailFragment());
        // The button shows from the start; it has its action once the details are shown (the requirements row).
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(screen.getView()), "BuildingUpgradeRequirementSection") != null);
        GameFixture.waitFor(() -> fab(screen.getView()) != null && fab(screen.getView()).getVisibility() == View.VISIBLE);
        fab(screen.getView()).performClick();
        GameFixture.waitFor(() -> alliance.treasuryLevelAndUpgrades()[1] == 1);
        GameFixture.waitFor(() -> f.game.session.getPlayer().getAlliance2().getAllianceBuildings().size() == 1);
        assertEquals(0, alliance.treasury(5));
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

    @Test
    public void theTreasurysUpgradeListKeepsItsLevelOrderOnRefresh() throws Exception {
        f.login();
        AllianceBuildingDetailFragment screen = f.openFromAllianceTab(new AllianceBuildingDetailFragment());
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(screen.getView(), "Level: 2") != null);
        AllianceHomeTest.scrollTo(screen.getView(), "Level: 2").performClick();
        GameFixture.waitFor(() -> shown() instanceof AllAllianceBuildingUpgradesFragment);
        View list = shown().getView();
        GameFixture.waitFor(() -> GameFixture.texts(list).startsWith("Level 1|") && GameFixture.texts(list).contains("|Level 2|"));
        GameFixture.chooseInMenu(f.activity, f.activity.getString(R.string.refresh));
        GameFixture.frames(10);
        assertTrue(GameFixture.texts(list), GameFixture.texts(list).startsWith("Level 1|")); // not turned round
    }

    @Test
    public void theLeaderSetsTheTreasurysDonationGoalsFromItsMenu() throws Exception {
        f.login();
        f.openFromAllianceTab(new AllianceBuildingDetailFragment());
        // The leader's menu on the treasury's screen (once the screen is the tab's shown one).
        GameFixture.waitFor(() -> shadowOf(f.activity).clickMenuItem(MenuIds.donationGoals));
        Intent modal = shadowOf(f.activity).getNextStartedActivity();
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, modal).setup().get();
        View goals = host.getSupportFragmentManager().findFragmentByTag("modal_fragment").getView();
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(goals, "Copper") != null);
        CheckBox copper = GameFixture.find(AllianceHomeTest.scrollTo(goals, "Copper"), CheckBox.class);
        copper.setPressed(true); // the player's touch (the row reacts to pressed check boxes only)
        copper.performClick();
        GameFixture.waitFor(() -> alliance.donationGoals().contains(5));
        GameFixture.waitFor(() -> shadowOf(host).getResultCode() == Activity.RESULT_OK);
    }

    @Test
    public void theAlliancesRegionsRowListsItsRegionWhichOpensItsDetails() throws Exception {
        f.server.getWorld().regions().enable();
        f.login();
        View tab = allianceTab();
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(tab, "Regions") != null);
        GameFixture.clickRow(GameFixture.findList(tab), "Regions"); // the row, not the section header of the same word
        assertEquals(2, f.game.session.getDatabase().getRegionMapDataManager().getRegions().size()); // the world's region data
        GameFixture.waitFor(() -> shown() instanceof RegionsOverviewFragment);
        ForumTest.assertEachItemOnce(f.activity.<androidx.appcompat.widget.Toolbar>findViewById(R.id.toolbar).getMenu(), MenuIds.action_sort);
        View overview = shown().getView();
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(overview, "Region1") != null);
        AllianceHomeTest.scrollTo(overview, "Region1").performClick();
        GameFixture.waitFor(() -> shown() instanceof RegionDetailsFragment);
        // The region's country, with its count of regions.
        GameFixture.waitFor(() -> GameFixture.texts(shown().getView()).contains("|Country|" + StandInRegions.COUNTRY_NAME + "|Regions: 1|"));
    }

    @Test
    public void theRegionLinkOpensTheHeldRegionWhoseBuildingTheAllianceUpgrades() throws Exception {
        View list = openRegionBuildings();
        GameFixture.waitFor(() -> button(list, "Upgrade") != null);
        button(list, "Upgrade").performClick();
        GameFixture.waitFor(() -> f.server.getWorld().regions().watchtowerAndUpgrades()[1] == 1);
        GameFixture.waitFor(() -> f.game.session.getPlayer().getAlliance2().getRegionBuildings().size() == 1);
        assertEquals(400, alliance.treasury(5));
    }

    @Test
    public void theCountryLinkOpensTheAlliancesCountry() throws Exception {
        openLink("country");
        GameFixture.waitFor(() -> shown() instanceof CountryDetailFragment);
        View country = shown().getView();
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(country, "Region1") != null); // the country's region
    }

    @Test
    public void theCountrysBenefitStartsItsNextLevelWhichTheAllUpgradesListShowsRunning() throws Exception {
        View benefit = openBenefit();
        fab(benefit).performClick();
        GameFixture.waitFor(() -> f.server.getWorld().regions().benefitAndUpgrades()[1] == 1);
        assertEquals(400, alliance.treasury(5));
        // The detail shows the running upgrade in place of the upgrade requirements; its row opens the list of the
        // benefit's levels, the upgrade running there.
        RecyclerView detail = GameFixture.findList(benefit);
        GameFixture.waitFor(() -> GameFixture.section(detail, "RunningBenefitsUpgradeSection") != null);
        assertNull(GameFixture.section(detail, "BuildingUpgradeRequirementSection"));
        GameFixture.clickRow(detail, "Benefit");
        GameFixture.waitFor(() -> shown() instanceof AllCountryBenefitUpgradesFragment);
        View levels = shown().getView();
        GameFixture.waitFor(() -> button(levels, "Speed up") != null);
    }

    @Test
    public void theRunningBenefitUpgradeIsSpedUpFromTheDetailsForTheTreasurysGold() throws Exception {
        alliance.depositResources(String.valueOf(StandInWorld.HABITAT_ID), "{7=5}", f.server.getWorld()); // the player's gold
        View benefit = openBenefit();
        fab(benefit).performClick();
        GameFixture.waitFor(() -> f.server.getWorld().regions().benefitAndUpgrades()[1] == 1);
        // The running upgrade's row speeds it up: the server names the price, the player confirms it; the upgrade
        // then has half its time left, which the row's finish button tells.
        GameFixture.waitFor(() -> button(benefit, "Accelerated") != null);
        button(benefit, "Accelerated").performClick();
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialogFactory);
        ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button).performClick();
        GameFixture.waitFor(() -> button(benefit, "Upgrade") != null);
        assertEquals(0, alliance.treasury(7));
    }

    /** Opens the alliance's country through its link and its active benefit's details from its row; the details' view. */
    private View openBenefit() throws Exception {
        openLink("country");
        GameFixture.waitFor(() -> shown() instanceof CountryDetailFragment);
        RecyclerView country = GameFixture.findList(shown().getView());
        GameFixture.waitFor(() -> GameFixture.section(country, "AvailableBenefitsUpgradeSection") != null);
        GameFixture.clickRow(country, "Benefit");
        GameFixture.waitFor(() -> shown() instanceof CountryBenefitDetailFragment);
        View benefit = shown().getView();
        // The details shown (the upgrade requirements row), the button has its action.
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(benefit), "BuildingUpgradeRequirementSection") != null);
        GameFixture.waitFor(() -> fab(benefit) != null && fab(benefit).getVisibility() == View.VISIBLE);
        return benefit;
    }

    @Test
    public void theWatchtowersLevelListStartsItsNextLevelAndShowsItRunning() throws Exception {
        RecyclerView list = GameFixture.findList(openRegionBuildings());
        // The building's row opens its details; their upgrade requirements row the list of its levels.
        GameFixture.waitFor(() -> GameFixture.section(list, "AvailableRegionUpgradesSection") != null);
        GameFixture.clickRow(list, "Watchtower");
        GameFixture.waitFor(() -> shown() instanceof RegionBuildingDetailFragment);
        RecyclerView detail = GameFixture.findList(shown().getView());
        GameFixture.waitFor(() -> GameFixture.section(detail, "BuildingUpgradeRequirementSection") != null);
        GameFixture.clickRow(detail, "Level: 2");
        GameFixture.waitFor(() -> shown() instanceof AllRegionBuildingUpgradesFragment);
        View levels = shown().getView();
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(levels), "RequirementsSection") != null);
        assertTrue(GameFixture.texts(levels), GameFixture.texts(levels).startsWith("Level 1|Level 2|")); // each card's level
        // The next level's card: its start button, then (the upgrade running) its speed-up button.
        GameFixture.waitFor(() -> button(levels, "Request upgrade") != null);
        button(levels, "Request upgrade").performClick();
        GameFixture.waitFor(() -> f.server.getWorld().regions().watchtowerAndUpgrades()[1] == 1);
        GameFixture.waitFor(() -> button(levels, "Speed up") != null);
    }

    @Test
    public void aBorderTapOnTheRegionsMapListsTheRegionsOnBothSides() throws Exception {
        f.server.getWorld().regions().enable();
        f.login();
        f.activity = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        GameFixture.waitFor(() -> shown() instanceof CastleFragment);
        CastleFragment castle = (CastleFragment) shown();
        // The castle tab's map page (as the habitat info opens it): in a regions world, the regions map.
        f.activity.passBundleToPage(CastleViewArgs.createArgsForId(0, f.game.session));
        GameFixture.waitFor(() -> castle.getCastleFragment2() instanceof RegionsMapFragment);
        RegionsMapPresenter map = (RegionsMapPresenter) ((RegionsMapFragment) castle.getCastleFragment2()).presenter;
        // The map asks for the fields of its 32x32 block, then the player taps the border field between the regions.
        int x = StandInWorld.HABITAT_X + 16;
        int y = StandInWorld.HABITAT_Y;
        map.selectRegionTile(x / 32, y / 32);
        GameFixture.waitFor(() -> map.politicalTileAt(x / 32, y / 32) != null);
        map.onTileClicked(x, y);
        GameFixture.waitFor(() -> shown() instanceof AdjacentRegionsFragment);
        View adjacent = shown().getView();
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(adjacent, "Region1") != null);
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(adjacent, "Region2") != null);
    }

    /** Opens the held region through its link (regionPush) and its buildings from its details; the buildings' view. */
    private View openRegionBuildings() throws Exception {
        openLink("regionPush");
        GameFixture.waitFor(() -> shown() instanceof RegionDetailsFragment);
        View details = shown().getView();
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(details, "Region buildings") != null);
        AllianceHomeTest.scrollTo(details, "Region buildings").performClick();
        GameFixture.waitFor(() -> shown() instanceof RegionBuildingListFragment);
        return shown().getView();
    }

    /** In a regions world, brings up the game screen on its alliance tab and opens this link type for the first region/country. */
    private void openLink(String type) throws Exception {
        f.server.getWorld().regions().enable();
        f.login();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup();
        f.activity = controller.get();
        ((TabLayout) f.activity.findViewById(R.id.tabs)).getTabAt(2).select();
        GameFixture.waitFor(() -> shown() instanceof alliance.AllianceFragment);
        String world = f.game.worlds.getSelectedWorld().id;
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lkclient://" + type + "?1&" + world))).pause().resume();
    }

    @Test
    public void theAlliancesCountriesRowListsItsCountryWhichOpensItsDetails() throws Exception {
        f.server.getWorld().regions().enable();
        View overview = countriesOverview();
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(overview, StandInRegions.COUNTRY_NAME) != null);
        assertTrue(GameFixture.texts(AllianceHomeTest.scrollTo(overview, StandInRegions.COUNTRY_NAME)).contains("Regions: 1|"));
        AllianceHomeTest.scrollTo(overview, StandInRegions.COUNTRY_NAME).performClick();
        GameFixture.waitFor(() -> shown() instanceof CountryDetailFragment);
        // What a country is; its regions, the capital first.
        View country = shown().getView();
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(country, "A country joins regions of its alliance around a capital.") != null);
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(country, "The regions of the country, its capital first. Tap a region for its details.") != null);
        assertTrue(GameFixture.texts(AllianceHomeTest.scrollTo(country, "Region1")).contains("Region1|Capital|"));
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(country, "Region2") != null); // the region next to it, no one's
        assertTrue(GameFixture.texts(AllianceHomeTest.scrollTo(country, "Region2")).contains("Region2|Your control: 0% · No owner|"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCountriesOverviewOpensTheCapitalOfARegionWithoutCountry() throws Exception {
        f.server.getWorld().regions().enable();
        f.server.getWorld().regions().withoutCountry();
        // The held region that is no country's part yet is a country centre to be.
        View overview = countriesOverview();
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(overview), "CountriesCenterSection") != null);
        assertTrue(GameFixture.texts(overview).contains("How countries work|Capitals without a country|Region1|Has adjacent regions|"));
        GameFixture.clickRow(GameFixture.findList(overview), "Region1");
        GameFixture.waitFor(() -> shown() instanceof CountryCapitalFragment);
        // The capital's screen: founding the country from the region, the planned country's regions.
        View capital = shown().getView();
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(capital), "CreateCountrySection") != null);
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(capital), "CountryOverviewSection") != null);
        // The region next to it, held by no one: the alliance's share of its control and its owner.
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(capital, "Region2") != null);
        GameFixture.save(f.activity.getWindow().getDecorView(), "target/textsally-capital.png");
        assertTrue(GameFixture.texts(AllianceHomeTest.scrollTo(capital, "Region2")), GameFixture.texts(AllianceHomeTest.scrollTo(capital, "Region2")).contains("Region2|Your control: 0% · No owner|"));
    }

    private app.ui.base.FragmentRequest<?, ?> shown() {
        return f.activity.getFragmentPager().getCurrentFragment();
    }

    /** Logs in, opens the countries overview from the alliance tab's Countries row; the overview's view. */
    private View countriesOverview() throws InterruptedException {
        f.login();
        View tab = allianceTab();
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(tab, "Countries") != null);
        AllianceHomeTest.scrollTo(tab, "Countries").performClick();
        GameFixture.waitFor(() -> shown() instanceof CountriesOverviewFragment);
        ForumTest.assertEachItemOnce(f.activity.<androidx.appcompat.widget.Toolbar>findViewById(R.id.toolbar).getMenu(), MenuIds.action_reload);
        return shown().getView();
    }

    /** Brings up the game screen on its alliance tab; the tab's view. */
    private View allianceTab() throws InterruptedException {
        f.activity = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        ((TabLayout) f.activity.findViewById(R.id.tabs)).getTabAt(2).select();
        GameFixture.waitFor(() -> shown() instanceof alliance.AllianceFragment);
        return shown().getView();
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
