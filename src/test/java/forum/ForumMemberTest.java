/*
 * Makes the player a plain member of another alliance and creates one thread at the server before
 * login. It then goes from the messages tab to the thread, checks the menu, posts twice and checks
 * that an empty post is refused. Robolectric only records the activities the game starts, so
 * compose builds the post screen from the recorded intent and post hands its result back to the
 * game.
 */
package forum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import app.forum.ForumThreadFragment;
import app.inbox.InboxFragment;
import app.support.StringIds;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.StandInAlliance;
import server.StandInForum;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A plain member of an alliance (no forum rights) writes posts in its forum's thread with the thread's button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ForumMemberTest {
    private GameFixture f;
    private GameActivity game;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void aPlainMemberPostsTwiceWithTheThreadsButtonAndAnEmptyPostIsRefused() throws Exception {
        f = new GameFixture();
        StandInAlliance alliance = f.server.getWorld().alliance();
        alliance.inviteFromOthers();
        // Accepting another alliance's invitation makes the player a plain member. In ForumTest
        // the player founds the alliance, and its menu offers close and rename.
        alliance.acceptInvitation(String.valueOf(StandInAlliance.OTHER_ALLIANCE_ID));
        // The thread is created before login, so it is already in the first list the inbox loads.
        StandInForum.answer("ForumAction/createForumThread", new HashMap<>(Map.of("topic", "Plans", "content", "Meet at dawn")),
                f.server.getWorld());
        game = f.login().showGame();
        // the messages tab's forum row (the thread list), then the thread
        game.<TabLayout>findViewById(R.id.tabs).getTabAt(1).select();
        // Both conditions are needed: the tab switch and the list's loading finish separately.
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof InboxFragment
                && ForumTest.rowWith(screen(), "Plans") != null);
        // The inbox row opens the thread list; the next tap, on that list's row, opens the thread.
        GameFixture.tap(ForumTest.rowWith(screen(), "Plans"));
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof ForumThreadListFragment
                && ForumTest.rowWith(screen(), "Plans") != null);
        GameFixture.tap(ForumTest.rowWith(screen(), "Plans"));
        ForumThreadFragment thread = f.shown(ForumThreadFragment.class);
        GameFixture.waitFor(() -> ForumTest.rowWith(thread.getView(), "Meet at dawn") != null);
        Menu menu = game.<Toolbar>findViewById(R.id.toolbar).getMenu();
        // Waits for the settings item, then fails if any item id shows up twice.
        ForumTest.assertEachItemOnce(menu, R.id.threadSettingsItem);
        // A plain member must see none of these moderator items.
        for (int id : new int[]{R.id.closeThreadItem, R.id.reopenThreadItem, R.id.renameThreadItem}) {
            assertEquals(0, ForumTest.shownItems(menu, id));
        }

        post(thread, "Bring shields");
        post(thread, "Hold the line");
        // Three: the thread's first post and the two just sent.
        assertEquals(3, posts());

        // The post screen opens with its field left empty.
        ModalActivity empty = compose(thread);
        GameFixture.tap(GameFixture.fab(empty.findViewById(android.R.id.content), 0));
        GameFixture.waitFor(() -> GameFixture.texts(empty.getWindow().getDecorView()).contains(empty.getString(StringIds.topic_and_message_required)));
        // A refused send must not end the screen with RESULT_OK, and the count stays at 3.
        assertTrue(shadowOf(empty).getResultCode() != Activity.RESULT_OK);
        assertEquals(3, posts());
    }

    /** Taps the thread's post button, types the text, sends it and comes back to the thread, which shows the post. */
    private void post(ForumThreadFragment thread, String text) throws InterruptedException {
        ModalActivity modal = compose(thread);
        fields(modal).get(0).setText(text);
        GameFixture.tap(GameFixture.fab(modal.findViewById(android.R.id.content), 0));
        GameFixture.waitFor(() -> shadowOf(modal).getResultCode() == Activity.RESULT_OK);
        // getNext consumes the recorded intent that compose only peeked at, so the next compose
        // sees the newly started one. Handing back RESULT_OK makes the thread show the new post.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        GameFixture.waitFor(() -> ForumTest.rowWith(thread.getView(), text) != null);
    }

    /** The post's screen that the thread's button (in its button menu) opens, laid out, with its text field. */
    private ModalActivity compose(ForumThreadFragment thread) throws InterruptedException {
        // The button with the refresh id is the one labelled Reply.
        GameFixture.tapMenuButton(thread.getView(), R.id.refreshButton);
        Intent intent = shadowOf(game).peekNextStartedActivityForResult().intent;
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        // Exactly one field, for the text, because the thread already gives the topic.
        GameFixture.waitFor(() -> fields(modal).size() == 1); // the text; the topic is the thread's
        return modal;
    }

    private static List<EditText> fields(ModalActivity modal) {
        return GameFixture.fields(GameFixture.findList(modal.findViewById(android.R.id.content)));
    }

    private View screen() {
        // The view of whichever fragment the game's pager currently shows.
        return game.getFragmentPager().getCurrentFragment().getView();
    }

    /** The stand-in's posts in the thread. */
    private int posts() {
        // Asks the server directly for thread 1's posts and counts the ForumMessage array.
        NSDictionary answer = StandInForum.answer("ForumAction/forumMessageArray", new HashMap<>(Map.of("id", "1")), f.server.getWorld());
        return ((NSArray) ((NSDictionary) answer.get("Data")).get("ForumMessage")).count();
    }
}
