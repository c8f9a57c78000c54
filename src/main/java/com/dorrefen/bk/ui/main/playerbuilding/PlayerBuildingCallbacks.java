/*
 * Interface that adds nothing to PlayerBuildingView's methods.
 */
package com.dorrefen.bk.ui.main.playerbuilding;

import com.dorrefen.bk.ui.main.playerbuilding.abstraction.PlayerBuildingView;

public interface PlayerBuildingCallbacks extends PlayerBuildingView{
}
