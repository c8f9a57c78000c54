package com.dorrefen.bk.ui.game.inbox.messages.discussion.settings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.discussion.DiscussionDetailFragment;
import app.discussion.DiscussionRequests;
import app.inbox.InboxFragment;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Discussion;
import com.dorrefen.bk.net.ServerRequestManager;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A discussion's settings (its menu's settings item) switch its push messages off at the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class DiscussionPushSettingsTest {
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
    public void theSettingsSwitchUnsubscribesTheDiscussionFromPush() throws Exception {
        boolean[] sent = {false};
        new DiscussionRequests().fetchForIds(new ServerRequestManager(f.start), new int[] {2}, "Plans", "Meet at dawn", () -> sent[0] = true);
        GameFixture.waitFor(() -> sent[0]);
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        game.<TabLayout>findViewById(R.id.tabs).getTabAt(1).select();
        GameFixture.waitFor(() -> current(game) instanceof InboxFragment);
        // The discussion list's row opens the discussion on the tab's stack.
        ((InboxFragment) current(game)).attachChild(DiscussionDetailFragment.newInstance("1"));
        GameFixture.waitFor(() -> current(game) instanceof DiscussionDetailFragment && current(game).getView() != null);

        assertTrue(shadowOf(game).clickMenuItem(R.id.menu_settings)); // opens the settings in their own screen
        ModalActivity modal = Robolectric.buildActivity(ModalActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        View screen = modal.getSupportFragmentManager().findFragmentByTag("modal_fragment").getView();
        GameFixture.waitFor(() -> checkBox(screen) != null);
        assertTrue(checkBox(screen).isChecked()); // a new discussion sends push messages
        checkBox(screen).setPressed(true); // as a touch does; the cell reacts only to pressed check boxes
        checkBox(screen).performClick();
        GameFixture.waitFor(() -> !discussion().getDiscussion().subscribedForPush);
        GameFixture.waitFor(() -> checkBox(screen) != null && !checkBox(screen).isChecked());
    }

    private Discussion discussion() {
        return (Discussion) f.game.session.getDatabase().getDiscussionStore().loadDiscussion("1", null).blockingFirst();
    }

    private static Fragment current(GameActivity game) {
        return game.getFragmentPager().getCurrentFragment();
    }

    /** The laid-out settings list's check box (its push switch), or null. */
    private static CheckBox checkBox(View screen) {
        RecyclerView list = GameFixture.findList(screen);
        if (list == null) {
            return null;
        }
        list.measure(0, 0);
        list.layout(0, 0, 480, 100_000);
        return GameFixture.find(list, CheckBox.class);
    }
}
