/*
 * Declares an empty abstract class with no fields, constructors or methods.
 */
package com.dorrefen.bk.ui.main.gameoptions;

public abstract class GameOptionsStubFourteen {
}
