/*
 * Opens from the map the info of the neighbour's castle and then of the own castle. For each one
 * it checks that the header's toolbar title equals the string of the habitat type's info title
 * resource, then saves the alliance row that reads no alliance. Between habitats it goes back to
 * the map and lets frames pass. The header helper finds a section's first adapter position by
 * summing the item counts of the sections before it.
 */
package app.habitat.info;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.section.Section;
import app.support.MenuIds;
import app.ui.base.ResultSink;

import com.dorrefen.bk.R;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StandInMap;
import server.StandInWorld;

/** Habitat info (the own castle and the neighbour's, tapped on the map): its header shows the habitat type's title text. */
@RunWith(RobolectricTestRunner.class)
public class HabitatInfoHeaderTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theHeaderShowsTheHabitatTypesText() throws Exception {
        f = new GameFixture().login();
        f.showGame();
        for (int id : new int[] {StandInMap.NEIGHBOUR_HABITAT_ID, StandInWorld.HABITAT_ID}) {
            HabitatInfoFragment info = f.tapOnMap(id);
            RecyclerView list = GameFixture.findList(info.getView());
            GameFixture.waitFor(() -> GameFixture.section(list, "HabitatInfoSection") != null);
            String text = info.getString(f.game.session.getDatabase().getPublicHabitat(id).getPublicType().res.infoTitleRes());
            assertEquals(text, ((TextView) header(list, "HabitatInfoSection").findViewById(MenuIds.toolbar_title)).getText().toString());
            // Neither player is in an alliance: the alliance row reads as the profile does.
            View alliance = GameFixture.rowShowing(list, info.getString(R.string.no_alliance));
            GameFixture.save(alliance, "target/habitat-info-no-alliance-" + id + ".png");
            f.activity.onBackPressed(); // back to the map
            // Lets ten frames run so the map is back before the next tap.
            GameFixture.frames(10);
        }
    }

    /** The section's header row, scrolled into view. */
    private static View header(RecyclerView list, String name) throws InterruptedException {
        // Sections lie back to back in the adapter, so with sections of 3 and 5 items before the
        // wanted one, its header sits at position 8.
        int position = 0;
        for (Section section : ((ResultSink) list.getAdapter()).getSections()) {
            if (section.sectionName().equals(name)) {
                break;
            }
            position += section.itemCount();
        }
        list.scrollToPosition(position);
        // The frames after scrolling let the list bind the row, so the view holder lookup below
        // finds it.
        GameFixture.frames(3);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
