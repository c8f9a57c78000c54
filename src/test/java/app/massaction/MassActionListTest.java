package app.massaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.disband.DisbandUnitsMassActionFragment;
import app.section.Section;
import app.upgrade2.UpgradeBuildingMassActionFragment;
import app.zenbelor.MerchantMassActionFragment;
import buff.BuffMassActionFragment;
import missions.ui.MissionsMassActionFragment;
import recruit.RecruitUnitsMassActionFragment;
import research.ResearchMassActionFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.game.castle.massaction.actions.MassAction;
import com.dorrefen.bk.ui.game.castle.massaction.recall.RecallUnitsMassActionFragment;
import com.dorrefen.lkclient.GameFixture;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import server.StandInWorld;

/**
 * The mass-action hub lists the mass actions; a row opens its screen in the modal activity (the recruitment's and the
 * missions' rows among them; with two castles also those the world switches on).
 */
@RunWith(RobolectricTestRunner.class)
public class MassActionListTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theRecruitmentRowOpensTheMassRecruitScreen() throws Exception {
        f = new GameFixture().login();
        List<Object> opened = tapEachRow();
        assertTrue("opened " + opened, opened.contains(RecruitUnitsMassActionFragment.class));
        assertTrue("opened " + opened, opened.contains(MissionsMassActionFragment.class));
    }

    @Test
    public void withTwoCastlesTheSwitchedOnMassActionsOpen() throws Exception {
        f = new GameFixture();
        f.server.getWorld().habitats().add(30, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        f.login();
        List<Object> opened = tapEachRow();
        assertTrue("opened " + opened, opened.containsAll(List.of(DisbandUnitsMassActionFragment.class,
                RecallUnitsMassActionFragment.class, BuffMassActionFragment.class, MerchantMassActionFragment.class,
                UpgradeBuildingMassActionFragment.class, ResearchMassActionFragment.class)));
    }

    @Test
    public void theMenusSortingsEachSortTheHub() throws Exception {
        f = new GameFixture().login();
        f.showGame();
        Fragment hub = f.openFromDrawer(f.activity.getString(R.string.massActions));
        RecyclerView list = GameFixture.findList(hub.getView());
        GameFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        GameFixture.frames(120); // the fast scroller, shown as the list filled, fades
        // The silver exchange's row, and the mass recall's, which one castle cannot do, with what it needs.
        assertTrue(GameFixture.texts(list).startsWith("Mass market|Mass silver exchange|"));
        assertTrue(GameFixture.texts(list).contains("|Mass call back|Needed: 2 Castles|"));
        int all = actions(list).size();
        // By castle count: the rows in the order of their castle counts.
        GameFixture.chooseInMenu(hub.requireActivity(), "Sort by castle count");
        List<Integer> counts = new ArrayList<>();
        actions(list).forEach(action -> counts.add(action.getCount()));
        assertEquals(counts.stream().sorted().collect(Collectors.toList()), counts);
        // Available: only the actions that can be done.
        GameFixture.chooseInMenu(hub.requireActivity(), "Sort available");
        assertTrue(actions(list).stream().allMatch(MassAction::canBeDone));
        assertTrue(actions(list).size() < all);
        // Standard: every action again.
        GameFixture.chooseInMenu(hub.requireActivity(), "Sort standard");
        assertEquals(all, actions(list).size());
        assertEquals(List.of(), ShadowLog.getLogsForTag("ModalActivity")); // the menu's checks found their items
    }

    /** The mass actions the hub's list shows, in its order. */
    private static List<MassAction> actions(RecyclerView list) throws InterruptedException {
        GameFixture.frames(3);
        Section section = GameFixture.section(list, "MassActionListSection");
        List<MassAction> actions = new ArrayList<>();
        for (int i = 0; i < section.itemCount2(); i++) {
            actions.add((MassAction) section.getItem(i));
        }
        return actions;
    }

    /** Taps by a finger each row of the hub (opened from the game screen's drawer); the screens the rows open, in order (null: none). */
    private List<Object> tapEachRow() throws InterruptedException {
        f.showGame();
        Fragment hub = f.openFromDrawer(f.activity.getString(R.string.massActions));
        RecyclerView list = GameFixture.findList(hub.getView());
        GameFixture.waitFor(() -> list.getAdapter() != null && GameFixture.section(list, "MassActionListSection") != null);
        GameFixture.frames(120); // the fast scroller, shown as the list filled, fades
        List<Object> opened = new ArrayList<>();
        for (int i = 0; i < GameFixture.section(list, "MassActionListSection").itemCount2(); i++) {
            GameFixture.finger(GameFixture.row(list, "MassActionListSection", i));
            Intent intent = shadowOf(hub.requireActivity()).getNextStartedActivity();
            opened.add(intent == null ? null : intent.getSerializableExtra("fragment-class"));
        }
        return opened;
    }
}
