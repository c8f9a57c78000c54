package com.dorrefen.lkclient;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.google.android.material.tabs.TabLayout;

import alliance.AllianceFragment;
import app.discussion.DiscussionListFragment;
import server.StandInWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** After the login the game screen opens on the castle, named after the habitat; its tabs switch the shown screen. */
@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

    private GameFixture fixture;

    @Before
    public void login() throws Exception {
        fixture = new GameFixture().login();
    }

    @After
    public void stopServer() {
        fixture.stop();
    }

    @Test
    public void gameOpensOnTheCastleAndSwitchesTabs() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class, fixture.gameIntent).setup().get();
        TabLayout tabs = game.findViewById(R.id.tabs);
        String habitatName = fixture.game.session.getPlayer().getHabitats().getById(StandInWorld.HABITAT_ID).getDisplayName();
        GameFixture.waitFor(() -> habitatName.equals(String.valueOf(tabs.getTabAt(0).getText())));
        assertEquals(CastleFragment.class, game.getFragmentPager().getCurrentFragment().getClass());

        tabs.getTabAt(1).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof DiscussionListFragment);
        tabs.getTabAt(2).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceFragment);
        tabs.getTabAt(0).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof CastleFragment);
    }
}
