/*
 * Declares an abstract class with no members; nothing here runs at all.
 */
package com.dorrefen.bk.util.game;

public abstract class GameEventUtils {

}
