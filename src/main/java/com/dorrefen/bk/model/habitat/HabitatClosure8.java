/*
 * Loads a habitat's knowledge orders: loadObjects delegates to loadKnowledgeOrders, which fetches
 * a BuildingDefinition from the Database for each id and adds it to a HabitatKnowledgeOrderList in
 * id order. getObjectClass reports BuildingDefinition.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.loader.ContentLoader2;

class HabitatClosure8 extends ContentLoader2 {
    final Habitat habitat;

    HabitatClosure8(Habitat habitat) {
        this.habitat = habitat;
    }

    @Override
    public Object loadObjects(Database database, String[] ids) {
        return loadKnowledgeOrders(database, ids);
    }

    public HabitatKnowledgeOrderList loadKnowledgeOrders(Database database, String[] ids) {
        HabitatKnowledgeOrderList orders;
        // Null ids or a null database give an empty list, and an empty ids array gives one with
        // capacity 0.
        if (ids == null || database == null) {
            orders = new HabitatKnowledgeOrderList(0);
        } else {
            orders = new HabitatKnowledgeOrderList(ids.length);
            String[] idArray = ids;
            int length = idArray.length;
            int i = 0;
            while (i < length) {
                // Each lookup result goes to addOrder unfiltered.
                orders.addOrder(database.getBuildingDefinition(idArray[i]));
                i++;
            }
        }
        return orders;
    }

    @Override
    public Class getObjectClass() {
        return BuildingDefinition.class;
    }
}
