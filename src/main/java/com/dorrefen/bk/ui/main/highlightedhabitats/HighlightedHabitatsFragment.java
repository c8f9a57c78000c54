/*
 * Screen that lists highlighted habitats grouped by relation, player, alliance or habitat type,
 * acting as the HabitatListView for HighlightedHabitatsPresenter. onLoadData hands the session,
 * worlds and default values to the presenter, which calls back one of the show methods; each one
 * rebuilds the recycler sections and tints a button. The options menu switches grouping, sort
 * order and section display. Tapping a group opens HighlightedHabitatsDetailFragment in a modal
 * activity through an activity result launcher; a cancelled result refreshes the list, while an OK
 * result finishes this screen with the returned data. Leaving the view clears the stored selection
 * and resets the shared HighlightedHabitatIndex.
 */
package com.dorrefen.bk.ui.main.highlightedhabitats;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.errors.ClipboardHistory;
import app.ui.base.BaseFragment;
import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;
import app.section.Section;
import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import typesection.HabitatTypeSection;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.ui.ModalActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.support.StringIds;

/**
 * Abstraction for the {@link HighlightedHabitat} lists
 */
public class HighlightedHabitatsFragment extends BaseFragment<HighlightedHabitatsPresenterContract, HabitatListView> implements HabitatListView {

    /**
     * Reference so we can unregister the activity result launcher on fragment destroy
     */
    @Nullable
    private ActivityResultLauncher<Intent> activityResultLauncher = null;

