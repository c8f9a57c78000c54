package com.dorrefen.lkclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.InvitedFriends;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.newsletter.NewsletterFragment;
import com.dorrefen.bk.view.dialog.BkDialog2;

import app.events3.ServerEvent;
import app.invite.FriendsInviteFragment;
import app.presenter.base.RegistrationInstructionsFragment;
import app.support.MenuIds;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.StandInOptions;

/** The social and support jobs (friend invites, help, newsletter), opened as the game screen opens them. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest {

    private GameFixture f;
    private GameActivity game;

    @Before
    public void login() throws Exception {
        f = new GameFixture().login();
        game = f.showGame();
    }

    @After
    public void stopServer() {
        f.stop();
    }

    @Test
    public void aFriendIsInvitedWithTheLinkTheServerMade() throws Exception {
        // A share app on the device (the world's default values carry the invite link of each share provider).
        ResolveInfo shareApp = new ResolveInfo();
        shareApp.activityInfo = new ActivityInfo();
        shareApp.activityInfo.packageName = "org.example.share";
        shareApp.activityInfo.name = "org.example.share.ShareActivity";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), shareApp);
        ModalActivity friendsHost = openFromDrawer("Friend invite tasks");
        clickRow(GameFixture.findList(screen(friendsHost).getView()), "Invite friends");
        ModalActivity inviteHost = modal(shadowOf(friendsHost).getNextStartedActivity());
        assertEquals(FriendsInviteFragment.class, screen(inviteHost).getClass());
        GameFixture.waitFor(() -> GameFixture.texts(screen(inviteHost).getView()).contains(
                "Invite your friends to play in this world with you: send them your invite link through one of your apps.|")); // the header tells what the screen is for
        assertTrue(GameFixture.texts(screen(friendsHost).getView()).contains("|Friends|Friends rewards|Invite friends|")); // the actions' header
        assertTrue(GameFixture.texts(screen(inviteHost).getView()).contains("|Invite with|WhatsApp|Messenger|Facebook|More|")); // the apps to invite with
        clickRow(GameFixture.findList(screen(inviteHost).getView()), "More");
        Intent[] chooser = new Intent[1];
        GameFixture.waitFor(() -> chooser[0] != null || (chooser[0] = started(inviteHost, Intent.ACTION_CHOOSER)) != null);
        Intent shared = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("org.example.share", shared.getPackage());
        List<String> links = StandInOptions.friendLinks(f.server.getWorld());
        assertEquals(1, links.size());
        assertEquals(links.get(0), shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void invitedFriendsAreSortedByNameFromTheSortMenu() throws Exception {
        ModalActivity friendsHost = openFromDrawer("Friend invite tasks");
        RecyclerView list = GameFixture.findList(screen(friendsHost).getView());
        GameFixture.waitFor(() -> friendNicks(list).equals(List.of("Rowan", "Ada"))); // by points, the default
        Menu menu = ((Toolbar) friendsHost.findViewById(MenuIds.TOOLBAR)).getMenu();
        assertFalse(menu.findItem(MenuIds.action_sort_hidden).isVisible()); // the shared menu's sorting that friends lack
        assertTrue(menu.findItem(MenuIds.invitedFriendsSortPoints).isChecked());
        GameFixture.chooseInMenu(friendsHost, "Sort by name");
        assertEquals(InvitedFriends.Sorting.NAME, InvitedFriends.SortingPrefs.getSorting());
        GameFixture.waitFor(() -> menu.findItem(MenuIds.invitedFriendsSortName).isChecked());
        GameFixture.waitFor(() -> friendNicks(list).equals(List.of("Ada", "Rowan"))); // the rows are bound again, by name
    }

    /** The invited friends' names (of the stand-in world's friends) as the friends list shows them, in order. */
    private static List<String> friendNicks(RecyclerView list) {
        List<String> nicks = new java.util.ArrayList<>();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20)); // the next frame lays the list out
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            for (TextView text : row == null ? List.<TextView>of() : GameFixture.findAll(row.itemView, TextView.class)) {
                if (List.of("Rowan", "Ada").contains(text.getText().toString())) {
                    nicks.add(text.getText().toString());
                }
            }
        }
        return nicks;
    }

    @Test
    public void theRegistrationGuideFromTheAccountScreenStepsToItsEnd() throws Exception {
        GameFixture.finger(f.start.findViewById(R.id.info_button)); // the start screen's account button
        ModalActivity accountHost = modal(shadowOf(f.start).getNextStartedActivity());
        // the contact row (the account's header also offers "Contact support": the support chat)
        View contact = GameFixture.row(GameFixture.findList(screen(accountHost).getView()), "ContactSection", 0);
        GameFixture.finger(GameFixture.findAll(contact, TextView.class).stream().filter(t -> "Contact support".contentEquals(t.getText())).findFirst().get());
        ModalActivity guideHost = modal(shadowOf(accountHost).getNextStartedActivity());
        assertEquals(RegistrationInstructionsFragment.class, screen(guideHost).getClass());
        View guide = screen(guideHost).getView();
        TextView description = guide.findViewById(R.id.description_text);
        assertEquals("Open the account screen from the start screen.", description.getText().toString());
        assertEquals(View.INVISIBLE, guide.findViewById(R.id.back_button).getVisibility()); // no step before the first
        for (int step = 2; step <= 5; step++) {
            GameFixture.finger(guide.findViewById(R.id.next_button));
        }
        assertEquals("Your account is registered: log in with it on any device.", description.getText().toString());
        GameFixture.finger(guide.findViewById(R.id.next_button)); // the last step's finish
        assertTrue(guideHost.isFinishing());
    }

    @Test
    public void theNewsletterFromAnEventsLinkOpensWithTheLoginAndClosesAtItsReturnPage() throws Exception {
        // On the messages tab (the castle tab would wait for its habitat's first drawn frame), an event dialog's
        // action to the newsletter's subscription site, as the events' dialogs hand it on.
        GameFixture.finger(((TabLayout) game.findViewById(R.id.tabs)).getTabAt(1).view);
        GameFixture.waitFor(() -> !(game.getFragmentPager().getCurrentFragment() instanceof CastleFragment));
        f.game.getEventManager().navigate(game, new NewsletterAction("https://newsletter.standin.invalid/subscribe"));
        ModalActivity host = modal(started(game, NewsletterFragment.class));
        WebView page = GameFixture.find(screen(host).getView(), WebView.class);
        Uri url = Uri.parse(shadowOf(page).getLastLoadedUrl());
        assertEquals("newsletter.standin.invalid", url.getHost());
        assertEquals(f.game.accountManager.getAccount().getLoginId(), url.getQueryParameter("loginId"));
        // The page goes on to the return page it was given: the game updates its session and closes the screen.
        String returnPage = url.getQueryParameter("returnURL");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, new PageRequest(Uri.parse(returnPage)));
        GameFixture.waitFor(host::isFinishing);
    }

    /** The newsletter's action of an event dialog (MicroSubscriptionSite with its link). */
    private static final class NewsletterAction implements BkDialog2.DialogAction {
        private final String link;

        NewsletterAction(String link) {
            this.link = link;
        }

        @Override public int getFlags() { return 0; }
        @Override public String getScreen() { return "MicroSubscriptionSite"; }
        @Override public String getLink() { return link; }
        @Override public int getAction() { return 0; }
        @Override public BkDialog2 getDialog() { return null; }
        @Override public ServerEvent getEvent() { return null; }
        @Override public Object getPayload() { return null; }
    }

    /** A web page's navigation to a url (main frame, by the page). */
    private static final class PageRequest implements WebResourceRequest {
        private final Uri url;

        PageRequest(Uri url) {
            this.url = url;
        }

        @Override public Uri getUrl() { return url; }
        @Override public boolean isForMainFrame() { return true; }
        @Override public boolean isRedirect() { return false; }
        @Override public boolean hasGesture() { return false; }
        @Override public String getMethod() { return "GET"; }
        @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
    }

    /** Taps by a finger the drawer's item with this title and returns the host of the modal screen that it opens. */
    private ModalActivity openFromDrawer(String title) throws InterruptedException {
        f.fingerDrawer(title);
        return (ModalActivity) GameFixture.showModal(game).requireActivity();
    }

    /** The next modal screen of this type that the activity started (others, such as permission requests, are passed over). */
    private static Intent started(android.app.Activity host, Class<?> screen) {
        for (Intent next = shadowOf(host).getNextStartedActivity(); next != null; next = shadowOf(host).getNextStartedActivity()) {
            if (screen.equals(next.getSerializableExtra("fragment-class"))) {
                return next;
            }
        }
        throw new AssertionError("No " + screen.getSimpleName() + " opened");
    }

    /** The next activity that the host started with this action (others, such as permission requests, are passed over). */
    private static Intent started(ModalActivity host, String action) {
        for (Intent next = shadowOf(host).getNextStartedActivity(); next != null; next = shadowOf(host).getNextStartedActivity()) {
            if (action.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    private static ModalActivity modal(Intent intent) {
        return Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
    }

    private static Fragment screen(ModalActivity host) {
        return host.getSupportFragmentManager().findFragmentByTag("modal_fragment");
    }

    /** Taps the list's row that shows this text, once the list has rows. */
    private static void clickRow(RecyclerView list, String text) throws InterruptedException {
        GameFixture.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        GameFixture.clickRow(list, text);
    }
}
