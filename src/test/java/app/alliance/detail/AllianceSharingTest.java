/*
 * Logs in as founder of The Testers after The Others have asked to share, and opens The Others'
 * screen through the fixture's openFromAllianceTab. The test then walks the sharing rows in order:
 * accept, end, request, withdraw. Each tap waits for its row first, and the row that appears next
 * confirms the server changed state. The accepted list is checked after accepting and after
 * ending.
 */
package app.alliance.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import alliance.AllianceHomeTest;

import com.dorrefen.bk.R;
import com.dorrefen.lkclient.GameFixture;

import server.StandInAlliance;
import server.StandInSharing;
import server.StandInWorld;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The other alliance's screen, seen by the founder of the player's alliance: the sharing rows accept the other
 * alliance's request, end the sharing, request a new one and withdraw it (AllianceSharingAction on the stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class AllianceSharingTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theSharingRowsAcceptEndRequestAndWithdraw() throws Exception {
        f = new GameFixture();
        f.server.getWorld().alliance().create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        // The request must exist before login, so the screen opens with the accept row.
        StandInSharing.requestFromOthers(f.server.getWorld());
        f.login();
        ExternalAllianceDetailFragment others = f.openFromAllianceTab(
                ExternalAllianceDetailFragment.newInstance(StandInAlliance.OTHER_ALLIANCE_ID));

        tap(others, R.string.allianceSharingAccept);
        // The end row replacing accept signals the accepted sharing.
        waitForRow(others, R.string.allianceSharingEnd);
        assertEquals(1, StandInSharing.accepted(f.server.getWorld()).size());

        tap(others, R.string.allianceSharingEnd);
        waitForRow(others, R.string.allianceSharingRequest);
        // Ending leaves no accepted sharing.
        assertEquals(List.of(), StandInSharing.accepted(f.server.getWorld()));

        tap(others, R.string.allianceSharingRequest);
        // Waiting for the withdraw row inside tap confirms that the request was registered.
        tap(others, R.string.allianceSharingWithdraw);
        waitForRow(others, R.string.allianceSharingRequest);
    }

    private void waitForRow(ExternalAllianceDetailFragment screen, int text) throws InterruptedException {
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(screen.getView(), f.activity.getString(text)) != null);
    }

    private void tap(ExternalAllianceDetailFragment screen, int text) throws InterruptedException {
        waitForRow(screen, text);
        // performClick returns true only when the row has a click listener that ran.
        assertTrue(AllianceHomeTest.scrollTo(screen.getView(), f.activity.getString(text)).performClick());
    }
}
