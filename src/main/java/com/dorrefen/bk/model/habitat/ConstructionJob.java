/*
 * Models one upgrade-queue order of a habitat. It takes its upgrade type id from a server
 * habitat-upgrade order and resolves an optional destination habitat lazily from the database.
 * updateFromServer fills the base order fields and upgradeId. setDestination stores the
 * destination id separately. getDestinationHabitat then resolves that id through an id provider
 * whose cache follows the database's data version for PublicHabitat.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.ext.exceptions.UpdateAbleBkServerObjectException;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.provider.IdArrayProvider;
import com.dorrefen.bk.model.server.BkServerHabitatUpgradeOrder;
import com.dorrefen.bk.model.server.BkServerOrder;

/**
 * Upgrade queue entry.
 */
public class ConstructionJob extends HabitatOrder {
    private int upgradeId;
    /**
     * Resolves the destination id to a PublicHabitat. Until setDestination stores an id, this
     * yields null, because the loader returns null when it has no database or no ids.
     */
    private final IdArrayProvider destinationProvider;

    public ConstructionJob() {
        destinationProvider = new IdArrayProvider(new IdArrayProvider.Loader() {
            @Override
            public PublicHabitat resolveIds(Database database, int[] value) {
                return (database == null || value == null || value.length == 0)
                        ? null : database.getPublicHabitat(value[0]);
            }

            @Override
            public Class getType() {
                return PublicHabitat.class;
            }
        });
    }

    @Override
    public void updateFromServer(BkServerOrder serverOrder) {
        super.updateFromServer(serverOrder);

        // The base fields are already taken by this point, and any other order type is rejected
        // with an exception.
        if (!(serverOrder instanceof BkServerHabitatUpgradeOrder)) {
            throw new UpdateAbleBkServerObjectException(
                    "HabitatUpgradeOrder", serverOrder);
        }
        final BkServerHabitatUpgradeOrder hub = (BkServerHabitatUpgradeOrder) serverOrder;
        this.upgradeId = hub.upgradeId;
    }

    public void setDestination(Database database, BkServerHabitatUpgradeOrder serverOrder) {
        // A value of -1 means no destination, and the provider then keeps whatever it held before,
        // which is null if no id was ever set.
        if (serverOrder.destinationHabitat != -1) {
            destinationProvider.setId(database, serverOrder.destinationHabitat);
        }
    }

    /**
     * MissionListBase.findById matches on this value, so lookups go by upgrade type rather than by
     * individual order.
     */
    @Override
    public int getTypeId() {
        return this.upgradeId;
    }

    public PublicHabitat getDestinationHabitat() {
        return (PublicHabitat) destinationProvider.get();
    }

    /** The server's id of this order (speedup requests name it); see getOrderId. */
    public String getIdentifier() {
        return getOrderId();
    }
}
