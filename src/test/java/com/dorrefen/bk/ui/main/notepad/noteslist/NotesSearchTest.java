package com.dorrefen.bk.ui.main.notepad.noteslist;

import androidx.fragment.app.Fragment;

import app.notes.NoteStore;

import com.dorrefen.bk.R;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.lkclient.GameFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The notepad's search (the toolbar's search field): only the notes whose text holds the search stay listed. */
@RunWith(RobolectricTestRunner.class)
public class NotesSearchTest {

    private GameFixture f;

    @After
    public void stop() {
        f.stop();
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSearchListsOnlyTheMatchingNotes() throws Exception {
        f = new GameFixture().login();
        NoteStore store = new NoteStore(f.game.getFilesDir(), f.game.getStorageKey());
        store.create("Scout the north");
        store.create("Buy more wood");
        GameActivity game = showNotes();
        Fragment notes = game.getFragmentPager().getCurrentFragment();

        // The toolbar's search item opens its field: a word of one note keeps that note, an unknown word none.
        GameFixture.search(game.findViewById(R.id.toolbar), "SCOUT");
        GameFixture.waitFor(() -> !GameFixture.texts(notes.getView()).contains("Buy more wood"));
        GameFixture.waitFor(() -> GameFixture.texts(notes.getView()).contains("Scout the north"));
        GameFixture.save(game.getWindow().getDecorView(), "target/notes-search.png");
        GameFixture.search(game.findViewById(R.id.toolbar), "Nothing");
        GameFixture.waitFor(() -> !GameFixture.texts(notes.getView()).contains("Scout the north"));
    }

    @Test
    public void theSortItemsOrderTheNotesByDateAndByText() throws Exception {
        f = new GameFixture().login();
        NoteStore store = new NoteStore(f.game.getFilesDir(), f.game.getStorageKey());
        store.create("Buy more wood");
        Thread.sleep(1100);
        store.create("Scout the north"); // the newer note
        GameActivity game = showNotes();
        Fragment notes = game.getFragmentPager().getCurrentFragment();
        // By date the newer note comes first, by text the notes go by their titles (the overflow's items, by a finger).
        GameFixture.chooseInMenu(game, "Sort by date");
        GameFixture.waitFor(() -> GameFixture.texts(notes.getView()).indexOf("Scout the north") < GameFixture.texts(notes.getView()).indexOf("Buy more wood"));
        GameFixture.chooseInMenu(game, "Sort by");
        GameFixture.waitFor(() -> GameFixture.texts(notes.getView()).indexOf("Buy more wood") < GameFixture.texts(notes.getView()).indexOf("Scout the north"));
    }

    /** The game screen (laid out) with the notepad shown on the messages tab by the drawer's Notes, once it lists "Buy more wood". */
    private GameActivity showNotes() throws InterruptedException {
        GameActivity game = f.showGame();
        f.fingerDrawer(game.getString(R.string.notes));
        f.drawerShut();
        GameFixture.waitFor(() -> game.getFragmentPager().getCurrentFragment() instanceof NotesListFragment
                && game.getFragmentPager().getCurrentFragment().getView() != null
                && GameFixture.texts(game.getFragmentPager().getCurrentFragment().getView()).contains("Buy more wood"));
        return game;
    }
}
