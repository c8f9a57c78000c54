package com.dorrefen.bk.ui.game.castle.map.player;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import app.alliance.detail.ExternalAllianceDetailFragment;
import app.habitat.info.HabitatInfoFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StandInMap;
import server.StandInWorld;

/**
 * The copy-link menu items of a player's profile and of a habitat's info put a link on the clipboard that opens the
 * player's profile or the alliance's screen when it comes to the game screen (GameActivity's link handling).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileCopyLinksTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void copiedPlayerAndAllianceLinksOpenTheirScreens() throws Exception {
        f = new GameFixture().loginAsAllianceFounder();
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup();
        f.activity = controller.get();

        PlayerProfileFragment profile = f.open(PlayerProfileFragment.newInstance(StandInMap.NEIGHBOUR_PLAYER_ID));
        GameFixture.waitFor(() -> copy(profile.getView(), R.id.copy_player_link));
        open(controller);
        GameFixture.waitFor(() -> shown() instanceof PlayerProfileFragment && shown().getView() != null
                && GameFixture.texts(shown().getView()).contains("Neighbour"));

        HabitatInfoFragment info = f.open(HabitatInfoFragment.newInstance(StandInWorld.HABITAT_ID));
        GameFixture.waitFor(() -> copy(info.getView(), R.id.copyAllianceLink));
        open(controller);
        GameFixture.waitFor(() -> shown() instanceof ExternalAllianceDetailFragment && shown().getView() != null
                && GameFixture.texts(shown().getView()).contains("The Testers"));
    }

    @Test
    public void theOwnProfilesToolbarCopiesThePlayerAndAllianceLinks() throws Exception {
        f = new GameFixture().loginAsAllianceFounder();
        Toolbar toolbar = ownProfileToolbar();
        ClipboardManager clipboard = (ClipboardManager) f.activity.getSystemService(Context.CLIPBOARD_SERVICE);

        assertTrue(toolbar.getMenu().findItem(R.id.copy_alliance_link).isVisible());
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.copy_player_link, 0));
        GameFixture.waitFor(() -> clipboard.hasPrimaryClip() && link(clipboard).startsWith("lkclient://player?" + StandInWorld.PLAYER_ID + "&"));
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.copy_alliance_link, 0));
        GameFixture.waitFor(() -> link(clipboard).startsWith("lkclient://alliance?"));
    }

    @Test
    public void theOwnProfilesToolbarOffersNoAllianceLinkWithoutAnAlliance() throws Exception {
        f = new GameFixture().login();
        Toolbar toolbar = ownProfileToolbar();
        assertTrue(toolbar.getMenu().findItem(R.id.copy_player_link).isVisible());
        assertFalse(toolbar.getMenu().findItem(R.id.copy_alliance_link).isVisible());
    }

    /** The game screen's toolbar once the drawer's first entry, the player's own profile, shows on the alliance tab. */
    private Toolbar ownProfileToolbar() throws InterruptedException {
        f.activity = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        Toolbar toolbar = f.activity.findViewById(R.id.toolbar);
        GameFixture.waitFor(() -> toolbar.getNavigationIcon() != null);
        toolbar.getChildAt(0).performClick();
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) f.activity.findViewById(R.id.drawerSlider)).getChildAt(0)).getChildAt(0);
        GameFixture.waitFor(() -> rows.getChildCount() > 1);
        rows.getChildAt(1).performClick();
        GameFixture.waitFor(() -> shown() instanceof PlayerProfileFragment && toolbar.getMenu().findItem(R.id.copy_player_link) != null);
        return toolbar;
    }

    /** The link on the clipboard: its last line, after the names. */
    private static String link(ClipboardManager clipboard) {
        String[] lines = clipboard.getPrimaryClip().getItemAt(0).getText().toString().split("\n");
        return lines[lines.length - 1];
    }

    /** Taps the menu item of the screen's list header that has it (the list laid out whole first); false while none has. */
    private static boolean copy(View screen, int item) {
        if (GameFixture.findList(screen) == null) {
            return false;
        }
        GameFixture.fields(GameFixture.findList(screen));
        for (Toolbar header : GameFixture.findAll(screen, Toolbar.class)) {
            if (header.getMenu().findItem(item) != null) {
                return header.getMenu().performIdentifierAction(item, 0);
            }
        }
        return false;
    }

    /** Sends the link on the clipboard (its last line, after the names) to the game screen on its alliance tab, as a tapped link. */
    private void open(ActivityController<GameActivity> controller) throws InterruptedException {
        ((TabLayout) f.activity.findViewById(R.id.tabs)).getTabAt(2).select();
        GameFixture.waitFor(() -> shown() instanceof alliance.AllianceFragment);
        ClipboardManager clipboard = (ClipboardManager) f.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        String[] lines = clipboard.getPrimaryClip().getItemAt(0).getText().toString().split("\n");
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(lines[lines.length - 1]))).pause().resume();
    }

    private androidx.fragment.app.Fragment shown() {
        return f.activity.getFragmentPager().getCurrentFragment();
    }
}
