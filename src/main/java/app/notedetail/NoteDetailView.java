/*
 * Callbacks the presenter uses to redraw the note screen: text section, floating buttons, mark
 * button, menu state, errors, sharing and navigation.
 */
package app.notedetail;

import com.dorrefen.bk.ui.main.background.BackgroundView;

interface NoteDetailView extends BackgroundView {

    void showNoteText(String text, boolean editing, boolean isNewNote);

    void setupFab(boolean isEditing, boolean isFavouriteEnabled);

    void setupEditButton(boolean allowEdit);

    void showEmptyTextError();

    void navigateBack();

    void shareText(String text);

    void hideSpinner();

    void setMenuOpen(boolean favourite);
}
