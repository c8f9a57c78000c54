/*
 * Builds the castle's building list as a series of sections, driven by a CastlePresenter that this
 * fragment creates and serves as its own view. The presenter's show* callbacks append sections to
 * a shared list, refresh empties that list, and setEnabledState hands the collected list to
 * contentHelper and redraws it, so new sections appear only after that last call. Three floating
 * buttons at indices 0, 1 and 2 are labelled queue, upgrades and buildings; clearItems and
 * showEmptyState fill in the first two after setup. Loading starts in onLoadData, which data and
 * habitat events trigger, and swipes are passed on to the hosting GameActivity's navigator.
 */
package com.dorrefen.bk.ui.game.castle;

import screen.Navigation;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import app.ui.base.BaseMvpFragment;
import app.ui.base.FragmentRequest;
import app.ui.base.FragmentUtils;
import app.ui.base.FabContent;

import app.sections.AvailableUpgradesSection;
import app.sections.BuildingUpgradeSection;
import app.sections.EmptyPossibleBuildingsUpgradeSection;

import com.dorrefen.bk.model.GameSession2;
import app.support.GameSession;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.BuildingList;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.UpgradableBuildingOrder;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.ui.game.castle.building.BuildingDetailFragment;
import com.dorrefen.bk.ui.game.castle.upgrade.RunningUpgradesSection;
import com.dorrefen.bk.ui.main.BkBaseActivity;
import com.dorrefen.bk.ui.main.GameActivity;
import com.dorrefen.bk.ui.main.GameScreenCallbacks;
import com.dorrefen.bk.ui.main.SwipeGestureHandler;
import com.dorrefen.bk.ui.main.ToolbarListener;

import app.presenter.dialog.ArchitectDialogView;
import app.presenter.dialog.ArchitectDialogSelector;

import events.DataRefreshEvent;
import events.DataUpdatedEvent;
import events.HabitatChangedEvent;

import java.util.ArrayList;
import java.util.List;

import knowledge.detail.KnowledgeDetailFragment;

import app.log.Logger;

import app.model.collections.ModifierList;

import org.greenrobot.eventbus.ThreadMode;

import app.support.DrawableIds;
import app.support.StringIds;

import app.section.Section;

import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the presenter's view, names CastleFragment as its parent page for navigation, and
 * receives swipe gestures from the touch helper attached in onViewCreated.
 */
public class BuildingListFragment extends BaseMvpFragment<CastleView, CastleFragmentView> implements CastleFragmentView, Navigation.ParentProvider, SwipeGestureHandler.SwipeListener {
    /**
     * Created in onViewCreated and released in onDestroyView; getArchitectListener throws while it
     * is null.
     */
    private ArchitectDialogSelector architectDialogHolder;
    /**
     * Set only if the session was connected when the view was created and the main controller
     * implements ToolbarListener; while null, selectTab does nothing.
     */
    private ToolbarListener messageHost;
    /**
     * Raw list of Section objects that grows with each show* call until refresh clears it; it is
     * copied to an array only in setEnabledState.
     */
    private final List sections = new ArrayList();

    /**
     * Serves as the loading callback of the upgrade sections and the empty section; it is ignored
     * while no presenter exists.
     */
    public void setRefreshing(boolean refreshing) {
        if (this.presenter != null) {
            this.presenter.setLoading(refreshing);
        }
    }

    /**
     * Like each requestBuilding* helper below, passes the building, the confirm flag captured when
     * its section was built, and onBuildingActionResult as the completion callback to
     * presenter.showBuildingDetails, and does nothing while the presenter is null.
     */
    private void requestBuildingAbort(boolean confirmAction, Building building) {
        if (this.presenter != null) {
            this.presenter.showBuildingDetails(building, this::onBuildingActionResult, confirmAction);
        }
    }

    private void requestBuildingBuild(boolean confirmAction, Building building) {
        if (this.presenter != null) {
            this.presenter.showBuildingDetails(building, this::onBuildingActionResult, confirmAction);
        }
    }

    private void requestBuildingCancel(boolean confirmAction, Building building) {
        if (this.presenter != null) {
            this.presenter.showBuildingDetails(building, this::onBuildingActionResult, confirmAction);
        }
    }

