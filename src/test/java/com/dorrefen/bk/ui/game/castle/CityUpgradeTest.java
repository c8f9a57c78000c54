package com.dorrefen.bk.ui.game.castle;

import static org.junit.Assert.assertEquals;


import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.List;
import java.util.stream.Collectors;

import androidx.recyclerview.widget.RecyclerView;

import app.habitat.upgrade.HabitatUpgradeDetailFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.bk.ui.game.castle.building.exchangeres.ExchangeResourcesFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.bk.ui.viewholder.cells.ICell;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import server.StandInCity;
import server.StandInEconomy;
import server.StandInWorld;
import tutorial.TutorialTag;

/** The castle's upgrades to a fortress, city and metropolis (the keep's habitat upgrade, its screen), the centers' expansions. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class CityUpgradeTest {

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theKeepsHabitatUpgradeMakesTheCastleAFortressCenter() throws Exception {
        StandInCity.enable(f.server.getWorld());
        f.login();
        GameActivity game = openKeep();
        // The habitat upgrade's requirements row: its upgrade button opens the habitat upgrade screen.
        tapUpgradeButton(GameFixture.findList(f.shown(BuildingDetailFragment.class).getView()), "01:00:00");
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof HabitatUpgradeDetailFragment);
        View screen = game.getFragmentPager().getCurrentFragment().getView();
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(screen), "HabitatUpgradeSection") != null);
        tapUpgradeButton(GameFixture.findList(screen), "01:00:00");
        GameFixture.waitFor(() -> StandInCity.typeAndUpgrade(f.server.getWorld())[1] == StandInCity.FORTRESS_CENTER);
        // The running upgrade's speed-up (the screen's action button), its price confirmed: the castle is a fortress center.
        ViewGroup fabs = screen.findViewById(R.id.fab_container);
        GameFixture.waitFor(() -> fabs.getChildCount() > 0 && fabs.getChildAt(0).getVisibility() == View.VISIBLE);
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.finger(fabs.getChildAt(0));
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        GameFixture.finger(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getType() == PublicHabitat.Type.FORTRESS_CENTER);
        assertEquals(0, StandInCity.typeAndUpgrade(f.server.getWorld())[1]);
    }

    @Test
    public void withGlobalSilverTheKeepsHabitatUpgradeShowsTheWoodStoneAndOreItHas() throws Exception {
        StandInEconomy.makeSilverGlobal(f.server.getWorld());
        StandInCity.enable(f.server.getWorld());
        f.login();
        openKeep();
        // Its requirements row: 200 wood, stone and ore, of which the castle has 500 each (and 100 silver), in the colour of what is there.
        View costs = GameFixture.row(GameFixture.findList(f.shown(BuildingDetailFragment.class).getView()), "HabitatUpgradeSection", 0);
        List<Integer> colours = GameFixture.findAll(costs, TextView.class).stream().filter(t -> t.getId() == R.id.VALUES_TEXT && t.getText().toString().equals("200"))
                .map(TextView::getCurrentTextColor).collect(Collectors.toList());
        assertEquals(List.of(ICell.BLACK_COLOR, ICell.BLACK_COLOR, ICell.BLACK_COLOR), colours);
    }

    @Test
    public void theFortressCentersSilverRowOpensTheMarketForSilver() throws Exception {
        RecyclerView upgrade = GameFixture.findList(openUpgradeScreen(0));
        GameFixture.waitFor(() -> GameFixture.section(upgrade, "SilverRequestSection") != null);
        // The upgrade's silver row: the market for silver; 20 spearmen carry 200 wood, the trade button.
        GameFixture.tap(GameFixture.row(upgrade, "SilverRequestSection", 0));
        ExchangeResourcesFragment market = f.shown(ExchangeResourcesFragment.class);
        RecyclerView list = GameFixture.findList(market.getView());
        GameFixture.waitFor(() -> GameFixture.section(list, "ExchangeResourcesSection") != null);
        Unit spearman = (Unit) GameSession2.getInstance().getGameState().units.findById(11);
        GameFixture.type(GameFixture.find(GameFixture.tagged(list, TutorialTag.ofUnit(spearman, true).tagName()), EditText.class), 20);
        GameFixture.type(GameFixture.find(GameFixture.row(list, "ExchangeResourcesSection", 0), EditText.class), 200);
        GameFixture.tap(market.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()));
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(6).getAmount() == 102);
    }

    @Test
    public void aFurtherCastleStartsToJoinTheFortressCenter() throws Exception {
        StandInCity.addFullyBuiltCastle(f.server.getWorld(), 30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        RecyclerView list = GameFixture.findList(openUpgradeScreen(1));
        GameFixture.waitFor(() -> GameFixture.texts(list).startsWith("This castle is the center of a fortress to be built.|")); // the header
        startJoining(list);
    }

    @Test
    public void aRunningExpansionIsSpedUp() throws Exception {
        StandInCity.addFullyBuiltCastle(f.server.getWorld(), 30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        RecyclerView list = GameFixture.findList(openUpgradeScreen(1));
        startJoining(list);
        // The running expansion's speed-up button, its price confirmed: the castle has joined.
        tapRowButton(list, "Westwatch|");
        confirm();
        GameFixture.waitFor(() -> StandInCity.expansions(f.server.getWorld()).contains(30));
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getFortressExpansions().size() == 1);
    }

    @Test
    public void aFortressStartsToJoinTheCityCenter() throws Exception {
        StandInCity.addFullyBuiltCastle(f.server.getWorld(), 30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        StandInCity.habitatType(f.server.getWorld(), 30, 2); // a fortress
        startJoining(GameFixture.findList(openUpgradeScreen(3)));
    }

    @Test
    public void theCityCentersConstructionStartsWithItsFortressesJoined() throws Exception {
        for (int id : new int[] {30, 31}) { // named after the castle, which stays the one shown first
            StandInCity.addFullyBuiltCastle(f.server.getWorld(), id, "Watch " + id, StandInWorld.HABITAT_X + id - 28, StandInWorld.HABITAT_Y);
            StandInCity.habitatType(f.server.getWorld(), id, 2);
            StandInCity.addExpansion(f.server.getWorld(), id);
        }
        View screen = openUpgradeScreen(3);
        GameFixture.waitFor(() -> GameFixture.texts(GameFixture.findList(screen)).startsWith("The city can be built now.|Ready to start|"));
        tapScreensUpgradeButton(screen);
        GameFixture.waitFor(() -> StandInCity.typeAndUpgrade(f.server.getWorld())[1] == StandInCity.CITY_CONSTRUCTION);
    }

    @Test
    public void aCitysHabitatUpgradeStartsItsMetropolisCenter() throws Exception {
        View screen = openUpgradeScreen(4);
        GameFixture.waitFor(() -> GameFixture.texts(GameFixture.findList(screen)).startsWith("This city can become the center of a metropolis.|"));
        tapScreensUpgradeButton(screen);
        GameFixture.waitFor(() -> StandInCity.typeAndUpgrade(f.server.getWorld())[1] == StandInCity.METROPOLIS_CENTER);
    }

    @Test
    public void expandRadiusWidensTheCentersRadius() throws Exception {
        View screen = openUpgradeScreen(1);
        // The screen has its surroundings (none may join yet).
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(screen), "HabitatExpansionCandidatesSection") != null);
        GameFixture.waitFor(() -> GameFixture.texts(GameFixture.findList(screen)).contains("|Free Castle|Requires a conquest|"));
        // The screen's action button (expand the radius), its price confirmed: the radius has grown.
        ViewGroup fabs = screen.findViewById(R.id.fab_container);
        GameFixture.waitFor(() -> fabs.getChildCount() > 0 && fabs.getChildAt(0).getVisibility() == View.VISIBLE);
        GameFixture.finger(fabs.getChildAt(0));
        confirm();
        GameFixture.waitFor(() -> StandInCity.radius(f.server.getWorld()) > StandInCity.RADIUS);
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getExpansionRadiusTimeout() != null); // it rests now
    }

    /** The candidate Westwatch's button, then the own-castle warning: its expansion runs and the screen shows it. */
    private void startJoining(RecyclerView list) throws Exception {
        GameFixture.waitFor(() -> GameFixture.section(list, "HabitatExpansionCandidatesSection") != null);
        tapRowButton(list, "Westwatch|Ready to start");
        confirm();
        GameFixture.waitFor(() -> StandInCity.expanding(f.server.getWorld()).contains(30));
        GameFixture.waitFor(() -> GameFixture.section(list, "BuildingKeyList") != null); // the running expansions
    }

    /** The upgrade screen's button of its habitat upgrade (the requirements row). */
    private static void tapScreensUpgradeButton(View screen) throws Exception {
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(screen), "HabitatUpgradeSection") != null);
        tapUpgradeButton(GameFixture.findList(screen), "01:00:00");
    }

    @Test
    public void aJoinedCastleLeavesTheFortressCenter() throws Exception {
        StandInCity.addFullyBuiltCastle(f.server.getWorld(), 30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        StandInCity.addExpansion(f.server.getWorld(), 30);
        RecyclerView list = GameFixture.findList(openUpgradeScreen(1));
        GameFixture.waitFor(() -> GameFixture.section(list, "HabitatExpansionSection") != null);
        // The joined castle's button, then the confirmation: the castle has left the fortress.
        tapRowButton(list, "Westwatch|");
        confirm();
        GameFixture.waitFor(() -> StandInCity.expansions(f.server.getWorld()).isEmpty());
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getFortressExpansions().size() == 0);
    }

    /** The keep of a castle of this habitat type (1 fortress center ...) opens the habitat upgrade screen (its upgrade's button); returns the screen's view. */
    private View openUpgradeScreen(int habitatType) throws Exception {
        StandInCity.habitatType(f.server.getWorld(), StandInWorld.HABITAT_ID, habitatType);
        f.login();
        GameActivity game = openKeep();
        tapRowButton(GameFixture.findList(f.shown(BuildingDetailFragment.class).getView()), "01:00:00");
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof HabitatUpgradeDetailFragment);
        return game.getFragmentPager().getCurrentFragment().getView();
    }

    /** Opens the keep from the game screen's building list, by a finger; once it shows its habitat upgrade, the game screen. */
    private GameActivity openKeep() throws InterruptedException {
        f.openBuildingList();
        GameFixture.finger(f.buildingRow("Keep"));
        View keep = f.shown(BuildingDetailFragment.class).getView();
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(keep), "HabitatUpgradeSection") != null);
        GameFixture.frames(120); // the list's fast scroller, shown as the list filled, lies over the rows' ends till it hides
        return f.activity;
    }

    /** Confirms the dialog shown (not a request's loading dialog). */
    private static void confirm() throws InterruptedException {
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.positive_button) != null);
        GameFixture.finger(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
    }

    /** Taps the last view that takes taps (a button, not the row itself) in the list's row that shows this text. */
    private static void tapRowButton(RecyclerView list, String text) throws InterruptedException {
        GameFixture.frames(120); // the list's fast scroller, shown as the list filled, lies over the rows' ends till it hides
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            GameFixture.frames(2);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            List<View> views = row == null ? List.of() : GameFixture.findAll(row.itemView, View.class);
            for (int k = views.size() - 1; k > 0 && GameFixture.texts(row.itemView).contains(text); k--) {
                if (views.get(k).hasOnClickListeners()) {
                    GameFixture.finger(views.get(k));
                    return;
                }
            }
        }
        throw new AssertionError("No row with a button shows " + text);
    }

    /** Taps the button (the one view that takes taps) of the list's row that shows this text. */
    private static void tapUpgradeButton(RecyclerView list, String text) throws InterruptedException {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            GameFixture.frames(2);
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            if (row != null && GameFixture.texts(row.itemView).contains(text)) {
                for (View v : GameFixture.findAll(row.itemView, View.class)) {
                    if (v.hasOnClickListeners() && v.isClickable()) { // (a recycled row keeps its old listener, not clickable)
                        GameFixture.finger(v);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("No row with a button shows " + text);
    }
}
