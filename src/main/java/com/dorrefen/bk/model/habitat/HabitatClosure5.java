/*
 * Loads a habitat's transits by id: loadObjects delegates to loadTransits, which fetches each id
 * from the Database and keeps only the ones found, in id order. getObjectClass reports Transit.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.loader.ContentLoader2;

class HabitatClosure5 extends ContentLoader2 {
    final Habitat habitat;

    HabitatClosure5(Habitat habitat) {
        this.habitat = habitat;
    }

    @Override
    public Object loadObjects(Database database, String[] ids) {
        return loadTransits(database, ids);
    }

    public Transits loadTransits(Database database, String[] ids) {
        Transits transits;
        // Null ids or a null database give an empty Transits; ids that resolve to null are
        // dropped, so the result can be shorter than ids.
        if (ids == null || database == null) {
            transits = new Transits(0);
        } else {
            transits = new Transits(ids.length);
            String[] idArray = ids;
            int length = idArray.length;
            int i = 0;
            while (i < length) {
                Transit t = database.getTransit(idArray[i]);
                if (t != null) {
                    transits.add(t);
                }
                i++;
            }
        }
        return transits;
    }

    @Override
    public Class getObjectClass() {
        return Transit.class;
    }
}
