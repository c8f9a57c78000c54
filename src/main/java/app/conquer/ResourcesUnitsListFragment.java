/*
 * Lets the player pick a unit and, when a resource id is given, a resource, then returns the
 * choice to the hosting activity as a result. The static bundle builders set the argument flags
 * that onLoadData reads and hands to the presenter. The presenter loads data in the background and
 * calls back showUnits, showTargets, showUnitCounts and submit to rebuild the sections list.
 * Selection callbacks feed the chosen id back to the presenter, and some of them end the screen
 * through clearSections, which calls showResources. The limits menu opens a modal limits screen
 * whose OK result is remembered and passed back with the selection.
 */
package app.conquer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.base.BaseFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;
import app.model.collections.UnitList;
import app.units.limit.UnitsLimitFragment;
import app.section.Section;
import app.section.SingleSelectionSection;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.viewholder.cells.MainCell;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Serves as the ConquerView that its own presenter drives, and owns the sections list that those
 * calls build up.
 */
public class ResourcesUnitsListFragment extends BaseFragment<SendAttackView, ConquerView> implements ConquerView {
    // True when no resource id was passed in, so only units can be chosen.
    private boolean unitsOnly;
    /**
     * Set when a limits screen launched from the menu returns RESULT_OK, cleared in onCreateView
     * and sent back as EXTRA_LIMITS_CHANGED.
     */
    private final AtomicBoolean limitsChanged = new AtomicBoolean(false);
    /**
     * Filled by showUnits, showTargets and showUnitCounts in the order the presenter calls them,
     * pushed to the list by submit, and emptied by reset, which the presenter calls before each
     * rebuild.
     */
    private final List<Section> sections = new ArrayList<>();
    /**
     * Registered in onCreateView and unregistered in onDestroyView; the menu handler skips
     * launching while it is null.
     */
    private ActivityResultLauncher<Intent> activityLauncher = null;

    /**
     * Arguments for picking a unit only: there is no resource id key, so onLoadData sets
     * unitsOnly, and the limits menu is shown.
     */
    public static Bundle unitBundle(int unitId) {
        Bundle args = new Bundle(2);
        args.putInt("EXTRA_UNIT_ID", unitId);
        args.putBoolean("EXTRA_SHOULD_SHOW_MENU", true);
        return args;
    }

    /**
     * Arguments for picking a resource and a unit; the resource id key makes onLoadData leave
     * unitsOnly false, and only stationed units are offered.
     */
    public static Bundle resourceUnitBundle(int resourceId, int unitId) {
        Bundle args = new Bundle(5);
        args.putInt("EXTRA_RESOURCE_ID", resourceId);
        args.putInt("EXTRA_UNIT_ID", unitId);
        args.putBoolean("EXTRA_CHOOSE_ONLY_STATIONED_UNITS", true);
        args.putBoolean("EXTRA_SHOULD_SHOW_MENU", true);
        args.putBoolean("EXTRA_DISPLAY_RESOURCE_IN_LIMITS", true);
        return args;
    }

    /**
     * Arguments for a selection without the limits menu, so the sort menu appears instead;
     * showAllButton drives both the all-units row and the free-subjects row.
     */
    public static Bundle selectBundle(int unitId, boolean showAllButton) {
        Bundle extras = new Bundle(4);
        extras.putInt("EXTRA_UNIT_ID", unitId);
        extras.putBoolean("EXTRA_SELECT_ALL_BUTTON", showAllButton);
        extras.putBoolean("EXTRA_SELECT_FREE_SUBJECTS", showAllButton);
        extras.putBoolean("EXTRA_CHOOSE_ONLY_STATIONED_UNITS", true);
        extras.putBoolean("EXTRA_SHOULD_SHOW_MENU", false);
        return extras;
    }

