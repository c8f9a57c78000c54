/*
 * Declares one check: whether a session accepts values of a given class.
 */
package com.dorrefen.bk.model.provider;

public interface ProviderSession {
    boolean accepts(Class clazz);
}
