/*
 * Holds the state of one note screen and pushes it to the view through updateView, which redraws
 * buttons, menu and text from the current fields. initialize must run first: it stores the note,
 * or starts editing when there is none, along with the store and the feature defaults. Saving and
 * deleting run in the background with progress; after a save, editing ends and the screen redraws,
 * and after a delete the view navigates back. Text arrives through setText on each edit, so
 * saveNote writes whatever the field last held.
 */
package app.notedetail;

import android.text.TextUtils;

import app.errors.SchedulerProvider;
import app.notes.NoteStore;
import io.reactivex.disposables.CompositeDisposable;
import rxutil.DisposableUtils;

import com.dorrefen.bk.model.Note;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.main.background.AbstractBackgroundPresenter;

class NoteDetailPresenterImpl extends AbstractBackgroundPresenter
        implements NoteDetailPresenter {

    /**
     * True while the input field is shown; a new note starts with it set.
     */
    private boolean editing;
    /**
     * Null until a new note is first saved; createOrUpdateNote then keeps the created note so
     * later saves update it.
     */
    private Note note;
    private String text;
    private NoteStore noteStore;
    /**
     * Open state of the fab menu; it is reset whenever editing toggles or the mark changes.
     */
    private boolean favourite;
    private DefaultValues defaults;
    /**
     * Mark state passed to noteStore.update, taken at first from note.isFavorite().
     */
    private boolean allowEdit;

    NoteDetailPresenterImpl(SchedulerProvider schedulers) {
        super(schedulers);
    }

    @Override
    public void setAllowEdit(boolean allowEdit) {
        this.allowEdit = allowEdit;
        // Changing the mark closes the menu and saves at once so the stored note gets the new
        // state; with empty text, saveNote shows the error instead.
        this.favourite = false;
        if (view != null) {
            ((NoteDetailView) view).setupEditButton(allowEdit);
            ((NoteDetailView) view).setMenuOpen(favourite);
            saveNote();
        }
    }

    @Override
    public void shareNote() {
        if (!TextUtils.isEmpty(text)) {
            if (view != null) {
                ((NoteDetailView) view).shareText(text);
            }
        }
    }

    @Override
    public void deleteNote() {
        // persistNote deletes the note from the store in the background, and revertEdit then
        // navigates back.
        executeInBackgroundWithProgress(
                this::persistNote,
                this::revertEdit
        );
    }

    private void persistNote() {
        if (noteStore != null && note != null) {
            noteStore.delete(note);
        }
    }

    private void revertEdit() {
        if (view != null) {
            ((NoteDetailView) view).navigateBack();
        }
    }

    @Override
    public void toggleEditing() {
        if (view != null) {
            // The state flips only while a view is attached.
            editing = !editing;
            // Reset favourite state when toggling
            favourite = false;
            updateView();
        }
    }

    @Override
    public void setFavourite(boolean broadcast) {
        this.favourite = broadcast;
    }

    @Override
    public void saveNote() {
        // Null and "" both count as empty.
        if (TextUtils.isEmpty(text)) {
            if (view != null) {
                ((NoteDetailView) view).showEmptyTextError();
            }
        } else {
            executeInBackgroundWithProgress(
                    this::createOrUpdateNote,
                    this::finishEdit
            );
        }
    }

    private void createOrUpdateNote() {
        if (noteStore != null) {
            // Example: saving a new note twice creates it once, then updates the Note that create
            // returned.
            if (note == null) {
                note = noteStore.create(text);
            } else {
                note = noteStore.update(note, text, allowEdit);
            }
        }
    }

    private void finishEdit() {
        if (view != null) {
            // Exit edit mode and show the saved note
            editing = false;
            updateView();
        }
    }

    @Override
    public void initialize(NoteStore noteStore, Note note, DefaultValues defaults) {
        this.defaults = defaults;
        if (note == null) {
            // En: Create new note and start editing /De: Neue Notiz erstellen und direkt editieren
            this.editing = true;
        } else {
            // En: View existing note /De: Bestehende Notiz anzeigen
            this.note = note;
            // The mark state comes from the loaded note.
            this.allowEdit = note.isFavorite();
            this.text = this.note.getText();
            this.editing = false;
        }
        // Clean up old subscriptions before creating new container
        DisposableUtils.dispose(disposables);
        disposables = new CompositeDisposable();
        this.noteStore = noteStore;
        updateView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DisposableUtils.dispose(disposables);
        // After this, a save without a new initialize only shows the empty-text error, since text
        // is null.
        this.note = null;
        this.text = null;
    }

    @Override
    public void clearText() {
        // Sets "" rather than null, so saving right after shows the empty-text error.
        this.text = "";
        updateView();
    }

    @Override
    public void setText(String text) {
        this.text = text;
    }

    /**
     * Redraws in a fixed order: spinner off, then fabs, then menu state, then the text section,
     * whose last argument tells the view whether the note is new.
     */
    private void updateView() {
        if (view != null) {
            // Check if favorites feature is enabled AND defaults are loaded
            final boolean favouriteEnabled = defaults != null
                    && defaults.featureFavouriteNotes;

            ((NoteDetailView) view).hideSpinner();
            ((NoteDetailView) view).setupFab(editing, favouriteEnabled);
            // setupFab runs before these calls because setMenuOpen and setupEditButton look up the
            // menu it adds when favourites are on and editing is off.
            if (!editing) {
                // Only outside edit mode
                if (favouriteEnabled) {
                    ((NoteDetailView) view).setMenuOpen(favourite);
                    ((NoteDetailView) view).setupEditButton(allowEdit);
                }
            }
            ((NoteDetailView) view).showNoteText(text, editing, note == null);
        }
    }
}
