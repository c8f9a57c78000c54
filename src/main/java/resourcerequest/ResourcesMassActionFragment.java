/*
 * Screen for requesting one resource from many owned habitats. The resource type comes from the
 * arguments, and onLoadData asks the presenter to load. The presenter then builds the screen
 * through the view methods, adding habitat, summary and amount sections to a list that
 * showSections pushes to the content helper. Toggles, confirm and amount commits from those
 * sections, the sort menu items, the FAB and the unit picker result are forwarded to the
 * presenter, and each forward is skipped while the presenter is null.
 */
package resourcerequest;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;

import app.conquer.ResourcesUnitsListFragment;
import app.section.Section;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.DrawableIds;
import app.support.StringIds;
import app.ui.base.FabContent;
import app.ui.base.MenuConfig;
import massaction2.MassActionFragment;

import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.AbstractModelObject;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.habitat.Resource;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.ui.ModalActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/*
    Request one or multiple resources from one or multiple habitats.
 */
public class ResourcesMassActionFragment extends MassActionFragment<ResourcesMassActionPresenter, ResourcesMassActionView>
        implements ResourcesMassActionView {

    /**
     * Filled by the add*Section calls in call order, displayed by showSections, and emptied by
     * clearSections and onDestroyView.
     */
    private final List<Section> sections = new ArrayList<>();
    /**
     * Null before the first onCreateView, and openUnitPicker does nothing while it is null; after
     * onDestroyView it is unregistered but still referenced.
     */
    private ActivityResultLauncher activityLauncher = null;

    /**
     * The resource type stored here under "KEY_RESOURCE_ID" is what onLoadData, the sort menu
     * handlers and the menu title read back.
     */
    public static Bundle createArguments(int resourceType) {
        Bundle args = new Bundle(1);
        args.putInt("KEY_RESOURCE_ID", resourceType);
        return args;
    }

    @Override
    public int getLayoutId() {
        return MenuResources.O;
    }

    @Override
    protected int getTitleResId() {
        return StringIds.cm;
    }

    protected int getFabIconId() {
        return DrawableIds.A8;
    }

    @Override
    protected ResourcesMassActionPresenter createPresenter() {
        return new ResourceRequestPresenter(getSchedulerProvider());
    }

    @Override
    protected ResourcesMassActionView createView() {
        return this;
    }

    @Override
    protected void onSetupModalRecyclerView(ViewGroup container, LayoutInflater inflater) {
        // The FAB at slot 2 calls onRetryClicked, which asks the presenter to reload.
        contentHelper.addFab(new FabContent(2, this::onRetryClicked, getFabIconId(), inflater, container));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Registered before super.onCreateView on every view creation and paired with unregister
        // in onDestroyView, so each view holds its own launcher.
        activityLauncher = registerActivityLauncher();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the collected sections keeps a later view from showing sections that were
        // appended for the old one.
        clearSections();

        if (activityLauncher != null) {
            activityLauncher.unregister();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // update resource name
        if (getArguments() != null) {
            // Looks up the resource by the argument id in the game state; when no resource is
            // found, the menu title stays unchanged.
            AbstractModelObject item = (GameResource) GameSession2.getInstance().getGameState()
                    .resources.findById(getArguments().getInt("KEY_RESOURCE_ID"));
            if (item != null) {
                menu.findItem(MenuIds.G6).setTitle(item.getName(getContext()));
            }
        }
    }

    @Override
    protected MenuConfig createMenuAction() {
        MenuConfig config = super.createMenuAction();
        // A null config from the superclass is passed on as null; otherwise menu clicks and menu
        // preparation are routed to handleMenuItem and prepareMenu.
        return config != null ? config
                .withListeners(this::handleMenuItem, this::prepareMenu) : null;
    }

    /**
     * Returns true for either sort item, checked or not, so tapping the already checked item is
     * consumed without sorting again; other items, or any item while the presenter is null, return
     * false. Mode 2 sorts by the argument resource and mode 4 goes through setSortingLogic, the
     * same numbers prepareMenu reads from sortingMode.
     */
    private boolean handleMenuItem(MenuItem item) {
        int itemId = item.getItemId();
        if (presenter != null) {
            if (itemId == MenuIds.G6) {
                if (!item.isChecked() && getArguments() != null) {
                    item.setChecked(true);
                    presenter.setSorting(2, getArguments().getInt("KEY_RESOURCE_ID"));
                }
                return true;
            }
            if (itemId == MenuIds.A6) {
                if (!item.isChecked()) {
                    item.setChecked(true);
                    presenter.setSortingLogic(4);
                }
                return true;
            }
        }
        return false;
    }

    private void prepareMenu(Menu menu) {
        if (menu == null || presenter == null) {
            return;
        }
        onPrepareOptionsMenu(menu); // the sort by the resource takes its name (the toolbar's menu is prepared here)
        // Restores the check mark from the inherited sortingMode; mode 2 also reapplies the
        // resource sort, and any other mode leaves the checks as they are.
        switch (sortingMode) {
            case 2: {
                menu.findItem(MenuIds.G6).setChecked(true);
                if (getArguments() != null) {
                    presenter.setSorting(2, getArguments().getInt("KEY_RESOURCE_ID"));
                }
                break;
            }

            case 4:
                menu.findItem(MenuIds.A6).setChecked(true);
                break;
        }

        menu.findItem(MenuIds.p).setVisible(true);
    }

    @Override
    protected void onLoadData() {
        // The local session is the inner session of the fragment's session holder, or null when
        // the holder is null.
        Session session = ResourcesMassActionFragment.this.session != null ? ResourcesMassActionFragment.this.session.session : null;
        // Loads only when connected. session is non-null whenever the fragment's session is non-null here.
        if (ResourcesMassActionFragment.this.session != null && presenter != null && getArguments() != null && session.isConnected()) {
            final Bundle args = getArguments();
            // The request holder is handed to the presenter before loading starts.
            presenter.setListener(getRequestHolder());
            // The preferences key joins the session token and a suffix: token "abc" gives
            // "abcKEY_PREFS".
            presenter.loadResources(session, GameSession2.getInstance(), args.getInt("KEY_RESOURCE_ID"),
                    session.getToken() + "KEY_PREFS", GameSession2.getInstance().hasGlobalSilver());
        }
    }

    private void onHabitatToggled(OwnedHabitat habitat, Boolean toggled) {
        if (presenter != null) {
            presenter.onHabitatSelected(habitat, toggled);
        }
    }

    private void onTypeToggled(PublicHabitat.Type.PublicType publicType, Boolean toggled) {
        if (presenter != null) {
            presenter.selectPublicType(publicType, toggled);
        }
    }

    private void onConfirmAllClicked() {
        if (presenter != null) {
            presenter.onConfirmAll();
        }
    }

    private void onRetryClicked() {
        if (presenter != null) {
            presenter.reload();
        }
    }

    /**
     * Reached from the amount section's commit, not on every slider move.
     */
    private void handleAmountChange(int amount) {
        if (presenter != null) {
            presenter.onSectionAmount(amount);
        }
    }

    /**
     * Opens ResourcesUnitsListFragment in a ModalActivity, passing selectedId through
     * selectBundle; the picked unit arrives in onActivityResult.
     */
    @Override
    public void openUnitPicker(int selectedId) {
        if (activityLauncher != null) {
            Intent intent = ModalActivity.IntentBuilder.from(this)
                    .withArguments(ResourcesUnitsListFragment.selectBundle(selectedId, false))
                    .build(ResourcesUnitsListFragment.class);
            activityLauncher.launch(intent);
        }
    }

    private ActivityResultLauncher registerActivityLauncher() {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                this::onActivityResult);
    }

    private void onActivityResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            // Cancelled results and results without data are ignored; an OK result lacking the
            // extra forwards -1.
            int unitId = result.getData().getIntExtra("EXTRA_UNIT_ID", -1);
            if (presenter != null) {
                presenter.onUnitPicked(unitId);
            }
        }
    }

    private void showNotice(int messageId) {
        showInfoMessage(messageId);
    }

    @Override
    public void reloadContent() {
        onLoadData();
    }

    @Override
    public void addHabitatSection(OwnedHabitat habitat, List<OwnedHabitat> habitatList,
                                  Set<Integer> publicTypes,
                                  GameResource gameResource, Unit collectUnit,
                                  SparseArray<int[]> resourceSum,
                                  SparseArray resourcesTransportSum,
                                  SparseArray resourcesRemainingSum) {
        sections.add(ResourceHabitatsSection.create(habitat, habitatList, publicTypes, gameResource.getIconId(),
                collectUnit.getIconRes(), resourceSum, resourcesTransportSum, resourcesRemainingSum, this::onHabitatToggled));
    }


    @Override
    public void addResourceSection(List<OwnedHabitat> habitatList, Set<Integer> publicTypes,
                                   GameResource gameResource, Unit collectUnit, int allSum, int remainingSum,
                                   Set<PublicHabitat.Type.PublicType> types) {
        // The notice the summary section shows depends on whether the resource is tracked; the
        // section's callback captures the chosen id.
        final int noticeResId = HabitatResourceMap.isTracked(gameResource.getId())
                ? 1257 : 1116;
        // The toggle callback receives untyped arguments and casts them back to a public type and
        // a Boolean before forwarding.
        ResourceSummarySection section = new ResourceSummarySection(habitatList, publicTypes, types, gameResource,
                collectUnit, allSum, remainingSum, (t, on) -> onTypeToggled((PublicHabitat.Type.PublicType) t, (Boolean) on),
                this::onConfirmAllClicked, () -> showNotice(noticeResId));
        sections.add(section);
    }

    @Override
    public void addAmountSection(Resource allSum, GameResource gameResource, int amount) {

        // The same Resource supplies both the free capacity the cell shows and the slider's
        // maximum through getCapacity; the game resource's icon id becomes the cell's thumb
        // drawable.
        sections.add(new ResourceAmountSection(allSum, gameResource.getIconId(), allSum.getCapacity(), amount, integer -> this.handleAmountChange(integer)));
    }

    @Override
    public void showSections() {
        // Sections appear in the order they were added since the last clear.
        contentHelper.setSections(sections.toArray(new Section[0]));
    }

    @Override
    public void clearSections() {
        sections.clear();
    }

    @Override
    public String getLogTag() {
        return "RequestResourcesMassActionFragment";
    }
}
