package com.dorrefen.bk.database;

import com.dorrefen.bk.model.provider.ProviderSession;

import io.reactivex.Maybe;
import io.reactivex.Observable;

/**
 * Player read operations, keyed by a string key or an integer id.
 */
public interface PlayerStore {
    /**
     * Loads a list of all players.
     */
    Maybe loadAll(ProviderSession session);

    /**
     * Loads a single player with the given key.
     */
    Observable loadByKey(String worldKey, ProviderSession session);

    /**
     * Looks up players by numeric id.
     */
    Maybe loadById(int playerId);
}
