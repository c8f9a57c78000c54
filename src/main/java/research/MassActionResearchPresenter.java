/*
 * Drives the research mass-action screen: it picks a research and a habitat type, builds
 * per-habitat start and finish request parameters, and sends them through a NetworkRequestSender.
 * Selection is restored in loadSortingSettings, which computes the habitat type flags, then the
 * type, then the research, since each step reads the one before; the chosen ids are kept in
 * preferences under keys ending in keySuffix. Starting and finishing each run in two rounds: a
 * first request with amount -1, whose response either resends at once with amount 0 or shows a
 * payment popup that resends with the amount the response reports. After the second start round
 * the selection is published; after the second finish round the screen is refreshed.
 */
package research;

import com.google.common.primitives.Ints;
import com.dorrefen.bk.model.GameSession2;
import com.dorrefen.bk.model.habitat.HabitatOrder;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.server.BkServerResponse;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.bk.model.server.Knowledge;
import com.dorrefen.bk.util.collections.ArrayUtils;
import com.dorrefen.bk.util.game.HabitatUtils;

import app.errors.SchedulerProvider;

import java.util.ArrayList;
import java.util.List;

import massaction2.BaseMassActionPresenter;

import app.model.collections.BuildingList;
import app.model.collections.SortedObjectList;
import app.net.parse.ActionDictionaryBuilder;

import app.callback2.Action;

class MassActionResearchPresenter extends BaseMassActionPresenter implements ResearchMassActionPresenter {

    private final RequestSender requestRunner = new NetworkRequestSender();
    /**
     * Research used for start requests, the habitat filter and the summary, set by
     * resolveKnowledge; it must be set before matchesFilter or onBulkActionCancelled run, as both
     * dereference it.
     */
    private Knowledge selectedKnowledge;
    private PublicHabitat.Type.PublicType selectedType;
    /**
     * Per-type flags computed from habitats in loadSortingSettings; isUnlockedType reads its
     * castle, fortress, city and metropolis fields, and resolveType calls its isTypeFlagged and
     * getType.
     */
    private HabitatUtils.HabitatTypeFlags massActionRules;
    /**
     * Both lists are read from the game state once, when the presenter is built, so a later
     * replacement of those game-state fields is not seen here.
     */
    SortedObjectList knowledgeList = GameSession2.getInstance().getGameState().knowledge;
    BuildingList buildingList = GameSession2.getInstance().getGameState().buildingList;

    MassActionResearchPresenter(SchedulerProvider schedulerProvider) {
        super(schedulerProvider);
    }

    /**
     * Adds one start action per selected habitat id that matches an available habitat, all with
     * the same research primary key; selected ids with no available habitat are dropped. Example:
     * selected {4, 9}, available habitats 4 and 7, so only habitat 4 gets a start action.
     */
    private String buildStartParams(Knowledge knowledge) {
        ActionDictionaryBuilder builder = new ActionDictionaryBuilder();

        for (Integer integer : selectedHabitatIds) {
            int id = integer;
            for (OwnedHabitat habitat : copyAvailableHabitats()) {
                if (habitat.getId2() == id) {
                    builder.addAction(id, "start", String.valueOf(knowledge.primaryKey));
                }
            }
        }
        return builder.build();
    }

    /**
     * Unlike start, finish covers every habitat from getAllHabitats, not just the selected ones,
     * with one finish action per knowledge order carrying that order's id; a habitat with two
     * orders gets two actions.
     */
    private String buildFinishParams() {
        ActionDictionaryBuilder builder = new ActionDictionaryBuilder();

        for (OwnedHabitat habitat : getAllHabitats()) {
            for (HabitatOrder order : habitat.getKnowledgeOrders()) {
                List<String> params = new ArrayList<>();
                params.add(order.getOrderId());
                builder.addAction(habitat.getId2(), "finish", params.toArray(new String[0]));
            }
        }
        return builder.build();
    }

