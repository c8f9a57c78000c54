package app.arrivaltime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import app.habitat.info.HabitatInfoFragment;
import app.map.MapCanvas;
import app.map2.MapFragment;
import app.section.Section;
import app.ui.base.ResultSink;
import app.welvera.WelveRaFragment;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.HabitatUnitGroup;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.game.castle.CastleViewArgs;
import com.dorrefen.bk.ui.game.castle.map.arrivaltime.base.BaseArrivalTimePresenter;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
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
import tutorial.TutorialTag;

/**
 * The arrival-time planner lists the own castle for the chosen arrival time; its button opens the support screen. From the
 * support bridge of the castle under attack it lists the second castle, whose support goes and stands there.
 */
@RunWith(RobolectricTestRunner.class)
public class ArrivalTimeTest {

    private GameFixture f;

    @Before
    public void start() throws Exception {
        f = new GameFixture();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void thePlannerOpensTheSupportFromTheOwnCastle() throws Exception {
        f.login();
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

    @Test
    public void theSecondCastlesSupportFromTheBridgesPlannerStandsAtTheCastleUnderAttack() throws Exception {
        f.server.getWorld().habitats().add(30, "Westwatch", StandInWorld.HABITAT_X + 1, StandInWorld.HABITAT_Y + 1);
        f.server.getWorld().alliance().attackOnHabitat();
        f.login();
        f.showGame();
        // The own castle on the map, its support bridge row, the second round's arrival button: the planner.
        GameFixture.clickRow(GameFixture.findList(tapOwnCastle().getView()), "Support bridge");
        RecyclerView bridge = GameFixture.findList(f.shown(WelveRaFragment.class).getView());
        GameFixture.waitFor(() -> GameFixture.section(bridge, "WelveRaBattleRoundSection") != null);
        GameFixture.frames(120); // as below: the bridge's fast scroller hides first
        GameFixture.tap(GameFixture.find(GameFixture.row(bridge, "WelveRaBattleRoundSection", 1), ImageButton.class));
        RecyclerView planner = GameFixture.findList(f.shown(SupportArrivalTimeFragment.class).getView());
        GameFixture.waitFor(() -> GameFixture.section(planner, "ArrivalTimeCastlesSection") != null);
        // The second castle's row button opens the support screen from it: four spearmen, the send button.
        View westwatch = GameFixture.row(planner, "ArrivalTimeCastlesSection", 0);
        assertTrue(GameFixture.texts(westwatch).startsWith("Westwatch|"));
        GameFixture.frames(120); // the list's fast scroller, shown as the planner's rows filled, hides after 1.5 s
        GameFixture.tap(GameFixture.find(westwatch, BkImageButton.class));
        SendSupportFragment support = f.shown(SendSupportFragment.class);
        Unit spearman = (Unit) GameSession2.getInstance().getGameState().units.findById(11);
        GameFixture.type(GameFixture.find(GameFixture.tagged(GameFixture.findList(support.getView()),
                TutorialTag.ofUnit(spearman, true).tagName()), EditText.class), 4);
        GameFixture.tap(support.getView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()));
        GameFixture.waitFor(() -> f.server.getWorld().habitats().units(30).get(11) == 6);
        // Arrived, the support stands in the castle under attack: the next session's game screen shows it there.
        StandInMap.transitsArrive(f.server.getWorld());
        f.showGame();
        GameFixture.waitFor(() -> {
            for (HabitatUnitGroup group : f.game.session.getPlayer().getHabitats2().findById(StandInWorld.HABITAT_ID).getLocalUnitGroups()) {
                if (group.getSourceHabitat().getId2() == 30 && group.getUnitAmounts().get(11) == 4) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The castle tab's map, opened on the own castle (in view, no drag), tapped where it draws the castle: its habitat info. */
    private HabitatInfoFragment tapOwnCastle() throws InterruptedException {
        f.activity.passBundleToPage(CastleViewArgs.createArgsForId(0, f.game.session));
        CastleFragment castle = (CastleFragment) f.activity.getFragmentPager().getCurrentFragment();
        GameFixture.waitFor(() -> castle.getCastleFragment2() instanceof MapFragment && castle.getCastleFragment2().getView() != null);
        MapCanvas map = GameFixture.find(castle.getCastleFragment2().getView(), MapCanvas.class);
        GameFixture.waitFor(() -> map.getWidth() > 0);
        GameFixture.showSurface(map);
        Rect at = new Rect();
        GameFixture.waitFor(() -> {
            map.updateHabitat(at, f.game.session.getDatabase().getPublicHabitat(StandInWorld.HABITAT_ID));
            return !at.isEmpty();
        });
        long now = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.exactCenterX(), at.exactCenterY(), 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at.exactCenterX(), at.exactCenterY(), 0));
        GameFixture.frames(30); // past the double-tap timeout: the single tap is confirmed
        return f.shown(HabitatInfoFragment.class);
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
