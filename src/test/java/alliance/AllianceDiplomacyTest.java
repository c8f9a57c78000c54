package alliance;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import app.alliance.relationship.ChangeAllianceRelationshipFragment;
import app.network.AllianceDiplomacyFragment;
import app.support.StringIds;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.Diplomacy;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import server.StandInAlliance;
import server.StandInWorld;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The alliance's diplomacy screen (from the alliance tab) and the change of a relation. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class AllianceDiplomacyTest {

    private GameFixture f;

    private Fragment diplomacy;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void diplomacyListsTheRelationAndTheLeaderChangesIt() throws Exception {
        StandInAlliance alliance = openDiplomacy(2);
        GameActivity game = (GameActivity) diplomacy.requireActivity();
        // The row's change button opens the relation screen (modal) for the other alliance.
        View row = AllianceHomeTest.scrollTo(diplomacy.getView(), StandInAlliance.OTHER_NAME);
        GameFixture.finger(AllianceMembersTest.first(row, ImageButton.class));
        ModalActivity modal = GameFixture.picker(game);
        Fragment relation = modal.getSupportFragmentManager().findFragmentByTag("modal_fragment");
        assertTrue(relation instanceof ChangeAllianceRelationshipFragment);
        String enemy = game.getString(R.string.diplomacy_enemy);
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(relation.getView(), enemy) != null);
        GameFixture.finger(AllianceHomeTest.scrollTo(relation.getView(), enemy));

        GameFixture.waitFor(() -> alliance.relations().equals(Map.of(StandInAlliance.OTHER_ALLIANCE_ID, -1)));
        GameFixture.waitFor(() -> relationTo(StandInAlliance.OTHER_ALLIANCE_ID) == -1);
        // The relation screen closes; the diplomacy screen below lists The Others under the enemies.
        GameFixture.waitFor(modal::isFinishing);
        GameFixture.pickerResult(game, modal);
        GameFixture.waitFor(() -> GameFixture.texts(diplomacy.getView()).startsWith(enemy + "|" + StandInAlliance.OTHER_NAME + "|"));
        GameFixture.save(game.getWindow().getDecorView(), "target/diplomacy-after-relation.png");
    }

    @Test
    public void anEnemyIsListedUnderTheEnemies() throws Exception {
        openDiplomacy(-1);
        GameActivity game = (GameActivity) diplomacy.requireActivity();
        // The list's one group: its header, then the other alliance's row.
        assertTrue(GameFixture.texts(diplomacy.getView()).startsWith(game.getString(R.string.diplomacy_enemy) + "|" + StandInAlliance.OTHER_NAME + "|"));
    }

    /**
     * The founder of "The Testers", with that relation to The Others, opens the diplomacy screen from the alliance tab
     * (the game screen laid out); it lists The Others.
     */
    private StandInAlliance openDiplomacy(int relation) throws Exception {
        f = new GameFixture();
        StandInAlliance alliance = f.server.getWorld().alliance();
        alliance.create(String.valueOf(StandInWorld.PLAYER_ID), "The Testers");
        alliance.setRelation(String.valueOf(StandInAlliance.OTHER_ALLIANCE_ID), String.valueOf(relation));
        f.login();
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        GameFixture.finger(((TabLayout) game.findViewById(R.id.tabs)).getTabAt(2).view);
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceFragment);
        AllianceFragment tab = (AllianceFragment) game.getFragmentPager().getCurrentFragment();
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(tab.getView(), game.getString(StringIds.diplomacy)) != null);
        GameFixture.finger(AllianceHomeTest.scrollTo(tab.getView(), game.getString(StringIds.diplomacy)));
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof AllianceDiplomacyFragment);
        diplomacy = game.getFragmentPager().getCurrentFragment();
        GameFixture.waitFor(() -> AllianceHomeTest.scrollTo(diplomacy.getView(), StandInAlliance.OTHER_NAME) != null);
        return alliance;
    }

    /** The relationship of the player's alliance to that alliance in the session's model, or 0. */
    private int relationTo(int allianceId) {
        for (Diplomacy entry : f.game.session.getPlayer().getAlliance2().getDiplomacy()) {
            if (entry.getTargetAllianceId() == allianceId) {
                return entry.getRelationship();
            }
        }
        return 0;
    }
}
