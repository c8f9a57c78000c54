/*
 * Shows one group of highlighted habitats as a selectable list, with the group chosen by the
 * arguments built in the create...Args methods. onLoadData reads the group type and asks the
 * presenter to load a diplomacy, player, alliance or type group. The presenter answers through
 * showHabitatsList, which stores the limit flags and item count that the floating buttons,
 * sections and menu items then read. Buttons and menu items forward to the presenter: copy all,
 * copy selected, remove selected and clear all, the last two after a confirmation dialog. A
 * habitat passed back by the section ends the screen with its map coordinates.
 */
package com.dorrefen.bk.ui.main.highlightedhabitats;

import app.callback2.Action;
import app.callback2.ResultCallback;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;

import app.ui.base.BaseListFragment;
import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import habitat.state.HighlightedHabitats;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.main.StackChangeListener;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;

import dialog.DialogArgs;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import app.section.Section;

import app.errors.ClipboardHistory;

import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

public class HighlightedHabitatsDetailFragment extends BaseListFragment<List<HighlightedHabitat>, HighlightedHabitat, HighlightedHabitatsActions, HighlightedHabitatsView> implements HighlightedHabitatsView {
    /**
     * Whether the whole list fits within the presenter's selection maximum. It controls the
     * copy-all button and the habitat-limit warning section.
     */
    private boolean habitatsWithinLimit;
    /**
     * True when no habitat id is selected; it hides the copy-selected button.
     */
    private boolean selectionEmpty;
    /**
     * The group type taken from the arguments (0 diplomacy, 1 player, 2 alliance, 3 habitat type),
     * which is handed to HighlightedHabitatSection.
     */
    private int bookmarkGroup;
    private boolean selectionWithinLimit;
    /**
     * The list title sent by the presenter. createSelectionActions calls getText on it, so
     * showHabitatsList must have stored it before the main section is built.
     */
    private DialogArgs dialogArgs;
    /**
     * A blank space until onLoadData replaces it with a group-specific string.
     */
    private String subtitle = " ";
    /** The number of habitats the list shows; the remove and clear items need some. */
    private int itemCount;

    /**
     * Copy all: the presenter's onLoadStarted builds clipboard text from every listed habitat and
     * returns it through showMessage.
     */
    private void copyAllHabitats() {
        if (presenter != null) {
            presenter.onLoadStarted();
        }
    }

    /**
     * Copy selected: the presenter's onLoadFinished builds the text from the selected ids. It
     * looks them up in the whole index and orders them by the group's comparator.
     */
    private void copySelectedHabitats() {
        if (presenter != null) {
            presenter.onLoadFinished();
        }
    }

    /**
     * The remove item goes through onVisible, which asks for confirmation before
     * unbookmarkSelected runs.
     */
    private boolean handleRemoveSelectedItem(MenuItem item) {
        if (item.getItemId() == MenuIds.removeSelected) {
            onVisible();
            return true;
        }
        return false;
    }

    private boolean handleClearAllItem(MenuItem item) {
        if (item.getItemId() == MenuIds.clearAll) {
            showConfirmDialog(StringIds.clearAllConfirmation, this::clearAllBookmarks);
            return true;
        }

        return false;
    }

    /**
     * Runs only after the clear-all confirmation. The presenter's onRefresh removes every listed
     * habitat from the index and from the highlight and selection sets.
     */
    private void clearAllBookmarks() {
        if (presenter != null) {
            presenter.onRefresh();
        }
    }

    /**
     * Returning false, which also happens for reverseOrder when there is no presenter, marks the
     * item as not handled here.
     */
    private boolean handleOptionsItem(MenuItem item) {
        if (item.getItemId() == MenuIds.toggleBar) {
            contentHelper.toggleSections();
            return true;
        }

        if (item.getItemId() == MenuIds.reverseOrder) {
            if (presenter != null) {
                presenter.toggleSortOrder();
                return true;
            }
        }

        return false;
    }

    /**
     * The presenter's onShow removes the selected habitats. Unselected listed habitats of their
     * highlighted alliances are kept as single highlights.
     */
    private void unbookmarkSelected() {
        if (presenter != null) {
            presenter.onShow();
        }
    }

