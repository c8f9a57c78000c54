/*
 * Shows one note either as read-only linked text or as an editable field, and forwards each user
 * action to the presenter, which redraws the screen through the NoteDetailView callbacks.
 * onLoadData builds a NoteStore and reads the note from the arguments; a null note makes the
 * presenter start a new one in edit mode. setupFab rebuilds the floating buttons each time it is
 * called: either a single edit or clear button, or, when favourites are on and editing is off, a
 * menu whose open state and mark button report back to the presenter. The editing flag stored in
 * setupFab decides which options menu items updateMenu shows. Import sends clipboard history
 * entries to a notifier whose callback appends text to the current edit section.
 */
package app.notedetail;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import app.callback2.Action;
import app.notes.NoteStore;
import app.errors.ClipboardHistory;
import app.support.DrawableIds;
import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FabContent;
import app.ui.base.MenuConfig;
import app.ui.util.MessageNotifier;
import app.ui.util.ViewUtils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Note;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

public class NoteDetailFragment extends BaseMvpFragment<NoteDetailPresenter, NoteDetailView>
        implements NoteDetailView {

    /**
     * Replaced on each showNoteText call and set to null in onDestroyView, so every use checks for
     * null first.
     */
    private NoteEditSection editSection;
    private boolean editing;
    /**
     * Built in onViewCreated only when session is set; its callback feeds text into editSection,
     * and it is dismissed and dropped in onDestroyView.
     */
    private MessageNotifier noteFiles;

    @Override
    protected int getTitleResId() {
        return StringIds.note;
    }

    @Override
    public int getTabType() {
        return 2;
    }

    @Override
    protected int getLayoutResId() {
        return LayoutIds.fragmentNoteDetail;
    }

    @Override
    public String getLogTag() {
        return "NoteDetailFragment";
    }

    @Override
    protected NoteDetailPresenter createPresenter() {
        return new NoteDetailPresenterImpl(getSchedulerProvider());
    }

    @Override
    protected NoteDetailView createView() { return this; }

    @Override
    protected void onLoadData() {
        // session also serves as the Context for the files directory; without it, or without a
        // presenter, nothing is loaded.
        final Context context = session;
        if (context != null && presenter != null) {
            final NoteStore noteStore = new NoteStore(context.getFilesDir(), session.getStorageKey());
            // The key matches createArguments; missing arguments or a missing entry give a null
            // note, which the presenter treats as a new note to edit.
            final Note note = getArguments() != null
                    ? (Note) getArguments().getSerializable("note_extra")
                    : null;
            presenter.initialize(noteStore, note, GameSession2.getInstance().getDefaultValues());
        }
    }

    private void showDeleteDialog() {
        if (getActivity() != null) {
            // Only the positive button has a listener, and it leads to onDeleteConfirmed; the
            // neutral button is given just a label.
            new AlertDialogFactory.Builder()
                    .setTitleResId(StringIds.note)
                    .setMessageResId(StringIds.deleteNoteConfirmation)
                    .setPositiveButton(StringIds.delete, this::onDeleteConfirmed)
                    .setNeutralButtonResId(StringIds.cancel)
                    .create(getActivity())
                    .show();
        }
    }

    private FloatingActionMenu getFabMenu() {
        // The cast expects the first child to be the FloatingActionMenu that setupFab adds in its
        // menu case; a missing container gives null.
        final ViewGroup fabContainer = contentHelper.getContainer();
        return fabContainer != null
                ? ((FloatingActionMenu) fabContainer.getChildAt(0))
                : null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (session != null) {
            // Pasted or imported text reaches the note through onTextChanged.
            noteFiles = new MessageNotifier(requireActivity(), text -> onTextChanged(text));
        }
    }

    private void onTextChanged(String text) {
        // Text is dropped silently when no edit section exists, as while viewing.
        if (editSection != null) {
            editSection.appendText(text);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        editSection = null;
        // Dismissing the notifier here means a later onViewCreated builds a fresh one.
        if (noteFiles != null) {
            noteFiles.dismiss();
        }
        noteFiles = null;
    }

    public static Bundle createArguments(Note note) {
        final Bundle args = new Bundle(1);
        args.putSerializable("note_extra", note);
        return args;
    }

    @Override
    public void hideSpinner() {
        hideLoading();
    }

    @Override
    public void showNoteText(String text, boolean favourite, boolean editNew) {
        if (editSection != null) {
            // Detach the old section's listener first, so a cell still bound to it stops pushing
            // text to the presenter.
            editSection.clearListener();
        }

        // The lambda captures favourite and editNew from this call, and each text change
        // re-evaluates the control at position 2 with them.
        editSection = new NoteEditSection(text, r -> onNoteSaved(favourite, editNew, (String) r));

        // Editing shows the input field; otherwise position 2 is enabled and a read-only section
        // shows the text.
        if (favourite) {
            contentHelper.setSections(editSection);
        } else {
            contentHelper.setEnabledAt(2, true);
            contentHelper.setSections(new NoteTextSection(text));
        }

        contentHelper.reset();
    }

    /**
     * Runs from the edit section's text watcher on each accepted change. The presenter gets the
     * text, and position 2 is enabled outside editing, or for an existing note whose text is not
     * empty. Example: while editing a new note it is false whatever is typed; while editing a
     * saved note, typing "a" gives true and deleting back to "" gives false.
     */
    private void onNoteSaved(boolean favourite, boolean isNewNote, String result) {
        if (presenter != null) {
            presenter.setText(result);
        }

        final boolean enabled = !favourite || (!isNewNote && !TextUtils.isEmpty(result));
        contentHelper.setEnabledAt(2, enabled);
    }

    @Override
    public void setupFab(boolean isEditing, boolean isFavouriteEnabled) {
        // Stored for updateMenu, which shows save and import only while editing: the menu is rebuilt to run it again.
        editing = isEditing;
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        final ViewGroup fabContainer = contentHelper.getContainer();
        if (fabContainer == null) {
            return;
        }

        final int mainDrawable = isEditing ? DrawableIds.icClear : DrawableIds.icEdit;
        // While editing the button clears the text; otherwise it toggles editing.
        final Action action = editing ? this::onNoteCleared : this::onEditToggled;

        final LayoutInflater inflater = LayoutInflater.from(requireActivity());

        // With favourites off, or while editing, there is one plain button bound to the action.
        // With favourites on and editing off, a menu fab with no action of its own is added, and
        // it is wired below.
        if (!isFavouriteEnabled) {
            contentHelper.addFab(
                    new FabContent(2, action, mainDrawable, inflater, fabContainer)
            );
        } else {
            if (isEditing) {
                contentHelper.addFab(
                        new FabContent(2, action, mainDrawable, inflater, fabContainer)
                );
            } else {
                contentHelper.addFab(
                        new FabContent(2, null, DrawableIds.icMore, LayoutIds.fabMenuNote, inflater, fabContainer)
                );
            }
        }

        contentHelper.refreshFabs();

        // Only the menu case has a FloatingActionMenu to wire. Toggling it reports the open state
        // to the presenter as favourite, and its edit entry runs the same action as the plain
        // button.
        if (isFavouriteEnabled && !isEditing) {
            final FloatingActionMenu menu = getFabMenu();

            if (menu != null) {
                menu.setClosedOnTouchOutside(true);
                contentHelper.setEnabledAt(2, true);
                menu.setOnMenuToggleListener(this::onMenuToggled);

                final FloatingActionButton editNoteButton =
                        (FloatingActionButton) ViewUtils.findChildView(menu, MenuIds.fabEdit);
                if (editNoteButton != null) {
                    editNoteButton.setOnClickListener(v -> callAction(action, v));
                    editNoteButton.setImageResource(mainDrawable);
                    editNoteButton.setLabelText(
                            getString(isEditing ? StringIds.clearText : StringIds.editNote)
                    );
                }
            }
        }
    }

    @Override
    public void setupEditButton(boolean allowEdit) {
        final FloatingActionMenu menu = getFabMenu();

        if (menu != null) {
            // The mark button's label and click follow allowEdit.
            final FloatingActionButton editButton =
                    (FloatingActionButton) ViewUtils.findChildView(menu, MenuIds.fabMark);
            if (editButton != null) {
                editButton.setOnClickListener(
                        view -> onEditButtonClick(allowEdit, view)
                );
                editButton.setLabelText(
                        getString(allowEdit ? StringIds.unmarkNote : StringIds.markNote)
                );
            }
        }
    }

    private void onEditButtonClick(boolean allowEdit, View v) {
        if (presenter != null) {
            // Passes the inverse, so each click flips the mark state the button was last set up
            // with.
            presenter.setAllowEdit(!allowEdit);
        }
    }

    private void showActionFeedback() {
        if (isActionFeedbackEnabled()) {
            showToast(getString(StringIds.copiedToClipboard));
        }
    }

    private boolean isActionFeedbackEnabled() {
        // Defaults to true when the preference was never written.
        return ResourceManager.getInstance().getDefaultPreferences()
                .getBoolean("areActionFeedbackEnabled", true);
    }

    /**
     * The view argument is ignored; the method only adapts an Action to a click listener.
     */
    private static void callAction(Action action, View v) {
        action.call();
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int which) {
        if (presenter != null) {
            presenter.deleteNote();
        }
    }

    private void onMenuToggled(boolean shouldShow) {
        if (presenter != null) {
            // The presenter stores the open state as favourite and restores it through
            // setMenuOpen.
            presenter.setFavourite(shouldShow);
        }
    }

    private void onNoteCleared() {
        if (presenter != null) {
            // The toast shows only when a presenter handled the clear and feedback is enabled.
            presenter.clearText();
            if (isActionFeedbackEnabled()) {
                showToast(getString(StringIds.noteCleared));
            }
        }
    }

    private void onEditToggled() {
        if (presenter != null) {
            presenter.toggleEditing();
        }
    }

    @Override
    public MenuConfig createMenuAction() {
        // Clicks go to handleMenuItem, and updateMenu sets item visibility from the editing flag.
        return new MenuConfig(
                MenuResources.noteDetail,
                this::handleMenuItem,
                this::updateMenu
        );
    }

    private boolean handleMenuItem(MenuItem item) {
        final int menuId = item.getItemId();
        // Without a presenter every item falls through to false.
        if (presenter != null) {
            if (menuId == MenuIds.actionDelete) {
                showDeleteDialog();
                return true;
            } else if (menuId == MenuIds.actionSave) {
                presenter.saveNote();
                return true;
            } else if (menuId == MenuIds.actionImport) {
                final String[] files = ClipboardHistory.getEntries();
                // An empty history only shows a toast, and the item still counts as handled.
                if (files.length == 0) {
                    showToast(getString(StringIds.noFilesFound));
                } else {
                    final FragmentActivity activity = getActivity();
                    // Nothing is imported when the activity is gone or the notifier was never
                    // built.
                    if (activity != null && noteFiles != null) {
                        ViewUtils.hideKeyboard(activity.findViewById(android.R.id.content));
                        // Give the keyboard time to close before importing
                        new Handler(Looper.getMainLooper()).postDelayed(
                                () -> importFiles(files),
                                activity.getResources().getInteger(android.R.integer.config_shortAnimTime)
                        );
                    }
                }
                return true;
            } else if (menuId == MenuIds.actionShare) {
                presenter.shareNote();
            }
        }

        return false;
    }

    private void importFiles(String[] files) {
        // The check repeats here because the view may be destroyed during the delay, and that sets
        // noteFiles to null.
        if (noteFiles != null) {
            noteFiles.send(files);
        }
    }

    private void updateMenu(Menu menu) {
        // Delete is hidden while editing, and save and import show only while editing; findItem
        // results are used without null checks, so the menu resource must define all three items.
        menu.findItem(MenuIds.actionDelete).setVisible(!editing).setTitle(StringIds.deleteNote);
        menu.findItem(MenuIds.actionSave).setVisible(editing);
        menu.findItem(MenuIds.actionImport).setVisible(editing);
    }

    @Override
    public void showEmptyTextError() {
        showToast(getString(StringIds.fieldIsEmpty, getString(StringIds.note)));
    }

    @Override
    public void navigateBack() {
        popBackStackIfAdded();
    }

    @Override
    public void shareText(String text) {
        // Sharing adds the text to the clipboard history, with showActionFeedback as the callback
        // for the copied toast.
        ClipboardHistory.addEntry(text, this::showActionFeedback);
    }

    @Override
    public void setMenuOpen(boolean open) {
        final FloatingActionMenu menu = getFabMenu();
        if (menu != null) {
            // Both calls pass false for the animate flag, so the menu changes state at once.
            if (open) {
                menu.open(false);
            } else {
                menu.close(false);
            }
        }
    }
}
