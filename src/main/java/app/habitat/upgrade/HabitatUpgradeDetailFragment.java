/*
 * Builds and drives the habitat upgrade detail screen as the view half of an MVP pair. It creates
 * a HabitatUpgradeDetailPresenter2 and passes itself as the view. Loading clears the section list
 * and asks the presenter to rebuild it through the add* callbacks; flushSections then hands the
 * list to contentHelper. User actions from sections, dialogs, the menu and the floating button are
 * routed back to the presenter. Several methods share the button at contentHelper index 2, and
 * whichever call ran last decides its icon and callback. Upgrade and expansion requests go through
 * confirmation or cost dialogs before the presenter is told.
 */
package app.habitat.upgrade;

import android.content.DialogInterface;
import android.os.Handler;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import artifacts.BaseBuilder;

import app.ui.base.BaseMvpFragment;
import app.ui.base.FabContent;
import app.ui.base.FragmentUtils;
import app.ui.base.MenuConfig;

import building.upgrade.BuildingTypeIds;

import app.callback2.Action;
import app.callback2.ResultCallback;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.HabitatBuilding;
import com.dorrefen.bk.model.Player2;
import com.dorrefen.bk.model.habitat.BuildingList;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.MissionListBase;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.model.server.HabitatUpgrade;
import com.dorrefen.bk.ui.ModalActivity;
import com.dorrefen.bk.ui.game.castle.CastleMapArgsBuilder;
import com.dorrefen.bk.ui.game.castle.building.exchangeres.ExchangeResourcesFragment;
import com.dorrefen.bk.ui.game.castle.building.section.HabitatExpansionCandidatesSection;
import com.dorrefen.bk.ui.game.castle.building.section.HabitatUpgradeCellHelper;
import com.dorrefen.bk.ui.game.castle.building.section.HabitatUpgradeSection;
import com.dorrefen.bk.ui.game.castle.building.upgrade.SilverRequestSection;
import com.dorrefen.bk.view.BkValuesView;
import com.dorrefen.bk.view.dialog.AlertDialogFactory;
import com.dorrefen.common.model.BkDeviceDate;

import dialog.DialogArgs;

import events.DataUpdatedEvent;
import events.RefreshEvent;
import events.StickyEvent;

import exchange.gold.ExchangeGoldResourceFragment;

import app.errors.DateFormatter;

import app.model.collections.GameModel;
import app.model.collections.ModifierList;

import ui.goldpopup.GoldPopUp;

import knowledge.detail.KnowledgeDetailFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import resourcerequest.ResourcesMassActionFragment;

import app.support.DrawableIds;
import app.support.MenuIds;
import app.support.MenuResources;
import app.support.StringIds;

import app.section.Section;

import sections.BuildingKeyList;
import ui.sections.HabitatExpansionSection;
import ui.sections.HabitatSurroundingHabitatsSection;
import ui.sections.HabitatUpgradeRequirementsSection;

import app.sections3.MultiLineTextSection;

public class HabitatUpgradeDetailFragment extends BaseMvpFragment<HabitatUpgradeDetailPresenter, HabitatUpgradeDetailView> implements HabitatUpgradeDetailView {

    /**
     * Raw list of Section objects in display order. Every add* method appends to it, clearSections
     * empties it, and it is only shown when flushSections copies it into contentHelper.
     */
    private final List sections = new ArrayList();

    @Override
    protected HabitatUpgradeDetailPresenter createPresenter() {
        return new HabitatUpgradeDetailPresenter2(getSchedulerProvider());
    }

    @Override
    protected HabitatUpgradeDetailView createView() {
        // The fragment is its own view, so the presenter calls the HabitatUpgradeDetailView
        // methods below directly on it.
        return this;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the built sections, whose lambdas capture this fragment, once the view is gone;
        // onLoadData rebuilds them on the next load.
        clearSections();
    }

    @Override
    protected boolean subscribesToEvents() {
        return true;
    }

