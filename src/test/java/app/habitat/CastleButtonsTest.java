package app.habitat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.game.castle.BuildingListFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.eventshop.EventShopBuildingFragment;
import com.dorrefen.bk.ui.main.goldshop.GoldShopFragment;
import com.dorrefen.bk.ui.main.heroes.details.LordDetailFragment;
import com.dorrefen.lkclient.GameFixture;

import app.events.presenter.EventsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The castle's buttons open their screens: the buildings, the tasks, the gold shop's quick link, the hero in the castle, the event shop. */
@RunWith(RobolectricTestRunner.class)
public class CastleButtonsTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theCastlesButtonsOpenTheirScreens() throws Exception {
        f = new GameFixture().login();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        GameFixture.waitFor(() -> game.findViewById(R.id.hero_container) != null && game.findViewById(R.id.hero_container).isShown());
        assertEquals(EventsFragment.class, modalOf(game, R.id.button_tasks));
        assertEquals(GoldShopFragment.class, modalOf(game, R.id.frame_buttons_tl));
        assertEquals(LordDetailFragment.class, modalOf(game, R.id.hero_container)); // Percival, in the castle
        assertEquals(EventShopBuildingFragment.class, modalOf(game, R.id.button_ev_shop));
        game.findViewById(R.id.button_buildings_events).performClick();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof BuildingListFragment);
    }

    /** Taps the castle's button and answers the screen of the modal it starts. */
    private static Object modalOf(GameActivity game, int button) {
        game.findViewById(button).performClick();
        return shadowOf(game).getNextStartedActivity().getSerializableExtra("fragment-class");
    }
}
