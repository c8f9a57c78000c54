package knowledge.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ImageButton;

import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The library's research buttons start researching on the stand-in server: Agriculture, which its knowledge screen's
 * finish button then ends for gold, and after it Stonework, which needs it. A finish the player's gold does not cover
 * is refused and shown; the research runs on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class KnowledgeResearchTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theLibrarysRowsResearchTwoKnowledgesOneAfterTheOther() throws Exception {
        f = new GameFixture().login();
        View finish = researchAgricultureAndOpenIt();
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.tap(finish);
        GameFixture.finger(GameFixture.positiveButton(before));
        GameFixture.waitFor(() -> f.game.session.getHabitatList().getKnowledgeOrders().isEmpty());
        assertEquals("[gold=495]", f.serverData("Player", "gold").toString());

        f.activity.onBackPressed(); // the library again: Stonework may be researched now
        f.shown(BuildingDetailFragment.class);
        GameFixture.waitFor(() -> researchButton(1).isEnabled());
        scrollDown();
        GameFixture.finger(researchButton(1)); // Stonework
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getKnowledgeOrders().isEmpty());
        assertEquals("[knowledgeId=32]", f.serverData("HabitatKnowledgeOrder", "knowledgeId").toString());
    }

    @Test
    public void aFinishThePlayersGoldDoesNotCoverIsRefusedAndTheResearchRuns() throws Exception {
        f = new GameFixture();
        f.server.getWorld().spendGold(500); // the player has no gold left
        f.login();
        View finish = researchAgricultureAndOpenIt();
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.tap(finish);
        GameFixture.finger(GameFixture.positiveButton(before)); // the price, 5 gold
        GameFixture.waitFor(() -> GameFixture.dialogShows("You do not have enough gold."));
        assertEquals("[knowledgeId=31]", f.serverData("HabitatKnowledgeOrder", "knowledgeId").toString());
        assertEquals(1, f.game.session.getHabitatList().getKnowledgeOrders().size());
        assertTrue(finish.isShown());
    }

    /**
     * From the game screen's building list: the library's Agriculture button starts its research, then its row opens
     * its knowledge screen; the running research's finish button there.
     */
    private View researchAgricultureAndOpenIt() throws InterruptedException {
        f.openBuildingList();
        GameFixture.finger(f.buildingRow("Library"));
        BuildingDetailFragment library = f.shown(BuildingDetailFragment.class);
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(library.getView()), "KnowledgeSection") != null);
        scrollDown();
        GameFixture.waitFor(() -> GameFixture.texts(GameFixture.findList(library.getView())).contains("|Agriculture|Gives Stonework|")); // what it leads to
        GameFixture.finger(researchButton(0)); // Agriculture
        GameFixture.waitFor(() -> !f.game.session.getHabitatList().getKnowledgeOrders().isEmpty());
        assertEquals("[knowledgeId=31]", f.serverData("HabitatKnowledgeOrder", "knowledgeId").toString());

        GameFixture.finger(f.sectionRow("KnowledgeSection", 0)); // its knowledge screen
        KnowledgeDetailFragment screen = f.shown(KnowledgeDetailFragment.class);
        GameFixture.waitFor(() -> GameFixture.texts(screen.getView()).contains("Knowledge of farming.|"));
        GameFixture.waitFor(() -> GameFixture.fab(screen.getView(), 0).isShown());
        return GameFixture.fab(screen.getView(), 0);
    }

    /**
     * Scrolls the library's list to its end as a finger does: the screen's buttons, over its last rows, fade out, and
     * the scroll bar, shown while it scrolls, hides again.
     */
    private void scrollDown() throws InterruptedException {
        androidx.recyclerview.widget.RecyclerView list = GameFixture.findList(f.activity.getFragmentPager().getCurrentFragment().getView());
        list.scrollToPosition(0);
        GameFixture.frames(3);
        list.scrollBy(0, 5000);
        GameFixture.frames(100);
    }

    /** The button of the library's knowledge row at this index (Agriculture, then Stonework). */
    private View researchButton(int row) {
        return GameFixture.find(f.sectionRow("KnowledgeSection", row), ImageButton.class);
    }
}
