/*
 * Building view for gemstones with one extra hook to refresh its contents.
 */
package com.dorrefen.bk.ui.main.gemstone;

import com.dorrefen.bk.ui.main.playerbuilding.abstraction.PlayerBuildingView;

public interface GemstoneView extends PlayerBuildingView {

    void refresh();

}
