package arrivaltime;

import com.dorrefen.bk.ui.game.castle.map.arrivaltime.base.BaseArrivalTimeView;

/** Contract for view which displays arrival time of units at the desired habitat. */
interface ArrivalTimeViewContract extends BaseArrivalTimeView {}
