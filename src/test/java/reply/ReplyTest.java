package reply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.discussion.DiscussionDetailFragment;
import app.errors.ClipboardHistory;
import app.forum.compose.CreateMessageFragment;
import app.inbox.InboxFragment;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Map;

import server.StandInMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A reply to a discussion, written from the discussion's reply button, reaches the stand-in's discussion; a message's
 * header shows and hides its actions, which copy it, write to its author and open his profile.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReplyTest {

    private GameFixture fixture;
    /**
     * Set only by openDiscussion, so every test and helper that uses it must open the discussion
     * first.
     */
    private GameActivity game;

    @Before
    public void login() throws Exception {
        fixture = new GameFixture();
        // Seeded before login so the inbox finds it there; entries asks for discussion id 1, the
        // id noted here.
        fixture.server.getDiscussions().receive(StandInMap.NEIGHBOUR_PLAYER_ID, "Plans", "Meet at dawn"); // discussion 1
        fixture.login();
    }

    @After
    public void stopServer() {
        fixture.stop();
    }

    @Test
    public void theReplyButtonsScreenSendsItsTextToTheDiscussion() throws Exception {
        ModalActivity reply = openReply();
        List<EditText> fields = GameFixture.fields(GameFixture.findList(reply.findViewById(android.R.id.content)));
        assertEquals(1, fields.size()); // the text's field; the topic is the discussion's title
        fields.get(0).setText("Agreed");
        // The first floating button in the reply's content is its send button.
        View send = GameFixture.fab(reply.findViewById(android.R.id.content), 0);
        assertEquals(R.drawable.send, GameFixture.icon(send)); // the word Send on its disc (looked at)
        GameFixture.save(reply.getWindow().getDecorView(), "target/reply-send.png");
        GameFixture.finger(send);
        GameFixture.waitFor(() -> shadowOf(reply).getResultCode() == Activity.RESULT_OK);
        assertEquals(List.of("Meet at dawn", "Agreed"), entries());
    }

    @Test
    public void aReplyWithoutTextIsNotSent() throws Exception {
        ModalActivity reply = openReply();
        // Send is tapped with the text field left empty.
        GameFixture.finger(GameFixture.fab(reply.findViewById(android.R.id.content), 0));
        // The required-fields message is looked up through the reply's own resources, so the check
        // follows whatever strings the app ships.
        GameFixture.waitFor(() -> GameFixture.texts(reply.findViewById(android.R.id.content))
                .contains(reply.getString(R.string.topic_and_message_required)));
        // Only the seeded entry is stored: nothing was sent.
        assertEquals(List.of("Meet at dawn"), entries());
    }

    @Test
    public void aMessagesHeaderShowsAndHidesItsActionsWhichReachTheAuthor() throws Exception {
        openDiscussion();
        // Each tap on the header toggles the actions: this one shows them, the next hides them.
        GameFixture.finger(message().findViewById(R.id.messageHeader));
        assertTrue(message().findViewById(R.id.messageActions).isShown());
        GameFixture.save(game.getWindow().getDecorView(), "target/message-actions-shown.png");
        GameFixture.finger(message().findViewById(R.id.messageHeader));
        assertFalse(message().findViewById(R.id.messageActions).isShown());
        GameFixture.save(game.getWindow().getDecorView(), "target/message-actions-hidden.png");

        // Shown again so the action buttons under the header are on screen for the taps that
        // follow.
        GameFixture.finger(message().findViewById(R.id.messageHeader));
        GameFixture.finger(message().findViewById(R.id.copyMessageContentButton));
        assertEquals("Meet at dawn", ClipboardHistory.getEntries()[0]);
        GameFixture.finger(message().findViewById(R.id.sendMessageButton));
        // The author's send button starts a modal screen, checked by the fragment class it shows.
        assertEquals(CreateMessageFragment.class, fixture.nextModalScreen());
        GameFixture.finger(message().findViewById(R.id.showAuthorProfileButton));
        // The profile opens as a page of the game's pager, not as a modal screen.
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof PlayerProfileFragment);
    }

    /** The detail's reply button, tapped in its opened menu (looked at): the reply screen. */
    private ModalActivity openReply() throws Exception {
        View detail = openDiscussion().getView();
        GameFixture.openMenu(detail);
        GameFixture.save(game.getWindow().getDecorView(), "target/discussion-menu.png");
        GameFixture.tapMenuButton(detail, R.id.fab_reply);
        // Robolectric records a started activity rather than launching it, so the reply's activity
        // is built here from that recorded intent.
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        ModalActivity reply = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        // The reply is ready once its list holds its input field.
        GameFixture.waitFor(() -> !GameFixture.fields(GameFixture.findList(reply.findViewById(android.R.id.content))).isEmpty());
        return reply;
    }

    /** The messages tab, the discussion's row, then the discussion list's row: the discussion, showing its message. */
    private Fragment openDiscussion() throws InterruptedException {
        game = Robolectric.buildActivity(GameActivity.class, fixture.gameIntent).setup().get();
        fixture.activity = game;
        // getTabAt is not null-checked: the tab bar must have a second tab.
        game.<TabLayout>findViewById(R.id.tabs).getTabAt(1).select();
        // The list fills after the inbox shows, so both the fragment and its row are waited for.
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof InboxFragment
                && GameFixture.texts(game.getFragmentPager().getCurrentFragment().getView()).contains("Plans"));
        GameFixture.clickRow(GameFixture.findList(game.getFragmentPager().getCurrentFragment().getView()), "Plans");
        // The next page also lists the title; ruling out the inbox keeps this wait from passing
        // before the tap took effect.
        GameFixture.waitFor(() -> !(game.getFragmentPager().getCurrentFragment() instanceof InboxFragment)
                && GameFixture.texts(game.getFragmentPager().getCurrentFragment().getView()).contains("Plans"));
        GameFixture.clickRow(GameFixture.findList(game.getFragmentPager().getCurrentFragment().getView()), "Plans");
        // The detail is ready once its message text is shown.
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof DiscussionDetailFragment
                && GameFixture.texts(game.getFragmentPager().getCurrentFragment().getView()).contains("Meet at dawn"));
        return game.getFragmentPager().getCurrentFragment();
    }

    /** The discussion's message row, scrolled into view. */
    private View message() {
        // texts follows each text with a bar, so this matches a row holding a text that ends with
        // the message.
        return fixture.row(row -> GameFixture.texts(row).contains("Meet at dawn|"));
    }

    /** The stand-in's entries of discussion 1, oldest first. */
    private List<String> entries() {
        NSDictionary session = fixture.server.getDiscussions().answer("DiscussionAction/discussion",
                Map.of("discussionId", "1"), fixture.server.getWorld().session());
        // The answer's Data dictionary holds the entries under DiscussionEntry.
        NSArray entries = (NSArray) ((NSDictionary) session.get("Data")).get("DiscussionEntry");
        // Each entry's content, in the array's order.
        return java.util.Arrays.stream(entries.getArray()).map(e -> ((NSDictionary) e).get("content").toString()).toList();
    }
}
