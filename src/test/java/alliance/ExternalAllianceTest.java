/*
 * Logs in a player whom another alliance has invited and starts the full GameActivity. It walks
 * from the alliance tab's invitation row to the inviting alliance's screen, then taps that
 * screen's rows by their text. After each tap it checks the invitations, applications and alliance
 * id in the server world. Rows are found with AllianceHomeTest.scrollTo, which also scrolls to
 * them, and are tapped with GameFixture.finger. The invitation is set up before login, and every
 * row is waited for before it is tapped.
 */
package alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.alliance.detail.ExternalAllianceDetailFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import server.StandInAlliance;

import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Another alliance's screen, opened from the invitation on the alliance tab: accept or decline the
 * invitation, apply and revoke the application.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalAllianceTest {

    private GameFixture f;
    private GameActivity game;

    @Before
    public void invitedPlayerLogsIn() throws Exception {
        f = new GameFixture();
        // Must come before login, so the invitation is already on the server when the client logs
        // in and loads its data.
        f.server.getWorld().alliance().inviteFromOthers();
        f.login();
        // setup() takes the activity through create, start, resume and visible, using the
        // fixture's game intent.
        game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void acceptingTheInvitationJoinsTheAlliance() throws Exception {
        ExternalAllianceDetailFragment others = openOthers();
        click(others, game.getString(R.string.joinAllianceTitle));
        Player2 player = f.game.session.getPlayer();
        GameFixture.waitFor(player::isInAlliance);
        // Joining makes the other alliance's id the player's alliance id in the server world.
        assertEquals(StandInAlliance.OTHER_ALLIANCE_ID, f.server.getWorld().alliance().getAllianceId());
        assertEquals(StandInAlliance.OTHER_NAME, player.getAlliance().getName());
    }

    /**
     * The fixed 480x800 dp screen and native graphics are needed for the screenshot saved below.
     */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void decliningTheInvitationThenApplyingAndRevoking() throws Exception {
        ExternalAllianceDetailFragment others = openOthers();
        click(others, game.getString(R.string.alliance_decline_invitation));
        // After declining, the screen offers the apply row instead; waiting for it confirms the
        // server has answered.
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(others.getView(), game.getString(R.string.action_apply)) != null);
        // The decline leaves no invitation in the server world.
        assertEquals(Set.of(), f.server.getWorld().alliance().invitations());

        click(others, game.getString(R.string.action_apply));
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(others.getView(), game.getString(R.string.alliance_revoke_application)) != null);
        // The application is recorded against the other alliance's id alone.
        assertEquals(Set.of(StandInAlliance.OTHER_ALLIANCE_ID), f.server.getWorld().alliance().applications());

        click(others, game.getString(R.string.alliance_revoke_application));
        // The button is fetched first, then the dialog's question is checked, and only then is the
        // button tapped.
        android.view.View ok = GameFixture.positiveButton(null); // the confirmation, in words
        assertTrue(GameFixture.dialogShows("Do you want to revoke your application to this alliance?"));
        // Writes the confirmation dialog's picture under target, for inspection by eye.
        GameFixture.save(ok.getRootView(), "target/alliance-revoke-dialog.png");
        GameFixture.finger(ok);
        // Only confirming the dialog revokes the application; the tap on the row alone does not.
        GameFixture.waitFor(() -> f.server.getWorld().alliance().applications().isEmpty());
    }

    /** The alliance tab lists the invitation; its row opens the inviting alliance's screen in the tab. */
    private ExternalAllianceDetailFragment openOthers() throws InterruptedException {
        // Tab index 2 is the alliance tab, as the following wait for AllianceFragment shows.
        GameFixture.finger(((TabLayout) game.findViewById(R.id.tabs)).getTabAt(2).view);
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceFragment);
        AllianceFragment tab = (AllianceFragment) game.getFragmentPager().getCurrentFragment();
        // The invitation row shows the inviting alliance's name; scrollTo returns null until the
        // row exists.
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(tab.getView(), StandInAlliance.OTHER_NAME) != null);
        GameFixture.finger(AllianceHomeTest.scrollTo(tab.getView(), StandInAlliance.OTHER_NAME));
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof ExternalAllianceDetailFragment);
        ExternalAllianceDetailFragment others = (ExternalAllianceDetailFragment) game.getFragmentPager().getCurrentFragment();
        // The other alliance's description text marks that its data has loaded.
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(others.getView(), "We are the others.") != null);
        return others;
    }

    private static void click(ExternalAllianceDetailFragment screen, String rowText) throws InterruptedException {
        // The wait proves the row exists; scrollTo is then called again because the lambda's
        // result is not kept.
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(screen.getView(), rowText) != null);
        GameFixture.finger(AllianceHomeTest.scrollTo(screen.getView(), rowText));
    }
}
