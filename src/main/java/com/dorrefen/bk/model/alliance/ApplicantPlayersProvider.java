/*
 * Loads the players who applied to an alliance by looking up each integer key as a player id. load
 * hands off to loadPlayers, and getContentClass reports PublicPlayer.
 */
package com.dorrefen.bk.model.alliance;

import com.dorrefen.bk.model.Database;
import com.dorrefen.bk.model.Players;
import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.bk.model.provider.ContentLoader;

/**
 * Provides the list of player objects which have applied to the owning alliance.
 */
class ApplicantPlayersProvider extends ContentLoader {
    final Alliance owner;

    ApplicantPlayersProvider(Alliance alliance) {
        owner = alliance;
    }

    @Override
    public Players load(Database db, int[] primaryKeys) {
        return loadPlayers(db, primaryKeys);
    }

    public Players loadPlayers(Database db, int[] primaryKeys) {
        Players result;
        // A null database or a null or empty key array gives an empty Players list rather than
        // null.
        if (db != null && primaryKeys != null && primaryKeys.length != 0) {
            result = new Players(primaryKeys.length);
            for (int primaryKey : primaryKeys) {
                PublicPlayer habitat = db.getPlayer(primaryKey);
                // Ids with no player in the database are skipped, so the list can be shorter than
                // the keys: keys {4, 9, 12} with 9 unknown give two players, in key order.
                if (habitat != null) {
                    result.add(habitat);
                }
            }
        } else {
            result = new Players(0);
        }
        return result;
    }

    @Override
    public Class getContentClass() {
        return PublicPlayer.class;
    }
}
