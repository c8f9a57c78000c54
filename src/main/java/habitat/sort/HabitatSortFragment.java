/*
 * Abstract base screen for a sortable, filterable habitat list that drives its presenter through a
 * toolbar menu. onCreateView sets up the toolbar, marking the saved sort as checked and hiding
 * feature-gated items, and registers two activity-result launchers. Menu clicks either open a
 * modal picker or pass numeric sort and filter codes to the presenter, and picker results return
 * through onUnitSelected and onHabitatSelected. The shared menu field is null before setupToolbar
 * and after onDestroyView or onDestroy, so every helper checks it. A ReloadEvent subscription,
 * registered in onViewCreated and removed in onDestroyView, also reloads the data.
 */
package habitat.sort;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import app.conquer.ResourcesUnitsListFragment;
import app.support.DrawableIds;
import app.support.GameSession;
import app.support.LayoutIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;
import app.ui.base.BaseFragment;
import app.ui.base.MenuConfig;
import app.ui.util.ViewUtils;

import org.greenrobot.eventbus.EventBus;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatSorter;
import com.dorrefen.bk.model.server.DefaultValues;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.main.background.BackgroundView;
import com.dorrefen.bk.ui.main.habitatselect.HabitatTypeFilterFragment;
import com.dorrefen.bk.ui.main.habitatselect.resourceselection.ResourceSelectionFragment;

import events.ReloadEvent;

import org.greenrobot.eventbus.ThreadMode;

import com.jakewharton.rxbinding3.widget.RxSearchView;

import unitfilter.UnitTypeFilterFragment;
import unitfilter.UnitTypeFilterPresenter;

public abstract class HabitatSortFragment<P extends HabitatSortPresenter, V extends mvp.MvpView> extends BaseFragment<P, V> implements BackgroundView {
    /**
     * The last unit chosen in the unit picker. It is passed back to the picker as its argument and
     * drives the filter icon, and it becomes -6 when a result carries no data.
     */
    protected int unitId;
    /**
     * Returned by getTitleResId; subclasses can replace this default.
     */
    protected int titleRes = StringIds.habitats;
    /**
     * The toolbar menu, captured in setupToolbar and cleared on destroy; every access must allow
     * for null.
     */
    private Menu menu;
    private final MenuConfig toolbarMenuHelper;
    /**
     * Both launchers stay null until onCreateView, so clicks that need a picker do nothing before
     * then.
     */
    private ActivityResultLauncher habitatLauncher;
    private ActivityResultLauncher unitLauncher;

    public HabitatSortFragment(){
        // Pairs the toolbar menu resource with onMenuItemClick, which setupToolbar installs on the
        // toolbar.
        toolbarMenuHelper = new MenuConfig(MenuResources.habitatToolbar,this::onMenuItemClick);
        habitatLauncher = null;
        unitLauncher = null;

    }



    private void setResourceFilterVisible(boolean visible) {
        Menu menu = this.menu;
        if (menu != null) {
            menu.findItem(MenuIds.resourceFilter).setVisible(visible);
        }
    }

    /**
     * The unit picker follows visible alone, while the amount-sort item also needs
     * featureOverallUnitAmountSorting; for example, visible true with that feature off shows the
     * picker but hides amount sort.
     */
    private void setSortVisible(boolean visible) {
        if (menu != null) {
            menu.findItem(MenuIds.unitAmountSort)
                    .setVisible(visible && GameSession2.getInstance().getDefaultValues().featureOverallUnitAmountSorting);
            menu.findItem(MenuIds.unitSelect).setVisible(visible);
        }
    }

