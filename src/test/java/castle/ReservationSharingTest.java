package castle;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import alliance.AllianceHomeTest;

import app.network.AllianceDiplomacyFragment;
import app.support.StringIds;

import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInAlliance;
import server.StandInWorld;

/**
 * The reservation settings' reserve button opens the alliance's diplomacy list as a picker (alliances that already
 * share are left out); an alliance ticked there is asked for a sharing when the picker closes
 * (AllianceSharingAction/requestSharing), and the settings list it as an outgoing request.
 */
@RunWith(RobolectricTestRunner.class)
public class ReservationSharingTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void anAllianceTickedInThePickerIsAskedForASharing() throws Exception {
        f = new GameFixture();
        StandInAlliance alliance = f.server.getWorld().alliance();
        alliance.create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        alliance.setRelation(String.valueOf(StandInAlliance.OTHER_ALLIANCE_ID), "2");
        f.login();
        ReservationSettingsFragment settings = f.openFromAllianceTab(new ReservationSettingsFragment());
        GameActivity game = f.activity;
        GameFixture.clickRow(GameFixture.findList(settings.getView()), game.getString(StringIds.reserve));

        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceDiplomacyFragment);
        Fragment picker = game.getFragmentPager().getCurrentFragment();
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(picker.getView(), StandInAlliance.OTHER_NAME) != null);
        CheckBox tick = GameFixture.find(AllianceHomeTest.scrollTo(picker.getView(), StandInAlliance.OTHER_NAME), CheckBox.class);
        tick.setPressed(true); // as a touch does; the cell reacts only to pressed check boxes
        tick.performClick();
        game.getOnBackPressedDispatcher().onBackPressed(); // the picker closes

        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() == settings
                && AllianceHomeTest.scrollTo(settings.getView(), StandInAlliance.OTHER_NAME) != null);
        assertEquals(List.of("destinationAlliance=" + StandInAlliance.OTHER_ALLIANCE_ID),
                f.serverData("AllianceSharing", "destinationAlliance"));
    }
}