    /**
     * Opens UnitsLimitFragment from the limits menu item when massDisband is true. The disband
     * flag also keeps the server order of units.
     */
    public static Bundle massDisbandBundle(int unitId, boolean massDisband, boolean onlyStationed) {
        Bundle disband = new Bundle(4);
        disband.putInt("EXTRA_UNIT_ID", unitId);
        disband.putBoolean("EXTRA_CHOOSE_ONLY_STATIONED_UNITS", onlyStationed);
        disband.putBoolean("EXTRA_MASS_ACTION_DISBAND", massDisband);
        disband.putBoolean("EXTRA_SHOULD_SHOW_MENU", true);
        return disband;
    }

    /**
     * Arguments for choosing among all units rather than only stationed ones, with the all-units
     * row; the hide-extra-hero flag also makes onLoadData request the raw unit order.
     */
    public static Bundle heroBundle(int unitId) {
        Bundle hero = new Bundle(4);
        hero.putInt("EXTRA_UNIT_ID", unitId);
        hero.putBoolean("EXTRA_CHOOSE_ONLY_STATIONED_UNITS", false);
        hero.putBoolean("EXTRA_SELECT_ALL_BUTTON", true);
        hero.putBoolean("EXTRA_SHOULD_SHOW_MENU", true);
        hero.putBoolean("EXTRA_SHOULD_HIDE_EXTRA_HERO_UNITS", true);
        return hero;
    }
    /**
     * Bound to every row of the section built by showUnits: the presenter stores the id and
     * redraws, then clearSections returns the result and finishes the screen.
     */
    private void onResourceChosen(Integer resource) {
        if (presenter != null) {
            presenter.showUnitLimit(resource);
            presenter.clearSections();
        }
    }

    /**
     * Clearing through the presenter makes leaving by back also return the current selection as a
     * result; returning true consumes the press.
     */
    @Override
    public boolean onBackPressed() {
        if (presenter != null) {
            presenter.clearSections();
        }
        return true;
    }

    /**
     * Bound to the per-combat-type unit rows; the id is always stored, but the screen only
     * finishes when filterUnits, the presenter's showResources flag, is true.
     */
    private void onUnitChosenWithConfirm(boolean filterUnits, Integer unit) {
        if (presenter != null) {
            presenter.showUnitLimit(unit);
            if (filterUnits) {
                presenter.clearSections();
            }
        }
    }

    /**
     * Bound to the resource rows: the presenter stores the resource id and redraws, and the screen
     * stays open.
     */
    private void onUnitChosen(Integer resource) {
        if (presenter != null) {
            presenter.showTargetCount(resource);
        }
    }

