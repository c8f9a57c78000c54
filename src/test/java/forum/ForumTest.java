package forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.alliance.detail.ExternalAllianceDetailFragment;
import app.forum.ForumThreadFragment;
import app.inbox.InboxFragment;
import app.ui.base.FragmentRequest;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import server.StandInForum;
import server.StandInWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The alliance forum on the stand-in server, opened from the messages tab's forum rows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ForumTest {
    private GameFixture f;
    private GameActivity game;

    @Before
    public void start() throws Exception {
        f = new GameFixture();
        f.server.getWorld().alliance().create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        forum("ForumAction/createForumThread", "topic", "Plans", "content", "Meet at dawn");
        f.login();
        game = f.showGame();
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theInboxForumRowListsTheThreadsAndAThreadOpensWithItsPosts() throws Exception {
        openThread("Plans");
        f.activity = game;
        GameFixture.waitFor(() -> post("Meet at dawn") != null);
        // a tap on the post's header shows its actions and a second hides them; the author's alliance opens from there
        GameFixture.finger(post("Meet at dawn").findViewById(R.id.messageHeader));
        assertTrue(post("Meet at dawn").findViewById(R.id.messageActions).isShown());
        GameFixture.finger(post("Meet at dawn").findViewById(R.id.messageHeader));
        assertFalse(post("Meet at dawn").findViewById(R.id.messageActions).isShown());
        GameFixture.finger(post("Meet at dawn").findViewById(R.id.messageHeader));
        GameFixture.finger(post("Meet at dawn").findViewById(R.id.showAuthorAllianceButton));
        f.shown(ExternalAllianceDetailFragment.class);
    }

    /** The shown thread's row of the post with this text, scrolled into view, or null. */
    private View post(String text) {
        return f.row(row -> GameFixture.texts(row).contains(text + "|"));
    }

    @Test
    public void aThreadWrittenFromTheListsButtonIsCreatedAndListed() throws Exception {
        ForumThreadListFragment list = openList();
        GameFixture.finger(GameFixture.fab(list.getView(), 0));
        ModalActivity modal = GameFixture.picker(game);
        Intent compose = shadowOf(game).getNextStartedActivityForResult().intent;
        View screen = modal.getSupportFragmentManager().findFragmentByTag("modal_fragment").getView();
        GameFixture.waitFor(() -> fields(screen).size() == 2);
        fields(screen).get(0).setText("Orders");
        fields(screen).get(1).setText("Hold the line");
        GameFixture.finger(GameFixture.fab(screen, 0));
        GameFixture.waitFor(() -> shadowOf(modal).getResultCode() == Activity.RESULT_OK);

        shadowOf(game).receiveResult(compose, Activity.RESULT_OK, new Intent());
        GameFixture.waitFor(() -> rowWith(list.getView(), "Orders") != null);
        assertEquals(2, threads().count());
    }

    /** The thread's button menu (looked at): its two buttons show apart, each with its word; toggle read marks it as favourite, Reply opens the post's screen. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theThreadsButtonMarksItAsFavourite() throws Exception {
        ForumThreadFragment screen = openThread("Plans");
        GameFixture.waitFor(() -> screen.getView().findViewById(R.id.toggleReadButton) != null);
        GameFixture.openMenu(screen.getView());
        GameFixture.save(game.getWindow().getDecorView(), "target/forum-thread-menu.png");
        com.github.clans.fab.FloatingActionButton toggle = screen.getView().findViewById(R.id.toggleReadButton);
        com.github.clans.fab.FloatingActionButton reply = screen.getView().findViewById(R.id.refreshButton);
        assertEquals("Mark read", toggle.getLabelText());
        assertEquals("Reply", reply.getLabelText());
        GameFixture.tapMenuButton(screen.getView(), R.id.toggleReadButton);
        GameFixture.waitFor(() -> thread("1").get("isFavorite").toJavaObject().equals(true));
        GameFixture.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the thread's reload
        GameFixture.tapMenuButton(screen.getView(), R.id.refreshButton);
        GameFixture.waitFor(() -> shadowOf(game).peekNextStartedActivityForResult() != null);
        assertEquals(post.ForumPostFragment.class, shadowOf(game).getNextStartedActivityForResult().intent.getSerializableExtra("fragment-class"));
    }

    @Test
    public void aModeratorClosesTheThreadFromItsMenuAndReopensIt() throws Exception {
        openThread("Plans");
        GameFixture.waitFor(() -> rowWith(current().getView(), "Meet at dawn") != null);
        Menu menu = game.<Toolbar>findViewById(R.id.toolbar).getMenu();
        GameFixture.waitFor(() -> shownItems(menu, R.id.closeThreadItem) > 0);
        assertEachItemOnce(menu, R.id.closeThreadItem);
        assertEquals(0, shownItems(menu, R.id.reopenThreadItem));
        GameFixture.chooseInMenu(game, game.getString(R.string.close));
        GameFixture.waitFor(() -> thread("1").get("closed").toJavaObject().equals(true));

        GameFixture.waitFor(() -> shownItems(menu, R.id.reopenThreadItem) == 1);
        assertEquals(0, shownItems(menu, R.id.closeThreadItem));
        GameFixture.chooseInMenu(game, "Reopen");
        GameFixture.waitFor(() -> thread("1").get("closed").toJavaObject().equals(false));
    }

    @Test
    public void selectedThreadsAreDeleted() throws Exception {
        ForumThreadListFragment list = openList();
        GameFixture.waitFor(() -> GameFixture.texts(game.findViewById(R.id.toolbar)).contains("Forum threads|")); // the list's title
        // A long press selects the thread; the menu's delete asks, and the confirmation deletes the selection.
        GameFixture.longPress(rowWith(list.getView(), "Plans"));
        GameFixture.chooseInMenu(game, game.getString(R.string.delete));
        View delete = GameFixture.positiveButton(null);
        assertTrue(GameFixture.dialogShows("Delete the selected threads?"));
        GameFixture.finger(delete);
        GameFixture.waitFor(() -> rowWith(list.getView(), "Plans") == null);
        assertEquals(0, threads().count());
    }

    @Test
    public void aModeratorRenamesTheThreadFromItsMenu() throws Exception {
        openThread("Plans");
        GameFixture.waitFor(() -> rowWith(current().getView(), "Meet at dawn") != null);
        GameFixture.chooseInMenu(game, "Rename"); // the thread's settings, where it is renamed
        ModalActivity modal = GameFixture.picker(game);
        View screen = modal.getSupportFragmentManager().findFragmentByTag("modal_fragment").getView();
        GameFixture.waitFor(() -> fields(screen).size() > 0 && "Plans".contentEquals(fields(screen).get(0).getText()));
        fields(screen).get(0).setText("Battle plans");
        GameFixture.finger(GameFixture.fab(screen, 0));
        GameFixture.waitFor(() -> shadowOf(modal).getResultCode() == Activity.RESULT_OK);
        assertEquals("Battle plans", thread("1").get("topic").toString());
    }

    /**
     * A tap on a post's text opens and closes its actions; a finger's long press on the text selects the post (shown
     * darker, looked at); a post tapped by mistake while selecting is tapped out again; the overflow's Delete asks, and
     * the confirmation deletes the selected post at the stand-in.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLongPressedPostIsDeletedFromItsThread() throws Exception {
        forum("ForumAction/createForumMessage", "id", "1", "content", "Bring shields");
        openThread("Plans");
        f.activity = game;
        GameFixture.waitFor(() -> post("Bring shields") != null);
        GameFixture.finger(post("Bring shields").findViewById(R.id.link_text));
        assertTrue(post("Bring shields").findViewById(R.id.messageActions).isShown());
        GameFixture.finger(post("Bring shields").findViewById(R.id.link_text));
        assertFalse(post("Bring shields").findViewById(R.id.messageActions).isShown());

        GameFixture.longPress(post("Bring shields").findViewById(R.id.link_text));
        GameFixture.waitFor(() -> post("Bring shields").isSelected());
        assertFalse(post("Bring shields").findViewById(R.id.messageActions).isShown());
        GameFixture.finger(post("Meet at dawn").findViewById(R.id.link_text)); // the mistake, tapped out again
        GameFixture.waitFor(() -> post("Meet at dawn").isSelected());
        GameFixture.finger(post("Meet at dawn").findViewById(R.id.link_text));
        GameFixture.waitFor(() -> !post("Meet at dawn").isSelected());
        assertTrue(post("Bring shields").isSelected());
        GameFixture.save(game.getWindow().getDecorView(), "target/forum-post-selected.png");

        GameFixture.chooseInMenu(game, game.getString(R.string.delete));
        View delete = GameFixture.positiveButton(null); // the confirmation asks about the selected posts
        assertTrue(GameFixture.dialogShows("Delete the selected posts?"));
        GameFixture.save(delete.getRootView(), "target/forum-posts-delete-dialog.png");
        GameFixture.finger(delete);
        GameFixture.waitFor(() -> post("Bring shields") == null);
        assertTrue(post("Meet at dawn") != null);
        NSDictionary posts = StandInForum.answer("ForumAction/forumMessageArray", new HashMap<>(Map.of("id", "1")), f.server.getWorld());
        NSArray left = (NSArray) ((NSDictionary) posts.get("Data")).get("ForumMessage");
        assertEquals(1, left.count());
        assertEquals("Meet at dawn", ((NSDictionary) left.objectAtIndex(0)).get("content").toString());
    }

    /** How many of the menu's items with this id are shown. */
    static int shownItems(Menu menu, int id) {
        int shown = 0;
        for (int i = 0; i < menu.size(); i++) {
            shown += menu.getItem(i).getItemId() == id && menu.getItem(i).isVisible() ? 1 : 0;
        }
        return shown;
    }

    /** Once the screen's menu holds the item with this id: the menu holds each of its items once. */
    public static void assertEachItemOnce(Menu menu, int itemId) throws InterruptedException {
        GameFixture.waitFor(() -> menu.findItem(itemId) != null);
        Set<Integer> ids = new HashSet<>();
        for (int i = 0; i < menu.size(); i++) {
            assertTrue(menu.getItem(i).getTitle() + " twice", ids.add(menu.getItem(i).getItemId()));
        }
    }

    /** The stand-in's threads of the player's alliance, as its thread list answers them. */
    private NSArray threads() {
        NSDictionary session = StandInForum.answer("ForumAction/forumThreadArray", new HashMap<>(), f.server.getWorld());
        return (NSArray) ((NSDictionary) session.get("Data")).get("ForumThread");
    }

    private NSDictionary thread(String id) {
        for (NSObject thread : threads().getArray()) {
            if (id.equals(((NSDictionary) thread).get("id").toString())) {
                return (NSDictionary) thread;
            }
        }
        throw new AssertionError("no thread " + id);
    }

    private static List<EditText> fields(View screen) {
        return GameFixture.findAll(screen, EditText.class);
    }

    /** Sets up the stand-in's forum as a player of the alliance had written it. */
    private void forum(String action, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        StandInForum.answer(action, params, f.server.getWorld());
    }

    /** The messages tab, its forum section's row of the stand-in's thread: the thread list with that thread. */
    private ForumThreadListFragment openList() throws InterruptedException {
        GameFixture.finger(game.<TabLayout>findViewById(R.id.tabs).getTabAt(1).view);
        GameFixture.waitFor(() -> current() instanceof InboxFragment && forumRow() != null && shows(forumRow(), "Plans"));
        GameFixture.frames(120); // the list's fast scroller, shown as the list filled, hides
        GameFixture.finger(forumRow());
        GameFixture.waitFor(() -> current() instanceof ForumThreadListFragment
                && rowWith(current().getView(), "Plans") != null);
        return (ForumThreadListFragment) current();
    }

    /** The thread list, then the thread with this topic. */
    private ForumThreadFragment openThread(String topic) throws InterruptedException {
        ForumThreadListFragment list = openList();
        GameFixture.frames(120); // the list's fast scroller, shown as the list filled, hides
        GameFixture.finger(rowWith(list.getView(), topic));
        GameFixture.waitFor(() -> current() instanceof ForumThreadFragment);
        return (ForumThreadFragment) current();
    }

    private FragmentRequest<?, ?> current() {
        return game.getFragmentPager().getCurrentFragment();
    }

    /** The row after the inbox's forum header: its first thread (scrolled into view), or null. */
    private View forumRow() {
        RecyclerView list = GameFixture.findList(current().getView());
        View header = rowWith(current().getView(), game.getString(R.string.inbox_forum));
        int at = header == null ? -1 : list.getChildAdapterPosition(header);
        return at < 0 ? null : rowAt(list, at + 1);
    }

    /** The first row of the screen's list that shows the text (scrolled into view), or null. */
    static View rowWith(View screen, String text) {
        RecyclerView list = GameFixture.findList(screen);
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            View row = rowAt(list, i);
            if (row != null && shows(row, text)) {
                return row;
            }
        }
        return null;
    }

    /** The list's row at this position, scrolled into view, or null. */
    private static View rowAt(RecyclerView list, int position) {
        if (position >= list.getAdapter().getItemCount()) {
            return null;
        }
        list.scrollToPosition(position);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : row.itemView;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