    /**
     * Walks buildings with knowledge factors and their factory research ids in order and takes the
     * first research whose first habitat type is unlocked; that also sets selectedType and stores
     * both ids. Without habitats, or before loadSortingSettings has set the flags, it returns the
     * first research in the list.
     */
    private Knowledge findDefaultKnowledge() {
        Knowledge defaultKnowledge = null;
        if (habitats == null || massActionRules == null) {
            return (Knowledge) knowledgeList.getAt(0);
        }

        // Without a match, the last looked-up knowledge is kept.
        outerLoop:
        for (Building building : (Iterable<Building>) buildingList) {
            if (!building.hasKnowledgeFactors()) {
                continue;
            }

            for (int knowledgeId : building.knowledgeFactoryArray) {
                defaultKnowledge = (Knowledge) knowledgeList.findById(knowledgeId);
                if (defaultKnowledge == null || ArrayUtils.isEmpty(defaultKnowledge.habitatTypeArray)) {
                    continue;
                }

                // Only the first listed habitat type is checked.
                int habitatType = defaultKnowledge.habitatTypeArray[0];
                // The first factory knowledge of an unlocked type wins, and it is saved as the new
                // preference. With no preferences it is not saved.
                if (isUnlockedType(habitatType)) {
                    selectedType = PublicHabitat.Type.PublicType.fromId(habitatType);
                    if (preferences != null) {
                        preferences.edit()
                                .putInt(habitatTypeKey(), habitatType)
                                .putInt(knowledgeKey(), defaultKnowledge.getId())
                                .apply();
                    }
                    break outerLoop;
                }
            }
        }
        // Falls back to the first research only when the last lookup found nothing, for example
        // when no building has knowledge factors.
        if (defaultKnowledge != null) {
            return defaultKnowledge;
        }
        return (Knowledge) knowledgeList.getAt(0);
    }

    /**
     * Keeps the saved research only if it exists and lists the current selectedType among its
     * habitat types; otherwise findDefaultKnowledge decides, so selectedType must be resolved
     * first, as both callers do. Example: saved research with types [2] while selectedType has id
     * 3, so the default is used.
     */
    private Knowledge resolveKnowledge() {
        int savedKnowledgeId = preferences != null
                ? preferences.getInt(knowledgeKey(), -1)
                : -1;
        if (savedKnowledgeId == -1) {
            return findDefaultKnowledge();
        }

        Knowledge savedKnowledge = (Knowledge) knowledgeList.findById(savedKnowledgeId);
        if (savedKnowledge == null) {
            return findDefaultKnowledge();
        }

        boolean availableForType = selectedType != null
                && Ints.asList(savedKnowledge.habitatTypeArray).contains(selectedType.id);
        if (!availableForType) {
            return findDefaultKnowledge();
        }

        return savedKnowledge;
    }

    /**
     * Active knowledge orders over all habitats; together with countPending it decides in
     * updateTabState whether tab 0 is enabled. Both counts are 0 when habitats is null.
     */
    private int countFinishQueue() {
        int count = 0;
        if (habitats != null) {
            for (OwnedHabitat habitat : habitats) {
                count += habitat.getKnowledgeOrders().countActive();
            }
        }
        return count;
    }

    private int countPending() {
        int count = 0;
        if (habitats != null) {
            for (OwnedHabitat habitat : habitats) {
                count += habitat.getKnowledgeOrders().getPendingCount();
            }
        }
        return count;
    }

    /**
     * Uses the saved type if fromId gives one and it is flagged in massActionRules, otherwise
     * massActionRules.getType(); massActionRules must therefore be set first. An absent preference
     * reads as -1 and takes the same path.
     */
    private PublicHabitat.Type.PublicType resolveType() {
        PublicHabitat.Type.PublicType savedType = preferences != null
                ? PublicHabitat.Type.PublicType.fromId(
                preferences.getInt(habitatTypeKey(), -1))
                : null;

        if (savedType == null || !massActionRules.isTypeFlagged(savedType)) {
            savedType = massActionRules.getType();
        }

        return savedType;
    }

