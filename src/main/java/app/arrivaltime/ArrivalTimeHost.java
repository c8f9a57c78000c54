/*
 * Marker interface that adds nothing to BaseArrivalTimeView.
 */
package app.arrivaltime;

import com.dorrefen.bk.ui.game.castle.map.arrivaltime.base.BaseArrivalTimeView;

public interface ArrivalTimeHost extends BaseArrivalTimeView {
}
