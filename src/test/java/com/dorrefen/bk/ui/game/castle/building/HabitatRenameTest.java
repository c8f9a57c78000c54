package com.dorrefen.bk.ui.game.castle.building;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import app.support.StringIds;

import com.dorrefen.bk.view.fastscroll.RecyclerFastScroller;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import server.StandInWorld;

/**
 * The keep's detail screen renames the habitat on the stand-in server (its name row's pencil, the name, done); a name
 * under the world's minimum gets the field's error and is not sent, and the stand-in refuses one sent.
 */
@RunWith(RobolectricTestRunner.class)
public class HabitatRenameTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void renamingTheHabitatChangesItsNameOnTheServer() throws Exception {
        f = new GameFixture().login();
        BuildingDetailFragment keep = f.open(BuildingDetailFragment.newInstance(StandInWorld.KEEP, 0, true));
        keep.presenter.renameHabitat(" Burg Neu ");
        GameFixture.waitFor(() -> "Burg Neu".equals(f.game.session.getHabitatList().getDisplayName()));
        assertEquals("[name=Burg Neu]", f.serverData("Habitat", "name").toString());
        keep.presenter.renameHabitat("Ox"); // sent past the field's check: the stand-in refuses it
        GameFixture.waitFor(() -> GameFixture.dialogShows("The castle name must have 3 to 30 characters."));
        assertEquals("[name=Burg Neu]", f.serverData("Habitat", "name").toString());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void theNameFieldRefusesAShortNameAndRenamesTheCastle() throws Exception {
        f = new GameFixture().login();
        f.openBuildingList();
        RecyclerView buildings = GameFixture.findList(f.activity.getFragmentPager().getCurrentFragment().getView());
        GameFixture.waitFor(() -> GameFixture.section(buildings, "AvailableUpgradesSection") != null);
        GameFixture.tap(GameFixture.row(buildings, "AvailableUpgradesSection", item -> String.valueOf(item).startsWith("Keep ")));
        BuildingDetailFragment keep = f.shown(BuildingDetailFragment.class);
        RecyclerView list = GameFixture.findList(keep.getView());
        GameFixture.waitFor(() -> GameFixture.section(list, "HabitatNameSection") != null);
        // The restock row's help button (a blue disc with its word) looks apart from the name row's pencil (looked at);
        // the name's section has no header of a hidden name's placeholder.
        GameFixture.row(list, "RestockResourceSection", 0);
        GameFixture.save(keep.requireActivity().getWindow().getDecorView(), "target/keep-restock-help.png");
        GameFixture.row(list, "HabitatNameSection", 0);
        GameFixture.save(keep.requireActivity().getWindow().getDecorView(), "target/keep-name.png");
        assertFalse(GameFixture.texts(list), GameFixture.texts(list).contains("%1$d"));
        list.scrollBy(0, 1000); // as a finger scrolls to the end: the Upgrade button slides away from the pencil
        GameFixture.frames(120); // and the fast scroller's thumb, shown over the pencil by the scroll, hides after 1.5 s
        View thumb = GameFixture.find(keep.getView(), RecyclerFastScroller.class).getChildAt(1); // after its track
        for (int i = 0; i < 200 && thumb.isEnabled(); i++) {
            GameFixture.frames(1); // shown again while rows that came late were laid out
        }
        assertFalse("the fast scroller hid", thumb.isEnabled());
        GameFixture.tap(GameFixture.find(GameFixture.row(list, "HabitatNameSection", 0), ImageButton.class)); // the pencil
        GameFixture.waitFor(() -> GameFixture.find(list, EditText.class) != null);
        EditText name = GameFixture.find(GameFixture.row(list, "HabitatNameSection", 0), EditText.class);
        TextInputLayout field = (TextInputLayout) name.getParent().getParent();
        // Under the world's minimum (3): the field's error gives the minimum, and done sends nothing.
        name.setText("Ox");
        GameFixture.waitFor(() -> field.getError() != null);
        assertEquals(keep.getString(StringIds.name_min_length, 3), field.getError().toString());
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        name.setText("Oxford");
        GameFixture.waitFor(() -> field.getError() == null);
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        GameFixture.waitFor(() -> "Oxford".equals(f.game.session.getHabitatList().getDisplayName()));
        assertEquals("[name=Oxford]", f.serverData("Habitat", "name").toString());
        assertFalse(GameFixture.dialogShows("The castle name must have 3 to 30 characters.")); // "Ox" was never sent
    }
}
