package com.dorrefen.bk.ui.game.regions;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.game.alliance.countries.center.CountryCapitalFragment;
import com.dorrefen.bk.ui.game.alliance.countries.detail.CountryDetailFragment;
import com.dorrefen.bk.ui.game.alliance.countries.overview.CountriesOverviewFragment;
import com.dorrefen.bk.view.BkValuesView;
import com.dorrefen.bk.view.fastscroll.RecyclerFastScroller;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import alliance.AllianceHomeTest;

import server.StandInCountries;
import server.StandInRegions;
import server.StandInWorld;

/** The alliance founds its country from the countries overview (a capital, then the country around it), grows and renames it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class CountryCreationTest {

    private GameFixture f;
    private StandInCountries countries;

    @Before
    public void login() throws Exception {
        f = new GameFixture();
        StandInWorld world = f.server.getWorld();
        world.alliance().create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        world.regions().enable();
        countries = world.regions().countries();
        countries.holdFreeRegion(); // the second region is the alliance's too, no capital and no country's
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theCapitalButtonOfAConqueredRegionStartsMakingItACapital() throws Exception {
        View capital = capitalScreenOfRegion2();
        // The screen's create button (the capital's costs: none here), then the confirmation.
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(capital), "CreateCapitalSection") != null);
        GameFixture.waitFor(() -> GameFixture.texts(capital).contains("How capitals work|Make this region the capital of your alliance. A country can then be founded around it.|"));
        GameFixture.finger(GameFixture.findAll(capital, BkValuesView.class).stream().filter(View::hasOnClickListeners).findFirst().get());
        View ok = GameFixture.positiveButton(null);
        assertTrue(GameFixture.dialogShows("Create capital") && GameFixture.dialogShows("Make Region2 a capital?"));
        GameFixture.finger(ok);
        GameFixture.waitFor(() -> countries.capitalOrders().containsValue(StandInRegions.FREE_REGION));
        GameFixture.waitFor(() -> AllianceTerritoryTest.button(capital, "Capital accelerated") != null); // the running order
    }

    @Test
    public void theRunningCapitalOrdersSpeedUpButtonAsksThePriceFromTheServer() throws Exception {
        countries.createCapital(String.valueOf(StandInRegions.FREE_REGION), f.server.getWorld());
        View capital = capitalScreenOfRegion2();
        GameFixture.waitFor(() -> AllianceTerritoryTest.button(capital, "Capital accelerated") != null);
        GameFixture.finger(AllianceTerritoryTest.button(capital, "Capital accelerated"));
        // The unpaid request gets the order's price, which the treasury (no gold) is offered deposits for.
        // (after the request's "Loading" dialog)
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && GameFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                        .contains("The treasury is short by " + StandInCountries.ORDER_GOLD + ". Deposit resources into it?|"));
    }

    @Test
    public void theAddButtonOfTheRegionNextToTheCapitalStartsFoundingTheCountry() throws Exception {
        f.server.getWorld().regions().withoutCountry();
        RecyclerView overview = GameFixture.findList(countriesOverview());
        // The capital without a country is a country centre; its screen lists the held region next to it.
        GameFixture.waitFor(() -> GameFixture.section(overview, "CountriesCenterSection") != null);
        GameFixture.clickRow(overview, "Region1");
        View capital = f.shown(CountryCapitalFragment.class).getView();
        GameFixture.frames(120); // the list's fast scroller, shown as the list filled, lies over the rows' ends till it hides
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(capital, "Region2") != null);
        View region2 = AllianceHomeTest.scrollTo(capital, "Region2");
        GameFixture.waitFor(() -> AllianceTerritoryTest.button(region2, "Add region to country") != null);
        GameFixture.finger(AllianceTerritoryTest.button(region2, "Add region to country"));
        View ok = GameFixture.positiveButton(null);
        assertTrue(GameFixture.texts(ok.getRootView()), GameFixture.dialogShows("Add Region2 to the country of Region1?"));
        GameFixture.finger(ok);
        GameFixture.waitFor(() -> countries.countryOrders().containsValue(StandInRegions.HELD_REGION));
        // The added region's row is now the running order's.
        GameFixture.waitFor(() -> AllianceTerritoryTest.button(AllianceHomeTest.scrollTo(capital, "Region2"), "Accelerate upgrade") != null);
    }

    @Test
    public void theCountrysEditNameButtonRenamesItWithTheTypedName() throws Exception {
        View country = countryScreen();
        // The name row's edit button turns the name into a field; the keyboard's Done sends the typed name.
        EditText name = nameField(country);
        name.setText("Newland");
        // Done counts once the field has checked the typed name (after a pause in typing), so the player presses it till then.
        GameFixture.waitFor(() -> {
            name.onEditorAction(EditorInfo.IME_ACTION_DONE);
            return "Newland".equals(countries.countryName());
        });
        GameFixture.waitFor(() -> GameFixture.find(country, EditText.class) == null && AllianceHomeTest.scrollTo(country, "Newland") != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCountrysNameFieldTellsTheShortestNameItTakes() throws Exception {
        View country = countryScreen();
        EditText name = nameField(country);
        name.setText("N");
        // A name too short: the field tells the least length a name takes, and Done sends nothing.
        GameFixture.waitFor(() -> GameFixture.texts(country).contains("|The name needs at least 3 characters.|"));
        GameFixture.save(country.getRootView(), "target/country-name-too-short.png");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        GameFixture.frames(30);
        assertNull(countries.countryName());
    }

    @Test
    public void theCountrysAddButtonOfTheHeldRegionNextToItStartsAddingTheRegion() throws Exception {
        View country = countryScreen();
        // The held region next to the country, its add button, then the confirmation.
        GameFixture.waitFor(() -> AllianceTerritoryTest.button(AllianceHomeTest.scrollTo(country, "Region2"), "Add region to country") != null);
        GameFixture.finger(reachable(country, AllianceTerritoryTest.button(AllianceHomeTest.scrollTo(country, "Region2"), "Add region to country")));
        View ok = GameFixture.positiveButton(null);
        assertTrue(GameFixture.dialogShows("Extend the country") && GameFixture.dialogShows("Add Region2 to " + StandInRegions.COUNTRY_NAME + "?"));
        GameFixture.finger(ok);
        GameFixture.waitFor(() -> countries.extendOrders().containsValue(StandInRegions.FREE_REGION));
        GameFixture.waitFor(() -> AllianceTerritoryTest.button(AllianceHomeTest.scrollTo(country, "Region2"), "Accelerate upgrade") != null); // the running order
    }

    @Test
    public void theCountrysMergeButtonOfTheAlliancesCountryNextToItTakesInItsRegion() throws Exception {
        countries.holdSecondCountry();
        View country = countryScreen();
        // The alliance's other country next to this one, its merge button, then the confirmation.
        GameFixture.waitFor(() -> AllianceTerritoryTest.button(AllianceHomeTest.scrollTo(country, StandInCountries.SECOND_COUNTRY_NAME), "Merge country") != null);
        GameFixture.finger(reachable(country, AllianceTerritoryTest.button(AllianceHomeTest.scrollTo(country, StandInCountries.SECOND_COUNTRY_NAME), "Merge country")));
        View ok = GameFixture.positiveButton(null);
        assertTrue(GameFixture.dialogShows("Extend the country") && GameFixture.dialogShows("Merge " + StandInCountries.SECOND_COUNTRY_NAME + " into " + StandInRegions.COUNTRY_NAME + "?"));
        GameFixture.finger(ok);
        GameFixture.waitFor(() -> !countries.holdsSecondCountry());
        GameFixture.waitFor(() -> f.game.session.getDatabase().getRegionCountries().size() == 1
                && AllianceHomeTest.scrollTo(country, StandInCountries.SECOND_COUNTRY_NAME) == null);
    }

    /**
     * The row's button, once the list's fast scroller has hidden: shown as the list fills (its rows come with the
     * screen's request, which may answer after the screen's first frames), it lies over the rows' right ends, where their
     * buttons are, and takes a finger's tap there until it hides 1.5 s later.
     */
    private static View reachable(View screen, View button) throws InterruptedException {
        View thumb = GameFixture.find(screen, RecyclerFastScroller.class).getChildAt(1); // after its track
        for (int i = 0; i < 200 && thumb.isEnabled(); i++) {
            GameFixture.frames(1);
        }
        assertTrue("the fast scroller hid", !thumb.isEnabled());
        return button;
    }

    /** The country's name as a field: its name row's Edit name, tapped once the list's fast scroller has hidden. */
    private static EditText nameField(View country) throws InterruptedException {
        GameFixture.waitFor(() -> AllianceTerritoryTest.button(country, "Edit name") != null);
        GameFixture.finger(reachable(country, AllianceTerritoryTest.button(country, "Edit name")));
        GameFixture.waitFor(() -> GameFixture.find(country, EditText.class) != null);
        return GameFixture.find(country, EditText.class);
    }

    /** Opens the countries overview, then the alliance country's screen from its row. */
    private View countryScreen() throws InterruptedException {
        View overview = countriesOverview();
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(overview, StandInRegions.COUNTRY_NAME) != null);
        GameFixture.finger(AllianceHomeTest.scrollTo(overview, StandInRegions.COUNTRY_NAME));
        View country = f.shown(CountryDetailFragment.class).getView();
        GameFixture.frames(120); // the list's fast scroller, shown as the list filled, lies over the rows' ends till it hides
        return country;
    }

    /** Opens the countries overview, then the capital screen of the conquered second region from its row's button. */
    private View capitalScreenOfRegion2() throws InterruptedException {
        View overview = countriesOverview();
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(overview, "Region2") != null);
        GameFixture.waitFor(() -> AllianceTerritoryTest.button(overview, "Country capital") != null);
        GameFixture.finger(AllianceTerritoryTest.button(overview, "Country capital"));
        View capital = f.shown(CountryCapitalFragment.class).getView();
        GameFixture.frames(120); // the list's fast scroller, shown as the list filled, lies over the rows' ends till it hides
        return capital;
    }

    /** Logs in, opens the countries overview from the alliance tab's Countries row; the overview's view. */
    private View countriesOverview() throws InterruptedException {
        f.login();
        f.showGame();
        GameFixture.finger(((TabLayout) f.activity.findViewById(R.id.tabs)).getTabAt(2).view);
        GameFixture.waitFor(() -> shown() instanceof alliance.AllianceFragment);
        View tab = shown().getView();
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(tab, "Countries") != null);
        GameFixture.finger(AllianceHomeTest.scrollTo(tab, "Countries"));
        View overview = f.shown(CountriesOverviewFragment.class).getView();
        GameFixture.frames(120); // the list's fast scroller, shown as the list filled, lies over the rows' ends till it hides
        return overview;
    }

    private app.ui.base.FragmentRequest<?, ?> shown() {
        return f.activity.getFragmentPager().getCurrentFragment();
    }
}
