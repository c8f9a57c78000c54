package com.dorrefen.bk.database;

import com.dorrefen.bk.model.provider.ProviderSession;

import ve.k_2;
import ve.q_2;

/**
 * Player read operations, keyed by a string key or an integer id.
 */
public interface PlayerStore {
    /**
     * Loads a list of all players.
     */
    k_2 loadAll(ProviderSession session);

    /**
     * Loads a single player with the given key.
     */
    q_2 loadByKey(String worldKey, ProviderSession session);

    /**
     * Looks up players by numeric id.
     */
    k_2 loadById(int playerId);
}
