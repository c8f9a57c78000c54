/*
 * Actions the note screen asks of its presenter: load a note, toggle editing, save, delete, share,
 * and set the text, mark state and menu-open state.
 */
package app.notedetail;

import app.notes.NoteStore;

import com.dorrefen.bk.model.Note;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.ui.main.background.LifecycleAwarePresenter;

interface NoteDetailPresenter extends LifecycleAwarePresenter {

    void toggleEditing();

    void saveNote();

    void setFavourite(boolean broadcast);

    void shareNote();

    void deleteNote();

    void initialize(NoteStore noteStore, Note note, DefaultValues defaults);

    void setAllowEdit(boolean allowEdit);

    void setText(String s);

    void clearText();
}
