package com.dorrefen.bk.ui.game.castle.building;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import app.inbox.InboxTest;

import com.dorrefen.bk.ui.game.castle.HabitatsTest;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import server.StandInWorld;

/** The keep's detail screen renames the habitat on the stand-in server (its name row's pencil, the name, done). */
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
    }

    @Test
    public void theNameRowsPencilAndTheTypedNameRenameTheCastle() throws Exception {
        f = new GameFixture().login();
        InboxTest.Host host = Robolectric.buildActivity(InboxTest.Host.class).setup().get();
        BuildingDetailFragment keep = BuildingDetailFragment.newInstance(StandInWorld.KEEP, 0, true);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, keep).commitNow();
        GameFixture.waitFor(() -> HabitatsTest.row(keep.getView(), "Stand-in Castle") != null);
        GameFixture.find(HabitatsTest.row(keep.getView(), "Stand-in Castle"), ImageButton.class).performClick(); // the pencil
        RecyclerView list = GameFixture.findList(keep.getView());
        GameFixture.waitFor(() -> nameField(list) != null);
        EditText name = nameField(list);
        name.setText("Burg Neu"); // within the world's name limits: the field keeps every letter
        assertEquals("Burg Neu", name.getText().toString());
        Thread.sleep(400); // the field validates the name 300 ms after the last letter
        shadowOf(Looper.getMainLooper()).idle();
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        GameFixture.waitFor(() -> "Burg Neu".equals(f.game.session.getHabitatList().getDisplayName()));
        assertEquals("[name=Burg Neu]", f.serverData("Habitat", "name").toString());
    }

    /** The name row's field (it shows the castle's name), or null. */
    private static EditText nameField(RecyclerView list) {
        for (EditText field : GameFixture.fields(list)) {
            if ("Stand-in Castle".contentEquals(field.getText())) {
                return field;
            }
        }
        return null;
    }
}
