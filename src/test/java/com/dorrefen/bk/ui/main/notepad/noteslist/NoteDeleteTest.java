package com.dorrefen.bk.ui.main.notepad.noteslist;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.fragment.app.Fragment;

import app.inbox.InboxFragment;
import app.notedetail.NoteDetailFragment;
import app.notes.NoteStore;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The notepad (the drawer's notes, on the messages tab): a note opened from the list is deleted from its menu. */
@RunWith(RobolectricTestRunner.class)
public class NoteDeleteTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void aNoteDeletedFromItsScreenLeavesTheList() throws Exception {
        f = new GameFixture().login();
        NoteStore store = new NoteStore(f.game.getFilesDir(), f.game.getStorageKey());
        store.create("Scout the north");
        GameActivity game = Robolectric.buildActivity(GameActivity.class, f.gameIntent).setup().get();
        ((TabLayout) game.findViewById(R.id.tabs)).getTabAt(1).select();
        GameFixture.waitFor(() -> current(game) instanceof InboxFragment);
        ((InboxFragment) current(game)).addFragment(new NotesListFragment());
        GameFixture.waitFor(() -> current(game) instanceof NotesListFragment && current(game).getView() != null
                && GameFixture.texts(current(game).getView()).contains("Scout the north"));
        GameFixture.clickRow(GameFixture.findList(current(game).getView()), "Scout the north");
        GameFixture.waitFor(() -> current(game) instanceof NoteDetailFragment && current(game).getView() != null);
        assertTrue(shadowOf(game).clickMenuItem(R.id.actionDelete));
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        GameFixture.waitFor(() -> store.readNotes().isEmpty() && current(game) instanceof NotesListFragment);
    }

    private static Fragment current(GameActivity game) {
        return game.getFragmentPager().getCurrentFragment();
    }
}