    /**
     * Handles the response to the first start round. With no payment details it resends the start
     * with amount 0; otherwise, if a view is attached, it shows a popup with the reported amount
     * whose action resends the start with that amount via startPaid, and the premium-popups flag
     * chooses which view action is used.
     */
    private void onPaymentRequired(BkServerResponse response) {
        if (response.requestInformation == null) {
            requestStart(0);
            return;
        }

        if (view != null) {
            MassActionResearchPresenter self = this;
            Action chosenAction = () -> self.startPaid(response);
            if (defaultValues != null && defaultValues.featurePremiumPopupsMassFunctions) {
                ((ResearchMassActionView) view).showFourthAction(
                        response.requestInformation.paymentAmount,
                        chosenAction
                );
            } else {
                ((ResearchMassActionView) view).showSecondAction(
                        response.requestInformation.paymentAmount,
                        chosenAction
                );
            }
        }
    }

    /**
     * With no payment details in the finish response, no popup appears and the finish is sent
     * again with amount 0.
     */
    private void showPaymentPopup(BkServerResponse response) {
        if (response.requestInformation == null) {
            requestFinish(0);
            return;
        }

        // The amount is read once here and captured by the popup action, so finishPaid resends
        // exactly what this response reported.
        int requiredAmount = response.requestInformation.paymentAmount;
        if (view != null) {
            MassActionResearchPresenter self = this;
            Action chosenAction = () -> self.finishPaid(requiredAmount);
            if (defaultValues != null && defaultValues.featurePremiumPopupsMassFunctions) {
                ((ResearchMassActionView) view).showFirstAction(requiredAmount, chosenAction);
            } else {
                ((ResearchMassActionView) view).showThirdAction(requiredAmount, chosenAction);
            }
        }
    }

    /**
     * Ends the finish flow, as requestFinish's callback: the response is ignored and the screen
     * reloads through refresh.
     */
    private void reloadAfterStart(BkServerResponse response) {
        refresh();
    }

    private void finishPaid(int requiredAmount) {
        requestFinish(requiredAmount);
    }

    /**
     * requestInformation is non-null here because onPaymentRequired only builds this action after
     * checking it.
     */
    private void startPaid(BkServerResponse response) {
        requestStart(response.requestInformation.paymentAmount);
    }

    /**
     * Second finish round for all habitats with the given amount; nothing is sent without a
     * listener.
     */
    public void requestFinish(int paymentAmount) {
        if (listener != null) {
            requestRunner.sendRequest(
                    listener,
                    buildFinishParams(),
                    paymentAmount,
                    r -> reloadAfterStart((BkServerResponse) r));
        }
    }

    /**
     * Ends the start flow, as requestStart's callback: the response is ignored and the current
     * selection is published.
     */
    private void onFinishDone(BkServerResponse response) {
        publishSelection();
    }

    /**
     * First start round for the selected habitats with amount -1; onPaymentRequired handles the
     * response.
     */
    @Override
    public void startResearch() {
        if (listener != null) {
            requestRunner.sendRequest(
                    listener,
                    buildStartParams(selectedKnowledge),
                    -1,
                    response -> onPaymentRequired((BkServerResponse) response));
        }
    }

    /**
     * Saves the picked ids first so that resolveType and resolveKnowledge read them back and check
     * them against the current flags; either may be replaced by a default before reloadData runs.
     */
    @Override
    public void onResearchSelected(int selectedTypeId, int selectedKnowledgeId) {
        if (preferences != null) {
            preferences.edit()
                    .putInt(habitatTypeKey(), selectedTypeId)
                    .putInt(knowledgeKey(), selectedKnowledgeId)
                    .apply();
        }

        selectedType = resolveType();
        selectedKnowledge = resolveKnowledge();
        reloadData();
    }

