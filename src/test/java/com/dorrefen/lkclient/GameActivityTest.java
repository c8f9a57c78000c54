package com.dorrefen.lkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.graphics.PixelFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.game.castle.map.player.ranking.RankingOverviewFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.eventshop.EventShopBuildingFragment;
import com.dorrefen.bk.ui.main.gameoptions.GameOptionsFragment;
import com.dorrefen.bk.ui.main.gameoptions.worldselection.WorldSelectionFragment;
import com.dorrefen.bk.ui.main.gemstone.GemstoneBuildingFragment;
import com.dorrefen.bk.ui.main.goldshop.GoldShopFragment;
import com.dorrefen.bk.ui.main.guestaccount.GuestAccountFragment;
import com.dorrefen.bk.ui.main.heroes.overview.LordOverviewFragment;
import com.dorrefen.bk.ui.main.heroes.upgradepieces.UpgradePiecesFragment;
import com.dorrefen.bk.ui.main.highlightedhabitats.HighlightedHabitatsFragment;
import com.dorrefen.bk.ui.main.playerbuilding.PlayerBuildingDetailedFragment;
import com.dorrefen.bk.ui.main.support.SupportIdFragment;
import com.dorrefen.bk.ui.main.notepad.noteslist.NotesListFragment;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.google.android.material.tabs.TabLayout;
import com.helpshift.Helpshift;

import alliance.AllianceFragment;
import app.events.presenter.EventsFragment;
import app.helpshift.HelpshiftSupport;
import app.status.StatusFragment;
import friends.FriendsFragment;
import rankings.PlayerRankingsFragment;
import app.massaction.MassActionListFragment;
import app.inbox.InboxFragment;
import app.discussion.DiscussionListFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import server.StandInMap;

