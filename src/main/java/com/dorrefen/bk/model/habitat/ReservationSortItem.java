package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.model.PublicPlayer;
import com.dorrefen.common.model.BkDeviceDate;

/**
 * Sort fields of one habitat reservation, read once when the item is made.
 */
class ReservationSortItem {
    final HabitatReservation reservation;
    final BkDeviceDate date;
    final HabitatReservation.Type type;
    final boolean preferred;
    final PublicPlayer player;

    ReservationSortItem(HabitatReservation reservation) {
        this.reservation = reservation;
        this.date = reservation.getBeginDate();
        this.type = reservation.getType();
        // A clashing request is listed before the other requests, as in ReservationList.SortKey.
        this.preferred = reservation.isClashing();
        this.player = reservation.getPlayer();
    }
}
