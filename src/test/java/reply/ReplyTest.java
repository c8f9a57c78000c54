package reply;

import static org.junit.Assert.assertEquals;

import app.discussion.DiscussionRequests;
import app.forum.compose.CreateMessageView;
import app.net.parse.RxNetHandlerFactory;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.model.DiscussionEntry;
import com.dorrefen.bk.net.ServerRequestManager;
import com.dorrefen.lkclient.GameFixture;

import java.util.List;

import io.reactivex.Observable;
import server.StandInWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A reply to a discussion is sent to the stand-in server and its answer stores the new entry. */
@RunWith(RobolectricTestRunner.class)
public class ReplyTest {

    private GameFixture fixture;
    private boolean closed;
    private List<DiscussionEntry> entries;

    @Before
    public void login() throws Exception {
        fixture = new GameFixture().login();
    }

    @After
    public void stopServer() {
        fixture.stop();
    }

    @Test
    public void replyAddsAnEntryToTheDiscussion() throws Exception {
        RxNetHandlerFactory net = new ServerRequestManager(fixture.start);
        boolean[] written = {false};
        new DiscussionRequests().fetchForIds(net, new int[] {StandInWorld.PLAYER_ID}, "Plans", "Meet at dawn", () -> written[0] = true);
        GameFixture.waitFor(() -> written[0]);

        ReplyPresenter presenter = new ReplyPresenter("1", "Plans"); // the stand-in's first discussion
        presenter.onResult(net);
        presenter.attachObserver(new CreateMessageView() {
            @Override
            public void showTextInput(String s) {
            }

            @Override
            public void closeWithResult() {
                closed = true;
            }
        });
        presenter.submit(null, "Agreed");
        GameFixture.waitFor(() -> closed);

        Database database = fixture.game.session.getDatabase();
        ((Observable<Discussion>) database.getDiscussionStore().loadDiscussion("1", null))
                .flatMapMaybe(discussion -> discussion.getEntries(database))
                .subscribe(loaded -> entries = (List<DiscussionEntry>) loaded);
        GameFixture.waitFor(() -> entries != null);
        assertEquals(2, entries.size());
    }
}