    private void requestBuildingDemolish(boolean confirmAction, Building building) {
        if (this.presenter != null) {
            this.presenter.showBuildingDetails(building, this::onBuildingActionResult, confirmAction);
        }
    }

    private void requestBuildingDetails(boolean confirmAction, Building building) {
        if (this.presenter != null) {
            this.presenter.showBuildingDetails(building, this::onBuildingActionResult, confirmAction);
        }
    }

    private void requestBuildingRepair(boolean confirmAction, Building building) {
        if (this.presenter != null) {
            this.presenter.showBuildingDetails(building, this::onBuildingActionResult, confirmAction);
        }
    }

    private void requestBuildingSpeedUp(boolean confirmAction, Building building) {
        if (this.presenter != null) {
            this.presenter.showBuildingDetails(building, this::onBuildingActionResult, confirmAction);
        }
    }

    private void requestBuildingUpgrade(boolean confirmAction, Building building) {
        if (this.presenter != null) {
            this.presenter.showBuildingDetails(building, this::onBuildingActionResult, confirmAction);
        }
    }

    /**
     * Row taps open the detail screen directly through pushFragment with the flag set to true, so
     * no presenter is needed for this path.
     */
    private void showBuildingDetails(Building building) {
        pushFragment(BuildingDetailFragment.newInstanceFor(building, true));
    }

    /**
     * Used as the habitat click handler of the running upgrades section; the presenter decides
     * what to show.
     */
    private void showHabitatInfo(UpgradableBuildingOrder upgradableBuildingOrder) {
        if (this.presenter != null) {
            this.presenter.showHabitat(upgradableBuildingOrder);
        }
    }

    /**
     * Only the knowledge id is handed to the new fragment.
     */
    private void showKnowledgeDetails(Knowledge knowledge) {
        pushFragment(KnowledgeDetailFragment.newInstance(knowledge.getId()));
    }

    /**
     * Action of floating button 2, which asks the presenter to refresh the buildings.
     */
    private void openBuildingsTab() {
        if (this.presenter != null) {
            this.presenter.refreshBuildings();
        }
    }

    /**
     * Action of floating button 0, installed by showEmptyState; it clears the presenter's
     * selection.
     */
    private void openQueueTab() {
        if (this.presenter != null) {
            this.presenter.clearSelection();
        }
    }

    /**
     * Action of floating button 1, installed by clearItems; it makes the presenter reload its
     * data.
     */
    private void openUpgradesTab() {
        if (this.presenter != null) {
            this.presenter.reloadData();
        }
    }

    @Override
    protected void onSetupRecyclerView(ViewGroup group, LayoutInflater inflater) {
        try {
            // Button 2 gets its icon and action here, while buttons 0 and 1 start with no action
            // and icon 0 until showEmptyState and clearItems fill them in.
            this.contentHelper.addFab(new FabContent(2, () -> openBuildingsTab(), DrawableIds.BUILDINGS_ICON, inflater, group, getString(StringIds.BUILDINGS)));
            this.contentHelper.addFab(new FabContent(0, null, 0, inflater, group, getString(StringIds.QUEUE)));
            this.contentHelper.addFab(new FabContent(1, null, 0, inflater, group, getString(StringIds.UPGRADES)));
        } catch (Exception e) {
            Logger.tag("BuildingListFragment").e(e);
        }
    }

    @Override
    public void showCoreBuildings(final OwnedHabitat ownedHabitat, List list, ModifierList modifierList, final boolean confirmAction) {
        // Each section takes three callbacks: the main action with the captured confirm flag,
        // building details, and knowledge details.
        this.sections.add(new AvailableUpgradesSection(ownedHabitat, list, modifierList, StringIds.BUILD,
                item -> requestBuildingBuild(confirmAction, item),
                item -> showBuildingDetails(item),
                item -> showKnowledgeDetails(item)));
    }