/**
 * After the login the game screen opens on the castle; its tabs switch the shown screen,
 * and the toolbar's drawer button opens the drawer with its entries.
 */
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
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof CastleFragment);
        assertEquals(CastleFragment.class, game.getFragmentPager().getCurrentFragment().getClass());
        assertNull(((Toolbar) game.findViewById(R.id.toolbar)).getTitle()); // not the app's label; the title view shows titles

        tabs.getTabAt(1).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof InboxFragment);
        tabs.getTabAt(2).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceFragment);
        tabs.getTabAt(0).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof CastleFragment);
    }

    /**
     * The messages tab counts the unread discussions the inbox reads (the neighbour wrote one); reselecting the tab
     * takes the screen pushed over its root away.
     */
    @Test
    public void theMessagesTabCountsUnreadDiscussionsAndReselectingItReturnsToItsRoot() throws Exception {
        fixture.server.getDiscussions().receive(StandInMap.NEIGHBOUR_PLAYER_ID, "Hello", "Hello, neighbour");
        GameActivity game = Robolectric.buildActivity(GameActivity.class, fixture.gameIntent).setup().get();
        TabLayout tabs = game.findViewById(R.id.tabs);
        tabs.getTabAt(1).select();
        GameFixture.waitFor(() -> tabs.getTabAt(1).getText().toString().endsWith("(1)"));
        assertFalse(tabs.getTabAt(0).getText().toString().contains("("));

        Object inbox = game.getFragmentPager().getCurrentFragment();
        game.getFragmentPager().getCurrentFragment().attachChild(DiscussionListFragment.newInstance(1));
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof DiscussionListFragment);
        tabs.getTabAt(1).select(); // again
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() == inbox);
    }

    @Test
    public void theToolbarsDrawerButtonOpensTheDrawerWithItsEntries() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class, fixture.gameIntent).setup().get();
        Toolbar toolbar = game.findViewById(R.id.toolbar);
        DrawerLayout drawer = game.findViewById(R.id.drawerLayout);
        List<Integer> drawerStates = new ArrayList<>();
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
                drawerStates.add(newState);
            }
        });
        GameFixture.waitFor(() -> toolbar.getNavigationIcon() != null);
        toolbar.getChildAt(0).performClick(); // the navigation (drawer) button
        assertEquals(List.of(DrawerLayout.STATE_SETTLING), drawerStates);
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) game.findViewById(R.id.drawerSlider)).getChildAt(0)).getChildAt(0);
        assertTrue(rows.getChildCount() > 10);
    }

    /** At 480x800: the open drawer's entries lie on an opaque sheet over the castle, and a finger's tap on two of them opens their screens. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOpenDrawersEntriesReadOnItsSheetAndOpenTheirScreens() throws Exception {
        GameActivity game = fixture.showGame();
        View slider = game.findViewById(R.id.drawerSlider);
        assertEquals(GemstoneBuildingFragment.class, openFromDrawerByFinger(game, "Gemstone hall"));
        assertEquals(PixelFormat.OPAQUE, slider.getBackground().getOpacity()); // the castle's buttons do not show through
        assertEquals(EventShopBuildingFragment.class, openFromDrawerByFinger(game, "Event shop"));
    }

    /** Opens the drawer by a finger on the toolbar's drawer button, then taps the entry with this title: the modal screen it opens. */
    private Object openFromDrawerByFinger(GameActivity game, String title) throws Exception {
        Toolbar toolbar = game.findViewById(R.id.toolbar);
        GameFixture.waitFor(() -> toolbar.getNavigationIcon() != null);
        GameFixture.finger(toolbar.getChildAt(0));
        GameFixture.frames(30); // the drawer slides open (its entries then show on the screen, for the finger)
        GameFixture.save(game.getWindow().getDecorView(), "target/drawer-open.png");
        GameFixture.finger(GameFixture.findAll(game.findViewById(R.id.drawerSlider), TextView.class).stream()
                .filter(row -> row.getText().toString().startsWith(title)).findFirst().get());
        GameFixture.frames(30); // the drawer closes
        return fixture.nextModalScreen();
    }

    /** The drawer's Logout, by a finger: the start screen shows again, out of the world; its Play logs in again. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void logoutLeavesTheWorldForTheStartScreen() throws Exception {
        EventBus.getDefault().unregister(fixture.start); // launchGame finished the start screen: a device destroys it
        GameActivity game = fixture.showGame();
        shadowOf(game).clearNextStartedActivities();
        fixture.fingerDrawer("Logout");
        assertTrue(GameFixture.texts(game.findViewById(R.id.drawerSlider)).endsWith("|Exit|Logout|")); // under its group's header
        assertTrue(game.isFinishing());
        assertFalse(fixture.game.session.isConnected());
        LkActivity start = Robolectric.buildActivity(LkActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        GameFixture.waitFor(start.findViewById(R.id.play_button)::isEnabled);
        assertFalse(start.isFinishing()); // the start screen shows
        assertFalse(fixture.game.session.isConnected());
        android.widget.ImageView background = start.findViewById(R.id.background);
        for (int i = 0; i < 300 && background.getDrawable() == null; i++) {
            GameFixture.frames(1); // Picasso hands the background over in batches, 200 ms apart
        }
        GameFixture.frames(20);
        GameFixture.save(start.getWindow().getDecorView(), "target/start-after-logout.png");
        GameFixture.finger(start.findViewById(R.id.play_button));
        GameFixture.waitFor(() -> fixture.game.session.isConnected());
        Intent started;
        do {
            started = shadowOf(start).getNextStartedActivity();
        } while (started != null && started.getComponent() == null); // past the notification permission's request
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
    }

    /**
     * Every drawer entry the stand-in's world shows opens its own screen, in the drawer's order: a screen on a
     * tab's stack, a modal one, a link or the help dialog. Headers and the support chat (Helpshift's stand-in shows
     * no screen) open nothing; logout, the last entry, is tapped by {@link #logoutLeavesTheWorldForTheStartScreen}.
     */
    @Test
    public void drawerEntriesOpenTheirScreens() throws Exception {
        GameActivity game = Robolectric.buildActivity(GameActivity.class, fixture.gameIntent).setup().get();
        ViewGroup rows = (ViewGroup) ((ViewGroup) ((ViewGroup) game.findViewById(R.id.drawerSlider)).getChildAt(0)).getChildAt(0);
        GameFixture.waitFor(() -> rows.getChildCount() > 10);
        shadowOf(game).clearNextStartedActivities();
        List<Object> opened = new ArrayList<>();
        for (int i = 1; i < rows.getChildCount() - 1; i++) {
            Object shown = game.getFragmentPager().getCurrentFragment();
            Dialog dialog = ShadowDialog.getLatestDialog();
            rows.getChildAt(i).performClick();
            // as a device's frames do: the drawer closes and the tabs' pager scrolls to the entry's tab (a scroll left
            // pending would end whenever the clock next moves, and can settle the pager on the page it still shows)
            GameFixture.frames(30);
            // an entry's screen may open after a request (a loading dialog first); headers open nothing
            for (int wait = 0; wait < 40 && game.getFragmentPager().getCurrentFragment() == shown
                    && shadowOf(game).peekNextStartedActivity() == null && !showsMessage(dialog); wait++) {
                GameFixture.waitFor(() -> true);
                Thread.sleep(50);
            }
            Intent started = shadowOf(game).getNextStartedActivity();
            if (game.getFragmentPager().getCurrentFragment() != shown) {
                opened.add(game.getFragmentPager().getCurrentFragment().getClass());
            } else if (started != null) {
                opened.add(started.hasExtra("fragment-class") ? started.getSerializableExtra("fragment-class") : started.getDataString());
            } else if (showsMessage(dialog)) {
                opened.add(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString());
            }
        }
        assertEquals(List.of(PlayerProfileFragment.class, CastleFragment.class, PlayerRankingsFragment.class,
                RankingOverviewFragment.class, GemstoneBuildingFragment.class, PlayerBuildingDetailedFragment.class,
                RankingOverviewFragment.class, PlayerBuildingDetailedFragment.class /* the event building */,
                EventShopBuildingFragment.class, LordOverviewFragment.class, RankingOverviewFragment.class, UpgradePiecesFragment.class, app.tournament.TournamentDetailsFragment.class,
                MassActionListFragment.class, EventsFragment.class, NotesListFragment.class, HighlightedHabitatsFragment.class,
                StatusFragment.class, GuestAccountFragment.class, WorldSelectionFragment.class, GameOptionsFragment.class, GoldShopFragment.class,
                SupportIdFragment.class, "https://forum.example.invalid/", FriendsFragment.class,
                game.getString(R.string.url_terms_html_title), InboxFragment.class,
                game.getString(R.string.game_help_text)), opened);
    }

    /** The drawer's Support, tapped by a finger, reaches the support chat (Helpshift), set up at the application's start. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    public void theDrawersSupportOpensTheSupportChat() throws Exception {
        assertTrue(HelpshiftSupport.isEnabled());
        GameActivity game = fixture.showGame();
        Toolbar toolbar = game.findViewById(R.id.toolbar);
        DrawerLayout drawer = game.findViewById(R.id.drawerLayout);
        GameFixture.waitFor(() -> toolbar.getNavigationIcon() != null);
        GameFixture.finger(toolbar.getChildAt(0)); // the drawer button
        for (int i = 0; i < 40 && !drawer.isDrawerOpen(GravityCompat.START); i++) {
            drawer.computeScroll(); // the drawer slides in as a device's frames draw it
            GameFixture.frames(1);
        }
        View row = GameFixture.findAll(game.findViewById(R.id.drawerSlider), TextView.class).stream()
                .filter(text -> text.getText().toString().equals("Support")).findFirst().get();
        ((ScrollView) row.getParent().getParent()).scrollTo(0, row.getTop()); // the drawer's rows scrolled to it
        GameFixture.finger(row);
        assertEquals("conversation", Helpshift.shown());
        // the chat speaks the device's language
        assertEquals(game.getResources().getConfiguration().getLocales().get(0).getLanguage(), Helpshift.language());
    }

    /** The drawer's Help, at its end, tapped by a finger: its dialog tells what the tabs and the drawer are for, and where Support is. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theDrawersHelpTellsWhatTheTabsAndTheDrawerAreFor() throws Exception {
        fixture.showGame();
        Dialog before = ShadowDialog.getLatestDialog();
        fixture.fingerDrawer("Help");
        GameFixture.waitFor(() -> showsMessage(before));
        Dialog help = ShadowDialog.getLatestDialog();
        GameFixture.frames(10);
        GameFixture.save(help.getWindow().getDecorView(), "target/drawer-help.png");
        assertEquals("The first tab, named after your castle, shows the castle with its buildings, and the map. The Messages tab "
                + "holds your messages, discussions and reports. The Alliance tab shows your alliance and its members; without one, "
                + "you can found an alliance there.\nThe Menu button at the top left opens the menu with your profile, castles, "
                + "rankings, heroes, actions and account. To contact support, tap Support under Options in that menu.",
                ((TextView) help.findViewById(R.id.dialog_message)).getText().toString());
    }

    /** A dialog with a message shows, other than the given one. */
    private static boolean showsMessage(Dialog before) {
        Dialog latest = ShadowDialog.getLatestDialog();
        return latest != before && latest != null && latest.findViewById(R.id.dialog_message) != null;
    }

    @Test
    public void linksAndNotificationsOpenTheirScreensAndBackReturns() throws Exception {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class, fixture.gameIntent).setup();
        GameActivity game = controller.get();
        ((TabLayout) game.findViewById(R.id.tabs)).getTabAt(2).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceFragment);
        String world = fixture.game.worlds.getSelectedWorld().id;

        Bundle newMessage = new Bundle(); // a push notification of type 1 (new message)
        newMessage.putInt("type", 1);
        newMessage.putInt("worldId", Integer.parseInt(world));
        controller.newIntent(new Intent().putExtra("bundle", newMessage)).pause().resume();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof InboxFragment);

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("lkclient://player?1&" + world))).pause().resume();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof PlayerProfileFragment);

        game.getOnBackPressedDispatcher().onBackPressed(); // pops the profile
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceFragment);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // a device is up for longer than the 2 s
        game.getOnBackPressedDispatcher().onBackPressed(); // the exit prompt
        assertFalse(game.isFinishing());
        game.getOnBackPressedDispatcher().onBackPressed(); // a second back within 2 s restarts the game
        assertTrue(game.isFinishing());
    }
}
