/*
 * Declares an empty abstract class with no fields, methods or constructors.
 */
package com.dorrefen.bk.model.server;

public abstract class ModelMarker {

}
