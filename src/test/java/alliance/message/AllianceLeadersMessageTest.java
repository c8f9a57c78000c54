package alliance.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import alliance.AllianceFragment;
import alliance.AllianceHomeTest;

import app.alliance.detail.ExternalAllianceDetailFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

import server.StandInAlliance;
import server.StandInWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Another alliance's screen: its button writes to the alliance's leaders, which starts a discussion with them. */
@RunWith(RobolectricTestRunner.class)
public class AllianceLeadersMessageTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theMessageToTheLeadersStartsADiscussionWithTheirLeader() throws Exception {
        f = new GameFixture();
        f.server.getWorld().alliance().inviteFromOthers(); // the alliance tab lists the inviting alliance
        f.login();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        ((TabLayout) game.findViewById(R.id.tabs)).getTabAt(2).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceFragment);
        View tab = game.getFragmentPager().getCurrentFragment().getView();
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(tab, StandInAlliance.OTHER_NAME) != null);
        AllianceHomeTest.scrollTo(tab, StandInAlliance.OTHER_NAME).performClick();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof ExternalAllianceDetailFragment);
        View others = game.getFragmentPager().getCurrentFragment().getView();
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(others, "We are the others.") != null);

        GameFixture.fab(others, 0).performClick();
        Intent compose = shadowOf(game).getNextStartedActivity();
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, compose).setup().get();
        View screen = modal.getSupportFragmentManager().findFragmentByTag("modal_fragment").getView();
        RecyclerView list = GameFixture.findList(screen);
        GameFixture.waitFor(() -> GameFixture.fields(list).size() == 2);
        GameFixture.fields(list).get(0).setText("Peace");
        GameFixture.fields(list).get(1).setText("Shall we talk?");
        GameFixture.fab(screen, 0).performClick();

        GameFixture.waitFor(() -> shadowOf(modal).getResultCode() == Activity.RESULT_OK);
        List<?> stored = (List<?>) f.game.session.getDatabase().getDiscussionStore().loadDiscussions(null).blockingGet();
        assertEquals("Peace", ((Discussion) stored.get(0)).getTitle().toString());
        assertArrayEquals(new int[] {StandInWorld.PLAYER_ID, 51}, ((Discussion) stored.get(0)).getListenerArray()); // The Others' leader
    }

}
