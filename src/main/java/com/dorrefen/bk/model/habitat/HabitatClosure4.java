/*
 * Builds a habitat's unit groups from player entries named by id, following the same steps as
 * HabitatClosure3 but through loadHabitatUnitsAlt. Each id is looked up in the Database and
 * unknown ids are dropped. Entries with the same HabitatUnits.buildKey merge into one
 * HabitatUnits, kept in first-seen order. getObjectClass reports ServerEntry.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.loader.ContentLoader2;
import com.dorrefen.bk.model.server.ServerEntry;

import java.util.HashMap;
import java.util.Map;

class HabitatClosure4 extends ContentLoader2 {
    final Habitat habitat;

    HabitatClosure4(Habitat habitat) {
        this.habitat = habitat;
    }

    @Override
    public Object loadObjects(Database database, String[] ids) {
        return loadHabitatUnitsAlt(database, ids);
    }

    public HabitatUnitsList loadHabitatUnitsAlt(Database database, String[] ids) {
        HabitatUnitsList habitatUnits;
        int i = 0;
        // Null or empty ids, or a null database, give an empty list, never null.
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
                    // The first entry for a key creates and registers its group, and later entries
                    // with that key only call update on it; two ids sharing a key therefore
                    // produce one group updated twice.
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
