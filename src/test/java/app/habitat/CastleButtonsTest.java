package app.habitat;

import static org.junit.Assert.assertEquals;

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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The castle's buttons open their screens by a finger's tap: the buildings, the tasks, the gold shop's quick link, the hero in the castle, the event shop. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class CastleButtonsTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theCastlesButtonsOpenTheirScreens() throws Exception {
        f = new GameFixture().login();
        GameActivity game = f.showGame();
        GameFixture.waitFor(() -> game.findViewById(R.id.hero_container) != null && game.findViewById(R.id.hero_container).isShown());
        assertEquals(EventsFragment.class, modalOf(game, R.id.button_tasks));
        assertEquals(GoldShopFragment.class, modalOf(game, R.id.frame_buttons_tl));
        assertEquals(LordDetailFragment.class, modalOf(game, R.id.hero_container)); // Percival, in the castle
        assertEquals(EventShopBuildingFragment.class, modalOf(game, R.id.button_ev_shop));
        GameFixture.finger(game.findViewById(R.id.button_buildings_events));
        f.shown(BuildingListFragment.class);
    }

    /** Taps the castle's button by a finger and answers the screen of the modal it starts. */
    private Object modalOf(GameActivity game, int button) throws InterruptedException {
        GameFixture.finger(game.findViewById(button));
        return f.nextModalScreen();
    }
}
