/*
 * Covers writing to another alliance's leaders from end to end. An invitation makes the alliance
 * tab list The Others, whose row opens their screen. The test presses that screen's first floating
 * button, fills the two fields of the modal compose screen and sends. It then checks the modal's
 * result code, the confirmation shown back on the game screen, and the discussion stored locally
 * with its listeners.
 */
package alliance.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;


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
        // Tab index 2 opens the alliance tab.
        GameFixture.finger(((TabLayout) game.findViewById(R.id.tabs)).getTabAt(2).view);
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceFragment);
        View tab = game.getFragmentPager().getCurrentFragment().getView();
        // Waits for the invitation row before tapping it.
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(tab, StandInAlliance.OTHER_NAME) != null);
        GameFixture.finger(AllianceHomeTest.scrollTo(tab, StandInAlliance.OTHER_NAME));
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof ExternalAllianceDetailFragment);
        View others = game.getFragmentPager().getCurrentFragment().getView();
        // The other alliance's description marks that its data has arrived.
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(others, "We are the others.") != null);
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(others, "About the alliance") != null); // its info's header

        // Not by a finger: the leaders' button stays GONE, as the stand-in world sends no featureContactAllianceLeader.
        GameFixture.fab(others, 0).performClick();
        // showModal returns the fragment shown in the modal; its activity is the ModalActivity
        // used below.
        ModalActivity modal = (ModalActivity) GameFixture.showModal(game).requireActivity();
        // The compose screen is the modal's fragment stored under the tag "modal_fragment".
        View screen = modal.getSupportFragmentManager().findFragmentByTag("modal_fragment").getView();
        // Waits for both the title and the message fields to exist before reading them.
        GameFixture.waitFor(() -> GameFixture.findAll(screen, EditText.class).size() == 2);
        // The header names the addressed alliance.
        assertTrue(GameFixture.texts(screen).contains("To the leaders of The Others|"));
        List<EditText> fields = GameFixture.findAll(screen, EditText.class); // as the list shows them
        // Each field gets a finger first, so it has focus as when a player types, and then its
        // text.
        GameFixture.finger(fields.get(0));
        fields.get(0).setText("Peace");
        GameFixture.finger(fields.get(1));
        fields.get(1).setText("Shall we talk?");
        // The modal's first floating button sends the message.
        GameFixture.finger(GameFixture.fab(screen, 0));

        // RESULT_OK from the modal means the message went through.
        GameFixture.waitFor(() -> shadowOf(modal).getResultCode() == Activity.RESULT_OK);
        GameFixture.pickerResult(game, modal); // back on the alliance's screen, which tells it was sent
        GameFixture.waitFor(() -> GameFixture.texts(game.getWindow().getDecorView()).contains("Your message was sent to the alliance's leaders.|"));
        // loadDiscussions returns an RxJava Single; blockingGet waits for its list.
        List<?> stored = (List<?>) f.game.session.getDatabase().getDiscussionStore().loadDiscussions(null).blockingGet();
        assertEquals("Peace", ((Discussion) stored.get(0)).getTitle().toString());
        // The listeners are the player first, then the other alliance's leader.
        assertArrayEquals(new int[] {StandInWorld.PLAYER_ID, 51}, ((Discussion) stored.get(0)).getListenerArray()); // The Others' leader
    }

}
