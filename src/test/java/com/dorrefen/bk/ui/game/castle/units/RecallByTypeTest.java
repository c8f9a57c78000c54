/*
 * Covers recalls of the player's units from other habitats and the sending home of guests' units.
 * Most tests open UnitsRecallFragment directly with newInstance7, passing a troop type, a habitat
 * id and a flag. The flag is true with the own castle's id and false with the neighbour's. Each
 * such test waits for the section that the troop type shows, then calls recallAll. recallAll
 * builds the modal recall-by-type screen from the recorded intent and drives its presenter. The
 * mass-recall tests build the mass recall modal and use openMassRecallAs to choose, in its
 * settings, what is recalled; they then check a castle, press recall and confirm a dialog that
 * states the count. Any attackers or guests are placed on the server fixture before login. Results
 * are polled from the client's unit groups and transits, or from the server.
 */
package com.dorrefen.bk.ui.game.castle.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.support.MenuIds;
import app.support.StringIds;
import app.support.StringKeys;
import app.view.RecallSettingsFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.game.castle.HabitatsTest;
import com.dorrefen.bk.ui.game.castle.massaction.recall.RecallUnitsMassActionFragment;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.lkclient.GameFixture;

import server.StandInMap;
import server.StandInWorld;

import tutorial.TutorialTag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The recall of the units that stand in another habitat: by type from that habitat's troops, and by the mass recall
 * with its habitat selection; the mass recall of lords.
 */
