/*
 * Empty abstract type that declares no fields, methods or constructors.
 */
package com.dorrefen.bk.ui.game.castle;

public abstract class CastleBase {
}
