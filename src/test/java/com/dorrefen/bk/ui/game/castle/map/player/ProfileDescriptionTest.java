package com.dorrefen.bk.ui.game.castle.map.player;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrefen.bk.R;
import com.dorrefen.lkclient.GameFixture;

import server.StandInWorld;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The own profile's description: its header menu opens the editor, and the edited text is saved at the server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileDescriptionTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void theOwnProfileSavesItsDescription() throws Exception {
        f = new GameFixture().login();
        PlayerProfileFragment profile = f.open(PlayerProfileFragment.newInstance(StandInWorld.PLAYER_ID));
        GameFixture.waitFor(() -> descriptionMenu(profile) != null);
        // The header menu's first item opens the editor, its second saves the edited text.
        descriptionMenu(profile).getMenu().performIdentifierAction(R.id.delete, 0);
        GameFixture.waitFor(() -> !GameFixture.fields(GameFixture.findList(profile.getView())).isEmpty());
        GameFixture.fields(GameFixture.findList(profile.getView())).get(0).setText("Scouts wanted.");
        descriptionMenu(profile).getMenu().performIdentifierAction(R.id.edit, 0);
        // Saved, the profile shows the description as text again; a new profile screen loads it from the server.
        GameFixture.waitFor(() -> showsAsText(profile, "Scouts wanted."));
        PlayerProfileFragment reopened = f.open(PlayerProfileFragment.newInstance(StandInWorld.PLAYER_ID));
        GameFixture.waitFor(() -> descriptionMenu(reopened) != null && showsAsText(reopened, "Scouts wanted."));
    }

    private static boolean showsAsText(PlayerProfileFragment profile, String text) {
        GameFixture.fields(GameFixture.findList(profile.getView())); // lays the list out whole
        return GameFixture.findAll(profile.getView(), TextView.class).stream()
                .anyMatch(view -> !(view instanceof EditText) && text.contentEquals(view.getText()));
    }

    /** The description header's menu (the list laid out whole first). */
    private static Toolbar descriptionMenu(PlayerProfileFragment profile) {
        RecyclerView list = GameFixture.findList(profile.getView());
        if (list == null) {
            return null;
        }
        GameFixture.fields(list);
        for (Toolbar header : GameFixture.findAll(list, Toolbar.class)) {
            if (header.getMenu().findItem(R.id.edit) != null) {
                return header;
            }
        }
        return null;
    }
}
