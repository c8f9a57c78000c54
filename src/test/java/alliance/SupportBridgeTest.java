package alliance;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.section.Section;
import app.support.StringIds;
import app.ui.base.FragmentRequest;
import app.ui.base.ResultSink;
import app.ui.base.SectionList;
import app.welvera.WelveRaFragment;

import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;

import server.StandInWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The support bridge of the player's castle: its toggle publishes it, its call for help calls the alliance (the habitat info's
 * bridge row opens it by a finger in app.arrivaltime.ArrivalTimeTest). */
@RunWith(RobolectricTestRunner.class)
public class SupportBridgeTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void bridgeOfTheOwnCastleIsPublishedFromItsActions() throws Exception {
        f = new GameFixture().login();
        Fragment bridge = openBridge();
        // The actions section's last row of buttons: the publish toggle, then the save button.
        GameFixture.waitFor(() -> lastButtonRowOf(bridge, "WelveRaActionsSection") != null);
        AllianceMembersTest.first(lastButtonRowOf(bridge, "WelveRaActionsSection"), Button.class).performClick();
        GameFixture.waitFor(() -> f.server.getWorld().alliance().bridge(StandInWorld.HABITAT_ID) != null
                && f.server.getWorld().alliance().bridge(StandInWorld.HABITAT_ID).published);
    }

    @Test
    public void theCallForHelpRowOfTheCastleUnderAttackCallsTheAlliance() throws Exception {
        f = new GameFixture();
        f.server.getWorld().alliance().create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        f.server.getWorld().alliance().attackOnHabitat();
        f.login();
        Fragment bridge = openBridge();
        String call = bridge.getString(StringIds.callForHelpTitle);
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(bridge.getView(), call) != null);
        AllianceHomeTest.scrollTo(bridge.getView(), call).performClick(); // WelveRaAction/publishClash
        GameFixture.waitFor(() -> f.server.getWorld().alliance().calledForHelp().contains(StandInWorld.HABITAT_ID));
    }

    /** Opens the bridge of the player's castle on the castle tab, as the castle's units screen does. */
    private Fragment openBridge() throws InterruptedException {
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() != null);
        FragmentRequest<?, ?> castle = game.getFragmentPager().getCurrentFragment();
        castle.addFragment(WelveRaFragment.newInstance(StandInWorld.HABITAT_ID, null));
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof WelveRaFragment);
        return game.getFragmentPager().getCurrentFragment();
    }

    /** The last row with buttons of the screen's section of that name (the list scrolled to it), or null. */
    private static View lastButtonRowOf(Fragment screen, String sectionName) {
        RecyclerView list = GameFixture.findList(screen.getView());
        if (list == null || list.getAdapter() == null) {
            return null;
        }
        SectionList sections = ((ResultSink) list.getAdapter()).getSections();
        View last = null;
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            Pair<Integer, Section> at = sections.getSectionWithOffset(position);
            if (at != null && sectionName.equals(at.second.sectionName())) {
                list.scrollToPosition(position);
                shadowOf(Looper.getMainLooper()).idle();
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
                if (row != null && AllianceMembersTest.first(row.itemView, Button.class) != null) {
                    last = row.itemView;
                }
            }
        }
        return last;
    }
}
