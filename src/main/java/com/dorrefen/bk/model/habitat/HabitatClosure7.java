/*
 * Loads a habitat's mission orders: loadObjects delegates to loadMissionOrders, which fetches each
 * id's MissionOrder from the Database and hands it to addOrder in id order. getObjectClass reports
 * MissionOrder.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.loader.ContentLoader2;

class HabitatClosure7 extends ContentLoader2 {
    final Habitat habitat;

    HabitatClosure7(Habitat habitat) {
        this.habitat = habitat;
    }

    @Override
    public Object loadObjects(Database database, String[] ids) {
        return loadMissionOrders(database, ids);
    }

    public HabitatMissions loadMissionOrders(Database database, String[] ids) {
        HabitatMissions missions;
        int i = 0;
        if (ids == null || database == null) {
            missions = new HabitatMissions(0);
        } else {
            missions = new HabitatMissions(ids.length);
            String[] idArray = ids;
            int length = idArray.length;
            while (i < length) {
                // Each lookup result goes to addOrder without a null check here, one call per id.
                missions.addOrder(database.getMissionOrder(idArray[i]));
                i++;
            }
        }
        return missions;
    }

    @Override
    public Class getObjectClass() {
        return MissionOrder.class;
    }
}
