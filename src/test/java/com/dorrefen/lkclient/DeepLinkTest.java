package com.dorrefen.lkclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.alliance.detail.ExternalAllianceDetailFragment;
import app.habitat.info.HabitatInfoFragment;
import app.report.ReportFragment;
import app.welvera.WelveRaFragment;

import castle.CastleReservationDetailsFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.game.alliance.tournaments.TournamentDetailsFragment;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.goldshop.GoldShopFragment;
import com.dorrefen.bk.ui.main.heroes.details.LordDetailFragment;
import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import server.StandInAlliance;
import server.StandInMap;
import server.StandInWorld;

/**
 * Links (lkclient://host?arguments&world) and notification bundles sent to the game screen while it shows its
 * alliance or messages tab open their screens, on their own tabs, in the stand-in's world (GameActivity.handleDeepLink).
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private GameFixture f;
    private ActivityController<GameActivity> controller;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void castleLinksOpenTheCastleTheMapTheBuildingTheBridgeAndTheHero() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(11, "Second", 16390, 16390);
        game(f.login());
        link("active?11&" + world()); // a notification about the second castle
        GameFixture.waitFor(() -> shown() instanceof CastleFragment && f.game.session.getHabitatList().getId2() == 11);
        link("coordinates?16387,16386&" + world()); // the neighbour's field, near the castles
        MapTest.assertMapCentredOn(f, 16387, 16386, "target/map-link-near.png");
        link("buildingByOrder?1&" + StandInWorld.HABITAT_ID + "&" + world());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the building is opened half a second later
        GameFixture.waitFor(() -> shown() instanceof BuildingDetailFragment);
        link("bridge?" + StandInWorld.HABITAT_ID + "&" + world()); // the castle's support bridge (WelveRaAction/view)
        GameFixture.waitFor(() -> shown() instanceof WelveRaFragment);
        link("heroSkillReminder?100&" + StandInWorld.HABITAT_ID + "&" + world()); // hero Arthur's detail, a modal screen
        GameFixture.waitFor(() -> modal(LordDetailFragment.class) != null);
        assertEquals(100, modal(LordDetailFragment.class).getInt("HeroId"));
        link("shop");
        GameFixture.waitFor(() -> modal(GoldShopFragment.class) != null);
    }

    /** A link to a far field opens the map there; a report's link, the report, whose castle row opens the map on the castle. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFarCoordinatesLinkOpensTheMapThereAndAReportLinkTheReport() throws Exception {
        f = new GameFixture();
        f.server.getInbox().addReport("attack"); // report 1000 about the player's castle
        game(f.login());
        link("coordinates?16584,16234&" + world());
        MapTest.assertMapCentredOn(f, 16584, 16234, "target/map-link-far.png");
        link("report?1000&" + StandInWorld.HABITAT_ID + "&" + world()); // as Report.formatName writes it
        GameFixture.waitFor(() -> shown() instanceof ReportFragment && shown().getView() != null
                && GameFixture.texts(shown().getView()).contains("Stand-in Castle"));
        GameFixture.finger(f.row(row -> GameFixture.texts(row).startsWith("Stand-in Castle|")));
        MapTest.assertMapCentredOn(f, StandInWorld.HABITAT_X, StandInWorld.HABITAT_Y, "target/map-report-castle.png");
    }

    @Test
    public void allianceLinksOpenTheOtherAllianceTheTournamentAndTheReservation() throws Exception {
        f = new GameFixture();
        game(f.loginAsAllianceFounder());
        link("alliance?" + StandInAlliance.OTHER_ALLIANCE_ID + "&" + world());
        GameFixture.waitFor(() -> shown() instanceof ExternalAllianceDetailFragment
                && GameFixture.texts(shown().getView()).contains("The Others"));
        link("tournament?" + world());
        GameFixture.waitFor(() -> shown() instanceof TournamentDetailsFragment);

        f.open(HabitatInfoFragment.newInstance(StandInMap.FREE_HABITAT_ID)).presenter.onReserveClicked();
        GameFixture.waitFor(() -> f.game.session.getDatabase().getReservations().size() == 1);
        ((TabLayout) f.activity.findViewById(R.id.tabs)).getTabAt(1).select(); // the messages tab; the reservation's screen is on the alliance tab
        Bundle accepted = new Bundle(); // a push notification of type 9 (reservation accepted)
        accepted.putInt("type", 9);
        accepted.putInt("reservationID", f.game.session.getDatabase().getReservations().get(0).getReservationId());
        accepted.putInt("worldId", Integer.parseInt(world()));
        controller.newIntent(new Intent().putExtra("bundle", accepted)).pause().resume();
        GameFixture.waitFor(() -> shown() instanceof CastleReservationDetailsFragment);
    }

    /** Brings up the game screen (laid out) on its alliance tab; a castle tab showing its castle opens links only once drawn. */
    private void game(GameFixture fixture) throws InterruptedException {
        controller = Robolectric.buildActivity(GameActivity.class, fixture.gameIntent).setup();
        f.activity = controller.get();
        ((TabLayout) f.activity.findViewById(R.id.tabs)).getTabAt(2).select();
        GameFixture.waitFor(() -> shown() instanceof alliance.AllianceFragment);
    }

    /** Sends the link to the game screen from its alliance tab, as a tapped link comes in (onNewIntent, then onResume). */
    private void link(String link) throws InterruptedException {
        ((TabLayout) f.activity.findViewById(R.id.tabs)).getTabAt(2).select();
        GameFixture.waitFor(() -> true);
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lkclient://" + link))).pause().resume();
    }

    private String world() {
        return f.game.worlds.getSelectedWorld().id;
    }

    private Fragment shown() {
        return f.activity.getFragmentPager().getCurrentFragment();
    }

    /** The arguments of the next started modal screen of this class (the started activities before it are passed), or null. */
    private Bundle modal(Class<?> screen) {
        for (Intent started; (started = shadowOf(f.activity).peekNextStartedActivity()) != null; shadowOf(f.activity).getNextStartedActivity()) {
            if (String.valueOf(started.getSerializableExtra("fragment-class")).equals(screen.toString())) {
                return started.getBundleExtra("fragment-arguments");
            }
        }
        return null;
    }
}