    @Override
    public void showFirstHabitatProductionBuildings(final OwnedHabitat ownedHabitat, List list, ModifierList modifierList, final boolean confirmAction, boolean expanded) {
        // The BuildingUpgradeSection variant also takes the expanded flag and a fourth callback
        // whose item is cast to Boolean, so the section must pass a Boolean loading state.
        this.sections.add(new BuildingUpgradeSection(ownedHabitat, list, modifierList, StringIds.CONSTRUCTION, expanded,
                item -> requestBuildingDemolish(confirmAction, item),
                item -> showBuildingDetails(item),
                item -> showKnowledgeDetails(item),
                item -> setRefreshing((Boolean) item)));
    }

    @Override
    public void showHabitatProductionBuildings(final OwnedHabitat ownedHabitat, List list, ModifierList modifierList, final boolean confirmAction) {
        this.sections.add(new AvailableUpgradesSection(ownedHabitat, list, modifierList, StringIds.CONSTRUCTION,
                item -> requestBuildingCancel(confirmAction, item),
                item -> showBuildingDetails(item),
                item -> showKnowledgeDetails(item)));
    }

    @Override
    public void clearItems() {
        // Only reconfigures floating button 1; the section list is left as it is.
        this.contentHelper.setFab(1, DrawableIds.UPGRADES_ICON, getString(StringIds.UPGRADES), () -> openUpgradesTab());
    }

    @Override
    public void showNoBuildings(final boolean enabled) {
        // Placeholder section when there is nothing to list; its callback item must also be a
        // Boolean.
        this.sections.add(new EmptyPossibleBuildingsUpgradeSection(enabled, item -> setRefreshing((Boolean) item)));
    }

    @Override
    public void showOldHabitatBuildings(final OwnedHabitat ownedHabitat, List list, ModifierList modifierList, final boolean confirmAction) {
        // The title comes from the habitat's public type, not a fixed string, so it changes with
        // the kind of habitat.
        this.sections.add(new AvailableUpgradesSection(ownedHabitat, list, modifierList, ownedHabitat.getPublicType().res.getTitleId(),
                item -> requestBuildingDetails(confirmAction, item),
                item -> showBuildingDetails(item),
                item -> showKnowledgeDetails(item)));
    }

    @Override
    public void showFirstOldHabitatBuildings(final OwnedHabitat ownedHabitat, List list, ModifierList modifierList, final boolean confirmAction, boolean expanded) {
        this.sections.add(new BuildingUpgradeSection(ownedHabitat, list, modifierList, ownedHabitat.getPublicType().res.getTitleId(), expanded,
                item -> requestBuildingRepair(confirmAction, item),
                item -> showBuildingDetails(item),
                item -> showKnowledgeDetails(item),
                item -> setRefreshing((Boolean) item)));
    }

    @Override
    public void showRegionAvailableBuildings(final OwnedHabitat ownedHabitat, List list, ModifierList modifierList, final boolean confirmAction) {
        this.sections.add(new AvailableUpgradesSection(ownedHabitat, list, modifierList, StringIds.ACTIVE,
                item -> requestBuildingSpeedUp(confirmAction, item),
                item -> showBuildingDetails(item),
                item -> showKnowledgeDetails(item)));
    }

    @Override
    public void showFirstRegionAvailableBuildings(final OwnedHabitat ownedHabitat, List list, ModifierList modifierList, final boolean confirmAction, boolean expanded) {
        this.sections.add(new BuildingUpgradeSection(ownedHabitat, list, modifierList, StringIds.ACTIVE, expanded,
                item -> requestBuildingAbort(confirmAction, item),
                item -> showBuildingDetails(item),
                item -> showKnowledgeDetails(item),
                item -> setRefreshing((Boolean) item)));
    }

    @Override
    public void showTileInfo(Player2 player2, BuildingList buildingList, boolean expanded) {
        // Items arrive untyped and are cast to UpgradableBuildingOrder or Building; the fourth
        // callback is passed as null.
        this.sections.add(RunningUpgradesSection.Companion.create(player2, buildingList,
                item -> showHabitatInfo((UpgradableBuildingOrder) item),
                item -> showBuildingDetails((Building) item), null, expanded));
    }

