package research;

import static org.junit.Assert.assertEquals;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The mass research: the selected habitats start the shown knowledge in one batch. */
@RunWith(RobolectricTestRunner.class)
public class MassResearchTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void startAllOrdersTheKnowledgeInTheSelectedHabitat() throws Exception {
        f = new GameFixture().login();
        ResearchMassActionFragment screen = f.open(new ResearchMassActionFragment());
        OwnedHabitat habitat = f.selectHabitat(screen); // once the habitats and the knowledge are shown
        screen.presenter.startResearch();
        GameFixture.waitFor(() -> !habitat.getKnowledgeOrders().isEmpty());
        assertEquals("[knowledgeId=31]", f.serverData("HabitatKnowledgeOrder", "knowledgeId").toString());
    }
}