    /**
     * The item is visible only while the last pushed list had at least one habitat.
     */
    private void updateRemoveItemVisibility(Menu menu) {
        menu.findItem(MenuIds.removeSelected).setVisible(hasItems());
    }

    private void updateClearItemVisibility(Menu menu) {
        menu.findItem(MenuIds.clearAll).setVisible(hasItems());
    }

    /**
     * Without an activity no dialog appears and the handler never runs. Only the positive button
     * runs the handler; the neutral button gets no listener here.
     */
    private void showConfirmDialog(int messageId, final Action handler) {
        if (getActivity() != null) {
            AlertDialogFactory.Builder builder = new AlertDialogFactory.Builder()
                    .setTitleResId(StringIds.confirmTitle)
                    .setMessageResId(messageId)
                    .setPositiveButton(StringIds.yes, (dialog, which) -> runAction(handler, dialog, which))
                    .setNeutralButtonResId(StringIds.cancel);

            builder.create(getActivity()).show();
        }
    }

    /**
     * The dialog and button arguments are ignored; they only match the click listener's
     * parameters.
     */
    private static void runAction(Action handler, DialogInterface dialog, int which) {

        handler.call();
    }

    /**
     * Creates a fragment arguments bundle for a diplomacy group or a habitat type group.
     *
     * <p>The integer argument KEY_BOOKMARK_GROUP is 0 for a diplomacy group and 3 for a habitat type group.
     *
     * @param isLiveDiplomacy Zero to filter habitats by diplomacy, otherwise by habitat type.
     * @param diplomacyType The diplomacy value or the habitat type id.
     * @return A bundle containing the arguments.
     */
    public static Bundle createPublicHabitatArgs(int isLiveDiplomacy, int diplomacyType) {
        Bundle args = new Bundle(2);

        // Example: (0, 5) yields group 0 with KEY_DIPLOMACY 5, while (1, 5) yields group 3 with
        // KEY_HABITAT 5.
        if (isLiveDiplomacy == 0) {
            args.putInt("KEY_BOOKMARK_GROUP", 0);
            args.putInt("KEY_DIPLOMACY", diplomacyType);
        } else {
            args.putInt("KEY_BOOKMARK_GROUP", 3);
            args.putInt("KEY_HABITAT", diplomacyType);
        }

        return args;
    }

    /**
     * @param alliance The key for an alliance habitat entry.
     * @return The bundle argument for filtering habitats within the given alliance.
     */
    public static Bundle createAllianceArgs(HighlightedHabitat.HighlightedHabitatAlliance alliance) {
        // Group 2 stores the alliance key serialized, and onLoadData reads it back under
        // KEY_ALLIANCE.
        Bundle args = new Bundle(2);

        args.putInt("KEY_BOOKMARK_GROUP", 2);
        args.putSerializable("KEY_ALLIANCE", alliance);

        return args;
    }

    /**
     * @param player The key for a player habitat entry.
     * @return The bundle argument for filtering habitats of the given player.
     */
    public static Bundle createPlayerArgs(HighlightedHabitat.HighlightedHabitatPlayer player) {
        // Group 1 stores the player key, and onLoadData reads it back under KEY_PLAYER.
        Bundle args = new Bundle(2);

        args.putInt("KEY_BOOKMARK_GROUP", 1);
        args.putSerializable("KEY_PLAYER", player);

        return args;
    }

    /**
     * On back, the presenter writes the current selected ids to preferences so that
     * restoreSelection can load them later. The method returns false in every case.
     */
    @Override
    public boolean onBackPressed() {
        if (presenter != null) {
            presenter.onSelectionCleared();
        }

        return false;
    }

    /**
     * The ids 2 and 0 are the positions that createSelectionActions toggles with setVisibleAt: 2
     * for copy-all and 0 for copy-selected.
     */
    @Override
    protected void onSetupRecyclerView(ViewGroup parent, LayoutInflater inflater) {
        contentHelper.addFab(new FabContent(2, this::copyAllHabitats,
                DrawableIds.copyAllIcon, inflater, parent));
        contentHelper.addFab(new FabContent(0, this::copySelectedHabitats,
                DrawableIds.copySelectedIcon, inflater, parent));
    }