    @Override
    public void showEmptyState() {
        // Only reconfigures floating button 0; the section list is not touched.
        this.contentHelper.setFab(0, DrawableIds.QUEUE_ICON, getString(StringIds.QUEUE), () -> openQueueTab());
    }

    @Override
    public void showFirstCoreBuildings(final OwnedHabitat ownedHabitat, List list, ModifierList modifierList, final boolean confirmAction, boolean expanded) {
        this.sections.add(new BuildingUpgradeSection(ownedHabitat, list, modifierList, StringIds.BUILD, expanded,
                item -> requestBuildingUpgrade(confirmAction, item),
                item -> showBuildingDetails(item),
                item -> showKnowledgeDetails(item),
                item -> setRefreshing((Boolean) item)));
    }

    @Override
    public void refresh() {
        // Clears only the pending list; what is on screen stays until the next setEnabledState.
        this.sections.clear();
    }

    @Override
    public String getLogTag() {
        return "BuildingListFragment";
    }

    public int getSectionType() {
        // Passed to the toolbar listener as the section type with each title change.
        return 1;
    }

    @Override
    public void setAnimated(boolean visible) {
        // Shows or hides floating button 0.
        this.contentHelper.setVisibleAt(0, visible);
    }

    @Override
    public void setHighlight(boolean visible) {
        // Shows or hides floating button 1.
        this.contentHelper.setVisibleAt(1, visible);
    }

    @Override
    public void selectTab(int messageResId) {
        ToolbarListener toolbarListener = this.messageHost;
        if (toolbarListener != null) {
            // requireContext throws if the fragment is not attached, so the value must be a string
            // resource id resolved against the attached context.
            toolbarListener.onTitleChanged(getSectionType(), requireContext().getString(messageResId));
        }
    }

    @Override
    public Navigation.PageDescriptor getParentPage() {
        // Up navigation goes to CastleFragment with its default arguments.
        return new Navigation.PageDescriptor(CastleFragment.class, CastleViewArgs.createDefaultArgs());
    }

    @Override
    public boolean canSwipe() {
        return true;
    }

    @Override
    protected CastleView createPresenter() {
        // The presenter receives the base fragment's scheduler provider.
        return new CastlePresenter(getSchedulerProvider());
    }

    @Override
    protected CastleFragmentView createView() {
        // The fragment itself is the view the presenter drives.
        return this;
    }

    public void onTabSelected(int tab) {
        // The tab value is handed straight to selectTab, which treats it as a string resource id.
        selectTab(tab);
    }

    @Override
    public void setEnabledState(boolean visible) {
        // Publishes every section added since the last refresh, in the order they were added, then
        // sets the visibility of button 2 and resets the content.
        this.contentHelper.setSections((Section[]) this.sections.toArray(new Section[0]));
        this.contentHelper.setVisibleAt(2, visible);
        this.contentHelper.reset();
    }

    @Override
    protected void onLoadData() {
        // Without a connected session or a presenter, no load starts.
        if (!FragmentUtils.isSessionConnected(this.session) || this.presenter == null) {
            return;
        }
        // The presenter gets the context-bound session together with the game state and default
        // values of the GameSession2 singleton.
        this.presenter.showBuildingQueue(GameSession.from(requireContext()), GameSession2.getInstance().getGameState(), GameSession2.getInstance().getDefaultValues());
    }

    @Override
    protected boolean subscribesToEvents() {
        return true;
    }

