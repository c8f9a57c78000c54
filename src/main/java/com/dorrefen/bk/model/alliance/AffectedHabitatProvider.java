/*
 * Resolves the habitat affected by a clash from the first primary key. The lookup always returns a
 * PublicHabitat object, never null. load is the ContentLoader entry point and hands off to
 * loadHabitat, and getContentClass reports the type produced.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.model.provider.ContentLoader;

/**
 * Provides affected habitat information for the owning {@link AllianceClash}.
 */
class AffectedHabitatProvider extends ContentLoader {
    final AllianceClash owner;

    AffectedHabitatProvider(AllianceClash allianceBattleClash) {
        owner = allianceBattleClash;
    }

    @Override
    public PublicHabitat load(Database db, int[] primaryKeys) {
        return loadHabitat(db, primaryKeys);
    }

    public PublicHabitat loadHabitat(Database db, int[] primaryKeys) {
        PublicHabitat result;
        // Only the first key is used. A null database, a null or empty key array, or an id with no
        // habitat all yield a fresh empty PublicHabitat.
        if (db != null && primaryKeys != null && primaryKeys.length != 0) {
            result = db.getHabitat(primaryKeys[0]);
            if (result == null) {
                result = new PublicHabitat();
            }
        } else {
            result = new PublicHabitat();
        }
        return result;
    }

    @Override
    public Class getContentClass() {
        return PublicHabitat.class;
    }
}
