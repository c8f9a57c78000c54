package app.forum.compose;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.dorrefen.lkclient.GameFixture;
import com.dorrefen.lkclient.PlayerJobsTest;

import java.util.List;

import server.StandInWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A message written from a player's profile (its FAB opens the compose screen) starts a discussion at the server. */
@RunWith(RobolectricTestRunner.class)
public class CreateMessageTest {
    private GameFixture f;

    @Before
    public void setUp() throws Exception {
        f = new GameFixture().login();
    }

    @After
    public void tearDown() {
        f.stop();
    }

    @Test
    public void messageFromTheProfileStartsADiscussion() throws Exception {
        PlayerJobsTest.Host host = Robolectric.buildActivity(PlayerJobsTest.Host.class).setup().get();
        PlayerProfileFragment profile = PlayerProfileFragment.newInstance(StandInWorld.PLAYER_ID);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, profile).commitNow();
        GameFixture.fab(profile.getView(), 0).performClick();
        Intent compose = shadowOf(host).getNextStartedActivity();

        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, compose).setup().get();
        CreateMessageFragment screen = (CreateMessageFragment) modal.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> GameFixture.fields(list).size() == 2);
        GameFixture.fields(list).get(0).setText("Plans");
        GameFixture.fields(list).get(1).setText("Meet at dawn");
        GameFixture.fab(screen.getView(), 0).performClick();

        GameFixture.waitFor(() -> shadowOf(modal).getResultCode() == Activity.RESULT_OK);
        // The server's answer (the new discussion) is in the discussions that the inbox lists.
        List<?> stored = (List<?>) f.game.session.getDatabase().getDiscussionStore().loadDiscussions(null).blockingGet();
        assertEquals("Plans", ((Discussion) stored.get(0)).getTitle().toString());
    }

}
