package knowledge.detail;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.R;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The knowledge screen's research action starts the research on the stand-in server; its finish action ends it for gold. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeResearchTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void researchingStartsTheKnowledgeOrderOnTheServer() throws Exception {
        f = new GameFixture().login();
        KnowledgeDetailFragment screen = f.open(KnowledgeDetailFragment.newInstance(31));
        screen.presenter.showOverview();
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getKnowledgeOrders().isEmpty());
        assertEquals("[knowledgeId=31]", f.serverData("HabitatKnowledgeOrder", "knowledgeId").toString());

        screen.presenter.showUpgrades(); // the running research's button: finish now
        GameFixture.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getKnowledgeOrders().isEmpty());
        assertEquals(495, f.game.session.getPlayer().getGold());
    }
}
