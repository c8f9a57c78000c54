package org.onepf.oms;

/**
 * Stand-in for OpenIAB's Appstore (the app-store billing library is not served and app-store
 * billing is not rebuilt here). It only names a store for IabHelper; no store is ever connected.
 */
public interface Appstore {
}
