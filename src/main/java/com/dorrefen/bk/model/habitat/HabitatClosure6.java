/*
 * Loads a habitat's unit orders: loadObjects delegates to loadUnitOrders, which fetches each id's
 * building-queue entry from the Database and adds it through addOrder, one call per id in order.
 * getObjectClass reports UnitOrder.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.loader.ContentLoader2;

class HabitatClosure6 extends ContentLoader2 {
    final Habitat habitat;

    HabitatClosure6(Habitat habitat) {
        this.habitat = habitat;
    }

    @Override
    public Object loadObjects(Database database, String[] ids) {
        return loadUnitOrders(database, ids);
    }

    public UnitOrders loadUnitOrders(Database database, String[] ids) {
        UnitOrders orders;
        if (ids == null || database == null) {
            orders = new UnitOrders(0);
        } else {
            orders = new UnitOrders(ids.length);
            String[] idArray = ids;
            int length = idArray.length;
            int i = 0;
            while (i < length) {
                // Unlike the transit and report loaders, this one passes each lookup result to
                // addOrder without filtering it.
                orders.addOrder(database.getBuildingQueue(idArray[i]));
                i++;
            }
        }
        return orders;
    }

    @Override
    public Class getObjectClass() {
        return UnitOrder.class;
    }
}
