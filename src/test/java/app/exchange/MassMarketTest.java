package app.exchange;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;

import java.util.List;

import server.StandInEconomy;
import server.StandInWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The mass market screen trades the selected habitats' resources for silver on the stand-in server; in a world with
 * global silver for conquest points.
 */
@RunWith(RobolectricTestRunner.class)
public class MassMarketTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theHubsMassMarketTradesTheCheckedHabitatsResourcesForSilver() throws Exception {
        f = new GameFixture().login();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        // The drawer's mass actions entry, the hub's mass market row, then the screen with the player's castle.
        ViewGroup drawer = (ViewGroup) ((ViewGroup) ((ViewGroup) game.findViewById(R.id.drawerSlider)).getChildAt(0)).getChildAt(0);
        GameFixture.waitFor(() -> drawer.getChildCount() > 10);
        assertTrue(GameFixture.click(drawer, game.getString(R.string.massActions)));
        ModalActivity hub = Robolectric.buildActivity(ModalActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        RecyclerView hubList = GameFixture.findList(hub.findViewById(android.R.id.content));
        GameFixture.waitFor(() -> hubList.getAdapter() != null && hubList.getAdapter().getItemCount() > 0);
        GameFixture.clickRow(hubList, game.getString(R.string.massMarketName));
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        View screen = host.findViewById(android.R.id.content);
        RecyclerView list = GameFixture.findList(screen);
        GameFixture.waitFor(() -> !checkBoxes(list).isEmpty());

        CheckBox castle = checkBoxes(list).get(0); // the castle row's check box
        castle.setPressed(true); // a tap: the cell reacts to pressed check boxes only
        castle.performClick();
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.fab(screen, 0).performClick(); // exchange
        // The stand-in trades 200 resources for 2 silver (the castle's 20 spearmen carry 200); its loading dialog goes.
        GameFixture.waitFor(() -> f.server.getWorld().habitats().resources(StandInWorld.HABITAT_ID).get(6) == 102L);
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != before && !ShadowDialog.getLatestDialog().isShowing()
                && f.game.session.getHabitatList().getResources().getResource(6).getAmount() == 102);
    }

    @Test
    public void withGlobalSilverTheSelectedHabitatTradesForConquestPoints() throws Exception {
        f = new GameFixture();
        StandInEconomy.makeSilverGlobal(f.server.getWorld());
        f.login();
        ExchangeResourcesMassActionFragment screen = f.open(new ExchangeResourcesMassActionFragment());
        OwnedHabitat habitat = f.game.session.getHabitatList();
        GameFixture.waitFor(() -> GameFixture.findList(screen.getView()).getAdapter().getItemCount() > 0);
        screen.presenter.onHabitatSelected(habitat, true);
        screen.presenter.performExchange(); // the screen's exchange button
        // All wood, stone and ore at the conquest point rate (50 for one silver).
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getResources().getResource(1).getAmount() < 50);
        assertTrue(f.game.session.getHabitatList().getResources().getResource(6).getAmount() > 100);
    }

    /** The list's check boxes, laid out whole first. */
    private static List<CheckBox> checkBoxes(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 100_000);
        return GameFixture.findAll(list, CheckBox.class);
    }
}
