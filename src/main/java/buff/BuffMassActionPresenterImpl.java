/*
 * Drives the buff mass action: every habitat is offered, the selection is stored under a
 * buff-specific key, and the server's first buff is the one presented. Confirming sums the gold
 * cost of the buffs in each selected habitat and asks the view for a plain or premium dialog.
 * Accepting sends one request, and a successful response republishes the selection. updateView
 * draws sections only once loadSortingSettings has found a buff.
 */
package buff;

import android.util.Pair;
import android.util.SparseArray;

import app.callback2.Action;

import app.errors.SchedulerProvider;
import app.model.collections.AbstractModelList;

import com.dorrefen.bk.engine.net.NetworkException;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Buff;
import com.dorrefen.bk.ui.main.background.BackgroundView;
import com.dorrefen.bk.util.collections.SortedIntSet;

import massaction2.BaseMassActionPresenter;

import app.log.Logger;

class BuffMassActionPresenterImpl extends BaseMassActionPresenter implements BuffMassActionPresenter {
    private Buff buff;
    private final BuffRequester requester = new BuffRequestSender();

    BuffMassActionPresenterImpl(SchedulerProvider schedulers) {
        super(schedulers);
    }

    @Override
    protected boolean matchesFilter(OwnedHabitat habitat) {
        return true;
    }

    @Override protected void addUnitRows(OwnedHabitat od) {
        // No rows
    }

    /**
     * Runs through the habitat selection and calculates the cost of the mass action.
     *
     * @return The cost (in gold) of the current mass action and the buff ids of each selected habitat.
     */
    private Pair<Integer, SparseArray<int[]>> calculateTotals() {

        // Get item costs
        SparseArray<Buff> costs = new SparseArray<>();
        int totalCosts = 0;
        SparseArray<int[]> habitatBuffsIds = new SparseArray<>(selectedHabitatIds.size());
        // Each selected id is matched by a linear scan over a copy of the available habitats. An
        // id with no matching habitat, or any id while gameData is null, adds nothing.
        for (Integer selectedHabitatId : selectedHabitatIds) {
            OwnedHabitat habitat = null;
            for (OwnedHabitat candidate : copyAvailableHabitats()) {
                if (candidate.getId2() == selectedHabitatId.intValue()) {
                    habitat = candidate;
                    break;
                }
            }
            if (habitat != null && gameData != null) {
                // Add costs
                final SortedIntSet buffsOfHabitat = habitat.getBuffsForBuilding(gameData.buildingList);
                if (buffsOfHabitat != null) {
                    // Add costs for each selected item
                    for (int i = 0; i < buffsOfHabitat.size(); i++) {
                        final int buffId = buffsOfHabitat.get(i);

                        // costs caches each buff lookup by id, so a buff shared by several
                        // habitats is looked up in gameData once. Example: two selected habitats
                        // each holding buff 7 at 20 gold give totalCosts 40 with a single
                        // findById.
                        Buff cost = costs.get(buffId);
                        if (cost == null) {
                            cost = (Buff) gameData.buffs.findById(buffId);
                            costs.put(buffId, cost);
                        }

                        // A buff id missing from gameData.buffs adds no cost, but it still goes
                        // into the habitat's id array.
                        if (cost != null) {
                            totalCosts += cost.goldAmount;
                        }
                    }

                    // Copy buff ids array for an habitat
                    int[] habitatIds = buffsOfHabitat.toArray();
                    // Keyed by habitat id; a habitat whose buff set is null gets no entry.
                    habitatBuffsIds.put(selectedHabitatId, habitatIds);
                }

            }
        }

        return Pair.create(totalCosts, habitatBuffsIds);
    }

    private void executeAction(SparseArray<int[]> habitatsAndBuffs, int totalCosts) {
        try {
            sendRequest(habitatsAndBuffs, totalCosts);
        } catch (NetworkException exception) {
            Logger logger = Logger.forTag("BuffMassActionPresenter");
            logger.error(exception, exception.getMessage());
        }
    }

    private void sendRequest(SparseArray<int[]> habitatsAndBuffs, int costs) throws NetworkException {
        // Without a listener the request is skipped. On success, refreshAfterAction republishes
        // the selection.
        if (listener != null) {
            requester.send(listener, habitatsAndBuffs, costs, () -> refreshAfterAction(BuffMassActionPresenterImpl.this));
        }
    }

    private void loadSelectedBuff() {
        AbstractModelList<Buff> serverBuffs = gameData != null ? gameData.buffs : null;
        buff = serverBuffs != null && !serverBuffs.isEmpty() ? serverBuffs.getAt(0) : null;
    }

    @Override
    public void confirmMassAction() {
        if (view != null) {
            Pair<Integer, SparseArray<int[]>> pair = calculateTotals();
            // The totals are computed once and captured by submitAction, so the cost that is sent
            // equals the cost shown in the dialog, even if the selection changes while the dialog
            // is open.
            final int totalPrice = pair.first;
            final SparseArray<int[]> habitatsAndBuffsIds = pair.second;

            Action submitAction = () -> executeAction(habitatsAndBuffsIds, totalPrice);
            // featurePremiumPopupsMassFunctions picks the premium dialog; when defaultValues is
            // null, the plain dialog is used.
            if (defaultValues != null && defaultValues.featurePremiumPopupsMassFunctions) {
                ((BuffMassActionView) view).showPremiumConfirmDialog(totalPrice, submitAction);
            } else {
                ((BuffMassActionView) view).showConfirmDialog(totalPrice, submitAction);
            }
        }
    }

    @Override
    protected String getSelectionKey() {
        return "BUFF_MA_SELECTED_HABITATS_ARRAY_" + keySuffix;
    }

    @Override
    public void loadSortingSettings() {
        super.loadSortingSettings();
        restoreSelection();
        loadSelectedBuff();
    }

    @Override protected void updateView() {
        super.updateView();
        BackgroundView v = view;

        // Until a buff exists, neither the sections nor the tab state are updated, though
        // super.updateView still runs.
        if (v != null && buff != null) {
            ((BuffMassActionView) v).setSections(copyAvailableHabitats(), buff, selectedHabitatIds,
                    resourceRows, flaggedIds);
            updateTabState();
        }
    }

    private static void refreshAfterAction(BuffMassActionPresenterImpl presenter) {
        presenter.publishSelection();
    }
}
