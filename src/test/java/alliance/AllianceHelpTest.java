package alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.inbox.InboxFragment;
import app.support.StringIds;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.game.inbox.messages.alliance.help.AllianceHelpFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import server.StandInAlliance;
import server.StandInMap;
import server.StandInWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** The alliance help screen of the messages tab: the player helps a member who needs it, or all for free, or takes part; in a founded alliance nobody needs help. */
@RunWith(RobolectricTestRunner.class)
public class AllianceHelpTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void helpScreenListsTheNeedyMemberAndItsHelpButtonHelps() throws Exception {
        Fragment help = openHelp(false);
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(help.getView(), "Other Leader") != null);
        GameFixture.finger(AllianceMembersTest.first(AllianceHomeTest.scrollTo(help.getView(), "Other Leader"), ImageButton.class));
        GameFixture.waitFor(() -> f.server.getWorld().alliance().leaderHelpPoints() == 1);
        // The list is loaded again: the info names the helped leader, whose row shows the help and offers no second one.
        GameFixture.waitFor(() -> GameFixture.dialogShows("Other Leader has been helped."));
        assertTrue(GameFixture.dialogShows("Alliance help"));
        GameFixture.finger(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
        View row = AllianceHomeTest.scrollTo(help.getView(), "Other Leader");
        GameFixture.save(help.requireActivity().getWindow().getDecorView(), "target/alliance-help-helped.png");
        assertTrue(AllianceHomeTest.hasText(row, help.getString(StringIds.already_helped)));
        View button = AllianceMembersTest.first(row, ImageButton.class);
        assertTrue(button == null || !button.isShown());
    }

    @Test
    public void theAlreadyHelpedRowMakesThePlayerTakePartInTheHelp() throws Exception {
        Fragment help = openHelp(false);
        String row = help.getString(StringIds.already_helped);
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(help.getView(), row) != null);
        GameFixture.finger(AllianceHomeTest.scrollTo(help.getView(), row)); // AllianceAction/acceptAllianceHelp
        GameFixture.frames(10); // a list row's tap runs after the tap timeout
        // The reloaded list's own entry takes part now, so the row is gone.
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(help.getView()), "AlreadyHelpedSection") == null);
    }

    @Test
    public void theFreeHelpRowHelpsEveryMemberInNeed() throws Exception {
        Fragment help = openHelp(false);
        String row = help.getString(StringIds.free_help_title);
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(help.getView(), row) != null);
        assertTrue(AllianceHomeTest.hasText(AllianceHomeTest.scrollTo(help.getView(), row), "Help every member in need at once, for free.")); // what the row does
        GameFixture.finger(AllianceHomeTest.scrollTo(help.getView(), row)); // AllianceAction/helpAllMembersForFree
        GameFixture.frames(10);
        GameFixture.waitFor(() -> f.server.getWorld().alliance().leaderHelpPoints() == 1);
    }

    @Test
    public void theMenusSortingsEachSortTheList() throws Exception {
        Fragment help = openHelp(false);
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(help.getView(), "Other Leader") != null);
        Menu menu = help.requireActivity().<Toolbar>findViewById(R.id.toolbar).getMenu();
        for (int item : new int[] {R.id.sort_by_help_points, R.id.sort_alphabetically, R.id.sort_by_rights, R.id.sort_by_help_time}) {
            GameFixture.chooseInMenu(help.requireActivity(), menu.findItem(item).getTitle().toString()); // the overflow's item, by a finger
            assertTrue(menu.findItem(item).isChecked());
            assertTrue(GameFixture.texts(help.getView()).contains("Other Leader|")); // the list, sorted again
        }
        assertEquals(List.of(), ShadowLog.getLogsForTag("GameActivity")); // the menu's checks found their items
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theFoundedAlliancesHelpScreenTellsThatNoMemberNeedsHelp() throws Exception {
        Fragment help = openHelp(true);
        String hint = help.getString(StringIds.alliance_help_hint);
        // AllianceAction/needyMembers answers the founded alliance: its members (the player, the neighbour) ask for no
        // help, so the list is empty and its empty text shows.
        GameFixture.waitFor(() -> GameFixture.findAll(help.getView(), TextView.class).stream()
                .anyMatch(text -> text.isShown() && hint.equals(text.getText().toString())));
        assertFalse(GameFixture.dialogShows("Error"));
        assertEquals(0, GameFixture.findList(help.getView()).getAdapter().getItemCount());
        GameFixture.save(help.requireActivity().getWindow().getDecorView(), "target/alliance-help-founded.png");
    }

    /**
     * The player joins the other alliance, whose leader needs help (or founds one, which the neighbour joins), and opens
     * the help screen by a finger on the messages tab's alliance help row.
     */
    private Fragment openHelp(boolean founder) throws Exception {
        f = new GameFixture();
        StandInAlliance alliance = f.server.getWorld().alliance();
        if (founder) {
            alliance.create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
            alliance.applicationFromNeighbour();
            alliance.acceptApplication(String.valueOf(StandInMap.NEIGHBOUR_PLAYER_ID));
        } else {
            alliance.inviteFromOthers();
            alliance.acceptInvitation(String.valueOf(StandInAlliance.OTHER_ALLIANCE_ID));
        }
        f.login();
        GameActivity game = f.showGame();
        GameFixture.finger(((TabLayout) game.findViewById(R.id.tabs)).getTabAt(1).view);
        RecyclerView list = GameFixture.findList(f.shown(InboxFragment.class).getView());
        // The row under the "Alliance help" header: the date the help of the members who need it last changed (the
        // leader's request), or "No messages" in the founded alliance, where nobody needs help.
        int header = list.getChildAdapterPosition(GameFixture.rowShowing(list, game.getString(R.string.inbox_alliance_help)));
        list.scrollToPosition(header + 1);
        GameFixture.frames(3);
        View row = list.findViewHolderForAdapterPosition(header + 1).itemView;
        assertEquals(GameFixture.texts(row), founder, GameFixture.texts(row).contains(game.getString(R.string.no_messages) + "|"));
        assertEquals(GameFixture.texts(row), !founder, GameFixture.texts(row).contains("Members ask for help (last change "));
        GameFixture.save(game.getWindow().getDecorView(), "target/alliance-help-inbox-" + (founder ? "founded" : "others") + ".png");
        GameFixture.finger(row);
        return f.shown(AllianceHelpFragment.class);
    }
}
