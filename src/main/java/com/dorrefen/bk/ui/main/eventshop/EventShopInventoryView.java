/*
 * Contract for the event shop inventory, built on the player-building presenter. It purchases an
 * offer by id and amount, and displays items as of a device date, navigation offers with their
 * target buildings, and category flags.
 */
package com.dorrefen.bk.ui.main.eventshop;

import app.callback2.Action;

import com.dorrefen.bk.ui.main.playerbuilding.abstraction.PlayerBuildingPresenter;
import com.dorrefen.bk.ui.main.playerbuilding.abstraction.AbstractPlayerBuildingDetailedPresenter;
import com.dorrefen.bk.model.server.Building;
import com.dorrefen.common.model.BkDeviceDate;

import java.util.List;
import java.util.Map;

public interface EventShopInventoryView extends PlayerBuildingPresenter {

    /**
     * secondAttempt is passed through to the implementation; onSuccess is handed over as an
     * Action.
     */
    public abstract void purchaseItem(int offerId, int buyAmount, boolean secondAttempt, Action onSuccess);

    /**
     * items and categoryFlags are raw Lists, so their element types are not checked at compile
     * time.
     */
    void showItems(final BkDeviceDate now,
        final List items);

    /**
     * offers are the navigation entries; goToBuildings maps a navigation tag to its building in the habitat.
     */
    void showOffers(List<AbstractPlayerBuildingDetailedPresenter.DropChance> offers, final Map<String, Building> goToBuildings,
        final int habitatId);

    void showCategories(List categoryFlags);
}
