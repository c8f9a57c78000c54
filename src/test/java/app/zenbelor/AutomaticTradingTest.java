package app.zenbelor;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.lkclient.GameFixture;

import app.support.MenuIds;
import app.support.StringIds;
import massaction.MassAutomaticConquestPointTradingAction;
import server.StandInEconomy;
import tutorial.TutorialTag;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The automatic trading (the drawer's mass actions, its automatic trading row) saves the ticked habitats and pays the
 * automatic trading's period.
 */
@RunWith(RobolectricTestRunner.class)
public class AutomaticTradingTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    /**
     * The screen size is configured on this method, so it applies to this test alone.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void activatingSavesTheHabitatsAndPaysThePeriod() throws Exception {
        f = new GameFixture().login();
        f.showGame();
        Fragment massActions = f.openFromDrawer(f.activity.getString(StringIds.massActions));
        RecyclerView actions = GameFixture.findList(massActions.getView());
        GameFixture.waitFor(() -> GameFixture.section(actions, "MassActionListSection") != null);
        // The row is found by the type of its action, not by position, so its place in the list
        // does not matter.
        GameFixture.tap(GameFixture.row(actions, "MassActionListSection", action -> action instanceof MassAutomaticConquestPointTradingAction));
        Fragment screen = GameFixture.showModal(massActions.getActivity());
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> GameFixture.section(list, "ZenbeLorHabitatsSection") != null);
        assertTrue(GameFixture.texts(screen.requireActivity().getWindow().getDecorView()).startsWith("Automatic trading|")); // its title
        // The castle's row (laid out) ticked, the activate button, the price's confirmation.
        GameFixture.tap(GameFixture.row(list, "ZenbeLorHabitatsSection", 0).findViewById(R.id.habitat_check));
        // The start button is found through its tutorial tag instead of a FAB index.
        GameFixture.tap(screen.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()));
        assertTrue(GameFixture.dialogShows("Start automatic trading?|Starting it costs 140 Gold. You have 500 Gold."));
        GameFixture.tap(ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button));
        GameFixture.waitFor(() -> StandInEconomy.isAutomaticTradingActive(f.server.getWorld()));
        // The server's flag and the client's gold update separately, so each is awaited: 500
        // starting gold minus the 140 price leaves 360.
        GameFixture.waitFor(() -> f.game.session.getPlayer().getGold() == 500 - 140);
    }
}
