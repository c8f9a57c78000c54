package com.dorrefen.bk.ui.game.castle.map.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import alliance.AllianceFragment;
import alliance.AllianceHomeTest;
import alliance.AllianceInvitationsFragment;
import app.support.StringIds;
import server.StandInAlliance;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The founder's buttons on another player's profile (opened from the alliance tab's invited players and
 * applicants): invite, revoke the invitation, accept or decline an application, dismiss a member.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ProfileMemberActionsTest {

    /**
     * The game fixture, set at the start of each test and stopped after it.
     */
    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    /**
     * NATIVE graphics mode makes the saved dialog screenshot render real pixels.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void anAcceptedApplicantBecomesAMemberWhomTheFounderDismisses() throws Exception {
        f = new GameFixture().loginAsAllianceFounder();
        // The application has to exist before the applicants list is opened, so that the list row
        // counts one player.
        f.server.getWorld().alliance().applicationFromNeighbour();
        Fragment profile = profileFromAllianceTab(StringIds.applicants);
        StandInAlliance alliance = f.server.getWorld().alliance();

        GameFixture.click(profile.getView(), profile.getString(StringIds.accept_applicant));
        // The neighbour's player id is 2, the same id the player link in the invitation test uses.
        GameFixture.waitFor(() -> alliance.members().contains(2));
        // Now a member: the profile offers the dismissal, which asks first.
        String dismiss = profile.getString(StringIds.dismiss_player);
        GameFixture.waitFor(() -> f.row(v -> GameFixture.texts(v).contains(dismiss + "|")) != null); // below the member's rights
        GameFixture.click(f.row(v -> GameFixture.texts(v).contains(dismiss + "|")), dismiss);
        // Its buttons read as words (looked at): Cancel keeps the member, OK dismisses him.
        android.app.Dialog asked = ShadowDialog.getLatestDialog();
        // A few frames lay the dialog out before it is saved and its buttons are read.
        GameFixture.frames(5);
        GameFixture.save(asked.getWindow().getDecorView(), "target/dismiss-member-dialog.png");
        assertEquals("OK", ((android.widget.Button) asked.findViewById(R.id.positive_button)).getText().toString());
        assertEquals("Cancel", ((android.widget.Button) asked.findViewById(R.id.negative_button)).getText().toString());
        // Cancel comes first, and the assert after it proves that declining keeps the member.
        GameFixture.finger(asked.findViewById(R.id.negative_button));
        GameFixture.waitFor(() -> !asked.isShowing());
        assertTrue(alliance.members().contains(2));
        // The same row is tapped again to reopen the confirmation, and this time OK is tapped.
        GameFixture.click(f.row(v -> GameFixture.texts(v).contains(dismiss + "|")), dismiss);
        GameFixture.finger(GameFixture.positiveButton(asked));
        // Afterwards the server's member list must be empty.
        GameFixture.waitFor(() -> alliance.members().isEmpty());
    }

    /** At 480x800 the applicant's profile shows its rows at the list's width; its decline button, tapped by a finger, asks in words. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDeclinedApplicationEnds() throws Exception {
        f = new GameFixture().loginAsAllianceFounder();
        f.server.getWorld().alliance().applicationFromNeighbour();
        Fragment profile = profileFromAllianceTab(StringIds.applicants);
        RecyclerView rows = GameFixture.findList(profile.getView());
        // These frames let the rows lay out, so their widths are final before they are compared.
        GameFixture.frames(10);
        GameFixture.save(profile.requireActivity().getWindow().getDecorView(), "target/applicant-profile.png");
        // Each row shown must be exactly as wide as the list, and a failure message gives that
        // row's texts.
        for (int i = 0; i < rows.getChildCount(); i++) {
            assertEquals(GameFixture.texts(rows.getChildAt(i)), rows.getWidth(), rows.getChildAt(i).getWidth());
        }
        String decline = profile.getString(StringIds.decline_applicant);
        // The decline button is found by its exact text among the list's text views.
        GameFixture.finger(GameFixture.findAll(rows, TextView.class).stream().filter(b -> decline.contentEquals(b.getText())).findFirst().get());
        View yes = GameFixture.positiveButton(null);
        Dialog asked = ShadowDialog.getLatestDialog();
        GameFixture.save(asked.getWindow().getDecorView(), "target/applicant-decline-dialog.png");
        // The texts are joined with "|": the title, the message, then Cancel and OK, in that
        // order.
        assertEquals("Confirm|Please confirm: Decline applicant|Cancel|OK|", GameFixture.texts(asked.getWindow().getDecorView()));
        GameFixture.finger(yes);
        // After OK the server's applicants list must empty before the profile is checked.
        GameFixture.waitFor(() -> f.server.getWorld().alliance().applicants().isEmpty());
        // The profile is reloaded: the player may be invited now.
        GameFixture.waitFor(() -> GameFixture.texts(profile.getView()).contains(profile.getString(StringIds.invite_player)));
    }

    /**
     * Reaches the neighbour's profile through a player link, invites the neighbour, then revokes
     * the invitation from the alliance tab's invited players.
     */
    @Test
    public void anInvitedPlayerIsListedAndTheInvitationRevoked() throws Exception {
        f = new GameFixture().loginAsAllianceFounder();
        // The neighbour's profile (the player link) offers the invitation.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup();
        allianceTab(controller.get());
        // The link carries the player id and the selected world's id.
        String world = f.game.worlds.getSelectedWorld().id;
        // Pausing and resuming around newIntent delivers the link to the running game screen, like
        // a tapped link, while the alliance tab is showing.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lkclient://player?2&" + world))).pause().resume();
        GameFixture.waitFor(() -> controller.get().getFragmentPager().getCurrentFragment() instanceof PlayerProfileFragment);
        Fragment linked = controller.get().getFragmentPager().getCurrentFragment();
        String invite = linked.getString(StringIds.invite_player);
        GameFixture.waitFor(() -> linked.getView() != null && GameFixture.texts(linked.getView()).contains(invite));
        GameFixture.click(linked.getView(), invite);
        StandInAlliance alliance = f.server.getWorld().alliance();
        GameFixture.waitFor(() -> alliance.invitedPlayers().contains(2));
        // The profile is shown again, now with the invitation's revocation, and tells of no error.
        GameFixture.waitFor(() -> GameFixture.texts(linked.getView()).contains(linked.getString(StringIds.revoke_invitation)));
        // The whole window is searched, so no error text may appear anywhere after the invite.
        assertFalse(GameFixture.texts(controller.get().getWindow().getDecorView()).contains(linked.getString(StringIds.view_error)));

        // The alliance tab's invited players list the neighbour, whose profile revokes the invitation.
        Fragment profile = profileFromAllianceTab(StringIds.invitedPlayers);
        GameFixture.click(profile.getView(), profile.getString(StringIds.revoke_invitation));
        GameFixture.waitFor(() -> alliance.invitedPlayers().isEmpty());
        GameFixture.waitFor(() -> GameFixture.texts(profile.getView()).contains(profile.getString(StringIds.invite_player)));
        assertFalse(GameFixture.texts(profile.requireActivity().getWindow().getDecorView()).contains(profile.getString(StringIds.view_error)));
    }

    /**
     * Selects the third tab and waits until the pager's current fragment is the AllianceFragment,
     * then returns the same activity.
     */
    private static GameActivity allianceTab(GameActivity game) throws InterruptedException {
        ((TabLayout) game.findViewById(R.id.tabs)).getTabAt(2).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceFragment);
        return game;
    }

    /** The alliance tab's invited players or applicants row, then the neighbour's row there: the neighbour's profile. */
    private Fragment profileFromAllianceTab(int listRow) throws InterruptedException {
        // Opens the fixture's own game screen, separate from any activity a test built before.
        GameActivity game = f.showGame();
        GameFixture.finger(((TabLayout) game.findViewById(R.id.tabs)).getTabAt(2).view);
        Fragment tab = f.shown(AllianceFragment.class);
        // scrollTo returns null until the row exists, so the test polls until the named row is
        // scrolled into view.
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(tab.getView(), game.getString(listRow)) != null);
        // The row must count exactly one player, which is the neighbour.
        assertTrue(GameFixture.texts(AllianceHomeTest.scrollTo(tab.getView(), game.getString(listRow))).contains("|Players: 1|")); // the neighbour
        GameFixture.finger(AllianceHomeTest.scrollTo(tab.getView(), game.getString(listRow)));
        Fragment list = f.shown(AllianceInvitationsFragment.class);
        // The list loads asynchronously, so the test waits for the neighbour's row before tapping
        // it.
        GameFixture.waitFor(() -> f.row(v -> GameFixture.texts(v).contains("Neighbour|")) != null);
        GameFixture.finger(f.row(v -> GameFixture.texts(v).contains("Neighbour|")));
        Fragment profile = f.shown(PlayerProfileFragment.class);
        // The profile is only returned once it shows the neighbour's name, so the button lookups
        // that follow find loaded rows.
        GameFixture.waitFor(() -> profile.getView() != null && GameFixture.texts(profile.getView()).contains("Neighbour"));
        return profile;
    }
}