    /**
     * Sticky event, so it is also delivered when this subscriber registers after the event was
     * posted. It is removed after reloading.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull StickyEvent event) {
        onLoadData();
        EventBus.getDefault().removeStickyEvent(event);
    }

    @Override
    protected void onLoadData() {
        // Starts from an empty list so the presenter's add* calls during this load do not append
        // to the sections of an earlier load.
        clearSections();

        // The presenter field is read once into a local, so the null check and the call below use
        // the same reference; the other forwarding methods follow the same pattern.
        HabitatUpgradeDetailPresenter presenter = this.presenter;

        // With no presenter or no connected session, nothing is requested and the list stays empty
        // after the clear above.
        if (presenter != null && FragmentUtils.isSessionConnected(session)) {
            presenter.showHabitatDetails(session.session, GameSession2.getInstance().getGameState(), GameSession2.getInstance().getDefaultValues());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull RefreshEvent event) {
        onLoadData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull DataUpdatedEvent event) {
        // Unlike a RefreshEvent, a data update does not rebuild the screen; the event is passed to
        // the presenter together with the current session.
        HabitatUpgradeDetailPresenter presenter = this.presenter;
        if (presenter == null || session == null) {
            return;
        }
        presenter.onResourceUpdated(session.session, event);
    }


    @Override
    protected void onSetupRecyclerView(ViewGroup parent, LayoutInflater inflater) {
        try {
            // Registers the floating button at index 2, the slot that showActionDialog and
            // showChoiceDialog later reconfigure. Its first callback selects mode 1 through
            // onReady.
            contentHelper.addFab(new FabContent(2, this::onReady, DrawableIds.fab_main, inflater, parent));
        } catch (Exception e) {
            // A failure here is only logged, so the screen still builds without the button.
            timber.log.Timber.tag("HabitatUpgradeDetailFragment").e(e);
        }
    }

    /**
     * Receives choices from the section created in addResourceSection; the Integer is unboxed when
     * passed to onChoiceMade, so a null value would throw.
     */
    private void onChoiceChosen(String[] choices, Integer choiceValue) {
        HabitatUpgradeDetailPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onChoiceMade(choices, choiceValue);
        }
    }

    private void onOptionsChosen(String[] options, Integer keyValue) {
        HabitatUpgradeDetailPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onOptionsSelected(options, keyValue);
        }
    }

    private void onInfoRequested() {
        HabitatUpgradeDetailPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onInfoRequested();
        }
    }

    /**
     * The section argument is ignored; only the amount reaches the presenter.
     */
    private void onAmountChanged(Section section, Integer value) {
        HabitatUpgradeDetailPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onAmountSelected(value);
        }
    }

    /**
     * Initial button action: selects mode 1 as if that tab had been chosen.
     */
    private void onReady() {
        onModeSelected(1);
    }

    /**
     * Used by the button callback set in showChoiceDialog, which holds the items and selection
     * from the moment that callback was installed.
     */
    private void onChoiceSelected(String[] choices, int firstValue) {
        HabitatUpgradeDetailPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onChoiceMade(choices, firstValue);
        }
    }

    private void onModeSelected(Integer mode) {
        HabitatUpgradeDetailPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onTabSelected(mode);
        }
    }

    private void onHabitatTapped(OwnedHabitat ownedHabitat, PublicHabitat value) {
        showUpgradeConfirm(ownedHabitat, value);
    }

    /**
     * Shows nothing without an activity or a connected session. The message combines a string that
     * depends on the city's public type, the tapped habitat's name and the session's habitat list
     * name. Only OK reaches the presenter; Cancel just closes the dialog.
     */
    private void showUpgradeConfirm(OwnedHabitat city, PublicHabitat habitat) {
        if (getActivity() != null && FragmentUtils.isSessionConnected(session)) {
            int buildingName = city.getPublicType().res.upgradeConfirmRes();
            new AlertDialogFactory.Builder()
                    .setTitleResId(StringIds.expansion_confirm_title)
                    .setMessageFormat(buildingName, habitat.getDisplayName(), session.session.getHabitatList().getDisplayName())
                    .setPositiveButton(StringIds.ok, (dialog, which) -> onExpansionConfirmed(habitat, dialog, which))
                    .setNeutralButtonResId(StringIds.cancel)
                    .create(getActivity())
                    .show();
        }
    }

    private void onExpansionConfirmed(PublicHabitat habitat, DialogInterface dialog, int which) {
        HabitatUpgradeDetailPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onHabitatDialogConfirmed(habitat);
        }
    }

    private void onToggled(Boolean status) {
        HabitatUpgradeDetailPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onToggled(status);
        }
    }

    @Override
    public int getContentType() {
        return 1;
    }

    @Override
    public void close() {
        popBackStackIfAdded();
    }

    @Override
    public void scheduleRefresh() {
        // A Handler created without arguments uses the calling thread's Looper. The reload
        // therefore runs in a later message rather than inside the current call, for example while
        // the presenter is still adding sections.
        new Handler().post(() -> refreshFragment(this));
    }

    private static void refreshFragment(HabitatUpgradeDetailFragment fragment) {
        fragment.onLoadData();
    }

    @Override
    public void clearSections() {
        sections.clear();
    }


    @Override
    public int getTopBarResourceCount() {
        // Shows 6 top-bar resources when the default values enable the feature, otherwise none.
        return GameSession2.getInstance().getDefaultValues().featureRelevantResourcesInTopBar ? 6 : 0;
    }

    @Override
    public MenuConfig createMenuAction() {
        // Menu item clicks from this menu resource are handled by handleMenuItem.
        return new MenuConfig(MenuResources.habitat_upgrade_detail, this::handleMenuItem);
    }

    @Override
    public String getLogTag() {
        return "HabitatUpgradeDetailFragment";
    }

    @Override
    public void showDateConfirmation(BkDeviceDate time, PublicHabitat.Type.PublicType type) {
        if (getActivity() == null || session == null) {
            return;
        }
        // Needs an activity and a session. The lambda given to setDate builds the same text as the
        // initial message for any date it receives, using formatDateMessage.
        new AlertDialogFactory.Builder()
                .setTitleText(this.getString(type.res.upgradeTitleRes()))
                .setMessageText(this.getString(type.res.upgradeDescriptionRes(), DateFormatter.formatDate(session, time)))
                .setPositiveButtonResId(StringIds.ok)
                .setDate(time, value -> formatDateMessage(type, (BkDeviceDate) value))
                .create(getActivity())
                .show();
    }

    @Override
    public void showUpgradeConfirmation(int amount, int silver, int resCount, int resType, int iconRes, int labelRes, Action actionCallback) {
        // The message arguments are resType (the format resource), then amount, the silver label,
        // silver and the silver label again.
        DialogArgs.DialogArg silverArg = new DialogArgs.DialogArg(StringIds.silver);
        DialogArgs message = new DialogArgs(resType, amount, silverArg,
                silver,
                silverArg);
        // The purchase button is enabled only when silver is at least amount. For example, silver
        // 80 and amount 100 gives a disabled button.
        GoldPopUp.ActionButton button = new GoldPopUp.ActionButton(iconRes, labelRes, amount, silver >= amount);
        dialogHelper().showFormattedPurchaseDialog(
                new DialogArgs(resCount),
                message,
                silver,
                button,
                null,
                result -> runConfirmCallback(actionCallback, result));
    }

    /**
     * The chosen button is ignored; any confirmation simply runs the action.
     */
    private static void runConfirmCallback(Action action, GoldPopUp.ActionButton result) {
        action.call();
    }

    @Override
    public void showConfirmDialog(int cost, int amount, int message, int resourceType, Action action) {
        ResourceManager resourceManager = ResourceManager.getInstance();
        String silver = resourceManager.getStringFromContext(getContext(), StringIds.silver);
        // The resourceType string is formatted with cost, the silver label, amount and the silver
        // label again; message is looked up separately and used as the dialog title text.
        String text = resourceManager.getFormattedStringFromContext(getContext(), resourceType, cost, silver, amount, silver);

        dialogHelper().showCostDialog(resourceManager.getStringFromContext(getContext(), message), text, cost, action);
    }

    @Override
    public void showActionDialog(int dialogId, Action callback, boolean hasAction) {
        // A null callback hides the button at index 2. Otherwise the button is shown with the new
        // callback and icon, and it is tinted when hasAction is true.
        contentHelper.setVisibleAt(2, callback != null);
        if (callback != null) {
            contentHelper.setCallbackAt(2, callback);
            contentHelper.setIconAt(2, dialogId);
            contentHelper.setTinted(2, hasAction);
        }
    }

    @Override
    public void addTransportSection(Player2 player, PublicHabitat.Type.PublicType type, List destinations) {
        // Tapping a destination opens it on the castle map; the second callback lets the section
        // ask contentHelper to redraw it.
        sections.add(new HabitatSurroundingHabitatsSection(player, type, destinations,
                value -> openUpgradeSummary((PublicHabitat) value),
                v -> contentHelper.updateSection((Section) v)));
    }

    @Override
    public HabitatBuilding createUpgradeInfo(Building upgrade, ModifierList effects, Building nextUpgrade, GameModel model, OwnedHabitat habitat, BuildingList habitatBuildings, BaseBuilder habitatArtifacts) {
        // Returns data instead of adding a section; the fragment only supplies the Context and
        // fixes the third argument to true.
        return BuildingTypeIds.createUpgradeInfo(getContext(), effects, true, upgrade, nextUpgrade, model, habitat, habitatBuildings, habitatArtifacts);
    }

    @Override
    public void addUpgradeItem(OwnedHabitat city, HabitatUpgradeCellHelper upgrade, HabitatUpgrade list) {
        // The section reports an Integer key, which opens the knowledge detail screen for that
        // key.
        sections.add(HabitatUpgradeRequirementsSection.create(city, upgrade, list, value -> openCityList((Integer) value)));
    }

    @Override
    public void addHabitatSection(OwnedHabitat city, int expansionCount, boolean favListIncluded) {
        // Tapping a habitat offers two paths: one callback opens it on the castle map, the other
        // asks for expansion confirmation through onHabitatTapped.
        sections.add(HabitatExpansionSection.create(city, expansionCount, favListIncluded, v -> openUpgradeSummary((PublicHabitat) v), v -> onHabitatTapped(city, (PublicHabitat) v)));
    }

    @Override
    public void addResourceSection(MissionListBase missions) {
        sections.add(BuildingKeyList.create(missions, this::onOptionsChosen, this::onChoiceChosen, value -> openUpgradeSummary((PublicHabitat) value), this::onInfoRequested));
    }

    @Override
    public void addUpgradeSection(OwnedHabitat city, List upgradeInfos, ModifierList effects, boolean removeUpgrade, boolean showLastInUpgrades) {
        // A choice request from this section does not open a dialog. It rewires the floating
        // button through showChoiceDialog, and mode changes go to onTabSelected.
        sections.add(new HabitatUpgradeSection(city, upgradeInfos, effects, removeUpgrade, showLastInUpgrades, (items, selected) -> showChoiceDialog((String[]) items, (Integer) selected), mode -> onModeSelected((Integer) mode)));
    }

    @Override
    public void addExpansionCandidates(Player2 player, OwnedHabitat fortress, List candidates, HabitatUpgradeCellHelper cellHelper, boolean inProgress, boolean isSpeedUpAvailable, int amount, SparseArray modifiers) {
        // Wires the candidate list: tapping opens the map, the upgrade action (habitat, key) goes
        // through applyUpgrade with this fortress and player, the toggle goes to onToggled, and
        // amount changes go to onAmountChanged.
        sections.add(new HabitatExpansionCandidatesSection(player, fortress, candidates, cellHelper, inProgress, amount, modifiers, value -> openUpgradeSummary((PublicHabitat) value), (value, a2) -> applyUpgrade(fortress, player, isSpeedUpAvailable, (PublicHabitat) value, (Integer) a2), makeSelectionCallback(), (spacer, amountValue) -> onAmountChanged((Section) spacer, (Integer) amountValue)));
    }

    private ResultCallback makeSelectionCallback() {
        return status -> onToggled((Boolean) status);
    }

    private void applyUpgrade(OwnedHabitat city, Player2 player, boolean isSpeedUpAvailable, PublicHabitat habitat, Integer upgradeKey) {
        // The player's current silver is passed in the resourceType position, so the affordability
        // checks in performUpgrade compare silver against upgradeKey.
        confirmUpgrade(city, habitat, upgradeKey, player.getSilverAmount(), isSpeedUpAvailable);
    }

    @Override
    public void addSilverRequest(GameResource resource, HabitatResourceMap currentResources, Building upgrade, int needed, BkValuesView.ValueItem valueItem, BkValuesView.ValueItem nextSilver) {
        // The market action is skipped in showMarketUpgrade when upgrade is null; the other two
        // open the gold exchange and the modal mass-action screen.
        sections.add(new SilverRequestSection(resource, currentResources, needed, valueItem, nextSilver, () -> showMarketUpgrade(upgrade), this::openResourceExchange, this::openHelpScreen));
    }

    @Override
    public void showExpansionOptions(PublicHabitat.Type.PublicType customType, int silver, int resourceType, boolean increaseAvailable) {
        if (FragmentUtils.isSessionConnected(session)) {
            // The upgrade definition is looked up by the type's expansion name. It may be absent,
            // and then both distances below become empty strings.
            HabitatUpgrade upgrade = (HabitatUpgrade) GameSession2.getInstance().getGameState().habitatUpgrades.findByIdentifier(customType.res.getExpansionName());
            ResourceManager resourceManager = ResourceManager.getInstance();
            String currentDistance = upgrade != null ? resourceManager.formatNumber(upgrade.maximumHabitatDistance) : "";
            // The next distance is the current maximum plus the expansion amount. For example, 10
            // and 5 give the strings for 10 and 15.
            String nextDistance = upgrade != null ? resourceManager.formatNumber(upgrade.maximumHabitatDistance + upgrade.expandRadiusSumAmount) : "";
            String title = resourceManager.getStringFromContext(getContext(), customType.res.getDistanceUpgradeTitle());
            String silverName = resourceManager.getStringFromContext(getContext(), StringIds.silver);
            String message = resourceManager.getFormattedStringFromContext(getContext(), customType.res.getDistanceUpgradeText(), currentDistance, nextDistance, silver, silverName, resourceType, silverName);

            Action onAccepted = () -> requestExpansion(silver);

            // With increaseAvailable, a purchase dialog is shown whose button is enabled when
            // resourceType is at least silver. Otherwise a plain cost dialog is shown. Both paths
            // end in requestExpansion(silver).
            if (increaseAvailable) {
                GoldPopUp.ActionButton button = new GoldPopUp.ActionButton(customType.res.getDistanceUpgradeIcon(),
                        StringIds.upgrade_button,
                        silver, resourceType >= silver);
                dialogHelper().showFormattedPurchaseDialog(new DialogArgs(title),
                        new DialogArgs(message),
                        resourceType,
                        button, null,
                        result -> runExpansionCallback(onAccepted, result));
            } else {
                dialogHelper().showCostDialog(title, message, silver, onAccepted);
            }
        }
    }

    /**
     * Reports the silver amount that was offered in the dialog to the presenter.
     */
    private void requestExpansion(int amount) {
        HabitatUpgradeDetailPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onExpansionAccepted(amount);
        }
    }

    private static void runExpansionCallback(Action action, GoldPopUp.ActionButton value) {
        action.call();
    }

    @Override
    public void addSpacer(int textResId) {
        sections.add(MultiLineTextSection.create(textResId));
    }

    @Override
    public void flushSections() {
        // Copies the list into a Section[]; any element that is not a Section would make toArray
        // throw ArrayStoreException.
        contentHelper.setSections((Section[]) sections.toArray(new Section[0]));
    }

    @Override
    public void addHeaderSection(HabitatUpgradeCellHelper headerCaption) {
        // Tapping the header reports an Integer that is passed on to showInfoMessage.
        sections.add(new HabitatUpgradeHeaderSection(headerCaption, value -> showInfoMessage((Integer) value)));
    }

    @Override
    public List createListItems(ModifierList buildingModifiers, Building nextUpgrade, GameModel currentResourceProduction, OwnedHabitat habitat) {
        // Like createUpgradeInfo, this returns rows to the presenter instead of adding a section.
        return BuildingTypeIds.getBuildingDetailRows(getContext(), buildingModifiers, nextUpgrade, currentResourceProduction, habitat);
    }

    private void openCityList(int upgradeKey) {
        showFragment(KnowledgeDetailFragment.newInstance(upgradeKey));
    }

    private void openUpgradeSummary(PublicHabitat habitat) {
        // Opens the castle map for the given habitat, using the arguments built here.
        showFragment(new CastleMapArgsBuilder(0).setHabitat(habitat).build());
    }

    private void openResourceExchange() {
        showFragment(ExchangeGoldResourceFragment.Companion.newInstance(6));
    }

    private void openHelpScreen() {
        // Starts a ModalActivity that hosts ResourcesMassActionFragment; nothing happens when the
        // fragment is detached.
        if (getActivity() != null) {
            startActivity(ModalActivity.IntentBuilder.from(getActivity()).withArguments(ResourcesMassActionFragment.createArguments(6)).build(ResourcesMassActionFragment.class));
        }
    }

    private void showChoiceDialog(String[] items, int selected) {
        // Replaces only the icon and callback at index 2; visibility and tint stay as
        // showActionDialog last set them.
        contentHelper.setIconAt(2, DrawableIds.fab_choice);
        contentHelper.setCallbackAt(2, () -> onChoiceSelected(items, selected));
    }

    private void showMarketUpgrade(Building upgrade) {
        // Without an upgrade there is no market distance to pass, so nothing opens.
        if (upgrade != null) {
            showFragment(ExchangeResourcesFragment.newInstance(6, upgrade.marketDistance));
        }
    }

    private boolean handleMenuItem(MenuItem menuItem) {
        // The primary item toggles sections in contentHelper and the sort item asks the presenter
        // to flip the order. Both are consumed only while a presenter exists.
        if (presenter != null) {
            if (menuItem.getItemId() == MenuIds.action_primary) {
                contentHelper.toggleSections();
                return true;
            } else if (menuItem.getItemId() == MenuIds.action_sort) {
                presenter.toggleSortOrder();
                return true;
            }
        }
        // Unknown items, or any item while the presenter is null, return false so other handlers
        // can process them.
        return false;
    }

    private void onUpgradeRequested(PublicHabitat habitat, int amount) {
        HabitatUpgradeDetailPresenter presenter = this.presenter;
        if (presenter != null) {
            presenter.onUpgradeRequested(habitat, amount);
        }
    }

    /**
     * Builds the same description text as the initial message in showDateConfirmation, for the
     * given date.
     */
    private String formatDateMessage(PublicHabitat.Type.PublicType t, BkDeviceDate value) {
        return this.getString(t.res.upgradeDescriptionRes(), DateFormatter.formatDate(session, value));
    }

    private void confirmUpgrade(OwnedHabitat city, PublicHabitat habitat, int upgradeKey, int resourceType, boolean premiumAvailable) {
        // -1 stays when the session is invalid. Then neither a dialog nor the upgrade runs.
        int requiredAmount = -1;
        if (FragmentUtils.isSessionConnected(session)) {
            // Yields 0 or the resource id of a warning message, as computed by getRequiredAmount.
            requiredAmount = this.getRequiredAmount(habitat, this.session.session.getPlayer());
        }

        // With no warning, the upgrade proceeds at once. With a warning and an attached activity,
        // the warning is shown and OK continues through onConfirmed. Without an activity nothing
        // happens.
        if (requiredAmount == 0) {
            performUpgrade(city, habitat, upgradeKey, resourceType, premiumAvailable);
        } else if (requiredAmount != -1 && this.getActivity() != null) {
            // requiredAmount is used directly as the message string resource id.
            new AlertDialogFactory.Builder()
                    .setTitleResId(city.getPublicType().res.upgradeTitleRes())
                    .setMessageResId(requiredAmount)
                    .setPositiveButton(StringIds.ok, (dialog, which) -> onConfirmed(city, habitat, upgradeKey, resourceType, premiumAvailable, dialog, which))
                    .setNeutralButtonResId(StringIds.cancel)
                    .create(this.getActivity())
                    .show();
        }
    }

    private void onConfirmed(OwnedHabitat city, PublicHabitat habitat, int upgradeKey, int resourceType, boolean premiumAvailable, DialogInterface dialog, int which) {
        performUpgrade(city, habitat, upgradeKey, resourceType, premiumAvailable);
    }

    private void performUpgrade(OwnedHabitat city, PublicHabitat habitat, int upgradeKey, int resourceType, boolean premiumAvailable) {
        // Looked up the same way as in showExpansionOptions; without a definition or a session, no
        // request is made at all.
        HabitatUpgrade info = (HabitatUpgrade) GameSession2.getInstance().getGameState().habitatUpgrades.findByIdentifier(city.getPublicType().res.getExpansionName());
        if (info == null || session == null) {
            return;
        }

        // Counts the city's fortress expansions against listBoundary. For example, 2 expansions
        // with a boundary of 3 is not eligible.
        boolean eligible = city.getFortressExpansions().size() >= info.listBoundary;
        // The cost dialog is shown only for an eligible city with a positive key and a connected
        // session; in every other case the request goes straight to the presenter.
        if (eligible && upgradeKey > 0 && FragmentUtils.isSessionConnected(session)) {
            ResourceManager resourceManager = ResourceManager.getInstance();

            String title = resourceManager.getStringFromContext(getContext(), StringIds.upgrade_title);
            String silver = resourceManager.getStringFromContext(getContext(), StringIds.silver);
            String message = resourceManager.getFormattedStringFromContext(getContext(), StringIds.upgrade_cost_message, upgradeKey, silver, resourceType, silver);

            Action onAccepted = () -> onUpgradeRequested(habitat, upgradeKey);

            if (premiumAvailable) {
                // The button is enabled when resourceType (the player's silver, as passed from
                // applyUpgrade) is at least upgradeKey.
                GoldPopUp.ActionButton button = new GoldPopUp.ActionButton(DrawableIds.upgrade_icon,
                        StringIds.upgrade_button,
                        upgradeKey, resourceType >= upgradeKey);
                dialogHelper().showFormattedPurchaseDialog(new DialogArgs(title),
                        new DialogArgs(message),
                        resourceType,
                        button, null,
                        button1 -> runCallback(onAccepted, button1));
            } else {
                dialogHelper().showCostDialog(title, message, upgradeKey, onAccepted);
            }
        } else {
            // No cost dialog is shown here, for example when upgradeKey is 0 or the city has too
            // few expansions.
            onUpgradeRequested(habitat, upgradeKey);
        }
    }

    private static void runCallback(Action callback, GoldPopUp.ActionButton button) {
        callback.call();
    }

    // Resource id of the warning to confirm before upgrading, or 0 when none is needed.
    private int getRequiredAmount(PublicHabitat habitat, Player2 player) {
        HabitatCollection habitats = player.getHabitats2();
        // Looks up, among the player's own habitats, the one whose id matches the tapped habitat.
        // If there is no match, the result stays 0.
        OwnedHabitat habitat2 = habitats.findById(habitat.getId2());
        int amount = 0;
        if (habitat2 != null) {
            // A habitat the player already owns gets that warning. Otherwise, a fortress, city or
            // metropolis center gets the center warning, and any other type gets 0.
            if (habitats.containsHabitat(habitat)) {
                amount = habitat2.getPublicType().res.getOwnHabitatWarning();
            } else if (PublicHabitat.Type.FORTRESS_CENTER.equals(habitat2.getType())
                    || PublicHabitat.Type.CITY_CENTER.equals(habitat2.getType())
                    || PublicHabitat.Type.METROPOLIS_CENTER.equals(habitat2.getType())) {
                amount = habitat2.getPublicType().res.getCenterHabitatWarning();
            }
        }
        return amount;
    }
}
