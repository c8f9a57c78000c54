package com.dorrefen.bk.database;

import com.dorrefen.bk.model.provider.ProviderSession;

import io.reactivex.Maybe;
import io.reactivex.Observable;

/**
 * Alliance read operations, keyed by a string key or an integer id.
 */
public interface AllianceStore {
    /**
     * Loads a list of all alliances.
     */
    Maybe loadAll(ProviderSession session);

    /**
     * Loads a single alliance with the given key.
     */
    Observable loadByKey(String allianceKey, ProviderSession session);

    /**
     * Looks up alliances by numeric id.
     */
    Maybe loadById(int allianceId);
}
