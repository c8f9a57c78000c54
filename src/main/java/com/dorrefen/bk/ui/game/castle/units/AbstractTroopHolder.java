/*
 * Empty abstract base with only a no-argument constructor and no state.
 */
package com.dorrefen.bk.ui.game.castle.units;

public abstract class AbstractTroopHolder {


	public AbstractTroopHolder() {
		super();
  }
}