    /**
     * Maps the saved sort logic code to the checked menu item: 0 alphabet, 1 movement, 2 war, 13
     * label, 7 resources, 3 units, 14 heroes, 4 trade routes, 5 or 6 castle points, 15 region. Any
     * other code leaves everything unchecked. Only the resources and units codes also reveal extra
     * items.
     */
    private void checkSortItem() {
        final int logic = HabitatSorter.loadSortConfig().getLogic();
        if (menu != null) {
            if (logic == 0) {
                menu.findItem(MenuIds.sortAlphabet).setChecked(true);
            } else if (logic == 1) {
                menu.findItem(MenuIds.sortMovement).setChecked(true);
            } else if (logic == 2) {
                menu.findItem(MenuIds.sortWar).setChecked(true);
            } else if (logic == 13) {
                menu.findItem(MenuIds.sortLabel).setChecked(true);
            } else if (logic == 7) {
                menu.findItem(MenuIds.sortResources).setChecked(true);
                setResourceFilterVisible(GameSession2.getInstance().getDefaultValues().featureResourceFilter);
            } else if (logic == 3) {
                setSortVisible(true);
                menu.findItem(MenuIds.sortUnits).setChecked(true);
            } else if (logic == 14) {
                menu.findItem(MenuIds.sortHeroes).setChecked(true);
            } else if (logic == 4) {
                menu.findItem(MenuIds.sortTradeRoutes).setChecked(true);
            } else if (logic == 5 || logic == 6) {
                menu.findItem(MenuIds.sortCastlePoints).setChecked(true);
            } else if (logic == 15) {
                menu.findItem(MenuIds.sortRegion).setChecked(true);
            }
        }
    }

    /**
     * Always returns true, which reports the click as handled.
     */
    private boolean onMenuItemClick(MenuItem item) {
        onSortMenuItemSelected(item);
        return true;
    }

    /**
     * The first chain handles items that open pickers or act directly and checks any other item.
     * The second block, which runs only with a presenter, turns sort items into presenter codes
     * that match the ones checkSortItem reads back.
     */
    private void onSortMenuItemSelected(MenuItem item) {
        if (item.getItemId() == MenuIds.unitAmountSort) {
            // The amount-sort picker is launched through habitatLauncher, so its result reloads
            // data through onHabitatSelected rather than onUnitSelected.
            if (habitatLauncher != null) {
                habitatLauncher.launch(ModalActivity.IntentBuilder.from(this).build(UnitTypeFilterFragment.class));
            }
        } else if (item.getItemId() == MenuIds.unitSelect) {
            if (unitLauncher != null) {
                // The current unitId goes into the picker's arguments.
                unitLauncher.launch(ModalActivity.IntentBuilder.from(this)
                        .withArguments(ResourcesUnitsListFragment.selectBundle(unitId, true))
                        .build(ResourcesUnitsListFragment.class));
            }
        } else if (item.getItemId() == MenuIds.habitatTypeFilter) {
            if (habitatLauncher != null) {
                habitatLauncher.launch(ModalActivity.IntentBuilder.from(this)
                        .withArguments(HabitatTypeFilterFragment.newInstance(getHeaderText()))
                        .build(HabitatTypeFilterFragment.class));
            }
        } else if (item.getItemId() == MenuIds.hostMenuAction) {
            contentHelper.toggleSections();
        } else if (item.getItemId() == MenuIds.details) {
            if (presenter != null) {
                presenter.openDetails();
            }
        } else if (item.getItemId() == MenuIds.resourceFilter) {
            if (habitatLauncher != null) {
                habitatLauncher.launch(ModalActivity.IntentBuilder.from(this)
                        .build(ResourceSelectionFragment.class));
            }
        } else {
            // Plain sort items land here and are checked, so the chosen sort shows as selected;
            // picker items are never checked.
            if (!item.isChecked()) {
                item.setChecked(true);
            }
        }
        if (presenter != null) {
            if (item.getItemId() == MenuIds.sortAlphabet) {
                resetFilterMenu();
                presenter.setHabitatFilter(0);
            } else if (item.getItemId() ==  MenuIds.sortMovement) {
                resetFilterMenu();
                presenter.setHabitatFilter(1);
            } else if (item.getItemId() == MenuIds.sortResources) {
                // Unlike resetFilterMenu, the resource filter stays available when its feature is
                // on, while the unit items are hidden.
                setSortVisible(false);
                setResourceFilterVisible(GameSession2.getInstance().getDefaultValues().featureResourceFilter);
                presenter.setHabitatFilter(7);
            } else if (item.getItemId() ==  MenuIds.sortWar) {
                resetFilterMenu();
                presenter.setSortFilter(2, 6);
            } else if (item.getItemId() == MenuIds.sortLabel) {
                resetFilterMenu();
                presenter.setSortFilter(13, 5);
            } else if (item.getItemId() == MenuIds.sortUnits) {
                setSortVisible(true);
                setResourceFilterVisible(false);
                // The sort mode for units is the saved special parameter for type 3.
                presenter.setSortFilter(3, HabitatSorter.getSpecialParam(3));
            } else if (item.getItemId() == MenuIds.sortHeroes) {
                resetFilterMenu();
                presenter.setHabitatFilter(14);
            } else if (item.getItemId() == MenuIds.sortTradeRoutes) {
                resetFilterMenu();
                presenter.setHabitatFilter(4);
            } else if (item.getItemId() == MenuIds.sortCastlePoints) {
                // The saved special parameter for type 5 picks the variant: 10 checks the total
                // item and sends (5, 10), 12 checks the value item and sends (6, 12). Any other
                // value, or a null menu, sends nothing.
                if (menu != null) {
                    resetFilterMenu();
                    int logic = HabitatSorter.getSpecialParam(5);
                    if (logic == 10) {
                        menu.findItem(MenuIds.castlePointsTotal).setChecked(true);
                        presenter.setSortFilter(5, logic);
                    } else if (logic == 12) {
                        menu.findItem(MenuIds.castlePointValue).setChecked(true);
                        presenter.setSortFilter(6, logic);
                    }
                }
            } else if (item.getItemId() == MenuIds.sortRegion) {
                resetFilterMenu();
                presenter.setHabitatFilter(15);
            }
            // This is a separate if, so the castle-point sub-items send their own pairs; for
            // example, tapping castlePointValue sends setSortFilter(6, 12).
            if (item.getItemId() == MenuIds.castlePointsTotal) {
                presenter.setSortFilter(5, 10);

            } else if (item.getItemId() == MenuIds.castlePointValue) {
                presenter.setSortFilter(6, 12);
            }
        }
    }

