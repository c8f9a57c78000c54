package com.dorrefen.bk.ui.game.castle.units;

import android.util.SparseIntArray;

import org.greenrobot.eventbus.EventBus;
import events.RefreshEvent;
import app.net.parse.RxNetHandlerFactory;
import game.text.StringUtils;
import game.text.TextFormats;
import mvp.MvpView;

import com.dorrefen.bk.ext.PreferenceStore;
import com.dorrefen.bk.model.habitat.HabitatCollection;
import com.dorrefen.bk.model.habitat.OwnedHabitat;

import java.util.HashSet;
import java.util.Set;

/**
 * Presenter for choosing which unit types to recall or dismiss. The chosen type ids are stored in
 * preferences as a ';'-joined list.
 */
class RecallSelectionPresenter implements RecallUnitsView2 {
  private static final String CFG_RECALL_TYPE_SELECTION = "recallUnitTypeSelection";

  /* dependencies */
  private OwnedHabitat habitat;
  private HabitatCollection habitatTroops;
  private TroopType troopType;
  private PreferenceStore preferences;
  private int ownerId;

  /* holds state for ui components that this class provides logic to */
  private final Set<Integer> selectedUnits = new HashSet<>();
  /**
   * Total troops across the selected types. It is recomputed in applySelection.
   */
  private int selectedCount;

  /* network requests */
  private final TroopActionListener service = new UnitNetworkActions();

  /* target view */
  private RecallUnitsListener view;
  private RxNetHandlerFactory apiContext;

  private void refreshView() {
    if (view == null) {
      return;
    }
    SparseIntArray counts = getSelectedCounts();
    // When there are no troops, the view is told it has finished instead of showing an empty list.
    if (counts != null && counts.size() > 0) {
      applySelection(counts);
    } else {
      view.notifyFinished();
    }
  }

  private void loadSelection() {
    String unitString = preferences
            .getString(CFG_RECALL_TYPE_SELECTION, null);
    if (unitString != null) {
      selectedUnits.clear();
      selectedCount = 0;
      // For example, "3;7;12" gives ids 3, 7 and 12. Empty pieces are skipped. Unparsable pieces
      // (-1) and ids missing from the current counts are dropped.
      String[] split = unitString.split(";");
      for (String intString : split) {
        if (intString.isEmpty()) {
          continue;
        }
        int unit = StringUtils.parseIntOr(intString, -1);
        SparseIntArray counts = getSelectedCounts();
        if (unit != -1 && counts != null && counts.indexOfKey(unit) >= 0) {
          selectedUnits.add(unit);
          selectedCount += counts.get(unit);
        }
      }
    }
  }

  private int countSelected(SparseIntArray counts) {
    int result = 0;
    if (counts != null) {
      for (Integer id : selectedUnits) {
        // Selected ids that are no longer present add nothing to the sum.
        if (counts.size() > 0 && counts.indexOfKey(id) >= 0) {
          result += counts.valueAt(counts.indexOfKey(id));
        }
      }
    }
    return result;
  }

  private void applySelection(SparseIntArray counts) {
    selectedCount = countSelected(counts);
    view.showTroopCounts(counts, selectedUnits, selectedCount);
    view.setLoadingVisible(!selectedUnits.isEmpty());
    // Every refresh that has troops to show also saves the selection, so deselections persist.
    saveSelection();
  }

  /**
   * Loads the stored selection and shows the troops of the given type.
   * <p>The selection is read from and written to the given preferences.</p>
   *
   * @param habitatTroops the troops the user may recall from
   * @param habitat       the reference habitat
   * @param ownerId       id compared with the habitat's id to choose the request
   * @param troopType     the type of troops to show
   * @param preferences   preferences to store choices
   */
  @Override
  public void showUnitsForHabitat(HabitatCollection habitatTroops,
                                  OwnedHabitat habitat, int ownerId, TroopType troopType, PreferenceStore preferences) {
    this.habitatTroops = habitatTroops;
    this.habitat = habitat;
    this.ownerId = ownerId;
    this.troopType = troopType;
    this.preferences = preferences;
    // The stored selection is loaded before the first refresh, so restored ids show as selected.
    loadSelection();
    refreshView();
  }

  @Override
  public void selectAll() {
    // The previous selection is replaced by every type currently present.
    selectedUnits.clear();
    SparseIntArray counts = getSelectedCounts();

    if (counts != null && counts.size() > 0) {
      for (int i = 0; i < counts.size(); i++) {
        int id = counts.keyAt(i);
        selectedUnits.add(id);
      }
      applySelection(counts);
    } else {
      view.notifyFinished();
    }
  }

