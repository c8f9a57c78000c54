/*
 * Resolves an alliance's sharings from string keys through the database and returns them ordered
 * by SharingComparator. The comparator reads this provider's owner alliance to decide which side
 * of each sharing is the partner. load hands off to loadSharings, and getContentClass reports
 * AllianceSharing.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.provider.ContentLoader2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Returns a List of {@link AllianceSharing}s sorted by relation
 */
class SharingListProvider extends ContentLoader2 {
    final Alliance owner;

    SharingListProvider(Alliance alliance) {
        owner = alliance;
    }

    @Override
    public List<AllianceSharing> load(Database db, String[] primaryKeys) {
        return loadSharings(db, primaryKeys);
    }

    public List<AllianceSharing> loadSharings(Database db, String[] primaryKeys) {
        List<AllianceSharing> result;
        if (db != null && primaryKeys != null && primaryKeys.length != 0) {
            result = new ArrayList<AllianceSharing>(primaryKeys.length);
            for (String primaryKey : primaryKeys) {
                AllianceSharing habitat = db.getSharing(primaryKey);
                // Keys with no sharing are skipped before sorting.
                if (habitat != null) {
                    result.add(habitat);
                }
            }
            Collections.sort(result, new SharingComparator(this));
        } else {
            // A null database or a null or empty key array yields an empty list, not null.
            result = new ArrayList<AllianceSharing>(0);
        }

        return result;
    }

    @Override
    public Class getContentClass() {
        return AllianceSharing.class;
    }
}