    /**
     * Registers for results from the detail screens opened by the open methods; the launcher is
     * created in onCreateView and unregistered in onDestroyView.
     */
    private ActivityResultLauncher<Intent> createActivityResultLauncher() {
        return registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                activityResult -> {
                    handleActivityResult(activityResult);
                }
        );
    }

    private void handleActivityResult(@NonNull ActivityResult activityResult) {
        // Cancelling a detail screen refreshes the list from the current index. The refresh needs
        // the presenter; the OK branch does not.
        if (presenter != null && activityResult.getResultCode() == Activity.RESULT_CANCELED) {
            presenter.refreshHabitatList();
        } else if (activityResult.getResultCode() == Activity.RESULT_OK) {
            finishWithResult(Activity.RESULT_OK, activityResult.getData());
        }
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Clears the saved selection and the shared habitat index, so that a later visit
            // starts again from setupData and a fresh server load.
            presenter.clearSelectedHabitats();
        }

        HighlightedHabitatIndex.reset();

        if (activityResultLauncher != null) {
            // Unregistering here pairs with the registration in onCreateView, so a recreated view
            // registers a new launcher.
            activityResultLauncher.unregister();
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        if (presenter != null) {
            // Saves the group type and sort order to preferences, the only point at which changes
            // made through the menu are stored.
            presenter.saveState();
        }
        super.onPause();
    }

    @Override
    protected void onLoadData() {
        if (presenter != null && session != null) {
            // Does nothing until both presenter and session exist, because the presenter needs the
            // session, worlds and default values before it can load bookmarks.
            presenter.setupData(session.session, session.worlds, GameSession2.getInstance().getDefaultValues());
        }
    }

    @Override
    protected void onSetupModalRecyclerView(ViewGroup buttonContainer, LayoutInflater inflater) {
        if (presenter != null) {
            // The FAB with id 2 makes the presenter rebuild the sorted list and pass its text to
            // showMessage. The show methods tint by this same number 2.
            contentHelper.addFab(new FabContent(2, presenter::rebuildHabitatList, DrawableIds.x1, inflater, buttonContainer));
        }
    }

    @Override
    public int getTitleResId() {
        return StringIds.Kh;
    }

    protected int getSubtitleResource() {
        return StringIds.Wd;
    }

    @Override
    protected MenuConfig createMenuAction() {
        // Builds the options menu from MenuResources.z, sends clicks to onMenuItemClicked and runs
        // updateGroupMenuChecks on the menu to mark the current grouping.
        return new MenuConfig(
                    MenuResources.z,
                    this::onMenuItemClicked,
                    menu -> updateGroupMenuChecks(menu)
            );
    }

    /**
     * Returns true only for a known item while a presenter exists, and false otherwise.
     */
    private boolean onMenuItemClicked(final MenuItem item) {
        final int id = item.getItemId();
        if (presenter != null) {
            if (id == MenuIds.e6) {
                contentHelper.toggleSections();
                return true;
            } else if (id == MenuIds.E6) {
                presenter.toggleSortingOrder();
                return true;
            } else if (id == MenuIds.G3) {
                // The four grouping items map to presenter group types 0 to 3, the same values
                // that refreshHabitatList switches on. Each one checks its own item.
                presenter.setGroupType(0);
                item.setChecked(true);
                return true;
            } else if (id == MenuIds.I3) {
                presenter.setGroupType(1);
                item.setChecked(true);
                return true;
            } else if (id == MenuIds.F3) {
                presenter.setGroupType(2);
                item.setChecked(true);
                return true;
            } else if (id == MenuIds.H3) {
                presenter.setGroupType(3);
                item.setChecked(true);
                return true;
            }
        }
        return false;
    }

    private void updateGroupMenuChecks(final Menu menu) {
        // Falls back to 0 when there is no presenter. getGroupType reads the value from
        // preferences.
        int groupType = 0;
        if (presenter != null) {
            groupType = presenter.getGroupType();
        }
        switch (groupType) {
            case 0:
                menu.findItem(MenuIds.G3).setChecked(true);
                break;
            case 1:
                menu.findItem(MenuIds.I3).setChecked(true);
                break;
            case 3:
                menu.findItem(MenuIds.H3).setChecked(true);
                break;
            // Type 2 and any unknown value check F3, which matches refreshHabitatList showing the
            // alliance grouping for the same values.
            case 2:
            default:
                menu.findItem(MenuIds.F3).setChecked(true);
        }
    }

    @Override
    protected HighlightedHabitatsPresenterContract createPresenter() {
        return new HighlightedHabitatsPresenter();
    }

    @Override
    protected HabitatListView createView() {
        return this;
    }

    @Override
    public String getLogTag() {
        return "HighlightedHabitatsFragment";
    }

    private void showEmptyMessage() {
        showSnackbarText(getString(StringIds.rf));
    }

    /**
     * Opens the detail screen for public habitats with mode 3 and the given number; it is used by
     * the habitat-type list. Nothing happens without a session or launcher.
     */
    private void openHabitatDetails(final int worldId) {
        if (session != null && activityResultLauncher != null) {
            activityResultLauncher.launch(
                    ModalActivity.IntentBuilder.from(session)
                            .withArguments(HighlightedHabitatsDetailFragment.createPublicHabitatArgs(3, worldId))
                            .build(HighlightedHabitatsDetailFragment.class));
        }
    }

    /**
     * Like openHabitatDetails, but with mode 0. The relation-grouped list uses it.
     */
    private void openWorldHabitats(final int worldType) {
        if (session != null && activityResultLauncher != null) {
            activityResultLauncher.launch(
                    ModalActivity.IntentBuilder.from(session)
                            .withArguments(HighlightedHabitatsDetailFragment.createPublicHabitatArgs(0, worldType))
                            .build(HighlightedHabitatsDetailFragment.class));
        }
    }

    private void openPlayerHabitats(final HighlightedHabitat.HighlightedHabitatPlayer player) {
        if (session != null && activityResultLauncher != null) {
            activityResultLauncher.launch(
                    ModalActivity.IntentBuilder.from(session)
                            .withArguments(HighlightedHabitatsDetailFragment.createPlayerArgs(player))
                            .build(HighlightedHabitatsDetailFragment.class));
        }
    }

    private void openAllianceHabitats(final HighlightedHabitat.HighlightedHabitatAlliance alliance) {
        if (session != null && activityResultLauncher != null) {
            activityResultLauncher.launch(
                    ModalActivity.IntentBuilder.from(session)
                            .withArguments(HighlightedHabitatsDetailFragment.createAllianceArgs(alliance))
                            .build(HighlightedHabitatsDetailFragment.class));
        }
    }

    @Override
    public void showGroupedHabitatList(Map habitatsMap, boolean hasLimit) {
        // Tints only when there are habitats and their count is within the limit. When the count
        // is within the limit, the first section slot holds null instead of the limit notice.
        contentHelper.setTinted(2, !habitatsMap.isEmpty() && hasLimit);
        LinkedList relations = new LinkedList(habitatsMap.entrySet());
        List sections = new LinkedList();
        sections.add(!hasLimit ? new LimitHighlightingSection(StringIds.fd) : null);
        sections.add(new DiplomacyBookmarksSection((List) relations, i -> openWorldHabitats((int) i)));
        contentHelper.setSections((Section[]) sections.toArray(new Section[0]));
    }

    @Override
    public void showWorldHabitatList(Map habitatsMap, boolean hasLimit) {
        contentHelper.setTinted(2, !habitatsMap.isEmpty() && hasLimit);
        LinkedList habitatTypes = new LinkedList(habitatsMap.entrySet());
        List sections = new LinkedList();
        sections.add(!hasLimit ? new LimitHighlightingSection(StringIds.fd) : null);
        sections.add(new HabitatTypeSection((List) habitatTypes, i -> openHabitatDetails((int) i)));
        contentHelper.setSections((Section[]) sections.toArray(new Section[0]));
    }

    @Override
    public void showAllianceHabitatList(Map habitatsMap, boolean hasLimit) {
        contentHelper.setTinted(2, !habitatsMap.isEmpty() && hasLimit);
        LinkedList alliances = new LinkedList(habitatsMap.entrySet());
        List<Section> sections = new LinkedList<>();
        sections.add(!hasLimit ? new LimitHighlightingSection(StringIds.fd) : null);
        // The alliance section needs the player from a connected session; without one, only the
        // limit slot is set.
        if (FragmentUtils.isSessionConnected(session)) {
            sections.add(new AllianceBookmarksSection(session.session.getPlayer(), (List) alliances,
                    alliance -> openAllianceHabitats(alliance)));
        }
        contentHelper.setSections(sections.toArray(new Section[0]));
    }

    @Override
    public void showPlayerHabitatList(Map habitatsMap, boolean hasLimit) {
        contentHelper.setTinted(2, !habitatsMap.isEmpty() && hasLimit);
        ArrayList relations = new ArrayList(habitatsMap.entrySet());
        List sections = new LinkedList();
        sections.add(!hasLimit ? new LimitHighlightingSection(StringIds.fd) : null);
        sections.add(new PlayerBookmarksSection((List) relations, player -> openPlayerHabitats(player)));
        contentHelper.setSections((Section[]) sections.toArray(new Section[0]));
    }

    @Override
    public void showMessage(String message) {
        // Passes the text built by rebuildHabitatList to ClipboardHistory, along with
        // showEmptyMessage as its callback, which shows the StringIds.rf snackbar.
        ClipboardHistory.addEntry(message, this::showEmptyMessage);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The launcher must exist before any open method runs; otherwise those methods skip the
        // launch.
        activityResultLauncher = createActivityResultLauncher();
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
