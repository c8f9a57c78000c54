package com.dorrefen.bk.ui.game.castle.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;

import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.habitat.info.HabitatInfoFragment;
import app.section.Section;
import app.ui.base.ResultSink;

import com.dorrefen.bk.ui.game.castle.units.transit.TroopOverviewSection;
import com.dorrefen.bk.ui.game.castle.map.castle.info.MovementTransitSection;
import com.dorrefen.bk.R;
import app.support.MenuIds;

import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.view.BkImageButton;
import com.dorrefen.lkclient.GameFixture;

import sendsupport.SendSupportFragment;
import tutorial.TutorialTag;
import server.StandInMap;
import server.StandInWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import forum.ForumTest;

/** The units screens against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TroopsTest {

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture().login();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCastlesUnitsButtonShowsTheHomeUnitsAndTheTransit() throws Exception {
        sendSupport();
        UnitsFragment screen = openUnitsScreen();
        GameFixture.waitFor(() -> find(screen, TroopOverviewSection.class) != null && find(screen, MovementTransitSection.class) != null);
        ForumTest.assertEachItemOnce(screen.requireActivity().<androidx.appcompat.widget.Toolbar>findViewById(R.id.toolbar).getMenu(), MenuIds.welveRaItem);
        // No attack on the castle: its overflow offers no support bridge (app.welvera.SupportBridgePlanTest opens it under attack).
        androidx.appcompat.widget.ActionMenuView actions = GameFixture.find(screen.requireActivity().findViewById(R.id.toolbar), androidx.appcompat.widget.ActionMenuView.class);
        GameFixture.finger(actions.getChildAt(actions.getChildCount() - 1));
        View overflow = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        GameFixture.save(overflow, "target/units-overflow-no-attack.png");
        assertFalse(GameFixture.texts(overflow), GameFixture.texts(overflow).contains("Support bridge"));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp") // on the default screen the row is the list's last, under the missions button
    public void theTransitsUnitsButtonOpensItsDetailsWhichCancelIt() throws Exception {
        sendSupport();
        // The castle's units button; the transit's units row (its one unit type) and that row's button open the details.
        UnitsFragment screen = openUnitsScreen();
        GameFixture.waitFor(() -> find(screen, MovementTransitSection.class) != null);
        View unitsRow = GameFixture.row(GameFixture.findList(screen.getView()), "MovementTransitSection", row -> row instanceof SparseIntArray);
        GameFixture.frames(120); // the fast scroller, shown by the scroll over the row's button, hides after 1.5 s
        GameFixture.tap(GameFixture.find(unitsRow, BkImageButton.class));
        TroopMovementDetailsFragment details = f.shown(TroopMovementDetailsFragment.class);
        GameFixture.waitFor(() -> find(details, TroopMovementActionsSection.class) != null);
        // The recall row and its confirmation (TransitAction/cancelTransit): the support turns round.
        View recallRow = GameFixture.row(GameFixture.findList(details.getView()), "TroopMovementActionsSection", row -> true);
        assertTrue(GameFixture.texts(recallRow).startsWith("Recall units|"));
        GameFixture.tap(recallRow);
        assertTrue(GameFixture.dialogShows("Recall troops|Do you want to recall the troops?|Cancel|Recall"));
        GameFixture.tap(ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button));
        String id = f.game.session.getHabitatList().getActiveTransitList().get(0).getId();
        GameFixture.waitFor(() -> f.game.session.getDatabase().getTransit(id).getType() == Transit.Type.RETURN_DEFENSE);
    }

    @Test
    public void recallingTheUnitsThatDefendTheNeighbourSendsThemHome() throws Exception {
        // The units screen's row of units defending elsewhere opens the recall screen for them.
        UnitsRecallFragment screen = f.open(UnitsRecallFragment.newInstance7(TroopType.OUTBOUND_DEFENDING_TROOPS, StandInWorld.HABITAT_ID, true));
        GameFixture.waitFor(() -> find(screen, RecallExternalDefendingSection.class) != null);
        // Its recall button opens the recall by type (modal); all types are chosen and the recall confirmed.
        screen.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()).performClick();
        confirmRecall(shadowOf(f.activity).getNextStartedActivity());
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getRemoteUnitGroups().isEmpty());
        assertEquals(Transit.Type.RETURN_DEFENSE, f.game.session.getHabitatList().getActiveTransitList().get(0).getType());
    }

    @Test
    public void theMovementsBringReturningUnitsHomeForGold() throws Exception {
        recallTheNeighboursDefenders();
        TroopMovementFragment movements = f.open(TroopMovementFragment.newInstanceWithoutFilter(StandInWorld.HABITAT_ID, true));
        GameFixture.waitFor(() -> find(movements, MovementTransitSection.class) != null);
        // The screen's button speeds all returning units up (TransitAction/finishTransits) after the gold prompt.
        movements.presenter.onRefresh();
        ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button).performClick();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getActiveTransitList().isEmpty());
        assertEquals(25, (int) f.server.getWorld().units().get(11));
        assertTrue(f.game.session.getPlayer().getGold() < 500); // the speed-up's price
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theUnitsScreensMissionButtonFinishesTheRunningMissionForGold() throws Exception {
        f.server.getWorld().executeMission("21", String.valueOf(StandInWorld.HABITAT_ID)); // the tavern's mission runs
        UnitsFragment screen = openUnitsScreen();
        GameFixture.waitFor(() -> find(screen, RunningMissionListSection.class) != null);
        // The missions' speed-up shows its word on its disc (looked at); the returning units' one, with none returning, is disabled.
        View missions = GameFixture.fab(screen.getView(), 0);
        View returns = GameFixture.fab(screen.getView(), 1);
        GameFixture.waitFor(() -> missions.isEnabled() && !returns.isEnabled());
        assertEquals(R.drawable.unitsFabIcon, GameFixture.icon(missions));
        // The mission's row shows the speed-up's own button (not the help's Info): it asks for the gold; back keeps it.
        View speedUp = GameFixture.find(GameFixture.row(GameFixture.findList(screen.getView()), "RunningMissionListSection",
                row -> row instanceof com.dorrefen.bk.model.habitat.MissionRecord), android.widget.ImageButton.class);
        assertEquals(R.drawable.ic_speed_up, GameFixture.icon(speedUp));
        GameFixture.save(screen.requireActivity().getWindow().getDecorView(), "target/units-missions.png");
        GameFixture.finger(speedUp);
        GameFixture.positiveButton(null);
        ShadowDialog.getLatestDialog().onBackPressed(); // the back key
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.finger(returns);
        assertEquals(before, ShadowDialog.getLatestDialog()); // no speed-up offered
        GameFixture.finger(missions); // HabitatAction/speedupMission after the gold prompt
        GameFixture.finger(GameFixture.positiveButton(before));
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getMissions().isEmpty());
        assertEquals(495, f.game.session.getPlayer().getGold()); // the stand-in's price: the mission's 5 gold
        GameFixture.waitFor(() -> !missions.isEnabled()); // nothing left to speed up
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theUnitsScreensReturnsButtonBringsTheReturningUnitsHomeForGold() throws Exception {
        recallTheNeighboursDefenders();
        UnitsFragment screen = openUnitsScreen();
        View missions = GameFixture.fab(screen.getView(), 0);
        View returns = GameFixture.fab(screen.getView(), 1);
        GameFixture.waitFor(() -> returns.isEnabled() && !missions.isEnabled()); // no mission runs
        assertEquals(R.drawable.recallFabIcon, GameFixture.icon(returns));
        GameFixture.save(screen.requireActivity().getWindow().getDecorView(), "target/units-returns.png");
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.finger(missions);
        assertEquals(before, ShadowDialog.getLatestDialog());
        GameFixture.finger(returns); // TransitAction/finishTransits after the gold prompt
        GameFixture.finger(GameFixture.positiveButton(before));
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getActiveTransitList().isEmpty());
        assertEquals(25, (int) f.server.getWorld().units().get(11));
        GameFixture.waitFor(() -> !returns.isEnabled());
        assertFalse(missions.isEnabled());
    }

    @Test
    public void theUnitsScreensCancelButtonEndsTheFinishedMissions() throws Exception {
        long begun = System.currentTimeMillis() - 31_000; // past half their minute: both are finished
        f.server.getWorld().executeMissionStartedAt("21", String.valueOf(StandInWorld.HABITAT_ID), begun);
        f.server.getWorld().executeMissionStartedAt("22", String.valueOf(StandInWorld.HABITAT_ID), begun);
        UnitsFragment screen = openUnitsScreen();
        GameFixture.waitFor(() -> find(screen, RunningMissionListSection.class) != null);
        RecyclerView list = GameFixture.findList(screen.getView());
        list.scrollToPosition(list.getAdapter().getItemCount() - 1); // the button below the missions
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.waitFor(() -> GameFixture.click(screen.getView(), "Cancel missions")); // HabitatAction/cancelMission after the prompt
        GameFixture.positiveButton(before).performClick();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getMissions().isEmpty());
        assertEquals("[]", f.serverData("HabitatMission", "missionId").toString());
    }

    @Test
    public void theHabitatInfosRowOfTheReturningUnitsBringsThemHomeForGold() throws Exception {
        recallTheNeighboursDefenders();
        Transit returning = f.game.session.getHabitatList().getActiveTransitList().get(0);
        HabitatInfoFragment info = f.open(HabitatInfoFragment.newInstance(StandInWorld.HABITAT_ID));
        GameFixture.waitFor(() -> find(info, MovementTransitSection.class) != null);
        info.presenter.onTransitClicked(returning); // the movement's row: TransitAction/finishTransits after the gold prompt
        assertTrue(GameFixture.dialogShows("Pay with gold|This costs 20 Gold. You have 500 Gold."));
        ShadowDialog.getLatestDialog().findViewById(R.id.panel_first_row).findViewById(R.id.row_background).performClick(); // its buy row
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getActiveTransitList().isEmpty());
        assertEquals(25, (int) f.server.getWorld().units().get(11));
    }

    /** The castle's units button (HabitatFragment's battle button) puts the units screen on the castle tab's stack. */
    private UnitsFragment openUnitsScreen() throws InterruptedException {
        GameActivity game = f.showGame();
        GameFixture.waitFor(() -> game.findViewById(R.id.button_battle) != null);
        GameFixture.finger(game.findViewById(R.id.button_battle));
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof UnitsFragment);
        return (UnitsFragment) game.getFragmentPager().getCurrentFragment();
    }

    /** The units that defend the neighbour are called home from the recall by type screen; they are on their way. */
    private void recallTheNeighboursDefenders() throws InterruptedException {
        confirmRecall(ModalActivity.IntentBuilder.from(RuntimeEnvironment.getApplication()).withArguments(
                RecallUnitsByTypeFragment.createArguments(TroopType.OUTBOUND_DEFENDING_TROOPS, StandInWorld.HABITAT_ID, true))
                .build(RecallUnitsByTypeFragment.class));
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getActiveTransitList().size() == 1);
    }

    /** The recall by type screen (modal) recalls all chosen types after its confirmation. */
    private void confirmRecall(Intent modal) throws InterruptedException {
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, modal).setup().get();
        RecallUnitsByTypeFragment recall = (RecallUnitsByTypeFragment) host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.waitFor(() -> recall.presenter != null);
        recall.presenter.selectAll();
        recall.presenter.refreshUnits(); // the confirmation's positive button
    }

    /** Five spearmen leave for the neighbour as the habitat info's support screen sends them (as MapTest does). */
    private void sendSupport() throws InterruptedException {
        SendSupportFragment support = f.open(SendSupportFragment.newInstance(0, StandInMap.NEIGHBOUR_HABITAT_ID, null));
        SparseIntArray units = new SparseIntArray();
        units.put(11, 5);
        support.presenter.setSelectedUnits(units);
        support.presenter.refresh();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getActiveTransitList().size() == 1);
    }

    static Section find(app.ui.base.FragmentUtils<?, ?> screen, Class<?> type) {
        RecyclerView list = GameFixture.findList(screen.getView());
        if (list != null && list.getAdapter() != null) {
            for (Section section : ((ResultSink) list.getAdapter()).getSections()) {
                if (type.isInstance(section)) {
                    return section;
                }
            }
        }
        return null;
    }
}
