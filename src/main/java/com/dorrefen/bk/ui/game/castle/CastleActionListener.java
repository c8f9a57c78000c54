/*
 * Adds no members, so implementers need only ViewLifecycle's methods.
 */
package com.dorrefen.bk.ui.game.castle;

import app.view.lifecycle.ViewLifecycle;

public interface CastleActionListener extends ViewLifecycle {

}
