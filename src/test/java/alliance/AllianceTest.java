/*
 * Drives the alliance tab's fragment inside a Robolectric host against the GameFixture's server.
 * Each test gets its own logged-in fixture and opens the tab, waiting until the create section is
 * listed. It then calls the presenter's callbacks directly instead of tapping cells, and polls
 * with waitFor until both the player model and the adapter's sections reflect the server's answer.
 * find reads the sections from the list's adapter, so the checks need no laid-out cells.
 */
package alliance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.section.Section;
import app.sections3.AllianceCreateSection;
import app.ui.base.ResultSink;

import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.ui.game.alliance.sections.AllianceInfoSection;
import com.dorrefen.lkclient.GameFixture;

import app.inbox.InboxTest;
import server.StandInWorld;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The alliance tab without an alliance offers to found one; founding it shows the alliance with its members. */
@RunWith(RobolectricTestRunner.class)
public class AllianceTest {

    private GameFixture f;

    @Before
    public void login() throws Exception {
        // login returns the fixture, so each test starts with a fresh fixture that is already
        // logged in before the tab is opened.
        f = new GameFixture().login();
    }

    @After
    public void stop() {
        // Runs after every test, failed ones included, so each fixture started in login is
        // stopped.
        f.stop();
    }

    @Test
    public void foundingAnAllianceShowsItWithItsMembers() throws Exception {
        AllianceFragment tab = open();
        // The create section's callback: the presenter sends the name to the server.
        ((AlliancePresenterContract) tab.presenter).onDescriptionChanged("The Testers");
        Player2 player = f.game.session.getPlayer();
        // Polls the section list rather than the model, so the assertions below run only after the
        // tab has switched to showing the alliance.
        GameFixture.waitFor(() -> find(tab, AllianceInfoSection.class) != null);

        // A positive id means the server's world now holds an alliance for the player; after
        // leaving it reads -1, as the second test checks.
        assertTrue(f.server.getWorld().alliance().getAllianceId() > 0);
        assertEquals("The Testers", player.getAlliance().getName());
        assertTrue(player.getAlliance2().hasPlayer(StandInWorld.PLAYER_ID));
        // The create section must be gone once the alliance exists; the two sections do not appear
        // together.
        assertEquals(null, find(tab, AllianceCreateSection.class));
    }

    @Test
    public void theFounderChangesTheDescriptionAndLeaves() throws Exception {
        AllianceFragment tab = open();
        ((AlliancePresenterContract) tab.presenter).onDescriptionChanged("The Testers");
        Player2 player = f.game.session.getPlayer();
        // Waits on the model here, because the next steps need the membership but not the info
        // section.
        GameFixture.waitFor(player::isInAlliance);

        // The description header's edit action, then the leave row (after its confirmation).
        ((AlliancePresenterContract) tab.presenter).onRunCommand(() -> "We test.");
        // The lambda supplies the new text; the wait ends once the edited description has reached
        // the player's alliance.
        GameFixture.waitFor(() -> "We test.".equals(player.getAlliance().getDescription()));
        ((AlliancePresenterContract) tab.presenter).onRequestJoin();
        // Both conditions must hold: the player is out of the alliance and the tab has gone back
        // to offering the create section.
        GameFixture.waitFor(() -> !player.isInAlliance() && find(tab, AllianceCreateSection.class) != null);
        assertEquals(-1, f.server.getWorld().alliance().getAllianceId());
    }

    /** The alliance tab's fragment in a host that is created, started and resumed but not laid out (sections, no cells). */
    private static AllianceFragment open() throws InterruptedException {
        // The host must be resumed before the fragment is added, so the fragment reaches its view
        // and the list is built.
        InboxTest.Host host = Robolectric.buildActivity(InboxTest.Host.class).create().start().resume().get();
        AllianceFragment tab = new AllianceFragment();
        // commitNow attaches the fragment synchronously, so getView is available to the waits that
        // follow.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        GameFixture.waitFor(() -> find(tab, AllianceCreateSection.class) != null);
        return tab;
    }

    private static Section find(AllianceFragment tab, Class<?> type) {
        // findList or the adapter may still be null while the tab loads; both cases return null,
        // so waitFor keeps polling.
        RecyclerView list = GameFixture.findList(tab.getView());
        if (list != null && list.getAdapter() != null) {
            // Assumes the adapter implements ResultSink.
            for (Section section : ((ResultSink) list.getAdapter()).getSections()) {
                // isInstance also matches subclasses; the first match in adapter order is
                // returned.
                if (type.isInstance(section)) {
                    return section;
                }
            }
        }
        return null;
    }

}
