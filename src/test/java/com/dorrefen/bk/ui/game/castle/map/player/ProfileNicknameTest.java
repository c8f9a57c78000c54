package com.dorrefen.bk.ui.game.castle.map.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.ui.main.heroes.details.LordDetailFragment;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.textfield.TextInputLayout;

import app.habitat.info.HabitatInfoFragment;
import server.StandInEntry;
import server.StandInWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The own profile's name (the profile opened from the own castle's info): its toolbar's Edit name makes the name editable,
 * and a new name is sent and shown; the castle's info keeps its hero row after it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileNicknameTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOwnProfileChangesTheNickname() throws Exception {
        f = new GameFixture().login();
        // The own castle's info (tapped on the map) shows its hero; its player row opens the own profile.
        f.showGame();
        f.tapOnMap(StandInWorld.HABITAT_ID);
        row("Percival");
        GameFixture.finger(row("Tester"));
        Fragment profile = f.shown(PlayerProfileFragment.class);
        GameFixture.waitFor(() -> GameFixture.find(profile.getView(), ImageButton.class) != null);
        GameFixture.frames(100); // the list's fast scroller, shown as the list filled, lies over the row's end till it hides
        GameFixture.save(f.activity.getWindow().getDecorView(), "target/own-profile.png");
        RecyclerView rows = GameFixture.findList(profile.getView());
        for (int i = 0; i < rows.getChildCount(); i++) { // each row at the list's width
            assertEquals(GameFixture.texts(rows.getChildAt(i)), rows.getWidth(), rows.getChildAt(i).getWidth());
        }
        // The name row's button and the toolbar's item, both Edit name, make the name editable.
        assertTrue(GameFixture.findAll(profile.getView(), ImageButton.class).stream().anyMatch(b -> "Edit name".contentEquals(b.getContentDescription())));
        GameFixture.chooseInMenu(f.activity, "Edit name");
        GameFixture.waitFor(() -> GameFixture.find(profile.getView(), EditText.class) != null);
        EditText name = GameFixture.find(profile.getView(), EditText.class);
        // A name shorter than the session's limit is marked; a name within it may be sent.
        TextInputLayout field = GameFixture.find(profile.getView(), TextInputLayout.class);
        name.setText("Si");
        GameFixture.waitFor(() -> field.getError() != null && field.getError().length() > 0);
        name.setText("Sir Tester");
        GameFixture.waitFor(() -> field.getError() == null || field.getError().length() == 0);
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        GameFixture.waitFor(() -> "Sir Tester".equals(StandInEntry.of(f.server.getWorld()).nick));
        // The profile is loaded again and shows the new name; the answer carries the world's default values, so the
        // map's heroes (featureHeroesMap) stay on: back on the own castle's info, it keeps its hero row.
        GameFixture.waitFor(() -> GameFixture.find(profile.getView(), EditText.class) == null
                && GameFixture.texts(profile.getView()).contains("|Sir Tester|"));
        f.activity.onBackPressed(); // the castle's info, loaded again
        f.shown(HabitatInfoFragment.class);
        GameFixture.frames(30);
        GameFixture.finger(row("Percival"));
        GameFixture.save(f.activity.getWindow().getDecorView(), "target/own-castle-info-renamed.png");
        assertEquals(LordDetailFragment.class, f.nextModalScreen());
    }

    /** The shown screen's row that shows this text first, scrolled into view. */
    private View row(String text) throws InterruptedException {
        GameFixture.waitFor(() -> f.row(v -> GameFixture.texts(v).startsWith(text + "|")) != null);
        return f.row(v -> GameFixture.texts(v).startsWith(text + "|"));
    }
}