    /**
     * Hides the unit and resource items. Every sort choice except resources and units calls it.
     */
    private void resetFilterMenu() {
        setSortVisible(false);
        setResourceFilterVisible(false);
    }

    /**
     * Acts only on RESULT_OK. Missing result data gives -6, which titleFor turns into the
     * all-units icon. The order is: store the id, tell the presenter, invalidate the activity
     * menu, then set the toolbar icon and confirm with a snackbar.
     */
    private void onUnitSelected(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            int unitId = (result.getData() != null)? result.getData().getIntExtra("EXTRA_UNIT_ID", -6) : -6;
            this.unitId = unitId;
            if (presenter != null) {  presenter.onUnitSelected(unitId); }
            if (getActivity() != null) {
                getActivity().invalidateOptionsMenu();
            }
            setFilterIcon(titleFor(this.unitId));
            showSnackbarText(getString(StringIds.filterUpdated));
        }
    }

    /**
     * Only a RESULT_OK reloads; a cancelled picker leaves the list as it was.
     */
    private void onHabitatSelected(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK) {
            onLoadData();
            showSnackbarText(getString(StringIds.filterUpdated));
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull ReloadEvent event) {
        onLoadData();
    }

    /**
     * toolbar is dereferenced at once, so it must be non-null. Clearing before inflating keeps
     * repeated calls from duplicating items. menu must be assigned before checkSortItem, which
     * reads the field.
     */
    private void setupToolbar(Toolbar toolbar) {
        toolbar.getMenu().clear();
        toolbar.inflateMenu(toolbarMenuHelper.getMenuId());
        toolbar.setOnMenuItemClickListener(toolbarMenuHelper.getListener());
        menu = toolbar.getMenu();
        checkSortItem();

        final DefaultValues defaultValues = GameSession2.getInstance().getDefaultValues();

        if (menu != null) {
            // The habitat type filter appears if any of the fortress, city or metropolis features
            // is on.
            menu.findItem(MenuIds.habitatTypeFilter).setVisible(defaultValues.featureFortress ||
                    defaultValues.featureCity ||
                    defaultValues.featureMetropolis);
            menu.findItem(MenuIds.sortHeroes).setVisible(defaultValues.featureHeroes);
            menu.findItem(MenuIds.sortRegion).setVisible(defaultValues.featureRegion);
        }
    }

    /**
     * Subclasses supply this text, which is passed to the habitat type filter picker.
     */
    public abstract String getHeaderText();

    /**
     * Icon of the given unit, or a fallback icon when there is none.
     * @return integer from {@link DrawableIds}
     */
    protected int titleFor(int unitId) {
        final GameSession2 session = GameSession2.getInstance();
        final Unit unit = (Unit) session.getGameState().units.findById(unitId);
        // For example, unit 5 when found gives its own icon, -6 gives unitAll, and 0 or an unknown
        // id gives unitDefault.
        return unitId > 0 && unit != null ? unit.getIconRes() : unitId == -6 ? DrawableIds.unitAll : DrawableIds.unitDefault;
    }

    @Override
    public void onCreateMenu(Menu menu, MenuInflater inflater) {
        super.onCreateMenu(menu, inflater);
        menu.clear();
        inflater.inflate(getMenuResId(), menu);

        final SearchView searchView = (SearchView) menu.findItem(MenuIds.search).getActionView();
        if (searchView != null && presenter != null) {
            presenter.bindSearch(RxSearchView.queryTextChanges(searchView), this);
        }
    }

    /**
     * Get the menu resource ID.
     * @return resource id
     */
    protected int getMenuResId() {
        return MenuResources.habitatOptions;
    }

    protected void updateSortIcon() {
        if (menu != null && GameSession2.getInstance().getDefaultValues().featureOverallUnitAmountSorting) {
            GameSession session = HabitatSortFragment.this.session;
            // The preference key is derived from the session prefix; a null session makes the key
            // null.
            String unitImage = session != null ? UnitTypeFilterPresenter.Companion.getPrefsKey(session.session.getPrefix()) : null;
            // A stored value of 1 selects the active icon; any other value, including the default
            // 0, selects the inactive icon.
            int id = ResourceManager.getInstance().getDefaultPreferences().getInt(unitImage, 0) == 1?
                    DrawableIds.sortActive : DrawableIds.sortInactive;
            menu.findItem(MenuIds.unitAmountSort).setIcon(id);
        }
    }

    /**
     * Set the icon of the unit selection button.
     * @param drawableId {@link DrawableIds}
     */
    protected void setFilterIcon(int drawableId) {
        if (menu != null) { menu.findItem(MenuIds.unitSelect).setIcon(drawableId); }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The toolbar is set up only when super produced a view, but the launchers are created
        // either way.
        if (view != null) {
            final Toolbar toolbar = (Toolbar) ViewUtils.findChildView(view, MenuIds.toolbar);
            setupToolbar(toolbar);
        }
        habitatLauncher = createHabitatLauncher();
        unitLauncher = createUnitLauncher();
        return view;
    }

    @Override
    public int getTitleResId() { return titleRes; }

    @Override
    public int getModalLayoutResId() { return LayoutIds.habitatList; }

    @Override
    public void onDestroy() {
        menu = null;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // EventBus throws when registering a subscriber twice, so registration and removal are
        // both guarded by isRegistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        menu = null;
        // Unregistering releases the callbacks tied to onUnitSelected and onHabitatSelected.
        if (habitatLauncher != null) { habitatLauncher.unregister(); }
        if (unitLauncher != null) { unitLauncher.unregister(); }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The shared progress view from the main controller is hidden once this view exists.
        View progressBar = getMainController().getProgressView();
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private ActivityResultLauncher createUnitLauncher() {
        // Results are routed to onUnitSelected, which updates the unit filter.
        return registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                result -> onUnitSelected(result));
    }

    private ActivityResultLauncher createHabitatLauncher() {
        // Results are routed to onHabitatSelected, which reloads the list.
        return registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(),
                result -> onHabitatSelected(result));
    }
}
