package recruit;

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

/** The mass recruitment: each selected habitat recruits as many of the chosen unit as it can pay for. */
@RunWith(RobolectricTestRunner.class)
public class MassRecruitTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void recruitAllOrdersTheUnitInTheSelectedHabitat() throws Exception {
        f = new GameFixture().login();
        RecruitUnitsMassActionFragment screen = f.open(new RecruitUnitsMassActionFragment());
        GameFixture.waitFor(() -> rows(screen.getView()) > 0); // the habitats and the unit are shown
        OwnedHabitat habitat = f.game.session.getHabitatList();
        screen.presenter.onHabitatSelected(habitat, true);
        screen.presenter.submitRecruit();
        GameFixture.waitFor(() -> !f.serverData("HabitatUnitOrder", "unitId").isEmpty());
        assertEquals("[unitId=11]", f.serverData("HabitatUnitOrder", "unitId").toString());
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
