package com.dorrefen.bk.database;

import com.dorrefen.bk.model.provider.ProviderSession;

import ve.k_2;
import ve.q_2;

/**
 * Alliance read operations, keyed by a string key or an integer id.
 */
public interface AllianceStore {
    /**
     * Loads a list of all alliances.
     */
    k_2 loadAll(ProviderSession session);

    /**
     * Loads a single alliance with the given key.
     */
    q_2 loadByKey(String allianceKey, ProviderSession session);

    /**
     * Looks up alliances by numeric id.
     */
    k_2 loadById(int allianceId);
}
