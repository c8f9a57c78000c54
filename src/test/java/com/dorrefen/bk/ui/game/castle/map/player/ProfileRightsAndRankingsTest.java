/*
 * Opens the own player profile from a player link and checks its rights row and its rankings row.
 * The alliance is created on the server fixture before login, with the player's id as its founder,
 * so the state that login loads already has the player in an alliance. The game activity is built
 * here and its controller is kept, so the link can be delivered later as a new intent. The rights
 * icon's tap only records a started-for-result intent; the test builds the modal member-rights
 * screen from that intent itself, and finds its rights list with section(). The rankings row is
 * then clicked on the same profile, and the pager must switch to the rankings screen.
 */
package com.dorrefen.bk.ui.game.castle.map.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.google.android.material.tabs.TabLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.view.BkIconsValuesView;
import com.dorrefen.lkclient.GameFixture;

import alliance.AllianceFragment;
import alliance.AllianceMembersTest;
import app.alliance.permission.PlayerPermissionFragment;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;
import app.ui.base.ResultSink;
import app.ui.base.SectionList;
import rankings.PlayerRankingsFragment;
import server.StandInWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The player profile's rights row and rankings row (the member rights and the player's rankings screens). */
@RunWith(RobolectricTestRunner.class)
public class ProfileRightsAndRankingsTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileOpensTheFoundersRightsAndThePlayersRankings() throws Exception {
        f = new GameFixture();
        // Done before login, so the loaded session already holds the alliance that the profile's
        // rights row and the member rights read.
        f.server.getWorld().alliance().create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        f.login();
        // setup() creates, starts and resumes the activity; the controller is kept for the
        // newIntent call below.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup();
        GameActivity game = controller.get();
        ((TabLayout) game.findViewById(R.id.tabs)).getTabAt(2).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceFragment);
        // The player link opens the own profile.
        String world = f.game.worlds.getSelectedWorld().id;
        // newIntent hands the link to the running activity, and pause and resume then run it
        // through one more lifecycle cycle; the wait below confirms that the pager switches to the
        // profile.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lkclient://player?1&" + world))).pause().resume();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof PlayerProfileFragment);
        Fragment profile = game.getFragmentPager().getCurrentFragment();
        // The profile's content is filled in after it is shown, so its rights icon view is polled
        // for before anything is counted.
        GameFixture.waitFor(() -> GameFixture.find(profile.getView(), BkIconsValuesView.class) != null);
        // The rights row shows each right, granted or not: the founder holds all eleven.
        GameFixture.frames(30); // the icons load once drawn
        // Polled rather than asserted once, because the icons are only in place after drawing;
        // eleven granted icons is the founder's full set.
        GameFixture.waitFor(() -> AllianceMembersTest.rightsShown(profile, DrawableIds.ic_permission_granted).size() == 11);
        GameFixture.save(game.getWindow().getDecorView(), "target/own-profile-rights.png");
        assertTrue(GameFixture.texts(profile.getView()).startsWith("About the player|Tester|")); // the profile's header

        // A rights icon opens the member rights: the alliance's ten (the treasurer's needs regions), ticked for the
        // founder; the own rights take no tap.
        GameFixture.finger(GameFixture.find(profile.getView(), BkIconsValuesView.class));
        // Robolectric launches no activity: the shadow only records the intent started for a
        // result, and it is taken off that queue here.
        Intent rights = shadowOf(game).getNextStartedActivityForResult().intent;
        // The modal host learns which screen to show from the fragment-class extra.
        assertEquals(PlayerPermissionFragment.class, rights.getSerializableExtra("fragment-class"));
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, rights).setup().get();
        // The modal host holds its screen under the modal_fragment tag, which this lookup depends
        // on.
        Fragment screen = host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.waitFor(() -> section(screen, "PlayerPermissionSection") != null);
        // Ten rights rows against the eleven icons on the profile; itemCount2 is the section's row
        // count.
        assertEquals(10, section(screen, "PlayerPermissionSection").itemCount2());
        CompoundButton tick = GameFixture.find(screen.getView(), CompoundButton.class);
        // The box is tapped before it is checked: a founder's box that is still ticked after a tap
        // shows that the own rights ignore it.
        GameFixture.finger(tick);
        assertTrue(tick.isChecked());
        // Ends any running drawable state animations, so the saved image shows each box's final
        // state.
        host.getWindow().getDecorView().jumpDrawablesToCurrentState();
        GameFixture.save(host.getWindow().getDecorView(), "target/own-rights.png");

        // The rankings row shows the player's rankings.
        GameFixture.clickRow(GameFixture.findList(profile.getView()), profile.getString(StringIds.rankings)); // below the rights
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof PlayerRankingsFragment);
    }

    /**
     * Returns the first section whose class simple name equals type, or null if the view, the
     * list, the adapter or a match is missing. This lets waitFor poll it while the screen is still
     * loading. The adapter is cast to ResultSink to reach its sections.
     */
    private static Section section(Fragment screen, String type) {
        RecyclerView list = screen.getView() == null ? null : GameFixture.findList(screen.getView());
        SectionList sections = list == null || list.getAdapter() == null ? null : ((ResultSink) list.getAdapter()).getSections();
        for (int i = 0; sections != null && i < sections.size(); i++) {
            if (sections.getSection(i).getClass().getSimpleName().equals(type)) {
                return sections.getSection(i);
            }
        }
        return null;
    }
}
