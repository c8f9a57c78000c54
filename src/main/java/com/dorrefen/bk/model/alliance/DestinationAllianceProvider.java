/*
 * Resolves the destination alliance of a sharing from the first primary key. load hands off to
 * loadAlliance, and getContentClass reports PublicAlliance as the content type.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.provider.ContentLoader;

/**
 * Provides the destination {@link PublicAlliance} for the owning {@link AllianceSharing}.
 */
class DestinationAllianceProvider extends ContentLoader {
    final AllianceSharing owner;

    DestinationAllianceProvider(AllianceSharing allianceSharing) {
        owner = allianceSharing;
    }

    @Override
    public PublicAlliance load(Database db, int[] primaryKeys) {
        return loadAlliance(db, primaryKeys);
    }

    public PublicAlliance loadAlliance(Database db, int[] primaryKeys) {
        PublicAlliance result;
        // Extra keys are ignored. A null database, a null or empty key array, or an unknown
        // alliance id all produce an empty PublicAlliance, so callers never get null.
        if (db != null && primaryKeys != null && primaryKeys.length != 0) {
            result = db.getAlliance(primaryKeys[0]);
            if (result == null) {
                result = new PublicAlliance();
            }
        } else {
            result = new PublicAlliance();
        }
        return result;
    }

    @Override
    public Class getContentClass() {
        return PublicAlliance.class;
    }
}
