/*
 * Screen showing the missions of one habitat type, each with a checkbox, plus a select-all row and
 * a menu for switching type. onCreateView reads the available types from the arguments, and
 * onLoadData passes them to the presenter with the session's missions and storage key. The
 * presenter answers through showContent and showMissionsList. Both sections built in showContent
 * share the presenter's list and selected set, so a checkbox change in one is seen by the other
 * once it is bound again. The selection is saved before a mission detail opens and before the
 * screen closes.
 */
package com.dorrefen.bk.ui.game.castle.massaction.missions;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import app.section.Section;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.BaseFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Mission;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.util.game.HabitatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import missions.ui.MissionDetailModalFragment;

/**
 * Provides screen that shows a list of missions of the selected habitat type and allows the user
 * to select them. Includes a "Select all" option that selects all entries in current habitat type.
 * The selection is saved to the preferences.
 *
 * This class follows the MVP pattern.
 */
public class MissionsSelectionFragment extends BaseFragment<MissionsPresenter, MissionsView>
        implements MissionsView {

    /**
     * Set from the fragment arguments in onCreateView. While it is null, no data is loaded and
     * updateMenu leaves item visibility unchanged.
     */
    private HabitatUtils.HabitatTypeFlags availableTypes;
    /**
     * Type whose missions are shown, set by showContent and used by updateMenu to check the
     * matching item. It stays castle until the first showContent.
     */
    private PublicHabitat.Type.PublicType habitatType = PublicHabitat.Type.PublicType.CASTLE;

    private MissionsSelectAllSection selectAllSection;
    private MissionsSelectionSection missionsSection;

    /**
     * Taps on the already checked type do nothing. Otherwise the item is checked first and the
     * presenter switches type. The handler always reports the item as handled.
     */
    private boolean onMissionTypeSelected(MenuItem menuItem) {
        if (this.presenter != null) {
            int id = menuItem.getItemId();
            if (id == MenuIds.castleItem && !menuItem.isChecked()) {
                menuItem.setChecked(true);
                this.presenter.switchHabitatType(PublicHabitat.Type.PublicType.CASTLE);
            } else if (id == MenuIds.fortressItem && !menuItem.isChecked()) {
                menuItem.setChecked(true);
                this.presenter.switchHabitatType(PublicHabitat.Type.PublicType.FORTRESS);
            } else if (id == MenuIds.cityItem && !menuItem.isChecked()) {
                menuItem.setChecked(true);
                this.presenter.switchHabitatType(PublicHabitat.Type.PublicType.CITY);
            } else if (id == MenuIds.metropolisItem && !menuItem.isChecked()) {
                menuItem.setChecked(true);
                this.presenter.switchHabitatType(PublicHabitat.Type.PublicType.METROPOLIS);
            }
        }
        return true;
    }

    /**
     * Shows only the types the user has, then checks the item of the shown type.
     */
    private void updateMenu(@NonNull Menu menu) {
        if (this.availableTypes != null) {
            menu.findItem(MenuIds.castleItem).setVisible(this.availableTypes.castle);
            menu.findItem(MenuIds.fortressItem).setVisible(this.availableTypes.fortress);
            menu.findItem(MenuIds.cityItem).setVisible(this.availableTypes.city);
            menu.findItem(MenuIds.metropolisItem).setVisible(this.availableTypes.metropolis);
        }

        switch (this.habitatType) {
            case CASTLE:
                menu.findItem(MenuIds.castleItem).setChecked(true);
                break;
            case FORTRESS:
                menu.findItem(MenuIds.fortressItem).setChecked(true);
                break;
            case CITY:
                menu.findItem(MenuIds.cityItem).setChecked(true);
                break;
            case METROPOLIS:
                menu.findItem(MenuIds.metropolisItem).setChecked(true);
                break;
            default:
                // Reached only for a type value that has no case above.
                throw new IllegalStateException("Selected habitat type does not exist");
        }
    }

    /**
     * The result is the new checkbox state: true selects all visible missions, and false clears
     * the selection.
     */
    private void onSelectAllChanged(Boolean isSelectAll) {
        if (this.presenter != null) {
            this.presenter.restoreSelection(isSelectAll);
        }
    }

    /**
     * The selection is saved before the detail screen opens; the presenter keeps its selected set,
     * which this screen still shows when the detail closes.
     */
    private void saveAndShowDetail(int index) {
        // The value is the mission id passed by MissionsSelectionSection, and the detail screen
        // uses it as such.
        if (this.presenter != null) {
            this.presenter.saveSelection(() -> showMissionDetail(index));
        }
    }

    /**
     * Builds the arguments of the fragment from the available habitat types.
     *
     * @param availableTypes switch on types that user might expand.
     *
     * @return arguments of the fragment
     */
    public static Bundle createArguments(HabitatUtils.HabitatTypeFlags availableTypes) {
        // Capacity 4 holds the four flags. The keys must match those read in onCreateView.
        Bundle arguments = new Bundle(4);
        arguments.putBoolean("KEY_HAS_CASTLE", availableTypes.castle);
        arguments.putBoolean("KEY_HAS_FORTRESS", availableTypes.fortress);
        arguments.putBoolean("KEY_HAS_CITY", availableTypes.city);
        arguments.putBoolean("KEY_HAS_METROPOLIS", availableTypes.metropolis);
        return arguments;
    }

    @Override
    public boolean onBackPressed() {
        // Saves the selection first and closes only in its callback. Without a presenter the
        // screen closes at once with the same result. Returning true marks the back press as
        // handled.
        if (this.presenter != null) {
            presenter.saveSelection(() -> closeScreen());
        } else {
            finishWithResultCode(Activity.RESULT_OK);
        }
        return true;
    }

    @Override
    public void showContent(List<Mission> missions, Set<Integer> selectedIds,
                            PublicHabitat.Type.PublicType type) {
        // Kept for updateMenu, which checks the item of this type.
        this.habitatType = type;

        List<Section> groups = new ArrayList<>();
        // Both sections get the same list and set, so checkbox changes in either one edit the
        // presenter's selection.
        this.selectAllSection = new MissionsSelectAllSection(missions, selectedIds,
                resultInt -> onSelectAllChanged((Boolean) resultInt));

        // Tapping a mission row saves the selection and opens that mission's detail. A checkbox
        // change refreshes the select-all row through showSelectAllSection.
        this.missionsSection = new MissionsSelectionSection(
                missions, selectedIds, resultInt -> saveAndShowDetail((Integer) resultInt),
                MissionsSelectionFragment.this::showSelectAllSection);
        groups.add(this.selectAllSection);
        groups.add(this.missionsSection);

        // Replaces the sections shown so far with the two new ones.
        contentHelper.setSections(groups.toArray(new Section[0]));

        // Skipped when the fragment has no activity. Otherwise the options menu is invalidated so
        // it can be rebuilt for the new type.
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Without arguments, availableTypes stays null and onLoadData does nothing.
            this.availableTypes = new HabitatUtils.HabitatTypeFlags(
                    arguments.getBoolean("KEY_HAS_CASTLE"),
                    arguments.getBoolean("KEY_HAS_FORTRESS"),
                    arguments.getBoolean("KEY_HAS_CITY"),
                    arguments.getBoolean("KEY_HAS_METROPOLIS"));
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the sections, which hold the presenter's list and set, when the view is destroyed.
        this.selectAllSection = null;
        this.missionsSection = null;
    }

    @Override
    protected void onLoadData() {
        // Loads only when the session is connected and both the presenter and the types exist. The
        // storage key keeps the stored type and selection separate for each session key.
        if (FragmentUtils.isSessionConnected(this.session) && this.presenter != null && this.availableTypes != null) {
            this.presenter.setupMissions(
                    GameSession2.getInstance().getGameState().missions, this.availableTypes,
                    this.session.getStorageKey());
        }
    }

    private void closeScreen() {
        finishWithResultCode(Activity.RESULT_OK);
    }

    /**
     * The id becomes the argument of the mission detail screen, which opens in a ModalActivity.
     */
    private void showMissionDetail(int missionId) {
       startActivity(ModalActivity.IntentBuilder.from(this)
               .withArguments(MissionDetailModalFragment.newInstance(missionId))
               .build(MissionDetailModalFragment.class));
    }


    @Override
    protected MissionsPresenter createPresenter() {
        // The presenter gets this fragment's scheduler provider for its background work.
        return new MissionsPresenterImpl(getSchedulerProvider());
    }

    @Override
    protected MissionsView createView() {
        return this;
    }

    /**
     * Called after a mission checkbox changes. It passes only the select-all section to
     * setSections, so that row's checkbox and count are built again from the shared set.
     */
    public void showSelectAllSection() {
        this.contentHelper.setSections(this.selectAllSection);
    }

    @Override
    public String getLogTag() {
        return "MissionsSelectionFragment";
    }

    @Override
    public int getLayoutId() {
        return StringIds.missionsSelection;
    }

    @Override
    protected MenuConfig createMenuAction() {
        return new MenuConfig(MenuResources.missionsHabitatTypes,
                this::onMissionTypeSelected, this::updateMenu);
    }

    @Override
    public void showMissionsList() {
        // Called by restoreSelection after the shared set was cleared or filled. It passes the
        // mission section to setSections so its checkboxes are bound again from that set.
        this.contentHelper.setSections(this.missionsSection);
    }
}
