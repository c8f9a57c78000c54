/*
 * Two recall requests, each given habitat ids and unit codes as int arrays and reporting its
 * outcome through a ResultCallback.
 */
package com.dorrefen.bk.ui.game.castle.massaction.recall;

import app.callback2.ResultCallback;
import app.net.parse.RxNetHandlerFactory;

public interface RecallService {
    void recallUnits(RxNetHandlerFactory netHandlerFactory, int[] habitatIds, int[] unitCodes,
                     ResultCallback callback);

    void recallUnitsFromHabitats(RxNetHandlerFactory netHandlerFactory, int[] habitatIds, int[] unitCodes,
                                 ResultCallback callback);
}
