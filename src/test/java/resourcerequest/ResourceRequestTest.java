package resourcerequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.support.MenuIds;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.bk.ui.start.tutorial.ViewTag;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import server.StandInWorld;
import tutorial.TutorialTag;

/**
 * The keep asks the player's second castle for wood (TransitAction/requestProducableResources): the typed amount stays
 * shown and is what is sent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourceRequestTest {

    private static final int SECOND = 30;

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
    public void theKeepRequestsTheTypedWoodFromTheSecondCastle() throws Exception {
        f.openBuildingList();
        GameFixture.finger(f.buildingRow("Keep"));
        RecyclerView keep = GameFixture.findList(f.shown(BuildingDetailFragment.class).getView());
        GameFixture.waitFor(() -> GameFixture.section(keep, "RequestResourcesSection") != null);
        GameFixture.finger(GameFixture.row(keep, "RequestResourcesSection", 1)); // the wood row opens the request screen
        Fragment screen = GameFixture.showModal(f.activity);
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> GameFixture.section(list, "RequestResourceHabitatsSection") != null);
        // The overflow (opened by a finger, looked at) shows no item's name; its sorting by the resource is named after
        // it. A tap on it, then on the other sorting (the first row without a title), checks each: the menu found its
        // items when it was made.
        ActionMenuView actions = GameFixture.find(screen.requireActivity().getWindow().getDecorView(), ActionMenuView.class);
        Menu menu = screen.requireActivity().<Toolbar>findViewById(MenuIds.TOOLBAR).getMenu();
        for (int item : new int[] {MenuIds.G6, MenuIds.A6}) {
            GameFixture.finger(actions.getChildAt(actions.getChildCount() - 1));
            View overflow = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            GameFixture.save(overflow, "target/request-resources-menu.png");
            List<TextView> rows = GameFixture.findAll(overflow, TextView.class).stream().filter(View::isShown).toList();
            List<String> titles = rows.stream().map(row -> row.getText().toString()).toList();
            assertTrue(titles.toString(), titles.contains("Wood") && titles.stream().noneMatch(List.of("A6", "G6", "p")::contains));
            GameFixture.finger(rows.get(titles.indexOf(item == MenuIds.G6 ? "Wood" : "")));
            GameFixture.frames(10); // a list row's tap runs after the tap timeout
            assertTrue(menu.findItem(item).isChecked());
        }
        assertEquals(List.of(), ShadowLog.getLogsForTag("ModalActivity"));

        // 50 typed: the field shows it once the screen has worked out the castles' share; Westwatch's row, then the
        // send button: its spearmen carry the 50 wood.
        GameFixture.type(GameFixture.find(GameFixture.row(list, "RequestResourceAmountSection", 0), EditText.class), 50);
        GameFixture.frames(20);
        EditText amount = GameFixture.find(GameFixture.row(list, "RequestResourceAmountSection", 0), EditText.class);
        assertEquals("50", amount.getText().toString());
        GameFixture.finger(GameFixture.row(list, "RequestResourceHabitatsSection",
                habitat -> ((OwnedHabitat) habitat).getId2() == SECOND).findViewById(R.id.habitat_check));
        GameFixture.save(screen.requireActivity().getWindow().getDecorView(), "target/request-resources-typed.png");
        assertEquals("50", GameFixture.find(GameFixture.row(list, "RequestResourceAmountSection", 0), EditText.class).getText().toString());
        GameFixture.finger(screen.requireActivity().getWindow().getDecorView().findViewWithTag(TutorialTag.of(ViewTag.FAB_START).tagName()));
        GameFixture.waitFor(() -> f.server.getWorld().habitats().resources(SECOND).get(1) == 450L);
        GameFixture.waitFor(() -> wood(SECOND) == 450);
    }

    private long wood(int habitatId) {
        return f.game.session.getPlayer().getHabitats2().findById(habitatId).getResources().getResource(1).getAmount();
    }
}
