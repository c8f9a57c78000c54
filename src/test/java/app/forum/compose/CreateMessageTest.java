package app.forum.compose;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.inbox.InboxFragment;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.game.castle.CastleFragment;
import com.dorrefen.bk.ui.game.castle.map.player.PlayerProfileFragment;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import java.util.HashMap;
import java.util.List;

import server.StandInMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * A message written from a player's profile (its FAB opens the compose screen) starts a discussion at the server; the
 * compose screen closes and the messages tab lists the discussion. The compose screen's toolbar is a modal screen's.
 */
@RunWith(RobolectricTestRunner.class)
public class CreateMessageTest {
    private GameFixture f;

    @Before
    public void setUp() throws Exception {
        f = new GameFixture().login();
    }

    @After
    public void tearDown() {
        f.stop();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void messageFromTheProfileStartsADiscussion() throws Exception {
        f.showGame();
        TabLayout tabs = f.activity.findViewById(R.id.tabs);
        // The messages tab: no discussions yet.
        GameFixture.finger(tabs.getTabAt(1).view);
        InboxFragment inbox = f.shown(InboxFragment.class);
        GameFixture.waitFor(() -> GameFixture.texts(inbox.getView()).contains("Discussions|No messages|"));
        // The neighbour's profile: the castle tab's map, the neighbour's castle's info, its player's row; its FAB opens the
        // compose screen.
        GameFixture.finger(tabs.getTabAt(0).view);
        f.shown(CastleFragment.class);
        f.tapOnMap(StandInMap.NEIGHBOUR_HABITAT_ID);
        GameFixture.waitFor(() -> f.row(v -> GameFixture.texts(v).startsWith("Neighbour|")) != null);
        GameFixture.finger(f.row(v -> GameFixture.texts(v).startsWith("Neighbour|")));
        PlayerProfileFragment profile = f.shown(PlayerProfileFragment.class);
        assertEquals(StandInMap.NEIGHBOUR_PLAYER_ID, profile.requireArguments().getInt("playerId"));
        assertEquals(R.drawable.fab_player, GameFixture.icon(GameFixture.fab(profile.getView(), 0))); // its Message placeholder
        GameFixture.save(profile.requireActivity().getWindow().getDecorView(), "target/profile-message.png");
        GameFixture.finger(GameFixture.fab(profile.getView(), 0));
        Fragment screen = GameFixture.showModal(f.activity);
        assertEquals(CreateMessageFragment.class, screen.getClass());
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> GameFixture.findAll(list, EditText.class).size() == 2);
        List<EditText> fields = GameFixture.findAll(list, EditText.class);
        // Its toolbar spans the screen on a background, the title apart from the menu button at the end.
        Toolbar toolbar = screen.requireActivity().findViewById(R.id.TOOLBAR);
        ActionMenuView menu = GameFixture.find(toolbar, ActionMenuView.class);
        TextView title = GameFixture.findAll(toolbar, TextView.class).stream()
                .filter(text -> text.getText().toString().equals("Create message")).findFirst().get();
        assertEquals(480, toolbar.getWidth());
        assertTrue(toolbar.getBackground() != null && menu.getRight() == 480);
        Rect titleAt = new Rect();
        Rect menuAt = new Rect();
        assertTrue(title.getGlobalVisibleRect(titleAt) && menu.getGlobalVisibleRect(menuAt));
        assertTrue(titleAt + " apart from " + menuAt, titleAt.right <= menuAt.left);
        View send = GameFixture.fab(screen.getView(), 0);

        // Without a topic nothing is sent: the screen says so and stays.
        fields.get(1).setText("Meet at dawn");
        GameFixture.finger(send);
        GameFixture.waitFor(() -> GameFixture.texts(screen.requireActivity().getWindow().getDecorView())
                .contains(screen.getString(R.string.topic_and_message_required)));
        assertEquals(0, standInDiscussions());
        assertFalse(screen.requireActivity().isFinishing());

        // Sent, the discussion is at the server once and the compose screen closes with its result.
        fields.get(0).setText("Plans");
        GameFixture.frames(250); // the message's snackbar, which lies over the send button, goes after its time
        GameFixture.save(screen.requireActivity().getWindow().getDecorView(), "target/compose.png");
        GameFixture.finger(send);
        GameFixture.waitFor(() -> screen.requireActivity().isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(screen.requireActivity()).getResultCode());
        assertEquals(1, standInDiscussions());

        // The messages tab lists it.
        GameFixture.finger(tabs.getTabAt(1).view);
        GameFixture.waitFor(() -> GameFixture.texts(inbox.getView()).contains("Discussions|Plans|"));
        GameFixture.save(f.activity.getWindow().getDecorView(), "target/inbox-after-send.png");
    }

    /** The discussions that the stand-in holds. */
    private int standInDiscussions() {
        NSDictionary session = new NSDictionary();
        session.put("Data", new NSDictionary());
        NSDictionary data = (NSDictionary) f.server.getDiscussions().answer("MessageAction/messageTitleArray", new HashMap<>(), session).get("Data");
        return data.get("Discussion") == null ? 0 : ((NSArray) data.get("Discussion")).count();
    }
}
