package knowledge.detail;

import static org.junit.Assert.assertEquals;

import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The knowledge screen's research action starts the research on the stand-in server. */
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
    }
}
