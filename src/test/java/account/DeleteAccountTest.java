/*
 * Drives the Delete row twice against one server entry and reads the entry's joined flag after
 * each run. The first run backs out at the final confirmation; the second confirms both. The row
 * list is fetched once and reused for both runs, so the account screen is not reopened between
 * them.
 */
package account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.support.MenuIds;

import com.dorrefen.bk.R;
import com.dorrefen.lkclient.GameFixture;

import server.StandInEntry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account screen's Delete row deletes the device login on the server, only once both confirmations are given. */
@RunWith(RobolectricTestRunner.class)
public class DeleteAccountTest {

    private GameFixture fixture;

    @Before
    public void startServer() throws Exception {
        fixture = new GameFixture();
    }

    @After
    public void stopServer() {
        fixture.stop();
    }

    @Test
    public void deleteRowDeletesTheDeviceLoginAfterBothConfirmations() throws Exception {
        // Taken before the screen opens and read again after each run.
        StandInEntry.State entry = StandInEntry.of(fixture.server.getWorld());
        AccountFragment screen = fixture.accountScreen();
        RecyclerView rows = GameFixture.findList(screen.getView());

        GameFixture.clickRow(rows, "Delete");
        // The OK button is fetched before the text is asserted and tapped only afterwards.
        View ok = GameFixture.positiveButton(null);
        assertTrue(GameFixture.dialogShows("Do you want to delete your account?"));
        GameFixture.finger(ok); // the first confirmation's OK
        GameFixture.waitFor(() -> GameFixture.dialogShows("Really delete your account? This cannot be undone."));
        GameFixture.finger(ShadowDialog.getLatestDialog().findViewById(MenuIds.negative_button)); // the final one's Cancel
        // Waits until the final dialog has closed, so joined is not checked while it is still
        // open.
        GameFixture.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(entry.joined);

        GameFixture.clickRow(rows, "Delete");
        GameFixture.finger(GameFixture.positiveButton(null));
        // This time the final confirmation's text is matched from its string resource.
        GameFixture.waitFor(() -> GameFixture.dialogShows(screen.getString(R.string.deleteAccountFinalConfirmation)));
        GameFixture.finger(ShadowDialog.getLatestDialog().findViewById(MenuIds.positive_button));
        GameFixture.waitFor(() -> GameFixture.dialogShows(screen.getString(R.string.deleteAccountSucceeded)));
        assertFalse(entry.joined);
    }
}
