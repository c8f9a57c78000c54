package research;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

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
        GameFixture.waitFor(() -> rows(screen.getView()) > 0); // the habitats and the knowledge are shown
        OwnedHabitat habitat = f.game.session.getHabitatList();
        screen.presenter.onHabitatSelected(habitat, true);
        screen.presenter.startResearch();
        GameFixture.waitFor(() -> !habitat.getKnowledgeOrders().isEmpty());
        assertEquals("[knowledgeId=31]", f.serverData("HabitatKnowledgeOrder", "knowledgeId").toString());
    }

    private static int rows(View view) {
        if (view instanceof RecyclerView) {
            RecyclerView.Adapter<?> adapter = ((RecyclerView) view).getAdapter();
            return adapter == null ? 0 : adapter.getItemCount();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            int n = rows(((ViewGroup) view).getChildAt(i));
            if (n > 0) {
                return n;
            }
        }
        return 0;
    }
}
