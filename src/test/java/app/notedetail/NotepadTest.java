package app.notedetail;

import static org.junit.Assert.assertEquals;

import app.errors.DefaultSchedulerProvider;
import app.notes.NoteStore;

import com.dorrefen.bk.model.Note;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.main.notepad.noteslist.NotesListPresenter;
import com.dorrefen.bk.ui.main.notepad.noteslist.NotesListPresenter2;
import com.dorrefen.lkclient.GameFixture;
import com.trello.rxlifecycle3.components.support.RxFragment;

import java.text.DateFormat;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A note written and then edited in the note screen is kept in the local store and listed by the notepad. */
@RunWith(RobolectricTestRunner.class)
public class NotepadTest {

    /**
     * Set by DetailView.showNoteText; true only once the screen shows a note that is neither being
     * edited nor new, which is how a finished save shows here.
     */
    private boolean saved;
    /**
     * Null until the list presenter delivers its notes; the test polls it.
     */
    private List<Note> listed;

    @Test
    public void editedNoteIsListedWithItsNewText() throws Exception {
        NoteStore store = new NoteStore(RuntimeEnvironment.getApplication().getFilesDir(), "Local");
        NoteDetailPresenterImpl detail = new NoteDetailPresenterImpl(new DefaultSchedulerProvider());
        // An anonymous RxFragment gives the presenter a lifecycle to bind to, with no fragment
        // being hosted.
        detail.setFragmentLifecycleProvider(new RxFragment() { });
        detail.attachObserver(new DetailView());
        detail.initialize(store, null, new DefaultValues()); // a new note starts in edit mode
        detail.setText("Scout the north");
        detail.saveNote();
        GameFixture.waitFor(() -> saved);

        // Cleared so that the next wait passes only on the second save's callback, not on the
        // value the first save left.
        saved = false;
        // After the first save the store holds just that note, so index 0 reopens it.
        detail.initialize(store, store.readNotes().get(0), new DefaultValues());
        detail.toggleEditing();
        detail.setText("Scout the north and east");
        detail.saveNote();
        GameFixture.waitFor(() -> saved);

        NotesListPresenter list = new NotesListPresenter(new DefaultSchedulerProvider());
        list.setFragmentLifecycleProvider(new RxFragment() { });
        list.attachObserver(new ListView());
        list.setupAdapter(store, DateFormat.getDateInstance(), new DefaultValues());
        GameFixture.waitFor(() -> listed != null);
        // A single note shows that the edit replaced the stored note rather than adding a second
        // one.
        assertEquals(1, listed.size());
        assertEquals("Scout the north and east", listed.get(0).getText());
    }

    /** Records when the note screen shows a saved note (no longer editing). */
    private class DetailView implements NoteDetailView {
        @Override
        public void showNoteText(String text, boolean editing, boolean isNewNote) {
            saved = !editing && !isNewNote;
        }

        @Override
        public void setupFab(boolean isEditing, boolean isFavouriteEnabled) {
        }

        @Override
        public void setupEditButton(boolean allowEdit) {
        }

        @Override
        public void showEmptyTextError() {
            // Fails the test if the presenter rejects the text as empty.
            throw new AssertionError("empty text");
        }

        @Override
        public void navigateBack() {
        }

        @Override
        public void shareText(String text) {
        }

        @Override
        public void hideSpinner() {
        }

        @Override
        public void setMenuOpen(boolean favourite) {
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }
    }

    /** Records the notes that the notepad lists. */
    private class ListView implements NotesListPresenter2 {
        @Override
        public void showFilteredNotes(List<Note> entries, Set<Note> selectedNotes) {
            // Both showFilteredNotes and updateNotes record the list, so either path the presenter
            // takes ends the wait.
            listed = entries;
        }

        @Override
        public void updateNotes(String searchNotesText, List<Note> result, Set<Note> selectedNotes) {
            listed = result;
        }

        @Override
        public void showSelectedNotes(List<Note> entries, Set<Note> selectedNotes) {
        }

        @Override
        public void onSortChanged() {
        }

        @Override
        public void onCreateNote() {
        }

        @Override
        public void onDeleteNotes() {
        }

        @Override
        public void onSelectionChanged(Set<Note> selectedNotes) {
        }

        @Override
        public void showLoading() {
        }

        @Override
        public void hideLoading() {
        }

        @Override
        public void onFailure(Throwable error) {
            // Any error from the list presenter fails the test.
            throw new AssertionError(error);
        }
    }
}
