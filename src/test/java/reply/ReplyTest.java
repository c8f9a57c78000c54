package reply;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import app.discussion.DiscussionDetailFragment;
import app.inbox.InboxFragment;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.ModalActivity;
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

/** A reply to a discussion, written from the discussion's reply button, reaches the stand-in's discussion. */
@RunWith(RobolectricTestRunner.class)
public class ReplyTest {

    private GameFixture fixture;

    @Before
    public void login() throws Exception {
        fixture = new GameFixture();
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
        GameFixture.fab(reply.findViewById(android.R.id.content), 0).performClick();
        GameFixture.waitFor(() -> shadowOf(reply).getResultCode() == Activity.RESULT_OK);
        assertEquals(List.of("Meet at dawn", "Agreed"), entries());
    }

    @Test
    public void aReplyWithoutTextIsNotSent() throws Exception {
        ModalActivity reply = openReply();
        GameFixture.fab(reply.findViewById(android.R.id.content), 0).performClick();
        GameFixture.waitFor(() -> GameFixture.texts(reply.findViewById(android.R.id.content))
                .contains(reply.getString(R.string.topic_and_message_required)));
        assertEquals(List.of("Meet at dawn"), entries());
    }

    /** The messages tab, the discussion's row, the discussion list's row, then the detail's reply button: the reply screen. */
    private ModalActivity openReply() throws InterruptedException {
        GameActivity game = Robolectric.buildActivity(GameActivity.class, fixture.gameIntent).setup().get();
        game.<TabLayout>findViewById(R.id.tabs).getTabAt(1).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof InboxFragment
                && GameFixture.texts(game.getFragmentPager().getCurrentFragment().getView()).contains("Plans"));
        GameFixture.clickRow(GameFixture.findList(game.getFragmentPager().getCurrentFragment().getView()), "Plans");
        GameFixture.waitFor(() -> !(game.getFragmentPager().getCurrentFragment() instanceof InboxFragment)
                && GameFixture.texts(game.getFragmentPager().getCurrentFragment().getView()).contains("Plans"));
        GameFixture.clickRow(GameFixture.findList(game.getFragmentPager().getCurrentFragment().getView()), "Plans");
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof DiscussionDetailFragment
                && GameFixture.texts(game.getFragmentPager().getCurrentFragment().getView()).contains("Meet at dawn"));
        View detail = game.getFragmentPager().getCurrentFragment().getView();
        GameFixture.fab(detail, 0).findViewById(R.id.fab_reply).performClick();
        Intent intent = shadowOf(game).getNextStartedActivityForResult().intent;
        ModalActivity reply = Robolectric.buildActivity(ModalActivity.class, intent).setup().get();
        GameFixture.waitFor(() -> !GameFixture.fields(GameFixture.findList(reply.findViewById(android.R.id.content))).isEmpty());
        return reply;
    }

    /** The stand-in's entries of discussion 1, oldest first. */
    private List<String> entries() {
        NSDictionary session = fixture.server.getDiscussions().answer("DiscussionAction/discussion",
                Map.of("discussionId", "1"), fixture.server.getWorld().session());
        NSArray entries = (NSArray) ((NSDictionary) session.get("Data")).get("DiscussionEntry");
        return java.util.Arrays.stream(entries.getArray()).map(e -> ((NSDictionary) e).get("content").toString()).toList();
    }
}
