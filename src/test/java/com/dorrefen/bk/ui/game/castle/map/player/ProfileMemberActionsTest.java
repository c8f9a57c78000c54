package com.dorrefen.bk.ui.game.castle.map.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The founder's buttons on another player's profile (opened from the alliance tab's invited players and
 * applicants): invite, revoke the invitation, accept or decline an application, dismiss a member.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileMemberActionsTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void anAcceptedApplicantBecomesAMemberWhomTheFounderDismisses() throws Exception {
        f = new GameFixture().loginAsAllianceFounder();
        f.server.getWorld().alliance().applicationFromNeighbour();
        Fragment profile = profileFromAllianceTab(StringIds.applicants);
        StandInAlliance alliance = f.server.getWorld().alliance();

        GameFixture.click(profile.getView(), profile.getString(StringIds.accept_applicant));
        GameFixture.waitFor(() -> alliance.members().contains(2));
        // Now a member: the profile offers the dismissal, which asks first.
        GameFixture.waitFor(() -> GameFixture.texts(profile.getView()).contains(profile.getString(StringIds.dismiss_player)));
        GameFixture.click(profile.getView(), profile.getString(StringIds.dismiss_player));
        // Its buttons read as words (looked at): Cancel keeps the member, OK dismisses him.
        android.app.Dialog asked = ShadowDialog.getLatestDialog();
        GameFixture.frames(5);
        GameFixture.save(asked.getWindow().getDecorView(), "target/dismiss-member-dialog.png");
        assertEquals("OK", ((android.widget.Button) asked.findViewById(R.id.positive_button)).getText().toString());
        assertEquals("Cancel", ((android.widget.Button) asked.findViewById(R.id.negative_button)).getText().toString());
        GameFixture.finger(asked.findViewById(R.id.negative_button));
        GameFixture.waitFor(() -> !asked.isShowing());
        assertTrue(alliance.members().contains(2));
        GameFixture.click(profile.getView(), profile.getString(StringIds.dismiss_player));
        GameFixture.finger(GameFixture.positiveButton(asked));
        GameFixture.waitFor(() -> alliance.members().isEmpty());
    }

    @Test
    public void aDeclinedApplicationEnds() throws Exception {
        f = new GameFixture().loginAsAllianceFounder();
        f.server.getWorld().alliance().applicationFromNeighbour();
        Fragment profile = profileFromAllianceTab(StringIds.applicants);

        GameFixture.click(profile.getView(), profile.getString(StringIds.decline_applicant));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        GameFixture.waitFor(() -> f.server.getWorld().alliance().applicants().isEmpty());
        // The profile is reloaded: the player may be invited now.
        GameFixture.waitFor(() -> GameFixture.texts(profile.getView()).contains(profile.getString(StringIds.invite_player)));
    }

    @Test
    public void anInvitedPlayerIsListedAndTheInvitationRevoked() throws Exception {
        f = new GameFixture().loginAsAllianceFounder();
        // The neighbour's profile (the player link) offers the invitation.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup();
        allianceTab(controller.get());
        String world = f.game.worlds.getSelectedWorld().id;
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
        assertFalse(GameFixture.texts(controller.get().getWindow().getDecorView()).contains(linked.getString(StringIds.view_error)));

        // The alliance tab's invited players list the neighbour, whose profile revokes the invitation.
        Fragment profile = profileFromAllianceTab(StringIds.invitedPlayers);
        GameFixture.click(profile.getView(), profile.getString(StringIds.revoke_invitation));
        GameFixture.waitFor(() -> alliance.invitedPlayers().isEmpty());
        GameFixture.waitFor(() -> GameFixture.texts(profile.getView()).contains(profile.getString(StringIds.invite_player)));
        assertFalse(GameFixture.texts(profile.requireActivity().getWindow().getDecorView()).contains(profile.getString(StringIds.view_error)));
    }

    private static GameActivity allianceTab(GameActivity game) throws InterruptedException {
        ((TabLayout) game.findViewById(R.id.tabs)).getTabAt(2).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceFragment);
        return game;
    }

    /** The alliance tab's invited players or applicants row, then the neighbour's row there: the neighbour's profile. */
    private Fragment profileFromAllianceTab(int listRow) throws InterruptedException {
        GameActivity game = allianceTab(Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get());
        Fragment tab = game.getFragmentPager().getCurrentFragment();
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(tab.getView(), game.getString(listRow)) != null);
        AllianceHomeTest.scrollTo(tab.getView(), game.getString(listRow)).performClick();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceInvitationsFragment);
        Fragment list = game.getFragmentPager().getCurrentFragment();
        GameFixture.waitFor(() -> list.getView() != null && GameFixture.texts(list.getView()).contains("Neighbour"));
        GameFixture.clickRow(GameFixture.findList(list.getView()), "Neighbour");
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof PlayerProfileFragment);
        Fragment profile = game.getFragmentPager().getCurrentFragment();
        GameFixture.waitFor(() -> profile.getView() != null && GameFixture.texts(profile.getView()).contains("Neighbour"));
        return profile;
    }
}
