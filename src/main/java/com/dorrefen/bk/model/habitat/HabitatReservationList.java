/*
 * A list of habitat reservations whose filter methods return new, sorted lists and leave this list
 * unchanged. Each method wraps the kept reservations in ReservationSortItem objects, whose date,
 * type, player and preferred fields the comparators read. It then sorts them and copies the
 * reservations into a result sized to fit. compareByStatus is the shared tie-breaker for all three
 * orderings.
 */
package com.dorrefen.bk.model.habitat;

import app.support.GameSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Current habitat reservations.
 */

public class HabitatReservationList extends ArrayList<HabitatReservation> {
    /**
     * Returns the daysBetween value of the two dates as the comparison result, so reservations on
     * the same day fall through to compareByStatus.
     */
    private static final Comparator<ReservationSortItem> BY_DATE = new Comparator<ReservationSortItem>() {
        public int compare(ReservationSortItem lhs, ReservationSortItem rhs) {
            int result = lhs.date.daysBetween(rhs.date);

            return result == 0 ? compareByStatus(lhs, rhs) : result;
        }
    };
    private static final Comparator<ReservationSortItem> BY_OWNER = new Comparator<ReservationSortItem>() {
        public int compare(ReservationSortItem lhs, ReservationSortItem rhs) {
            return compareByStatus(lhs, rhs);
        }
    };

    public HabitatReservationList(int capacity) {
        super(capacity);
    }

    protected static int compareByStatus(ReservationSortItem lhs, ReservationSortItem rhs) {
        // When both items are REQUESTED and only one is preferred, the preferred one sorts first
        // (lhs preferred gives -1). Otherwise items sort by type id: REQUESTED (0) before ACCEPTED
        // (1) before DECLINED (2).
        if (HabitatReservation.Type.REQUESTED.equals(lhs.type) && lhs.type == rhs.type && lhs.preferred != rhs.preferred) {
            return lhs.preferred ? -1 : 1;
        } else {
            return Integer.compare(lhs.type.id, rhs.type.id);
        }
    }

    /**
     * DATE and PLAYER keep every reservation, and OWN keeps those whose linked player has the
     * session player's id. Any other value, including null, matches no branch and yields an empty
     * list.
     */
    public HabitatReservationList filter(final GameSession context, FilterType filterType) {
        final List<ReservationSortItem> list = new ArrayList<>();
        if (FilterType.DATE.equals(filterType) || FilterType.PLAYER.equals(filterType)) {
            for (HabitatReservation reservation:this) {
                list.add(new ReservationSortItem(reservation));
            }
        } else if (FilterType.OWN.equals(filterType)) {
            final int ownPlayerId = context.session.getPlayer().getId();
            for (HabitatReservation reservation:this) {
                if (reservation.getPlayer().getId() == ownPlayerId) {
                    list.add(new ReservationSortItem(reservation));
                }
            }
        }
        if (FilterType.DATE.equals(filterType)) {
            Collections.sort(list, BY_DATE);
        } else if (FilterType.OWN.equals(filterType)) {
            Collections.sort(list, BY_OWNER);
        } else if (FilterType.PLAYER.equals(filterType)) {
            // Built on each call because it captures the session to resolve nicknames. Equal
            // nicknames fall back to compareByStatus.
            Collections.sort(list, new Comparator<ReservationSortItem>() {
                public int compare(ReservationSortItem lhs, ReservationSortItem rhs) {
                    int result = lhs.player.getNickname(context).compareTo(rhs.player.getNickname(context));

                    return result == 0 ? HabitatReservationList.compareByStatus(lhs, rhs) : result;
                }
            });
        }

        HabitatReservationList result = new HabitatReservationList(list.size());
        for (ReservationSortItem s:list) {
            result.add(s.reservation);
        }

        return result;
    }

    /**
     * Filters habitat reservations by habitat id
     */
    public HabitatReservationList filterByHabitat(int habitatId) {
        // Matches on the linked habitat's getId2 value, then applies the same date-then-status
        // order as the DATE filter.
        final List<ReservationSortItem> list = new ArrayList<>();
        for (HabitatReservation reservation:this) {
            if (reservation.getHabitat().getId2() == habitatId) {
                list.add(new ReservationSortItem(reservation));
            }
        }
        Collections.sort(list, BY_DATE);

        HabitatReservationList result = new HabitatReservationList(list.size());
        for (ReservationSortItem s:list) {
            result.add(s.reservation);
        }

        return result;
    }

    public int[] toIds() {
        // Ids follow the current list order; an empty list gives an empty array.
        int[] ids = new int[size()];
        for (int i = 0; i < size(); i++) {
            ids[i] = get(i).getReservationId();
        }
        return ids;
    }

    public static enum FilterType {
        DATE, PLAYER, OWN
    }
}
