package app.arrivaltime;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.section.Section;
import app.ui.base.ResultSink;

import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.ui.game.castle.map.arrivaltime.base.BaseArrivalTimePresenter;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.view.BkImageButton;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sections.ArrivalTimeCastlesSection;
import sendsupport.SendSupportFragment;
import server.StandInMap;
import server.StandInWorld;

/** The arrival-time planner lists the own castle for the chosen arrival time; its button opens the support screen. */
@RunWith(RobolectricTestRunner.class)
public class ArrivalTimeTest {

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
    public void thePlannerOpensTheSupportFromTheOwnCastle() throws Exception {
        GameActivity host = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        SupportArrivalTimeFragment screen = SupportArrivalTimeFragment.Companion.newInstance(StandInMap.NEIGHBOUR_HABITAT_ID, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, screen).commitNow();
        GameFixture.waitFor(() -> screen.presenter != null);
        screen.presenter.setArrivalDate(System.currentTimeMillis() + 3 * 3600 * 1000L); // the date picker's choice
        screen.presenter.performHabitatAction(BaseArrivalTimePresenter.CyvoTix.Type.SUPPORT); // the castle list's action menu
        GameFixture.waitFor(() -> castles(screen) != null && castles(screen).itemCount2() == 1);
        assertEquals(StandInWorld.HABITAT_ID, ((HabitatCollection.ArrivalEntry) castles(screen).getItem(0)).getHabitat().getId2());
        // The castle row's action button opens the support screen from the castle to the target.
        RecyclerView list = GameFixture.findList(screen.getView());
        list.measure(1000, 2000);
        list.layout(0, 0, 1000, 2000);
        View button = null;
        for (int i = 0; i < list.getChildCount(); i++) { // the castle's row is the last one with a button
            View found = GameFixture.find(list.getChildAt(i), BkImageButton.class);
            button = found != null ? found : button;
        }
        button.performClick();
        // Straight in the game activity (not in a tab's stack), so the screen opens as a modal one.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(SendSupportFragment.class, opened.getSerializableExtra("fragment-class"));
        assertEquals(StandInWorld.HABITAT_ID, opened.getBundleExtra("fragment-arguments").getInt("sourceHabitat"));
    }

    private static Section castles(SupportArrivalTimeFragment screen) {
        RecyclerView list = GameFixture.findList(screen.getView());
        if (list != null && list.getAdapter() != null) {
            for (Section section : ((ResultSink) list.getAdapter()).getSections()) {
                if (section instanceof ArrivalTimeCastlesSection) {
                    return section;
                }
            }
        }
        return null;
    }

}
