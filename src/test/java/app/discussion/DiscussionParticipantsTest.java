package app.discussion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.inbox.InboxFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.net.ServerRequestManager;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A discussion's participants (in the messages tab): the add button's edit screen takes a participant out at the server. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionParticipantsTest {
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
    public void editedParticipantsLeaveTheNeighbourOut() throws Exception {
        boolean[] sent = {false};
        new DiscussionRequests().fetchForIds(new ServerRequestManager(f.start), new int[] {2}, "Plans", "Meet at dawn", () -> sent[0] = true);
        GameFixture.waitFor(() -> sent[0]);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        game.<com.google.android.material.tabs.TabLayout>findViewById(R.id.tabs).getTabAt(1).select();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof InboxFragment);
        // The discussion screen's participants button pushes this screen on the tab's stack.
        ((InboxFragment) game.getFragmentPager().getCurrentFragment()).attachChild(DiscussionParticipantsFragment.newInstance("1"));
        GameFixture.waitFor(() -> row(current(game), "Neighbour") != null);

        shadowOf(game).clickMenuItem(R.id.add_participant);
        GameFixture.waitFor(() -> current(game) instanceof DiscussionEditParticipantsFragment
                && row(current(game), "Neighbour") != null);
        CheckBox neighbour = find(row(current(game), "Neighbour"), CheckBox.class);
        assertTrue(neighbour.isChecked());
        neighbour.setPressed(true); // as a touch does; the cell reacts only to pressed check boxes
        neighbour.performClick();
        game.getOnBackPressedDispatcher().onBackPressed(); // the first back saves the edit
        GameFixture.waitFor(() -> ((Discussion) f.game.session.getDatabase().getDiscussionStore()
                .loadDiscussion("1", null).blockingFirst()).getListenerArray().length == 1);
        game.getOnBackPressedDispatcher().onBackPressed(); // the second leaves the saved screen

        GameFixture.waitFor(() -> current(game) instanceof DiscussionParticipantsFragment
                && row(current(game), "Tester") != null && row(current(game), "Neighbour") == null);
    }

    private static Fragment current(GameActivity game) {
        return game.getFragmentPager().getCurrentFragment();
    }

    /** The laid-out row of the screen's list that shows the text, or null. */
    private static View row(Fragment screen, String text) {
        RecyclerView list = screen.getView() == null ? null : GameFixture.findList(screen.getView());
        if (list == null) {
            return null;
        }
        list.measure(0, 0);
        list.layout(0, 0, 480, 100_000);
        for (int i = 0; i < list.getChildCount(); i++) {
            for (TextView t : GameFixture.findAll(list.getChildAt(i), TextView.class)) {
                if (text.contentEquals(t.getText())) {
                    return list.getChildAt(i);
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        return GameFixture.findAll(view, type).get(0);
    }
}
