package com.dorrefen.engine.parsing;

/**
 * Marks model and server-data objects that are filled from server responses. It declares no
 * members: each class names its own update methods.
 */
public interface ServerParsable {
}
