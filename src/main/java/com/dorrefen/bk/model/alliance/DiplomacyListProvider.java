/*
 * Builds an alliance's diplomacy list from string keys by fetching each record from the database
 * through getNews and collecting the ones found. load hands off to loadDiplomacyList, and
 * getContentClass reports Diplomacy.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.Diplomacy;
import com.dorrefen.bk.model.DiplomacyList;
import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.provider.ContentLoader2;

/**
 * Provides the list of diplomacies objects of an alliance. Where a diplomacy object is a
 * relationship of an alliance to another alliance.
 */
class DiplomacyListProvider extends ContentLoader2 {
    final Alliance owner;

    DiplomacyListProvider(Alliance alliance) {
        owner = alliance;
    }

    @Override
    public DiplomacyList load(Database db, String[] primaryKeys) {
        return loadDiplomacyList(db, primaryKeys);
    }

    public DiplomacyList loadDiplomacyList(Database db, String[] primaryKeys) {
        DiplomacyList diplomacies;
        // A null database or a null or empty key array gives an empty list rather than null.
        if (db != null && primaryKeys != null && primaryKeys.length != 0) {
            diplomacies = new DiplomacyList(primaryKeys.length);
            for (String primaryKey : primaryKeys) {
                Diplomacy diplomacy = db.getNews(primaryKey);
                // Keys with no record are dropped, and the remaining diplomacies keep the order of
                // their keys.
                if (diplomacy != null) {
                    diplomacies.add(diplomacy);
                }
            }
        } else {
            diplomacies = new DiplomacyList(0);
        }
        return diplomacies;
    }

    @Override
    public Class getContentClass() {
        return Diplomacy.class;
    }
}