    /**
     * Second start round; the amount is 0 or the one the first response reported.
     */
    public void requestStart(int paymentAmount) {
        if (listener != null) {
            requestRunner.sendRequest(
                    listener,
                    buildStartParams(selectedKnowledge),
                    paymentAmount,
                    r -> onFinishDone((BkServerResponse) r));
        }
    }

    /**
     * First finish round with amount -1; showPaymentPopup handles the response.
     */
    @Override
    public void onBulkActionConfirmed() {
        if (listener != null) {
            requestRunner.sendRequest(
                    listener,
                    buildFinishParams(),
                    -1,
                    response -> showPaymentPopup((BkServerResponse) response));
        }
    }

    /**
     * A habitat passes when the selected research is available there under that habitat's selected
     * modifiers.
     */
    @Override
    protected boolean matchesFilter(OwnedHabitat habitat) {
        return selectedKnowledge.isAvailable(habitat, getSelectedModifiers(habitat));
    }

    private String habitatTypeKey() {
        return "RESEARCHES_MA_SELECTED_HABITAT_TYPE_ID_" + keySuffix;
    }

    private String knowledgeKey() {
        return "RESEARCHES_MA_SELECTED_KNOWLEDGE_ID_" + keySuffix;
    }

    /**
     * Order matters: the flags need habitats, resolveType needs the flags, and resolveKnowledge
     * needs both the type and the flags.
     */
    @Override
    protected void loadSortingSettings() {
        super.loadSortingSettings();
        restoreSelection();
        massActionRules = HabitatUtils.getHabitatTypeFlags(habitats);
        selectedType = resolveType();
        selectedKnowledge = resolveKnowledge();
    }

    /**
     * True only for castle, fortress, city and metropolis ids whose flag is set; any other type id
     * gives false.
     */
    private boolean isUnlockedType(int habitatType) {
        return habitatType == PublicHabitat.Type.PublicType.CASTLE.id && massActionRules.castle
                || habitatType == PublicHabitat.Type.PublicType.FORTRESS.id && massActionRules.fortress
                || habitatType == PublicHabitat.Type.PublicType.CITY.id && massActionRules.city
                || habitatType == PublicHabitat.Type.PublicType.METROPOLIS.id && massActionRules.metropolis;
    }

    /**
     * After the base view update it passes the section data, then refreshes the tab states.
     */
    @Override
    protected void updateView() {
        super.updateView();
        if (view != null) {
            ((ResearchMassActionView) view).showSections(
                    copyAvailableHabitats(),
                    getSelectedHabitats().size(),
                    selectedHabitatIds,
                    selectedKnowledge,
                    resourceRows,
                    flaggedIds);
            updateTabState();
        }
    }

    /**
     * Tab 2 needs at least one selected habitat; tab 0 needs at least one active or pending
     * knowledge order in any habitat.
     */
    @Override
    public void updateTabState() {
        super.updateTabState();
        if (view != null) {
            ((ResearchMassActionView) view).setTabEnabled(
                    2,
                    getSelectedHabitats().size() > 0);
            ((ResearchMassActionView) view).setTabEnabled(
                    0,
                    countFinishQueue() > 0 || countPending() > 0);
        }
    }

    @Override
    protected String getSelectionKey() {
        return "RESEARCHES_MA_SELECTED_HABITATS_ARRAY_" + keySuffix;
    }

    @Override
    protected void addUnitRows(OwnedHabitat habitat) {
        // Research has no unit rows.
    }

    /**
     * Stores the habitat selection before opening research selection with the current research id,
     * type id and flags; selectedKnowledge and selectedType must both be non-null here.
     */
    @Override
    public void onBulkActionCancelled() {
        if (view != null) {
            persistSelection();
            ((ResearchMassActionView) view).openResearchSelection(
                    selectedKnowledge.getId(),
                    selectedType.id,
                    massActionRules
            );
        }
    }

}