    /**
     * Being sticky, this subscriber also receives the last posted sticky refresh event when it
     * registers, so a load can start right after subscribing.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull DataRefreshEvent dataRefreshEvent) {
        onLoadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull DataUpdatedEvent dataUpdatedEvent) {
        onLoadData();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull HabitatChangedEvent gameFragment) {
        // Habitat changes are ignored while the session is disconnected; otherwise both branches
        // reload, and onLoadData itself returns when there is no presenter.
        if (!FragmentUtils.isSessionConnected(this.session)) {
            return;
        }
        if (this.presenter == null) {
            onLoadData();
        } else {
            onLoadData();
        }
    }

    @Override
    public void onSwipeNext() {
        GameScreenCallbacks navigator;
        FragmentActivity activity = getActivity();
        // Swipes do nothing unless the host is a GameActivity with a navigator.
        if (!(activity instanceof GameActivity) || (navigator = ((GameActivity) activity).getNavigator()) == null) {
            return;
        }
        navigator.onSwipeNext();
    }

    @Override
    public void onSwipePrevious() {
        GameScreenCallbacks navigator;
        FragmentActivity activity = getActivity();
        // Same guard as onSwipeNext, for the opposite direction.
        if (!(activity instanceof GameActivity) || (navigator = ((GameActivity) activity).getNavigator()) == null) {
            return;
        }
        navigator.onSwipePrevious();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        // The dialog holder is created and bound before super.onViewCreated, so
        // getArchitectListener has a value from then on.
        ArchitectDialogView architectDialogView = new ArchitectDialogView();
        this.architectDialogHolder = architectDialogView;
        architectDialogView.onSelect(this);
        if (getActivity() != null) {
            this.contentHelper.attachTouch((GameActivity) getActivity(), this);
        }
        // The toolbar listener is taken only when the session is connected; otherwise messageHost
        // stays null and titles are not updated.
        if (FragmentUtils.isSessionConnected(this.session)) {
            BkBaseActivity baseActivity = getMainController();
            if (baseActivity instanceof ToolbarListener) {
                this.messageHost = (ToolbarListener) baseActivity;
            }
        }
        super.onViewCreated(view, bundle);
    }

    @Override
    public ArchitectDialogSelector getArchitectListener() {
        ArchitectDialogSelector selectionCallbacks = this.architectDialogHolder;
        if (selectionCallbacks != null) {
            return selectionCallbacks;
        }
        // Thrown before onViewCreated and after onDestroyView, when the holder is null.
        throw new IllegalStateException("mArchitectDialogHolder is null");
    }

    @Override
    public void onDestroyView() {
        // The pending sections are dropped with the view, so stale sections are not published for
        // the next view.
        super.onDestroyView();
        refresh();
        ArchitectDialogSelector selectionCallbacks = this.architectDialogHolder;
        if (selectionCallbacks != null) {
            // The dialog holder is told that the view is gone before its reference is cleared.
            selectionCallbacks.onDestroyView();
            this.architectDialogHolder = null;
        }
        // Drops the activity reference taken in onViewCreated.
        this.messageHost = null;
    }
    /**
     * Runs after the presenter handled a building action; the list is redrawn by the presenter,
     * so only the adapter is refreshed here.
     */
    private void onBuildingActionResult() {
        // Resets the adapter without changing the section list.
        this.contentHelper.reset();
    }

    /**
     * This screen shows the building list only: the progress value and the habitat's other
     * sections (overview, resources, military, defense, units, population, inventory) belong to
     * the other castle screens, so these calls add nothing here.
     */
    @Override
    public void setProgress(int progress) {
    }

    @Override
    public void reloadItems() {
        // Redraws the current content without rebuilding or republishing sections.
        this.contentHelper.reset();
    }

    @Override
    public void showBuildings(OwnedHabitat habitat, List icons, ModifierList modifiers, boolean animate, boolean showModifiers) {
    }

    @Override
    public void showOverview(OwnedHabitat habitat, List icons, ModifierList modifiers, boolean animate) {
    }

    @Override
    public void showResources(OwnedHabitat habitat, List icons, ModifierList modifiers, boolean animate, boolean isOutdated) {
    }

    @Override
    public void showMilitary(OwnedHabitat habitat, List icons, ModifierList modifiers, boolean animate) {
    }

    @Override
    public void showDefense(OwnedHabitat habitat, List icons, ModifierList modifiers, boolean animate) {
    }

    @Override
    public void showUnitsList(OwnedHabitat habitat, List icons, ModifierList modifiers, boolean showModifiers, boolean isOutdated) {
    }

    @Override
    public void showPopulation(OwnedHabitat habitat, List icons, ModifierList modifiers, boolean animate) {
    }

    @Override
    public void showInventory(OwnedHabitat habitat, List entries, ModifierList modifiers, boolean animate, boolean showModifiers) {
    }
}