    /**
     * StartActivityForResult lets the limits screens report a change through their result code.
     */
    private ActivityResultLauncher<Intent> registerResultLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLimitsResult);
    }

    /**
     * Any other result code leaves the flag as it was, so one OK result stays recorded until the
     * view is recreated.
     */
    private void onLimitsResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            limitsChanged.set(true);
        }
    }

    /**
     * Writes into the hosting activity's own intent and hands it to finishWithResult; the resource
     * id is left out when only units were requested. Nothing happens once the fragment has no
     * activity.
     */
    @Override
    public void showResources(int resourceId, int unitId) {
        Activity activity = getActivity();
        if (activity != null) {
            Intent intent = activity.getIntent();
            if (!unitsOnly) {
                intent.putExtra("EXTRA_RESOURCE_ID", resourceId);
            }
            intent.putExtra("EXTRA_UNIT_ID", unitId);
            intent.putExtra("EXTRA_LIMITS_CHANGED", limitsChanged.get());
            finishWithResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    protected SendAttackView createPresenter() {
        final GameSession2 g = GameSession2.getInstance();
        // Built from the shared game session's state and default values.
        return new ResourcesUnitsListPresenter(getSchedulerProvider(), g.getGameState(), g.getDefaultValues());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        limitsChanged.set(false);
        // Registering here and unregistering in onDestroyView gives each view its own launcher;
        // the flag also starts false for each view.
        activityLauncher = registerResultLauncher();
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the accumulated sections together with the view.
        reset();
        if (activityLauncher != null) {
            activityLauncher.unregister();
        }
    }

    /**
     * Appends a single-selection section of the given resources, marking the row whose id equals
     * currentSelection; the presenter calls this only when its showResources flag is false.
     */
    @Override
    public void showTargets(List<GameResource> targets, int currentSelection) {
        final List<MainCell.CellData> data = new ArrayList<>();
        for (GameResource resource : targets) {
            data.add(new MainCell.CellData(resource.getId(),
                    resource.getIconId(),
                    resource.getName(getContext())));
        }
        sections.add(SingleSelectionSection.create(
                StringIds.resources,
                data,
                currentSelection, item -> ResourcesUnitsListFragment.this.onUnitChosen((Integer) item)));
    }

    @Override
    public void showUnits(List<MainCell.CellData> units, int currentSelection) {
        // Uses the presenter-built rows as given, such as the free-subjects and all-units rows,
        // with no conversion.
        sections.add(SingleSelectionSection.create(
                StringIds.selection,
                units,
                currentSelection,
                item -> onResourceChosen((Integer) item)
        ));
    }

    @Override
    protected MenuConfig createMenuAction() {
        // With no arguments, or without the EXTRA_SHOULD_SHOW_MENU key, the limits menu is used;
        // only an explicit false, as in selectBundle, switches to the sort menu.
        final boolean shouldShowMenu = getArguments() == null || getArguments().getBoolean("EXTRA_SHOULD_SHOW_MENU", true);

        if (shouldShowMenu) {
            return new MenuConfig(MenuResources.limits, item -> {
                return onLimitsMenuItem(item);
            });
        }
        else {
            return new MenuConfig(MenuResources.sort, item -> onSortMenuItem(item));
        }
    }

    /**
     * Returns true for the limits item whenever arguments exist, even if no launcher was available
     * to open a screen.
     */
    private boolean onLimitsMenuItem(MenuItem item) {
        final int id = item.getItemId();
        if (id == MenuIds.limits && getArguments() != null) {
            // In mass-disband mode the limits item opens the left-units limits instead. If no
            // launcher exists, control falls through to the limits screen branch.
            if (getArguments().getBoolean("EXTRA_MASS_ACTION_DISBAND", false)) {
                if (activityLauncher != null) {
                    activityLauncher.launch(ModalActivity.IntentBuilder.from(this).build(UnitsLimitFragment.class));
                    return true;
                }
            }
            if (activityLauncher != null) {
                final boolean displayResources = getArguments().getBoolean("EXTRA_DISPLAY_RESOURCE_IN_LIMITS", false);
                // True only for unit-only picks that have the all-units row and are not restricted
                // to stationed units: heroBundle gives true, while selectBundle gives false
                // because it sets only-stationed.
                final boolean selectAll =
                        unitsOnly && getArguments().getBoolean("EXTRA_SELECT_ALL_BUTTON") && !getArguments().getBoolean("EXTRA_CHOOSE_ONLY_STATIONED_UNITS");
                activityLauncher.launch(ModalActivity.IntentBuilder.from(this)
                        .withArguments(UnitsAndResourcesLimitFragment.newArguments(displayResources, selectAll))
                        .build(UnitsAndResourcesLimitFragment.class)
                );
            }
            return true;
        }
        return false;
    }

    /**
     * Reads the first visible position before the presenter flips the order and redraws.
     */
    private boolean onSortMenuItem(MenuItem item) {
        final int id = item.getItemId();
        if (id == MenuIds.sort && presenter != null) {
            final RecyclerView recycler = contentHelper.getRecyclerView();

            int position = 0;
            if (recycler != null) {
                // The cast expects the recycler to use a LinearLayoutManager; when it has no
                // layout manager, the position stays 0.
                final LinearLayoutManager layoutManager = (LinearLayoutManager) recycler.getLayoutManager();
                position = layoutManager != null ? layoutManager.findFirstVisibleItemPosition() : 0;
            }

            // Redraws at once through the presenter's refreshView, so the scroll below applies to
            // the reordered list.
            presenter.toggleSortOrder();

            // Keep the list at the same spot after the order flips.
            contentHelper.scrollToPosition(position);

            return true;
        }
        return false;
    }

    @Override
    protected void onLoadData() {
        // Loads only when the session is connected and both a presenter and arguments exist;
        // otherwise nothing loads and unitsOnly keeps its previous value.
        final Bundle args = getArguments();
        if (FragmentUtils.isSessionConnected(session) && presenter != null && args != null) {
            int resourceId = -1;
            // Only the presence of the key decides the mode; when it is absent, -1 is sent as the
            // resource id.
            unitsOnly = !args.containsKey("EXTRA_RESOURCE_ID");
            if (!unitsOnly) {
                resourceId = args.getInt("EXTRA_RESOURCE_ID");
            }
            final int unitId = args.getInt("EXTRA_UNIT_ID");
            final boolean selectAll = args.getBoolean("EXTRA_SELECT_ALL_BUTTON");
            final boolean showFreeSubjects = args.getBoolean("EXTRA_SELECT_FREE_SUBJECTS");
            final boolean onlyStationedUnits = args.getBoolean("EXTRA_CHOOSE_ONLY_STATIONED_UNITS");
            // Raw order is requested for hero and mass-disband arguments, which skips the
            // presenter's skill-based regrouping.
            final boolean useRawUnitsOrder = args.getBoolean("EXTRA_SHOULD_HIDE_EXTRA_HERO_UNITS") || args.getBoolean("EXTRA_MASS_ACTION_DISBAND");

            // Argument order matters: unitsOnly goes in as the presenter's showResources,
            // selectAll as showSecondRow, free subjects as showFirstRow and only-stationed as
            // filterOwned.
            presenter.loadSendAttack(session.session,
                    resourceId, unitId, unitsOnly,
                    selectAll, showFreeSubjects, onlyStationedUnits, useRawUnitsOrder);
        }
    }

    @Override
    public void showUnitCounts(Map<String, UnitList> units, int currentSelection, boolean limitToSelf) {
        // Adds one section per map entry in the map's iteration order, which the presenter
        // reverses for descending sort; limitToSelf decides whether a pick finishes the screen.
        for (final Map.Entry<String, UnitList> unitList : units.entrySet()) {
            final String typeName = unitList.getKey();
            final UnitList list = unitList.getValue();
            final List<MainCell.CellData> data = new ArrayList<>();
            // The double cast lets the UnitList be iterated as Unit elements.
            for (Unit unit : (Iterable<Unit>) (Iterable<?>) list) {
                data.add(new MainCell.CellData(unit.getId(), unit.getIconRes(), unit.getName(getContext())));
            }
            final Section section = SingleSelectionSection.create(
                    Unit.getCombatTypeResId(typeName),
                    data,
                    currentSelection, item -> onUnitChosenWithConfirm(limitToSelf, (Integer) item));
            sections.add(section);
        }
    }

    @Override
    public void submit() {
        // Replaces the whole list content with the sections gathered since the last reset.
        contentHelper.setSections(sections.toArray(new Section[0]));
    }

    @Override
    protected ConquerView createView() {
        return this;
    }

    @Override
    public void reset() {
        sections.clear();
    }

    @Override
    public String getLogTag() {
        return "ResourcesUnitsListFragment";
    }

    @Override
    protected int getTitleResId() {
        // unitsOnly is set in onLoadData, so a title read before loading uses the
        // resources-and-units string.
        return unitsOnly ? StringIds.units : StringIds.resources_and_units;
    }

    @Override
    public String getTitle(int titleResId) {
        return ResourceManager.getInstance().getStringFromContext(getContext(), titleResId);
    }

    /**
     * Non-null only while a dialog built by showLoading is current.
     */
    private com.dorrefen.bk.view.dialog.DialogView loadingDialog;

    /**
     * Shows a progress dialog while the presenter works in the background.
     */
    @Override
    public void showLoading() {
        // Allows at most one dialog at a time, and none while the activity is finishing.
        if (loadingDialog == null && getActivity() != null && !getActivity().isFinishing()) {
            loadingDialog = new com.dorrefen.bk.view.dialog.ProgressDialog.Builder(getActivity()).setMessage(getString(StringIds.loading_message)).build();
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was no longer showing, so the next showLoading can build a
        // new one.
        loadingDialog = null;
    }
}
