package app.events;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;

import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.view.dialog.BkSpecialPackageDialog;
import com.dorrefen.lkclient.GameFixture;

import server.StandInEvents;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A special offer that the server has pending for the player, shown when the game screen comes up. */
@RunWith(RobolectricTestRunner.class)
public class SpecialOfferTest {

    private GameFixture f;

    @After
    public void stopServer() {
        f.stop();
    }

    @Test
    public void thePendingSpecialPackageIsShownAndReportedStarted() throws Exception {
        f = new GameFixture();
        StandInEvents.offerSpecialPackage(f.server.getWorld());
        f.login();
        Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup();
        GameFixture.waitFor(() -> shown(BkSpecialPackageDialog.class) != null);
        Dialog offer = shown(BkSpecialPackageDialog.class);
        // Shown once: one show of one dialog.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(BkSpecialPackageDialog.class::isInstance).count());
        offer.dismiss();
        GameFixture.waitFor(() -> !StandInEvents.specialPackagePending(f.server.getWorld()));
    }

    private static Dialog shown(Class<?> type) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog) && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }
}
