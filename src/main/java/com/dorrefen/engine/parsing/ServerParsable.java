package com.dorrefen.engine.parsing;

/**
 * A model object that takes its state from a server answer. Each model applies the answer through
 * its own update methods; this type only marks them and the server data they are handed.
 */
public interface ServerParsable {
}
