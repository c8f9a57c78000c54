package app.exchange;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.lkclient.GameFixture;

import java.util.List;

import server.StandInEconomy;
import server.StandInWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The mass market screen trades the selected habitats' resources for silver on the stand-in server; in a world with
 * global silver for conquest points.
 */
@RunWith(RobolectricTestRunner.class)
public class MassMarketTest {

    /** The player's second castle. */
    private static final int WESTWATCH = 30;

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theHubsMassMarketTradesTheCheckedCastlesResourcesForSilver() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(WESTWATCH, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        synchronized (f.server.getWorld()) {
            f.server.getWorld().units().put(11, 100); // 100 spearmen carry 1000 of the castle's 1500 wood, stone and ore
        }
        f.login();
        // The game screen's drawer opens the mass actions, whose mass market row opens the screen with both castles.
        f.showGame();
        Fragment hub = f.openFromDrawer(f.activity.getString(R.string.massActions));
        RecyclerView hubList = GameFixture.findList(hub.getView());
        GameFixture.waitFor(() -> hubList.getAdapter() != null && hubList.getAdapter().getItemCount() > 0);
        GameFixture.clickRow(hubList, f.activity.getString(R.string.massMarketName));
        Fragment screen = GameFixture.showModal(hub.getActivity());
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> list.getAdapter() != null && GameFixture.section(list, "ExchangeResourceHabitatsSection") != null
                && GameFixture.section(list, "ExchangeResourceHabitatsSection").itemCount2() == 2);
        assertEquals("10", silverShown(list, StandInWorld.HABITAT_ID));
        assertEquals("1", silverShown(list, WESTWATCH)); // its 10 spearmen carry 100
        View exchange = GameFixture.fab(screen.getView(), 0);
        assertFalse(exchange.isEnabled()); // no castle checked yet

        // Both castles checked: the stand-in trades 1000 and 100 resources; the loading dialog goes, and the castle's
        // row offers the silver of the 500 left.
        GameFixture.tap(castleRow(list, StandInWorld.HABITAT_ID).findViewById(R.id.habitat_check));
        GameFixture.tap(castleRow(list, WESTWATCH).findViewById(R.id.habitat_check));
        GameFixture.tap(exchange);
        GameFixture.waitFor(() -> serverSilver(StandInWorld.HABITAT_ID) == 110 && serverSilver(WESTWATCH) == 101);
        GameFixture.waitFor(() -> !loadingShows(screen.getActivity()) && shows(list, StandInWorld.HABITAT_ID, "5"));
        assertEquals(List.of(), ShadowLog.getLogsForTag("RecyclerDiffUtilCallback")); // the list's diffs ran through

        // Westwatch unchecked, the castle alone trades the 500 left (the exchange button takes one tap a second); the
        // loading dialog goes again, and the castle, with nothing left to trade, leaves the list.
        Thread.sleep(1000);
        GameFixture.tap(castleRow(list, WESTWATCH).findViewById(R.id.habitat_check));
        GameFixture.tap(exchange);
        GameFixture.waitFor(() -> serverSilver(StandInWorld.HABITAT_ID) == 115);
        GameFixture.waitFor(() -> !loadingShows(screen.getActivity())
                && GameFixture.section(list, "ExchangeResourceHabitatsSection").itemCount2() == 1);
        assertEquals("1", silverShown(list, WESTWATCH));
        assertEquals(101, serverSilver(WESTWATCH));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void withGlobalSilverEachCheckedCastleGetsTheSilverItsRowPromises() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(WESTWATCH, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        StandInEconomy.makeSilverGlobal(f.server.getWorld());
        f.login();
        f.showGame();
        Fragment screen = f.openMassAction(massaction.MassMarketAction2.class);
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> list.getAdapter() != null && GameFixture.section(list, "ExchangeResourceHabitatsSection") != null
                && GameFixture.section(list, "ExchangeResourceHabitatsSection").itemCount2() == 2);
        // Their 500 wood, stone and ore at the conquest point rate (50 for one silver), as the trade pays.
        assertEquals("30", silverShown(list, StandInWorld.HABITAT_ID));
        assertEquals("30", silverShown(list, WESTWATCH));
        GameFixture.finger(castleRow(list, StandInWorld.HABITAT_ID).findViewById(R.id.habitat_check));
        GameFixture.finger(castleRow(list, WESTWATCH).findViewById(R.id.habitat_check));
        GameFixture.save(screen.requireActivity().getWindow().getDecorView(), "target/mass-market-global-silver.png");
        GameFixture.finger(GameFixture.fab(screen.getView(), 0));
        GameFixture.waitFor(() -> serverSilver(StandInWorld.HABITAT_ID) == 130 && serverSilver(WESTWATCH) == 130);
    }

    private static View castleRow(RecyclerView list, int id) throws InterruptedException {
        return GameFixture.row(list, "ExchangeResourceHabitatsSection", entry -> ((OwnedHabitat) entry).getId2() == id);
    }

    /** The silver that the castle's row offers for its resources (the first of its second line's values). */
    private static String silverShown(RecyclerView list, int id) throws InterruptedException {
        ViewGroup values = castleRow(list, id).findViewById(R.id.habitat_secondary_values);
        return GameFixture.texts(values.getChildAt(0)).replace("|", "");
    }

    private static boolean shows(RecyclerView list, int id, String silver) {
        try {
            return silver.equals(silverShown(list, id));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private long serverSilver(int habitat) {
        return f.server.getWorld().habitats().resources(habitat).get(6);
    }

    /** Whether a dialog of this activity (the request's loading dialog) shows. */
    private static boolean loadingShows(Activity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity) {
                return true;
            }
        }
        return false;
    }
}
