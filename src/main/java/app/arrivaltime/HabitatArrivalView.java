/*
 * Extends BaseArrivalTimePresenter2 with one call that shows a public habitat's arrival, given
 * session, default units, title and start time.
 */
package app.arrivaltime;

import com.dorrefen.bk.model.Session;
import com.dorrefen.bk.model.habitat.PublicHabitat;
import com.dorrefen.bk.ui.game.castle.map.arrivaltime.base.BaseArrivalTimePresenter2;

import app.model.collections.UnitList;

public interface HabitatArrivalView extends BaseArrivalTimePresenter2 {

    void showHabitatArrival(PublicHabitat habitat, Session session, UnitList defaultUnits, String title,
                            long startTime);
}