    @Override
    public void showHabitatsList(DialogArgs dialogArgs, List<HighlightedHabitat> habitats, Set<HighlightedHabitat> selectedHabitats, boolean habitatsWithinLimit, boolean selectionWithinLimit, boolean selectionEmpty) {
        // These values are stored before onItemsChanged, because createSelectionActions reads them
        // from fields rather than from its parameters.
        this.dialogArgs = dialogArgs;
        this.habitatsWithinLimit = habitatsWithinLimit;
        this.selectionWithinLimit = selectionWithinLimit;
        this.selectionEmpty = selectionEmpty;
        this.itemCount = habitats.size();

        onItemsChanged(habitats, selectedHabitats);
        // The modal host shows the screen's menu as the screen hands it over, with the items the listed habitats allow.
        if (getActivity() instanceof StackChangeListener) {
            ((StackChangeListener) getActivity()).onStackChanged(collectActions(), getTitleText(), getOptionsMenuId());
        }
    }

    @Override
    protected Section[] createSelectionActions(List habitats,
                                       Set selectedHabitats,
                                       ResultCallback selectionCallback) {
        // Example: 30 habitats with a maximum of 25 make habitatsWithinLimit false. The copy-all
        // button then hides and a habitat-limit section is added.
        contentHelper.setVisibleAt(2, !habitats.isEmpty() && habitatsWithinLimit);
        contentHelper.setVisibleAt(0, !selectionEmpty && selectionWithinLimit);

        List<Section> sections = new LinkedList<>();

        // Null entries stay in the list and in the returned array, so a limit section appears only
        // for a limit that is exceeded.
        sections.add(!habitatsWithinLimit ? new LimitHighlightingSection(StringIds.habitatLimitExceeded) : null);
        sections.add(!selectionWithinLimit ? new LimitHighlightingSection(StringIds.selectionLimitExceeded) : null);
        // The main section is dropped, leaving null, while the game context is not ready. Without
        // that check, session.session would be used before it exists.
        sections.add(FragmentUtils.isSessionConnected(session) ? new HighlightedHabitatSection(bookmarkGroup, dialogArgs.getText(session),
                habitats, selectedHabitats,
                habitat -> returnSelectedLocation((HighlightedHabitat) habitat), selectionCallback,
                session.session.getPlayer()) : null);

        return sections.toArray(new Section[0]);
    }

    /**
     * Finishes with result code -1 and the ARG_MAP_X and ARG_MAP_Y extras. A null habitat leaves
     * the screen open.
     */
    private void returnSelectedLocation(HighlightedHabitat habitat) {
        if (habitat != null) {
            finishWithResult(-1, new Intent().putExtra("ARG_MAP_X", habitat.getX()).putExtra("ARG_MAP_Y",
                    habitat.getY()));
        }
    }

    /**
     * Each resume has the presenter push its current state again before the base class resumes.
     */
    @Override
    public void onResume() {
        if (presenter != null) {
            presenter.onRefresh2();
        }

        super.onResume();
    }

    /**
     * The first two menus set item visibility from hasItems in their update callbacks; the options
     * menu has no such callback.
     */
    @Override
    protected MenuConfig[] createActions() {
        return new MenuConfig[]{
                new MenuConfig(MenuResources.removeSelectedMenu, this::handleRemoveSelectedItem,
                        menu -> updateRemoveItemVisibility(menu)),
                new MenuConfig(MenuResources.clearAllMenu, this::handleClearAllItem,
                        menu -> updateClearItemVisibility(menu)),
                new MenuConfig(MenuResources.optionsMenu, this::handleOptionsItem)
        };
    }

