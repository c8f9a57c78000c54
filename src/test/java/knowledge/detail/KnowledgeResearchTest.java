package knowledge.detail;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;

import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The library's research buttons start researching on the stand-in server: Agriculture, which its knowledge screen's
 * finish button then ends for gold, and after it Stonework, which needs it.
 */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeResearchTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theLibrarysRowsResearchTwoKnowledgesOneAfterTheOther() throws Exception {
        f = new GameFixture().login();
        f.openBuildingList();
        f.buildingRow("Library").performClick();
        BuildingDetailFragment library = f.shown(BuildingDetailFragment.class);
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(library.getView()), "KnowledgeSection") != null);
        researchButton(0).performClick(); // Agriculture
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getKnowledgeOrders().isEmpty());
        assertEquals("[knowledgeId=31]", f.serverData("HabitatKnowledgeOrder", "knowledgeId").toString());

        f.sectionRow("KnowledgeSection", 0).performClick(); // its knowledge screen
        KnowledgeDetailFragment screen = f.shown(KnowledgeDetailFragment.class);
        GameFixture.waitFor(() -> GameFixture.fab(screen.getView(), 0).isShown()); // the running research's finish
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.fab(screen.getView(), 0).performClick();
        GameFixture.positiveButton(before).performClick();
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getKnowledgeOrders().isEmpty());
        assertEquals("[gold=495]", f.serverData("Player", "gold").toString());

        f.activity.onBackPressed(); // the library again: Stonework may be researched now
        f.shown(BuildingDetailFragment.class);
        GameFixture.waitFor(() -> researchButton(1).isEnabled());
        researchButton(1).performClick(); // Stonework
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getKnowledgeOrders().isEmpty());
        assertEquals("[knowledgeId=32]", f.serverData("HabitatKnowledgeOrder", "knowledgeId").toString());
    }

    /** The button of the library's knowledge row at this index (Agriculture, then Stonework). */
    private View researchButton(int row) {
        return GameFixture.find(f.sectionRow("KnowledgeSection", row), ImageButton.class);
    }
}
