package recruit;

import static org.junit.Assert.assertEquals;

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
        f.selectHabitat(screen); // once the habitats and the unit are shown
        screen.presenter.submitRecruit();
        GameFixture.waitFor(() -> !f.serverData("HabitatUnitOrder", "unitId").isEmpty());
        assertEquals("[unitId=11]", f.serverData("HabitatUnitOrder", "unitId").toString());
    }
}
