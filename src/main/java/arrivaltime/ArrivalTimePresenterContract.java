package arrivaltime;

import com.dorrefen.bk.ui.game.castle.map.arrivaltime.base.BaseArrivalTimePresenter2;

/** Contract for presenter which calculates arrival time of units at the desired habitat. */
interface ArrivalTimePresenterContract extends BaseArrivalTimePresenter2 {}
