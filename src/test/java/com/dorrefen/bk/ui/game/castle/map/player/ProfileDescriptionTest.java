package com.dorrefen.bk.ui.game.castle.map.player;

import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import com.dorrefen.bk.R;
import com.dorrefen.lkclient.GameFixture;

import server.StandInWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The own profile's description: its header menu opens the editor, and the edited text is saved at the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class ProfileDescriptionTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theOwnProfileSavesItsDescription() throws Exception {
        f = new GameFixture().login();
        PlayerProfileFragment profile = ownProfile();
        // The header menu's first item opens the editor, its second saves the edited text.
        tapItem(descriptionMenu(), R.id.delete);
        GameFixture.waitFor(() -> f.row(row -> GameFixture.find(row, EditText.class) != null) != null);
        GameFixture.find(f.row(row -> GameFixture.find(row, EditText.class) != null), EditText.class).setText("Scouts wanted.");
        tapItem(descriptionMenu(), R.id.edit);
        // Saved, the profile shows the description as text again; a new profile screen loads it from the server.
        GameFixture.waitFor(() -> showsAsText("Scouts wanted."));
        f.activity.onBackPressed();
        PlayerProfileFragment reopened = ownProfile();
        GameFixture.waitFor(() -> reopened != profile && showsAsText("Scouts wanted."));
    }

    /** The own castle's info (tapped on the map), its player row: the own profile, once it shows its description's header. */
    private PlayerProfileFragment ownProfile() throws InterruptedException {
        if (f.activity == null) {
            f.showGame();
            f.tapOnMap(StandInWorld.HABITAT_ID);
        }
        GameFixture.waitFor(() -> f.row(row -> GameFixture.texts(row).startsWith("Tester|")) != null);
        GameFixture.finger(f.row(row -> GameFixture.texts(row).startsWith("Tester|")));
        PlayerProfileFragment profile = f.shown(PlayerProfileFragment.class);
        GameFixture.waitFor(() -> descriptionMenu() != null);
        GameFixture.frames(120); // the list's fast scroller, shown as the list filled, lies over the rows' ends till it hides
        return profile;
    }

    private boolean showsAsText(String text) {
        return f.row(row -> GameFixture.findAll(row, TextView.class).stream()
                .anyMatch(view -> !(view instanceof EditText) && text.contentEquals(view.getText()))) != null;
    }

    /** The description header's menu (its row scrolled into view), or null. */
    private Toolbar descriptionMenu() {
        View row = f.row(r -> GameFixture.findAll(r, Toolbar.class).stream().anyMatch(t -> t.getMenu().findItem(R.id.edit) != null));
        return row == null ? null : GameFixture.findAll(row, Toolbar.class).stream().filter(t -> t.getMenu().findItem(R.id.edit) != null).findFirst().get();
    }

    /** Taps the toolbar's item by a finger: its button, or its row in the toolbar's overflow menu. */
    static void tapItem(Toolbar toolbar, int item) throws InterruptedException {
        ActionMenuView actions = GameFixture.find(toolbar, ActionMenuView.class);
        for (int i = 0; i < actions.getChildCount(); i++) {
            if (actions.getChildAt(i) instanceof ActionMenuItemView && ((ActionMenuItemView) actions.getChildAt(i)).getItemData().getItemId() == item) {
                GameFixture.finger(actions.getChildAt(i));
                return;
            }
        }
        GameFixture.finger(actions.getChildAt(actions.getChildCount() - 1)); // the overflow button
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        String title = toolbar.getMenu().findItem(item).getTitle().toString();
        GameFixture.finger(GameFixture.findAll(menu, TextView.class).stream().filter(t -> t.getText().toString().equals(title)).findFirst()
                .orElseThrow(() -> new AssertionError("The menu shows no " + title + ": " + GameFixture.texts(menu))));
        GameFixture.frames(10); // a list row's tap runs after the tap timeout
    }
}
