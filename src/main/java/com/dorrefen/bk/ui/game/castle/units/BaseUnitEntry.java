/*
 * Empty abstract base class whose only member is a public no-argument constructor.
 */
package com.dorrefen.bk.ui.game.castle.units;

public abstract class BaseUnitEntry {


	public BaseUnitEntry() {
		super();
  }

}
