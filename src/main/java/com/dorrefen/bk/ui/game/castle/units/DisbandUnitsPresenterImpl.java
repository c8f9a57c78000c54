/*
 * Keeps one habitat's home units and the player's chosen amounts in two unit-id-to-amount maps,
 * and redraws the whole screen from them after every change. loadUnits stores the model, habitat
 * and building value, reads the home amounts and trims the selection to them. setSelectedUnits,
 * resetSelection and selectAll each replace the selection and redraw. Nothing is drawn until a
 * view is attached and loadUnits has supplied a game model. disbandUnits needs the request handler
 * from onResult; after a successful dismissal the selection is emptied and loadUnits runs again
 * with the same arguments.
 */
package com.dorrefen.bk.ui.game.castle.units;

import android.util.SparseArray;
import android.util.SparseIntArray;

import com.dorrefen.bk.ext.sound.SoundManager;
import com.dorrefen.bk.model.CategorizedUnits;
import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Unit;
import com.dorrefen.bk.net.NetworkApi;
import com.dorrefen.bk.ui.game.castle.NetworkRequestListener;
import com.dorrefen.bk.ui.game.castle.RxRequestHelper;

import app.model.collections.GameModel;
import app.net.parse.RxNetHandlerFactory;
import mvp.MvpView;

/**
 * Lists the units at home in the habitat by combat type, keeps the amounts chosen per unit type
 * and sends them as one dismiss order of the habitat.
 */
class DisbandUnitsPresenterImpl implements DisbandUnitsPresenter {

    private final NetworkRequestListener requests = new RxRequestHelper();
    private DisbandUnitsView view;
    private RxNetHandlerFactory netHandler;
    private GameModel gameModel;
    private OwnedHabitat habitat;
    private int buildingPrimary;
    /** Units at home: unit id -> amount. */
    private SparseIntArray homeUnits = new SparseIntArray();
    /** Amounts chosen to disband: unit id -> amount. */
    private SparseIntArray selectedUnits = new SparseIntArray();

    @Override
    public void attachObserver(MvpView view) {
        // The cast throws if the attached view is not a DisbandUnitsView.
        this.view = (DisbandUnitsView) view;
    }

    @Override
    public void onDestroyView() {
        // With the view gone, showUnits and the failure callback do nothing.
        view = null;
    }

    @Override
    public void onResult(RxNetHandlerFactory factory) {
        this.netHandler = factory;
    }

    @Override
    public void loadUnits(GameModel gameModel, OwnedHabitat habitat, int buildingPrimary) {
        this.gameModel = gameModel;
        this.habitat = habitat;
        this.buildingPrimary = buildingPrimary;
        // A null habitat gives an empty home map, so the trimming below drops every chosen amount.
        homeUnits = habitat != null ? habitat.getLocalUnitGroups().getFirstAmounts() : new SparseIntArray();
        // Amounts of units no longer at home are dropped; the rest is capped at what is at home.
        SparseIntArray kept = new SparseIntArray();
        for (int i = 0; i < selectedUnits.size(); i++) {
            // For example, 10 chosen of unit 5 with 6 at home keeps 6; a unit no longer at home
            // reads as 0 and is dropped.
            int amount = Math.min(selectedUnits.valueAt(i), homeUnits.get(selectedUnits.keyAt(i)));
            if (amount > 0) {
                kept.put(selectedUnits.keyAt(i), amount);
            }
        }
        selectedUnits = kept;
        showUnits();
    }

    private void showUnits() {
        if (view == null || gameModel == null) {
            return;
        }
        CategorizedUnits categorized = new CategorizedUnits();
        int totalUnits = 0;
        for (int i = 0; i < homeUnits.size(); i++) {
            // Ids with no unit in the model, or with no amount, are left out of both the list and
            // totalUnits.
            Unit unit = (Unit) gameModel.units.findById(homeUnits.keyAt(i));
            if (unit != null && homeUnits.valueAt(i) > 0) {
                // Not flagged: UnitsSection disables a flagged (removed) unit's row and clears its amount.
                categorized.addUnit(unit, homeUnits.valueAt(i), false);
                totalUnits += homeUnits.valueAt(i);
            }
        }
        view.clearSections();
        // Only totals are compared: with 6 and 4 at home, the box is checked once 10 units are
        // chosen.
        view.addSelectAllSection(totalUnits, totalUnits > 0 && getSelectedCount() == totalUnits);
        view.showCategorizedUnits(categorized, selectedUnits, false);
        view.addDisbandSection(getSelectedCount());
        view.showSections();
    }

    private int getSelectedCount() {
        int count = 0;
        for (int i = 0; i < selectedUnits.size(); i++) {
            count += selectedUnits.valueAt(i);
        }
        return count;
    }

    @Override
    public void setSelectedUnits(SparseIntArray selectedUnits) {
        // The copy keeps later changes to the caller's array out of the selection.
        this.selectedUnits = selectedUnits != null ? selectedUnits.clone() : new SparseIntArray();
        showUnits();
    }

    @Override
    public void resetSelection() {
        selectedUnits = new SparseIntArray();
        showUnits();
    }

    @Override
    public void selectAll(boolean selected) {
        selectedUnits = selected ? homeUnits.clone() : new SparseIntArray();
        showUnits();
    }

    /** Dismisses the chosen amounts in the habitat; the list is loaded again afterwards. */
    @Override
    public void disbandUnits() {
        // An empty selection or a missing habitat or handler sends nothing and gives no feedback.
        if (habitat == null || netHandler == null || getSelectedCount() == 0) {
            return;
        }
        SparseArray<SparseIntArray> orders = new SparseArray<>();
        // The order gets its own copy, so selection changes while the request runs do not alter
        // it.
        orders.put(habitat.getId2(), selectedUnits.clone());
        requests.onNetworkRequest(netHandler, NetworkApi.dismissUnitsByOrders(orders),
                result -> onDisbanded(), this::onDisbandFailed);
    }

    private void onDisbanded() {
        SoundManager.playSuccess();
        selectedUnits = new SparseIntArray();
        // The list and the trimmed selection are rebuilt from the habitat's current local unit
        // groups.
        loadUnits(gameModel, habitat, buildingPrimary);
    }

    private void onDisbandFailed(Object error) {
        SoundManager.playError();
        // Errors that are not Throwables only play the error sound.
        if (view != null && error instanceof Throwable) {
            view.onFailure((Throwable) error);
        }
    }
}
