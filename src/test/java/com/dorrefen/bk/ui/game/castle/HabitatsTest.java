package com.dorrefen.bk.ui.game.castle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.disband.DisbandUnitsMassActionFragment;
import app.support.MenuIds;
import tutorial.TutorialTag;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.bk.ui.game.castle.massaction.recall.RecallUnitsMassActionFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.bk.ui.view.canvas.HabitatCanvasView;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.StandInWorld;

import java.util.List;

/** The player's second castle: the castle tab's habitat switcher (a tap on the toolbar title, the habitat list; also from the building list), the mass disband and recall. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class HabitatsTest {

    static final int SECOND = 30;

    private GameFixture f;

    @Before
    public void login() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(SECOND, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theHabitatListSwitchesTheCastleToTheOtherHabitat() throws Exception {
        assertEquals(StandInWorld.HABITAT_ID, f.game.session.getHabitatList().getId2());
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() != null);
        // The toolbar title opens the habitat list; its row of the second castle ends it with that castle.
        ((ViewGroup) game.getNavigator().getToolbarView()).getChildAt(0).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(game).getNextStartedActivityForResult();
        ModalActivity list = Robolectric.buildActivity(ModalActivity.class, opened.intent).setup().get();
        Fragment screen = list.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.waitFor(() -> row(screen.getView(), "Westwatch") != null);
        row(screen.getView(), "Westwatch").performClick();
        shadowOf(game).receiveResult(opened.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        GameFixture.waitFor(() -> f.game.session.getHabitatList().getId2() == SECOND);
        // The castle's keep now shows the second castle (its name row).
        BuildingDetailFragment keep = f.open(BuildingDetailFragment.newInstance(StandInWorld.KEEP, 0, true));
        GameFixture.waitFor(() -> row(keep.getView(), "Westwatch") != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the castle draws itself
    public void theDrawersCastlesEntryShowsTheCastleWhoseTitleListsTheCastles() throws Exception {
        f.showGame();
        f.fingerDrawer(f.activity.getString(R.string.castles));
        f.drawerShut();
        // The castle it opens loads until it is drawn: given its surface (as a device gives it), it draws and the loading dialog goes.
        View decor = f.activity.getWindow().getDecorView();
        GameFixture.waitFor(() -> GameFixture.find(decor, HabitatCanvasView.class) != null && GameFixture.find(decor, HabitatCanvasView.class).getWidth() > 0);
        GameFixture.showSurface(GameFixture.find(decor, HabitatCanvasView.class));
        GameFixture.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(android.app.Dialog::isShowing));
        GameFixture.save(decor, "target/castles_drawer.png");
        // A finger on its title opens the castle list, whose second castle's row switches to that castle.
        switchToWestwatch(f.activity);
    }

    @Test
    public void theCastleSwitchFromTheBuildingListShowsTheOtherCastlesBuildings() throws Exception {
        switchToWestwatch(f.openBuildingList());
        // The building list shows the second castle's buildings: its lumberjack's upgrade button orders in that castle.
        RecyclerView buildings = GameFixture.findList(f.shown(BuildingListFragment.class).getView());
        Building lumberjack = (Building) GameSession2.getInstance().getGameState().buildingList.findById(StandInWorld.LUMBERJACK);
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.tap(GameFixture.tagged(buildings, TutorialTag.ofBuilding(lumberjack).tagName()));
        GameFixture.waitFor(() -> !f.game.session.getPlayer().getHabitats2().findById(SECOND).getBuildingQueue().isEmpty());
        GameFixture.finger(GameFixture.positiveButton(before)); // the upgrade's feedback message (areActionFeedbackEnabled), closed
        assertTrue(f.game.session.getPlayer().getHabitats2().findById(StandInWorld.HABITAT_ID).getBuildingQueue().isEmpty());
        // The first tap on the keep after the switch opens the second castle's keep, and it stays.
        GameFixture.tap(f.buildingRow("Keep"));
        BuildingDetailFragment keep = f.shown(BuildingDetailFragment.class);
        GameFixture.frames(20);
        assertEquals(keep, f.activity.getFragmentPager().getCurrentFragment());
        GameFixture.waitFor(() -> row(keep.getView(), "Westwatch") != null);
    }

    @Test
    public void theCastleSwitchClosesTheOldCastlesBuildingScreen() throws Exception {
        GameActivity game = f.openBuildingList();
        GameFixture.tap(f.buildingRow("Keep"));
        BuildingDetailFragment keep = f.shown(BuildingDetailFragment.class);
        GameFixture.waitFor(() -> row(keep.getView(), "Stand-in Castle") != null);
        // The switch from the first castle's keep leaves that keep for the building list.
        switchToWestwatch(game);
        f.shown(BuildingListFragment.class);
    }

    /** Taps the toolbar title (the habitat list) and the list's row of the second castle, which switches to that castle. */
    private void switchToWestwatch(GameActivity game) throws Exception {
        GameFixture.tap(((ViewGroup) game.getNavigator().getToolbarView()).getChildAt(0));
        ShadowActivity.IntentForResult opened = shadowOf(game).getNextStartedActivityForResult();
        ModalActivity habitats = Robolectric.buildActivity(ModalActivity.class, opened.intent).setup().get();
        Fragment list = habitats.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.waitFor(() -> row(list.getView(), "Westwatch") != null);
        GameFixture.tap(row(list.getView(), "Westwatch"));
        shadowOf(game).receiveResult(opened.intent, shadowOf(habitats).getResultCode(), shadowOf(habitats).getResultIntent());
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getId2() == SECOND);
    }

    @Test
    public void theMassDisbandDismissesTheUnitsOfBothCastles() throws Exception {
        DisbandUnitsMassActionFragment screen = f.open(new DisbandUnitsMassActionFragment());
        // Both castles' rows (the castles with spearmen) ticked, then the disband button: with no limit set, every spearman goes.
        for (String name : new String[] {"Stand-in Castle", "Westwatch"}) {
            GameFixture.waitFor(() -> row(screen.getView(), name) != null);
            row(screen.getView(), name).findViewById(R.id.habitat_check).performClick();
        }
        screen.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()).performClick();
        GameFixture.waitFor(() -> f.server.getWorld().habitats().units(SECOND).get(11) == 0);
        assertEquals(0, (int) f.server.getWorld().habitats().units(StandInWorld.HABITAT_ID).get(11));
    }

    @Test
    public void theMassRecallBringsTheDefendersOfTheFirstCastleHome() throws Exception {
        // The drawer's mass actions, whose recall row opens the mass recall.
        f.showGame();
        Fragment hub = f.openFromDrawer(f.activity.getString(R.string.massActions));
        RecyclerView hubList = GameFixture.findList(hub.getView());
        GameFixture.waitFor(() -> hubList.getAdapter() != null && hubList.getAdapter().getItemCount() > 0);
        GameFixture.clickRow(hubList, f.activity.getString(R.string.mass_call_back));
        Fragment screen = GameFixture.showModal(hub.getActivity());
        GameFixture.waitFor(() -> row(screen.getView(), "Stand-in Castle") != null);
        // The castle's row (the castle with units elsewhere) ticked, unticked and ticked: each change's list update (its
        // diff) runs through.
        for (int i = 0; i < 3; i++) {
            GameFixture.tap(row(screen.getView(), "Stand-in Castle").findViewById(R.id.habitat_check));
        }
        assertEquals(List.of(), ShadowLog.getLogsForTag("RecyclerDiffUtilCallback"));
        // The first castle's row (its spearmen defend the neighbour) stays ticked; the recall button and the confirmation.
        screen.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()).performClick(); // the recall button
        ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button).performClick();
        GameFixture.waitFor(() -> f.game.session.getPlayer().getHabitats2().findById(StandInWorld.HABITAT_ID).getRemoteUnitGroups().isEmpty());
        assertEquals(Transit.Type.RETURN_DEFENSE,
                f.game.session.getPlayer().getHabitats2().findById(StandInWorld.HABITAT_ID).getActiveTransitList().get(0).getType());
    }

    /**
     * The list row (a RecyclerView child, the list laid out on a phone screen's width at its full height, so every row
     * is laid out as if scrolled to) that shows the text, or null.
     */
    public static View row(View view, String text) {
        RecyclerView list = GameFixture.findList(view);
        if (list != null) {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            list.layout(0, 0, 480, list.getMeasuredHeight());
        }
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            for (TextView t : GameFixture.findAll(list.getChildAt(i), TextView.class)) {
                if (text.contentEquals(t.getText())) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }
}