  /**
   * The selected troop type ids (the set itself, not a copy).
   */
  public Set getSelection() {
    return selectedUnits;
  }

  public void refresh() {
    refreshView();
  }

  /** Every type deselected: the selection is emptied as clearSelection does. */
  @Override
  public void deselectAll() {
    clearSelection();
  }

  /**
   * Reset the selection to an empty set
   */
  @Override
  public void clearSelection() {
    selectedUnits.clear();
    refreshView();
  }

  /**
   * Add a troop type id to the selection set and update the view
   *
   * @param id id of the type of troops to select
   */
  public void selectUnit(Integer id) {
    selectedUnits.add(id);
    refreshView();
  }

  /**
   * Sends the recall or dismiss request for the selected unit types, depending on the troop type.
   */
  @Override
  public void refreshUnits() {
    // No request is sent without a selection and a troop type.
    if (selectedUnits.isEmpty() || troopType == null) {
      return;
    }
    switch (troopType) {
      case OUTBOUND_ATTACKING_TROOPS: {
        // If ownerId equals the habitat's id, the local recall is used. Any other id uses the
        // remote request.
        if (ownerId == habitat.getId2()) {
          recallAttacking(selectedUnits);
        } else {
          recallRemote(selectedUnits);
        }
        break;
      }
      case OUTBOUND_DEFENDING_TROOPS: {
        if (ownerId == habitat.getId2()) {
          recallDefending(selectedUnits);
        } else {
          recallRemote(selectedUnits);
        }
        break;
      }
      // Defending troops are dismissed whatever the ownerId is.
      case DEFENDING_TROOPS:
        dismissDefending(selectedUnits);
        break;
    }
    // The refresh is posted right after sending, without waiting for the responses.
    EventBus.getDefault().post(new RefreshEvent(true));
  }

  /**
   * Passes the troop type and the selected count to the view
   */
  @Override
  public void clearUnits() {
    if (troopType != null) {
      view.setTroopType(troopType, selectedCount);
    }
  }

  private void onRecallAttackingDone(Set<Integer> ids) {
    if (view != null) view.notifyFinished();
  }

  private void onRecallDefendingDone(Set<Integer> ids) {
    if (view != null) view.notifyFinished();
  }

  private void recallAttacking(Set<Integer> units) {
    service.recallTroops(apiContext, ownerId, units, ids -> onRecallAttackingDone((Set<Integer>) ids));
  }

  private void recallDefending(Set<Integer> units) {
    service.moveTroops(apiContext, ownerId, units, ids -> onRecallDefendingDone((Set<Integer>) ids));
  }

  private void onRecallRemoteDone(Set<Integer> ids) {
    if (view != null) view.notifyFinished();
  }

  private void recallRemote(Set<Integer> units) {
    service.sendTroops(apiContext, ownerId, units, ids -> onRecallRemoteDone((Set<Integer>) ids));
  }

  private void onDismissDone(Set<Integer> ids) {
    if (view != null) view.notifyFinished();
  }

  private void dismissDefending(Set<Integer> units) {
    service.returnTroops(apiContext, ownerId, units, ids -> onDismissDone((Set<Integer>) ids));
  }

  @Override
  public void onResult(RxNetHandlerFactory context) {
    this.apiContext = context;
  }

  public void setView(RecallUnitsListener view) {
    this.view = view;
  }

  protected SparseIntArray getSelectedCounts() {
    // Null while no troop type is set. Callers treat null like empty counts.
    return troopType == null ? null : troopType.getTroops(habitatTroops, habitat, ownerId);
  }

  @Override
  public void deselectItem(Object item) {
    deselectUnit((Integer)item);
  }

  @Override
  public void selectItem(Object item) {
    selectUnit((Integer) item);
  }

  /**
   * @param id the unit type id to remove from the selection; the view is updated afterwards
   */
  public void deselectUnit(Integer id) {
    selectedUnits.remove(id);
    refreshView();
  }

  /**
   * saves the current unit type selection to storage
   */
  private void saveSelection() {
    preferences.edit().putString(CFG_RECALL_TYPE_SELECTION, TextFormats.joinIntegers(selectedUnits,
            ";")).apply();
  }

  @Override
  public void attachObserver(MvpView contract) {
    setView((RecallUnitsListener)contract);
  }

  @Override
  public void onDestroyView() {
    view = null;
  }
}
