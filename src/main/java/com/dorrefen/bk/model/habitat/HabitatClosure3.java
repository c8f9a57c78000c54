/*
 * Loads the unit groups for a habitat from player entries named by id. loadObjects delegates to
 * loadHabitatUnits, which looks up each id in the Database and drops ids that resolve to null.
 * Entries that share a HabitatUnits.buildKey are merged into one HabitatUnits, so the result holds
 * one group per key in first-seen order. getObjectClass reports ServerEntry as the loaded type.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.loader.ContentLoader2;
import com.dorrefen.bk.model.server.ServerEntry;

import java.util.HashMap;
import java.util.Map;

class HabitatClosure3 extends ContentLoader2 {
    final Habitat habitat;

    HabitatClosure3(Habitat habitat) {
        this.habitat = habitat;
    }

    @Override
    public Object loadObjects(Database database, String[] ids) {
        return loadHabitatUnits(database, ids);
    }

    public HabitatUnitsList loadHabitatUnits(Database database, String[] ids) {
        HabitatUnitsList habitatUnits;
        int i = 0;
        // Null or empty ids, or a null database, yield an empty list rather than null.
        if (ids == null || database == null || ids.length == 0) {
            habitatUnits = new HabitatUnitsList(0);
        } else {
            habitatUnits = new HabitatUnitsList(ids.length);
            // groups the entries by their key
            Map players = new HashMap<>();
            String[] idArray = ids;
            int length = idArray.length;
            while (i < length) {
                ServerEntry player = database.getPlayerByName(idArray[i]);
                if (player != null) {
                    HabitatUnits units;
                    // Example: for ids a, b and c where a and c share a key, the result has two
                    // groups, and the first receives update calls for a and then c.
                    if (!players.containsKey(HabitatUnits.buildKey(player))) {
                        units = new HabitatUnits();
                        players.put(HabitatUnits.buildKey(player), units);
                        habitatUnits.add(units);
                    } else {
                        units = (HabitatUnits) players.get(HabitatUnits.buildKey(player));
                    }
                    units.update(database, player);
                }
                i++;
            }
        }
        return habitatUnits;
    }

    @Override
    public Class getObjectClass() {
        return ServerEntry.class;
    }
}
