/*
 * Building presenter for the gemstone screen that can also add a transactions section for a date
 * and a count.
 */
package com.dorrefen.bk.ui.main.gemstone;

import com.dorrefen.bk.ui.main.playerbuilding.abstraction.PlayerBuildingPresenter;
import com.dorrefen.common.model.BkDeviceDate;

public interface GemstonePresenter extends PlayerBuildingPresenter {

    void addTransactionsSection(BkDeviceDate date, int count);

}
