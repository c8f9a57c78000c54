/*
 * Shows the resource exchange screen as a list of sections and relays each user change to the
 * presenter. A sticky GameEvent calls onLoadData, which starts the presenter with the resource
 * type and market distance from the arguments. The presenter answers with showExchangeDialog,
 * which rebuilds the sections. Slider changes go through onAmountsChanged to setAmounts, and unit
 * choices go through onTransportAmountsChanged to setTransportAmounts. The presenter pushes its
 * results back through setItemCount, setUpgradeCost, setRequiredSpeedup and setEndTime. The
 * section fields are set only by showExchangeDialog and are nulled in onDestroyView, so those
 * callbacks do nothing before the dialog is built or after the view is gone.
 */
package com.dorrefen.bk.ui.game.castle.building.exchangeres;

import android.os.Bundle;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import org.greenrobot.eventbus.EventBus;
import app.game.GameEvent;
import events.SoundEvent;
import app.section.Section;
import app.support.DrawableIds;
import app.support.StringIds;
import app.ui.base.BaseFragment;
import app.ui.base.FragmentUtils;
import app.ui.base.BaseMvpFragment;
import app.ui.base.FabContent;

import com.dorrefen.bk.model.CategorizedUnits;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.HabitatResourceMap;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.Transit;
import com.dorrefen.bk.model.server.GameResource;
import com.dorrefen.bk.ui.game.castle.interaction.sections.ExpectedResourcesAmountSection;
import com.dorrefen.bk.ui.game.castle.interaction.sections.TransportTimeSection;
import com.dorrefen.bk.ui.game.castle.interaction.sections.UnitsSection;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ExchangeResourcesFragment extends BaseMvpFragment<ExchangeResourcesContract, ExchangeBuildingView>
        implements ExchangeBuildingView {
    /**
     * This list is handed to the content helper in insertion order, so the order of the add calls
     * is the on-screen order.
     */
    private final List<Section> sections;

    private ExchangeResourcesSection resourcesSection;

    private ExpectedResourcesAmountSection expectedAmountSection;

    private UnitsSection unitsSection;

    private TransportTimeSection transportTimeSection;

    public ExchangeResourcesFragment() {
        sections = new LinkedList<>();
    }

    /**
     * The presenter looks resource up by id in the game model and throws if it is unknown.
     * distance feeds the transport duration.
     */
    public static ExchangeResourcesFragment newInstance(final int resource, final int distance) {
        final ExchangeResourcesFragment fragment = new ExchangeResourcesFragment();
        // The bundle keys here must match the getInt calls in onLoadData and setItemCount.
        final Bundle args = new Bundle(2);
        args.putInt("ARG_RESOURCE_TYPE", resource);
        args.putInt("ARG_MARKET_DISTANCE", distance);
        fragment.setArguments(args);
        return fragment;
    }

    private void addExpectedSection(final OwnedHabitat habitat,
                                    final GameResource gameResource) {
        // This is null when the session is not connected, which skips the section.
        final HabitatCollection habitats = FragmentUtils.isSessionConnected(session)
                ? session.session.getPlayer().getHabitats2() : null;
        // The map holds only the traded resource's current habitat amount.
        final HabitatResourceMap tempResources = new HabitatResourceMap();
        // The section is added only for a habitat in the player's collection. Otherwise
        // expectedAmountSection stays null and setItemCount does nothing.
        if (habitats != null && habitats.containsHabitat(habitat)) {
            int resourceType = gameResource.getId();
            tempResources.setResource(resourceType, habitat.getResources().getResource(resourceType));
            expectedAmountSection = new ExpectedResourcesAmountSection(tempResources, StringIds.expected_resources);
            sections.add(expectedAmountSection);
        }
    }

    private void addExchangeSection(@NonNull final OwnedHabitat anyHabitat,
                                    final SparseIntArray resourcesAmounts,
                                    final GameResource resource) {
        // No preselected amounts are passed, so the section starts empty. Its callback hands back
        // the section's own selection map.
        resourcesSection = new ExchangeResourcesSection(anyHabitat, resourcesAmounts, resource, null,
                result -> onAmountsChanged((SparseIntArray) result));
        sections.add(resourcesSection);
    }

    private void addTransportSection() {
        // The transport section starts without timing, and setEndTime fills it in later. Its help
        // action is showTransportHelp.
        transportTimeSection = TransportTimeSection.createSection(null, false, false,
                null, this::showTransportHelp, Transit.Type.TRANSPORT);
        sections.add(transportTimeSection);
    }

    private void addUnitsSections(final CategorizedUnits categorizedUnits,
                                  final SparseIntArray selectedUnits) {
        final List<CategorizedUnits.Category> applicableList = categorizedUnits.getCategories();
        final int size = applicableList.size();
        // One units section is created per category, and only the last one gets true as the third
        // argument. The field is reassigned on every pass, so it ends up holding the last
        // category's section, and setUpgradeCost and setRequiredSpeedup reach only that one.
        for (int i = 0; i < size; i++) {
            final CategorizedUnits.Category applicableUnits = applicableList.get(i);
            unitsSection = UnitsSection.create(selectedUnits, applicableUnits, i == size - 1,
                    transport -> onTransportAmountsChanged((SparseIntArray) transport), null);
            sections.add(unitsSection);
        }
    }

    /**
     * This is the tap handler of the exchange fab. The presenter does the validation of the
     * selection.
     */
    private void confirmExchange() {
        if (presenter != null) {
            presenter.confirmExchange();
        }
    }

    /**
     * Passes the calculated amounts back to the presenter
     */
    private void onAmountsChanged(final SparseIntArray amounts) {
        if (presenter != null) {
            presenter.setAmounts(amounts);
        }
    }

    /**
     * Passes the calculated amounts back to the presenter
     */
    private void onTransportAmountsChanged(final SparseIntArray amounts) {
        if (presenter != null) {
            presenter.setTransportAmounts(amounts);
        }
    }

    @Override
    protected void onSetupRecyclerView(final ViewGroup parent, final LayoutInflater inflater) {
        try {
            // The 2 here is the same index that setButtonsEnabled toggles. A failure is only
            // logged, which leaves the screen without a confirm button.
            contentHelper.addFab(new FabContent(2,
                    this::confirmExchange,
                    DrawableIds.exchange_button,
                    inflater, parent));
        } catch (Exception e) {
            timber.log.Timber.tag("ExchangeResourcesFragment").e(e);
        }
    }

    /**
     * The presenter passes the sum of the selected resource amounts, and that sum becomes the
     * units section capacity. For example, 200 and 300 of two resources give 500.
     */
    @Override
    public void setUpgradeCost(final int capacity) {
        if (unitsSection != null) {
            unitsSection.setCapacity(capacity);
        }
    }

    /**
     * This receives the summed transport stat of the chosen units. It also becomes the position of
     * the resources section, which caps every slider at the smaller of this value and the habitat
     * stock. Sliders therefore stay at zero until units are chosen.
     */
    @Override
    public void setRequiredSpeedup(final int speedup) {
        if (unitsSection != null) {
            unitsSection.setSelectedCount(speedup);
        }
        if (resourcesSection != null) {
            resourcesSection.setPosition(speedup);
            contentHelper.updateSection(resourcesSection);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the list and nulling the section fields turns later presenter callbacks into
        // no-ops through their null checks.
        sections.clear();
        resourcesSection = null;
        expectedAmountSection = null;
        unitsSection = null;
        transportTimeSection = null;
    }

    @Override
    protected boolean subscribesToEvents() {
        return true;
    }

    /**
     * The subscription is sticky, so an event posted before registration still triggers a load.
     * Removing the event afterwards stops it from being delivered again on the next registration.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEventMainThread(@NonNull final GameEvent gameEvent) {
        onLoadData();
        EventBus.getDefault().removeStickyEvent(gameEvent);
    }

    @Override
    public void showExchangeDialog(final OwnedHabitat habitat,
                                   final SparseIntArray ownedResources,
                                   final GameResource resource,
                                   final CategorizedUnits categorizedUnits,
                                   final SparseIntArray selectedUnits) {
        // The list is cleared first because the presenter calls this again after every reload, and
        // the sections would otherwise repeat.
        sections.clear();
        // The order is: units sections, then the exchange sliders, then the optional expected
        // amount, then the transport time.
        addUnitsSections(categorizedUnits, selectedUnits);
        addExchangeSection(habitat, ownedResources, resource);
        if (GameSession2.getInstance().getDefaultValues().featureClientShowCurrentCapacityTransits) {
            addExpectedSection(habitat, resource);
        }
        addTransportSection();
        contentHelper.setSections(sections.toArray(new Section[0]));
        // This hides the confirm fab until setAmounts reports a positive total.
        setButtonsEnabled(false);
    }

    @Override
    public void setItemCount(final int quantity) {
        if (expectedAmountSection != null
                && getArguments() != null) {
            final SparseIntArray requestedAmounts = new SparseIntArray();
            // The quantity is stored under the resource type from the arguments, so the expected
            // section shows it as income of the traded resource.
            requestedAmounts.put(getArguments().getInt("ARG_RESOURCE_TYPE"), quantity);
            expectedAmountSection.setIncomeAmounts(requestedAmounts);
            contentHelper.updateSection(expectedAmountSection);
        }
    }

    @Override
    public void setEndTime(final long endTimeMillis, final int progressField) {
        if (transportTimeSection != null) {
            // The same value is passed for both progress parameters. The presenter supplies a day
            // phase id here.
            transportTimeSection.setTiming(endTimeMillis, null, progressField, progressField);
            contentHelper.updateSection(transportTimeSection);
        }
    }

    @Override
    protected void onLoadData() {
        // All three checks must pass. Otherwise no load starts, and the screen stays empty until
        // the next GameEvent.
        if (FragmentUtils.isSessionConnected(session) && presenter != null && getArguments() != null) {
            presenter.init(session.session, GameSession2.getInstance().getGameState(),
                    getArguments().getInt("ARG_RESOURCE_TYPE"),
                    getArguments().getInt("ARG_MARKET_DISTANCE"));
        }
    }

    private void showTransportHelp() {
        showErrorMessage(785);
    }

    @Override
    public void showMessage(final String message) {
        showToast(message);
    }

    @Override
    protected ExchangeResourcesContract createPresenter() {
        // The presenter creates its own ExchangeResourcesNetwork and runs its loads on this
        // scheduler provider.
        return new ExchangeResourcesPresenter(getSchedulerProvider());
    }

    @Override
    protected ExchangeBuildingView createView() {
        return this;
    }

    @Override
    public String getLogTag() {
        return "ExchangeResourcesFragment";
    }

    @Override
    public int getNavigationIndex() {
        return 1;
    }

    @Override
    public void setButtonsEnabled(final boolean enabled) {
        // Index 2 is the fab added in onSetupRecyclerView.
        contentHelper.setVisibleAt(2, enabled);
    }

    @Override
    public void setResource(@NonNull final GameResource gameResource) {
        // This only plays the resource's sound. The presenter calls it just before sending the
        // exchange.
        EventBus.getDefault().post(new SoundEvent(1, null, gameResource.getSoundId()));
    }
}