@RunWith(RobolectricTestRunner.class)
public class RecallByTypeTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theNeighboursTroopPageRecallsTheUnitsThatDefendIt() throws Exception {
        f = new GameFixture().login();
        // The neighbour's habitat info lists the player's units there; its row opens their recall screen.
        UnitsRecallFragment screen = f.open(UnitsRecallFragment.newInstance7(TroopType.OUTBOUND_DEFENDING_TROOPS, StandInMap.NEIGHBOUR_HABITAT_ID, false));
        GameFixture.waitFor(() -> TroopsTest.find(screen, RecallExternalDefendingSection.class) != null);
        recallAll(screen);
        // An empty list of remote unit groups means that nothing of the player's stands elsewhere
        // any more.
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getRemoteUnitGroups().isEmpty());
        // The first active transit must be a returning defense, made by the recall.
        assertEquals(Transit.Type.RETURN_DEFENSE, f.game.session.getHabitatList().getActiveTransitList().get(0).getType());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theGroupsRecallActionBringsItsChosenDefendersHome() throws Exception {
        f = new GameFixture().login();
        f.showGame();
        // The neighbour's castle, tapped on the map: its info's row of the player's units there opens their recall screen.
        f.tapOnMap(StandInMap.NEIGHBOUR_HABITAT_ID);
        // The row of five spearmen at the neighbour's castle appears once its info is loaded.
        GameFixture.waitFor(() -> f.row(row -> GameFixture.texts(row).startsWith("Spearman|5|")) != null);
        GameFixture.save(f.activity.getWindow().getDecorView(), "target/recall-neighbour-info.png");
        GameFixture.finger(f.row(row -> GameFixture.texts(row).startsWith("Spearman|5|")));
        UnitsRecallFragment screen = f.shown(UnitsRecallFragment.class);
        GameFixture.waitFor(() -> TroopsTest.find(screen, RecallExternalDefendingSection.class) != null);
        GameFixture.save(f.activity.getWindow().getDecorView(), "target/recall-by-group.png");
        String shown = GameFixture.texts(GameFixture.findList(screen.getView()));
        // The list text is passed as the failure message, so a mismatch shows what was actually
        // listed.
        assertTrue(shown, shown.startsWith("Defending elsewhere|Stand-in Castle|") && shown.contains("|Recall|")); // the group's header and button
        // The group's recall button (all its units are chosen at first): TransitAction/startTransit, a returning defense.
        GameFixture.clickRow(GameFixture.findList(screen.getView()), screen.getString(StringIds.recallAction));
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getRemoteUnitGroups().isEmpty());
        assertEquals(Transit.Type.RETURN_DEFENSE, f.game.session.getHabitatList().getActiveTransitList().get(0).getType());
        // The transit carries unit 11's five, the same five that the info row showed.
        assertEquals(5, f.game.session.getHabitatList().getActiveTransitList().get(0).getUnitCounts().get(11));
    }

    @Test
    public void theUnitsScreensAttackersRowRecallsTheAttackersFromTheBattle() throws Exception {
        f = new GameFixture();
        // Attackers in a battle are placed on the server fixture before login, so the session
        // holds them.
        StandInMap.attackersInBattle(f.server.getWorld(), 11, 5);
        f.login();
        // The units screen's row of units attacking elsewhere opens their recall screen.
        UnitsRecallFragment screen = f.open(UnitsRecallFragment.newInstance7(TroopType.OUTBOUND_ATTACKING_TROOPS, StandInWorld.HABITAT_ID, true));
        GameFixture.waitFor(() -> TroopsTest.find(screen, RecallExternalAttackingSection.class) != null);
        recallAll(screen);
        // Only the groups that filterTypeTwo picks for the own castle have to be empty; other
        // remote groups may remain.
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getRemoteUnitGroups().filterTypeTwo(StandInWorld.HABITAT_ID, true).isEmpty());
        assertEquals(Transit.Type.RETURN_ATTACKER, f.game.session.getHabitatList().getActiveTransitList().get(0).getType());
    }

    @Test
    public void theNeighboursAttackersPageRecallsThePlayersUnitsFromTheBattleThere() throws Exception {
        f = new GameFixture();
        StandInMap.attackersInBattle(f.server.getWorld(), 11, 5);
        f.login();
        // The neighbour's habitat info lists the player's attackers there; its row opens their page, which recalls them.
        UnitsRecallFragment screen = f.open(UnitsRecallFragment.newInstance7(TroopType.OUTBOUND_ATTACKING_TROOPS, StandInMap.NEIGHBOUR_HABITAT_ID, false));
        GameFixture.waitFor(() -> TroopsTest.find(screen, RecallExternalAttackingSection.class) != null);
        recallAll(screen);
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getRemoteUnitGroups().filterTypeTwo(StandInWorld.HABITAT_ID, true).isEmpty());
        // Exactly one returning attacker transit, whatever other transits there are.
        assertEquals(1, f.game.session.getHabitatList().getActiveTransitList().ofType(Transit.Type.RETURN_ATTACKER).size());
    }

    @Test
    public void theUnitsScreensDefendersRowSendsTheNeighboursUnitsBack() throws Exception {
        f = new GameFixture();
        // Neighbour units are placed as guests in the castle before login.
        StandInMap.supportFromNeighbour(f.server.getWorld(), 11, 3);
        f.login();
        // The units screen's row of the habitat's defenders opens their screen, which sends the guests back.
        UnitsRecallFragment screen = f.open(UnitsRecallFragment.newInstance7(TroopType.DEFENDING_TROOPS, StandInWorld.HABITAT_ID, true));
        GameFixture.waitFor(() -> TroopsTest.find(screen, SendUnitsBackSection.class) != null);
        recallAll(screen);
        // Both sides are checked: the server has no guests left, and the client counts no home
        // units of the castle.
        GameFixture.waitFor(() -> StandInMap.guests(f.server.getWorld()).isEmpty());
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getLocalUnitGroups().collectHomeUnits(StandInWorld.HABITAT_ID).size() == 0);
    }

    @Test
    public void theMassRecallsHabitatSelectionRecallsTheUnitsThatDefendTheNeighbour() throws Exception {
        f = new GameFixture().login();
        RecallUnitsMassActionFragment screen = openMassRecallAs(R.string.selectHabitatsTitle);
        GameFixture.waitFor(() -> HabitatsTest.row(screen.getView(), "Neighbour Castle") != null);
        // The list opens with the prompt to choose a unit, since no habitat is checked yet.
        assertTrue(GameFixture.texts(GameFixture.findList(screen.getView())).startsWith("Choose a unit|")); // no unit chosen yet
        HabitatsTest.row(screen.getView(), "Neighbour Castle").findViewById(R.id.habitat_check).performClick();
        // The button is pressed by a finger, and the dialog text asserted next shows the counted
        // total of 5.
        GameFixture.finger(screen.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName())); // the recall button, once the chosen units are counted
        assertEquals("Mass recall|Recall the chosen units (5) to their castles?|Cancel|Ok|", GameFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        // Confirms the dialog through its positive button id.
        ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button).performClick();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getRemoteUnitGroups().isEmpty());
        assertEquals(Transit.Type.RETURN_DEFENSE, f.game.session.getHabitatList().getActiveTransitList().get(0).getType());
    }

    @Test
    public void theMassRecallOfLordsCallsTheHeroOfTheCheckedCastleAway() throws Exception {
        f = new GameFixture().login();
        RecallUnitsMassActionFragment screen = openMassRecallAs(StringKeys.recallLordsTitle);
        // Both the castle's row and the lords section must be loaded before the check is clicked.
        GameFixture.waitFor(() -> HabitatsTest.row(screen.getView(), "Stand-in Castle") != null // the lords' rows, loaded
                && GameFixture.section(GameFixture.findList(screen.getView()), "RecallLordsHabitatSection") != null);
        HabitatsTest.row(screen.getView(), "Stand-in Castle").findViewById(R.id.habitat_check).performClick();
        screen.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()).performClick(); // the recall button
        assertEquals("Mass recall|Recall the lords of the chosen castles (1)?|Cancel|Ok|", GameFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button).performClick(); // HeroAction/massHeroReassign
        GameFixture.waitFor(() -> f.server.getWorld().heroes().playerHero(2)[1] == -1); // Percival leaves the castle
    }

    /**
     * The mass recall (modal, as the hub opens it); its menu item opens its settings (modal), whose row of this title
     * chooses what it recalls.
     */
    private RecallUnitsMassActionFragment openMassRecallAs(int settingsRowTitle) throws InterruptedException {
        // Built as the hub would open it: a modal intent for the mass recall fragment, made from
        // the application context.
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, ModalActivity.IntentBuilder
                .from(RuntimeEnvironment.getApplication()).build(RecallUnitsMassActionFragment.class)).setup().get();
        RecallUnitsMassActionFragment screen = (RecallUnitsMassActionFragment) host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        // The menu item is added after setup, so it is polled for before it is clicked through the
        // shadow.
        GameFixture.waitFor(() -> ((Toolbar) host.findViewById(MenuIds.TOOLBAR)).getMenu().findItem(MenuIds.recall_current_habitat) != null);
        assertTrue(shadowOf(host).clickMenuItem(MenuIds.recall_current_habitat));
        // Robolectric starts nothing; the settings intent is read from the shadow and built into
        // its own modal.
        Intent settingsIntent = shadowOf(host).getNextStartedActivity();
        ModalActivity settings = Robolectric.buildActivity(ModalActivity.class, settingsIntent).setup().get();
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag("modal_fragment") instanceof RecallSettingsFragment);
        RecyclerView rows = GameFixture.findList(settings.findViewById(android.R.id.content));
        GameFixture.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0);
        // Checks that the settings show the rows for choosing between all habitats and selected
        // habitats.
        assertTrue(GameFixture.texts(rows).contains("|Choose whether a recall brings units home from all your habitats or only from the habitats you select.|"));
        // The row is matched by the title string resolved from the settings' resources.
        GameFixture.clickRow(rows, settings.getString(settingsRowTitle));
        // Back press leaves the settings; the result they set is read from their shadow on the
        // next line.
        settings.getOnBackPressedDispatcher().onBackPressed();
        // Feeds the settings' result code and intent back to the mass recall host, which
        // Robolectric would not do by itself; without this the chosen mode would never reach the
        // screen.
        shadowOf(host).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        return screen;
    }

    /** The screen's recall button opens the recall by type (modal); all types are chosen and the recall confirmed. */
    private void recallAll(UnitsRecallFragment screen) throws InterruptedException {
        // The screen's start button is found by its tutorial tag name, and its click records an
        // intent on the fixture's activity.
        screen.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()).performClick();
        // The recall-by-type modal is built from that recorded intent, because Robolectric does
        // not launch it.
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, shadowOf(f.activity).getNextStartedActivity()).setup().get();
        RecallUnitsByTypeFragment recall = (RecallUnitsByTypeFragment) host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        // The presenter is created after setup, so it is awaited before it is driven directly.
        GameFixture.waitFor(() -> recall.presenter != null);
        recall.presenter.selectAll();
        recall.presenter.refreshUnits(); // the confirmation's positive button
    }
}
