package com.dorrefen.bk.ui.game.castle.map.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import com.google.android.material.tabs.TabLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.view.BkIconsValuesView;
import com.dorrefen.lkclient.GameFixture;

import alliance.AllianceFragment;
import app.alliance.permission.PlayerPermissionFragment;
import app.section.Section;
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

/** The player profile's rights row and rankings row (the member rights and the player's rankings screens). */
@RunWith(RobolectricTestRunner.class)
public class ProfileRightsAndRankingsTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void profileOpensTheFoundersRightsAndThePlayersRankings() throws Exception {
        f = new GameFixture();
        f.server.getWorld().alliance().create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        f.login();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup();
        GameActivity game = controller.get();
        ((TabLayout) game.findViewById(R.id.tabs)).getTabAt(2).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceFragment);
        // The player link opens the own profile.
        String world = f.game.worlds.getSelectedWorld().id;
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lkclient://player?1&" + world))).pause().resume();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof PlayerProfileFragment);
        Fragment profile = game.getFragmentPager().getCurrentFragment();
        GameFixture.waitFor(() -> GameFixture.find(profile.getView(), BkIconsValuesView.class) != null);

        // A rights icon opens the member rights: the founder holds all eleven.
        GameFixture.find(profile.getView(), BkIconsValuesView.class).performClick();
        Intent rights = shadowOf(game).getNextStartedActivityForResult().intent;
        assertEquals(PlayerPermissionFragment.class, rights.getSerializableExtra("fragment-class"));
        ModalActivity host = Robolectric.buildActivity(ModalActivity.class, rights).setup().get();
        Fragment screen = host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        GameFixture.waitFor(() -> section(screen, "PermissionsSection") != null);
        assertEquals(11, section(screen, "PermissionsSection").itemCount2());

        // The rankings row shows the player's rankings.
        GameFixture.clickRow(GameFixture.findList(profile.getView()), profile.getString(StringIds.rankings)); // below the rights
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof PlayerRankingsFragment);
    }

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
