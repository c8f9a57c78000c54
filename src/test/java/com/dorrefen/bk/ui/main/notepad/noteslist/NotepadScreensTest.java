package com.dorrefen.bk.ui.main.notepad.noteslist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import app.notedetail.NoteDetailFragment;
import app.notes.NoteStore;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The notepad (the drawer's notes, on the messages tab): a note opened from the list is marked or deleted on its screen. */
@RunWith(RobolectricTestRunner.class)
public class NotepadScreensTest {

    private GameFixture f;
    private NoteStore store;
    private GameActivity game;

    @Before
    public void openTheNote() throws Exception {
        f = new GameFixture().login();
        store = new NoteStore(f.game.getFilesDir(), f.game.getStorageKey());
        store.create("Scout the north");
        game = f.showGame();
        f.fingerDrawer(game.getString(R.string.notes));
        f.drawerShut();
        GameFixture.waitFor(() -> current() instanceof NotesListFragment && current().getView() != null
                && GameFixture.texts(current().getView()).contains("Scout the north"));
        GameFixture.fingerRow(GameFixture.findList(current().getView()), "Scout the north");
        GameFixture.frames(10); // a list row's tap runs after the tap timeout
        f.shown(NoteDetailFragment.class);
    }

    @After
    public void stop() {
        f.stop();
    }

    @Test
    public void aNoteDeletedFromItsScreenLeavesTheList() throws Exception {
        GameFixture.chooseInMenu(game, "Delete note");
        assertTrue(GameFixture.dialogShows("Delete this note?"));
        GameFixture.finger(ShadowDialog.getLatestDialog().findViewById(R.id.positive_button));
        GameFixture.waitFor(() -> store.readNotes().isEmpty() && current() instanceof NotesListFragment);
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNoteMarkedOnItsScreenIsListedAmongTheFavourites() throws Exception {
        // The FAB menu (favourite notes are on in the session's defaults) has the mark button, beside the edit one, each with its word (looked at).
        GameFixture.openMenu(current().getView());
        GameFixture.save(game.getWindow().getDecorView(), "target/note-menu.png");
        assertEquals("Mark note", ((com.github.clans.fab.FloatingActionButton) current().getView().findViewById(R.id.fabMark)).getLabelText());
        assertEquals("Edit note", ((com.github.clans.fab.FloatingActionButton) current().getView().findViewById(R.id.fabEdit)).getLabelText());
        GameFixture.tapMenuButton(current().getView(), R.id.fabMark);
        GameFixture.waitFor(() -> { // the screen's own store rewrites the file: one read each time
            java.util.List<com.dorrefen.bk.model.Note> notes = store.readNotes();
            return !notes.isEmpty() && notes.get(0).isFavorite();
        });
        game.getOnBackPressedDispatcher().onBackPressed();
        GameFixture.waitFor(() -> current() instanceof NotesListFragment && current().getView() != null
                && GameFixture.texts(current().getView()).contains(game.getString(R.string.favourites)));
    }

    /** The notes list's button (its word New note on its disc, looked at) opens an empty note. */
    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theNotesListsButtonOpensANewNote() throws Exception {
        game.getOnBackPressedDispatcher().onBackPressed();
        GameFixture.waitFor(() -> current() instanceof NotesListFragment && current().getView() != null);
        GameFixture.frames(10);
        android.view.View button = GameFixture.fab(current().getView(), 0);
        assertEquals(R.drawable.addNote, GameFixture.icon(button));
        GameFixture.save(game.getWindow().getDecorView(), "target/notes-list.png");
        GameFixture.finger(button);
        GameFixture.waitFor(() -> current() instanceof NoteDetailFragment && current().getView() != null);
        assertNull(current().getArguments().getSerializable("note_extra"));
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNoteEditedOnItsScreenIsSavedWithTheChange() throws Exception {
        // The FAB menu's edit button: the note's text in a field, the toolbar's menu offers Save instead of Delete.
        GameFixture.tapMenuButton(current().getView(), R.id.fabEdit);
        EditText field = GameFixture.find(current().getView(), EditText.class);
        GameFixture.waitFor(() -> field.isShown() && field.getText().toString().equals("Scout the north"));
        GameFixture.save(game.getWindow().getDecorView(), "target/note-edit.png");
        // Emptied, the note is not saved: the screen says so and the store keeps its text.
        field.setText("");
        GameFixture.chooseInMenu(game, "Save");
        assertEquals(game.getString(R.string.fieldIsEmpty, game.getString(R.string.note)), ShadowToast.getTextOfLatestToast());
        assertEquals("Scout the north", store.readNotes().get(0).getText());
        field.setText("Scout the north and east");
        GameFixture.chooseInMenu(game, "Save");
        GameFixture.waitFor(() -> store.readNotes().get(0).getText().equals("Scout the north and east"));
        // Saved, the screen shows the note's new text, and its menu Delete again.
        GameFixture.waitFor(() -> GameFixture.findAll(current().getView(), EditText.class).stream().noneMatch(View::isShown)
                && GameFixture.texts(current().getView()).contains("Scout the north and east"));
        GameFixture.save(game.getWindow().getDecorView(), "target/note-saved.png");
        assertTrue(shadowOf(game).getOptionsMenu().findItem(R.id.actionDelete).isVisible());
        assertFalse(shadowOf(game).getOptionsMenu().findItem(R.id.actionSave).isVisible());
    }

    /** Notes stored in a form this version can't read are still on the device after a note is saved. */
    @Test
    public void unreadableStoredNotesAreKeptWhenANoteIsSaved() throws Exception {
        byte[] unreadable = "notes of another version".getBytes();
        java.nio.file.Files.write(new java.io.File(f.game.getFilesDir(), "notes_" + f.game.getStorageKey()).toPath(), unreadable);
        GameFixture.tapMenuButton(current().getView(), R.id.fabEdit);
        EditText field = GameFixture.find(current().getView(), EditText.class);
        GameFixture.waitFor(field::isShown);
        field.setText("Scout the east");
        GameFixture.chooseInMenu(game, "Save");
        GameFixture.waitFor(() -> !store.readNotes().isEmpty());
        assertEquals("Scout the east", store.readNotes().get(0).getText());
        assertTrue(java.util.Arrays.stream(f.game.getFilesDir().listFiles()).anyMatch(file -> {
            try {
                return java.util.Arrays.equals(unreadable, java.nio.file.Files.readAllBytes(file.toPath()));
            } catch (java.io.IOException e) {
                return false;
            }
        }));
    }

    private Fragment current() {
        return game.getFragmentPager().getCurrentFragment();
    }
}
