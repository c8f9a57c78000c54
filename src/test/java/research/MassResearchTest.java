package research;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.lkclient.GameFixture;

import massaction.MassKnowledgeResearchAction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.StandInWorld;

/**
 * The mass research, opened from the drawer's mass actions: its knowledge row opens the research choice, which lists
 * the castles' knowledge; the ticked castles start the chosen one in one batch, and "finish all" ends the running
 * research for the confirmed price.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MassResearchTest {

    private static final int WESTWATCH = 30;

    /**
     * Assigned at the start of each test, not in a setup method; stop uses it after every test.
     */
    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theChoiceListsTheCastlesKnowledgeAndStoneworkStartsInBothTickedCastles() throws Exception {
        f = new GameFixture();
        StandInWorld world = f.server.getWorld();
        // Added before login so the session starts with both castles, a few fields from the first.
        world.habitats().add(WESTWATCH, "Westwatch", StandInWorld.HABITAT_X + 3, StandInWorld.HABITAT_Y + 2);
        for (String castle : new String[] {String.valueOf(StandInWorld.HABITAT_ID), String.valueOf(WESTWATCH)}) {
            world.researchKnowledge("31", castle); // both castles know agriculture, which stonework needs
            // Finished at once, so agriculture is known and no research is left running.
            world.finishKnowledgeResearch("31", castle);
        }
        f.login();
        f.showGame();
        Fragment screen = f.openMassAction(MassKnowledgeResearchAction.class);
        RecyclerView list = GameFixture.findList(screen.getView());
        GameFixture.waitFor(() -> GameFixture.texts(list).startsWith("Agriculture|")); // known in both: no castle listed
        GameFixture.finger(GameFixture.row(list, "ResearchSummaryMassActionSection", 0)); // the knowledge row
        // The research choice opens as a modal activity on top of the screen's activity.
        ModalActivity choice = GameFixture.picker(screen.requireActivity());
        RecyclerView knowledge = GameFixture.findList(choice.getWindow().getDecorView());
        GameFixture.waitFor(() -> GameFixture.texts(knowledge).contains("Stonework|"));
        GameFixture.save(choice.getWindow().getDecorView(), "target/mass-research-choice.png");
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one counts the
        // occurrences: "X|Agriculture|Y|" splits into two pieces, giving 1.
        assertEquals(1, GameFixture.texts(knowledge).split("Agriculture\\|", -1).length - 1); // each knowledge once
        GameFixture.finger(GameFixture.rowShowing(knowledge, "Stonework"));
        // Hands the choice's result back to the mass research screen.
        GameFixture.pickerResult(screen.requireActivity(), choice);
        // Both castles lack the chosen knowledge, so its section must list two castles.
        GameFixture.waitFor(() -> GameFixture.texts(list).startsWith("Stonework|") && GameFixture.section(list, "ResearchHabitatsSection") != null
                && GameFixture.section(list, "ResearchHabitatsSection").itemCount2() == 2);

        GameFixture.finger(check(list, "Stand-in Castle"));
        GameFixture.finger(check(list, "Westwatch"));
        GameFixture.save(screen.requireActivity().getWindow().getDecorView(), "target/mass-research-stonework.png");
        GameFixture.finger(GameFixture.fab(screen.getView(), 1)); // start all
        GameFixture.waitFor(() -> f.serverData("HabitatKnowledgeOrder", "knowledgeId").size() == 2);
        // Both orders carry the same knowledge id.
        assertEquals("[knowledgeId=32, knowledgeId=32]", f.serverData("HabitatKnowledgeOrder", "knowledgeId").toString());
    }

    @Test
    public void finishAllEndsTheRunningResearchForTheConfirmedPrice() throws Exception {
        f = new GameFixture();
        f.server.getWorld().researchKnowledge("31", null); // a research runs (a minute)
        f.login();
        f.showGame();
        Fragment screen = f.openMassAction(MassKnowledgeResearchAction.class);
        // Held before the tap so the wait below watches this habitat's orders.
        OwnedHabitat habitat = f.game.session.getHabitatList();
        GameFixture.waitFor(() -> GameFixture.section(GameFixture.findList(screen.getView()), "ResearchSummaryMassActionSection") != null);
        // Taken before the tap, so the price dialog the tap brings up can be told apart from it.
        Dialog before = ShadowDialog.getLatestDialog();
        GameFixture.finger(GameFixture.fab(screen.getView(), 0)); // finish all: the request without a payment asks the price
        View confirm = GameFixture.positiveButton(before);
        GameFixture.save(confirm.getRootView(), "target/mass-research-price.png");
        assertEquals("Finish research|Finishing the research now costs 1 Gold. You have 500 Gold.|Cancel|Ok|",
                GameFixture.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        GameFixture.finger(confirm);
        GameFixture.waitFor(() -> habitat.getKnowledgeOrders().isEmpty());
        // The confirmed 1 Gold came off the 500 shown in the dialog.
        assertEquals(499, f.game.session.getPlayer().getGold());
    }

    /** The check box of the castle's row (scrolled into view). */
    private static android.view.View check(RecyclerView list, String castle) throws InterruptedException {
        // Rows of the habitats section are matched on their bound item, taken as an OwnedHabitat.
        return GameFixture.row(list, "ResearchHabitatsSection", habitat -> castle.equals(((OwnedHabitat) habitat).getDisplayName()))
                .findViewById(R.id.habitat_check);
    }
}