    @Override
    protected void onLoadData() {
        // Nothing loads without a connected session or a presenter, so the list stays as it was.
        if (!FragmentUtils.isSessionConnected(session) || presenter == null) {
            return;
        }

        // Missing arguments fall back to group 0, the diplomacy group.
        int bundleType = 0;
        if (getArguments() != null) {
            bundleType = getArguments().getInt("KEY_BOOKMARK_GROUP", 0);
        }
        bookmarkGroup = bookmarkGroupOf(bundleType);

        // The generic subtitle; only the habitat-type group below may replace it.
        subtitle = session.getString(StringIds.habitatsSubtitle);

        switch (bundleType) {
            case 0:
                int diplomacy = getArguments().getInt("KEY_DIPLOMACY", 0);
                presenter.showHabitatDetails(
                        session.worlds, session.session.getPlayer(), new HighlightedHabitats(session.session), diplomacy);
                break;
            case 1:
                presenter.showPlayerHabitats(
                        session.worlds, new HighlightedHabitats(session.session),
                        (HighlightedHabitat.HighlightedHabitatPlayer) getArguments().getSerializable("KEY_PLAYER"));
                break;
            case 2:
                presenter.showAllianceHabitats(session.worlds,
                        new HighlightedHabitats(session.session),
                        (HighlightedHabitat.HighlightedHabitatAlliance) getArguments().getSerializable("KEY_ALLIANCE"));
                break;
            case 3:
                // Castle is the default type id, and it keeps the generic subtitle because no
                // branch matches it. Example: a fortress id swaps in the fortress subtitle before
                // the presenter loads.
                int habitatType = getArguments().getInt("KEY_HABITAT", PublicHabitat.Type.PublicType.CASTLE.id);
                if (habitatType == PublicHabitat.Type.PublicType.FORTRESS.id) {
                    subtitle = session.getString(StringIds.fortressSubtitle);
                } else if (habitatType == PublicHabitat.Type.PublicType.CITY.id) {
                    subtitle = session.getString(StringIds.citySubtitle);
                } else if (habitatType == PublicHabitat.Type.PublicType.METROPOLIS.id) {
                    subtitle = session.getString(StringIds.metropolisSubtitle);
                }

                presenter.showWorldHabitats(session.worlds, new HighlightedHabitats(session.session),
                        getArguments().getInt("KEY_HABITAT", PublicHabitat.Type.PublicType.CASTLE.id));
                break;
            // Unknown group types are loaded the same way as the alliance group.
            default:
                presenter.showAllianceHabitats(session.worlds,
                        new HighlightedHabitats(session.session),
                        (HighlightedHabitat.HighlightedHabitatAlliance) getArguments().getSerializable("KEY_ALLIANCE"));
                break;
        }
    }

    /**
     * Returns the group type unchanged.
     */
    private int bookmarkGroupOf(int bundleType) {
        return bundleType;
    }

    private void showCopySuccess() {
        showSnackbarText(getString(StringIds.copySuccess));
    }

    @Override
    public int getTitleResId() {
        return StringIds.highlightedHabitatsTitle;
    }

    @Override
    public void showMessage(String message) {
        ClipboardHistory.addEntry(message, this::showCopySuccess);
    }

    @Override
    public void showCounts(int selected, int max) {
        showSnackbarText(String.format(ResourceManager.getInstance().getStringFromContext(getContext(), StringIds.selectionCountFormat), selected, max));
    }

    @Override
    public void onVisible() {
        showConfirmDialog(StringIds.removeSelectedConfirmation, this::unbookmarkSelected);
    }


    @Override
    protected HighlightedHabitatsActions createPresenter() {
        return new HighlightedHabitatsPresenterImpl();
    }


    @Override
    protected HighlightedHabitatsView createView() {
        return this;
    }

    protected String getSubtitle() {
        return subtitle;
    }

    @Override
    public String getLogTag() {
        return "HighlightedHabitatsDetailFragment";
    }

    /**
     * itemCount is zero before the first showHabitatsList, so the remove and clear items stay
     * hidden until a non-empty list arrives.
     */
    private boolean hasItems() {
        return itemCount > 0;
    }

    /**
     * Ends the modal screen with the result: set before finish, so the caller receives it.
     */
    private void finishWithResult(int resultCode, Intent data) {
        if (getActivity() != null) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    /** The selection menu: its item removes the selected habitats (createActions builds the menus). */
    @Override
    protected int getMenuTitleId() {
        return MenuResources.removeSelectedMenu;
    }

    @Override
    protected int getMenuItemId() {
        return MenuIds.removeSelected;
    }
}
