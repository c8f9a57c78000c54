/*
 * Presenter for the restock mass action; it lists only habitats that can restock. When the
 * selection changes, it drops selected habitats that can no longer restock, saves the selection
 * and asks the server for the price. The priced reply leads to a premium or normal confirmation on
 * the view, chosen by a feature flag, and its action sends the real request with the returned
 * amount. On success the selection is published again, and every request is skipped while the
 * listener set by the view is null.
 */
package pellanex;

import app.callback2.Action;

import app.errors.SchedulerProvider;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.ui.main.background.BackgroundView;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.List;

import massaction2.BaseMassActionPresenter;

class PellaNexMassActionPresenter extends BaseMassActionPresenter
        implements PellaNexMassActionPresenterContract {
        
    /**
     * Network calls for this presenter; each presenter gets its own executor.
     */
    private final PellaNexRequests executor = new PellaNexNetworkExecutor();
    
    /**
     * Creates the presenter.
     *
     * @param schedulerProvider scheduler provider.
     */
    PellaNexMassActionPresenter(SchedulerProvider schedulerProvider) {
        super(schedulerProvider);
    }
    
    @Override
    public void onSelectionChanged() {
        // The longest restock cooldown among the selected habitats becomes the displayed duration;
        // e.g. cooldowns of 300 and 900 give 900.
        int maxTime = 0;
        
        List<OwnedHabitat> availableHabitats = super.copyAvailableHabitats();
        
        for (OwnedHabitat habitat : availableHabitats) {
            if (super.selectedHabitatIds.contains(habitat.getId2())) {
                if (habitat.canRestock()) {
                    maxTime = Math.max(maxTime, habitat.getRestockResourcesCooldown());
                } else {
                    // Removal happens while iterating the copied list, not the selection set
                    // itself.
                    super.selectedHabitatIds.remove(habitat.getId2());
                }
            }
        }
        
        // The pruned selection is saved before the price request is sent.
        super.persistSelection();
        
        int[] habitatIds = ArrayUtils.toIntArray(super.selectedHabitatIds);
        if (super.listener != null) {
            final int finalMaxTime = maxTime;
            // The captured cooldown and ids travel with the reply into the confirmation.
            executor
                    .sendMassActionForPayment(super.listener, habitatIds, (gold ->
                            onMassActionSelected(finalMaxTime, habitatIds,
                                    (Integer) gold)));
        }
    }
    
    private void onMassActionSelected(int maxTime, int[] habitatIds, Integer gold) {
        BackgroundView view = super.view;
        // A reply that arrives after the view is gone is dropped.
        if (view == null) {
            return;
        }
        
        Action action;
        
        // Both actions end in performAction with the priced amount; the flag only chooses the
        // dialog.
        if (super.defaultValues != null && super.defaultValues.featurePremiumPopupsMassFunctions) {
            action = () -> performPremiumAction(habitatIds, gold);
            ((PellaNexMassActionViewContract) view).confirmPremiumAction(gold, maxTime, action);
        } else {
            action = () -> performNormalAction(habitatIds, gold);
            ((PellaNexMassActionViewContract) view).confirmAction(gold, maxTime, action);
        }
        
    }
    
    private void performPremiumAction(int[] habitatIds, Integer gold) {
        performAction(habitatIds, gold);
    }
    
    private void performNormalAction(int[] habitatIds, Integer gold) {
        performAction(habitatIds, gold);
    }
    
    @Override
    protected void updateView() {
        super.updateView();
        BackgroundView view = super.view;
        if (view != null) {
            ((PellaNexMassActionViewContract) view).setSections(super.copyAvailableHabitats(),
                    super.selectedHabitatIds, super.resourceRows,
                    super.flaggedIds);
            super.updateTabState();
        }
    }
    
    @Override
    protected void addUnitRows(OwnedHabitat habitat) {
    }
    
    @Override
    protected void loadSortingSettings() {
        super.loadSortingSettings();
        // The saved selection is restored after the sorting settings are loaded.
        super.restoreSelection();
    }
    
    @Override
    protected String getSelectionKey() {
        // The key joins a fixed prefix with keySuffix.
        return "FILL_RES_STOCK_MA_SELECTED_HABITATS_ARRAY_"
                + keySuffix;
    }
    
    @Override
    protected boolean matchesFilter(OwnedHabitat habitat) {
        // Only habitats that can restock are listed.
        return habitat.canRestock();
    }
    
    /**
     * Sends the paid request, and on success runs publishSelection.
     */
    public void performAction(int[] habitatIds, int goldTypeParam) {
        if (super.listener != null) {
            executor
                    .sendMassActionAt(super.listener, habitatIds,
                            goldTypeParam,
                            () -> resetSelection(this));
        }
    }
    
    private static void resetSelection(PellaNexMassActionPresenter presenter) {
        presenter.publishSelection();
    }
    
}
