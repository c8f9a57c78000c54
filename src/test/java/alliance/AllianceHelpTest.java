package alliance;

import static org.junit.Assert.assertEquals;

import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import app.inbox.InboxFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.game.inbox.messages.alliance.help.AllianceHelpFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import server.StandInAlliance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The alliance help screen of the messages tab: the player helps a member who needs it. */
@RunWith(RobolectricTestRunner.class)
public class AllianceHelpTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void helpScreenListsTheNeedyMemberAndItsHelpButtonHelps() throws Exception {
        f = new GameFixture();
        StandInAlliance alliance = f.server.getWorld().alliance();
        alliance.inviteFromOthers();
        alliance.acceptInvitation(String.valueOf(StandInAlliance.OTHER_ALLIANCE_ID));
        f.login();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        ((TabLayout) game.findViewById(R.id.tabs)).getTabAt(1).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof InboxFragment);
        // What the inbox's alliance help row does.
        ((InboxFragment) game.getFragmentPager().getCurrentFragment()).pushFragment(AllianceHelpFragment.newInstance());
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceHelpFragment);
        Fragment help = game.getFragmentPager().getCurrentFragment();

        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(help.getView(), "Other Leader") != null);
        AllianceMembersTest.first(AllianceHomeTest.scrollTo(help.getView(), "Other Leader"), ImageButton.class).performClick();
        GameFixture.waitFor(() -> alliance.leaderHelpPoints() == 1);
    }
}
