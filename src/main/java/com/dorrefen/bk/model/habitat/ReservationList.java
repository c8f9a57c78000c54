/*
 * Holds reservation entries and builds new, sorted lists from them: filterByHabitat keeps one
 * habitat's entries in default order, and filterAndSort keeps entries by ownership and sorts them
 * by date, name or status. Sorting runs on SortKey snapshots that read each entry's date, status,
 * clash flag and player once, so comparisons do not go back to the entry's providers. Every order
 * breaks ties with compareStatusThenClash. filterAndSort also saves the chosen option in the
 * default preferences, which getFilterOption reads back.
 */
package com.dorrefen.bk.model.habitat;

import com.dorrefen.bk.ext.ResourceManager;
import com.dorrefen.bk.model.Player;
import com.dorrefen.bk.model.Session;
import com.dorrefen.common.model.BkDeviceDate;


import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class ReservationList implements Iterable<ReservationEntry> {

    /**
     * Orders by ascending reservation date, then by status and clash; filterByHabitat uses it.
     */
    private static final Comparator<SortKey> DEFAULT_COMPARATOR = new Comparator<SortKey>() {
        @Override
        public int compare(SortKey o1, SortKey o2) {
            return compareDefault(o1, o2);
        }
    };
    private final List<ReservationEntry> reservations;

    public ReservationList(int capacity) {
        reservations = new ArrayList<>(capacity);
    }

    /**
     * When both keys have status 0, a clashing one sorts first; otherwise, or if the clash flags
     * match, the lower status sorts first. For example, two status 0 keys with clash true and
     * false give -1, and status 2 against status 1 gives a positive value.
     */
    protected static int compareStatusThenClash(SortKey o1, SortKey o2) {
        int result = 0;
        int status = o1.status;
        if (status == 0 && status == o2.status) {
            if (o1.hasClash != o2.hasClash) {
                result = o1.hasClash ? -1 : 1;
            }
        }
        if (result == 0) {
            result = Integer.compare(status, o2.status);
        }
        return result;
    }

    /**
     * Direction flips only the name order; equal names fall back to the status and clash order,
     * which stays ascending. In descending order, names A and B give a positive result, so B sorts
     * first.
     */
    private static int compareByName(boolean ascending, SortKey o1, SortKey o2) {
        int result = 0;
        result = o1.building.getName().compareTo(o2.building.getName());
        if (result == 0) {
            result = compareStatusThenClash(o1, o2);
        } else {
            result *= ascending ? 1 : -1;
        }
        return result;
    }

    /**
     * Follows the same pattern as compareByName, keyed on the reservation date.
     */
    private static int compareByDate(boolean ascending, SortKey o1, SortKey o2) {
        int result = 0;
        result = o1.date.compareTo(o2.date);
        if (result == 0) {
            result = compareStatusThenClash(o1, o2);
        } else {
            result *= ascending ? 1 : -1;
        }
        return result;
    }

    /**
     * Unlike the others, direction flips the whole status and clash order, so descending order
     * puts higher statuses and clashing requests last.
     */
    private static int compareByStatusDirection(boolean ascending, SortKey o1, SortKey o2) {
        int result = 0;
        result = compareStatusThenClash(o1, o2);
        result *= ascending ? 1 : -1;
        return result;
    }

    private static int compareDefault(SortKey o1, SortKey o2) {
        int result = 0;
        result = o1.date.compareTo(o2.date);
        if (result == 0) {
            result = compareStatusThenClash(o1, o2);
        }
        return result;
    }

    /**
     * Null entries are skipped, and the result is sized to the number of matches.
     */
    public ReservationList filterByHabitat(int habitatId) {
        List<SortKey> tmpReservations = new ArrayList<>();
        for (ReservationEntry reservationEntry : reservations) {
            if (reservationEntry != null) {
                if (reservationEntry.getHabitat().getId2() == habitatId) {
                    tmpReservations.add(new SortKey(reservationEntry));
                }
            }
        }

        Collections.sort(tmpReservations, DEFAULT_COMPARATOR);

        ReservationList reservationList = new ReservationList(tmpReservations.size());
        for (SortKey key : tmpReservations) {
            reservationList.add(key.reservation);
        }
        return reservationList;
    }

    /**
     * Options 0 and 1 keep every entry for a player who can see reservations, and only the
     * player's own entries otherwise; option 2 keeps only own entries. Any other option collects
     * nothing, leaves the comparator null and returns an empty list.
     */
    public ReservationList filterAndSort(Session session, final int option, final boolean ascending) {
        List<SortKey> tmpReservations = new ArrayList<>();
        final boolean superAdmin = session.isConnected() && session.getPlayer().canSeeReservations();
        // Without a connection the id is -1 and superAdmin is false.
        final int id = session.isConnected() ? session.getPlayer().getId() : -1;

        Comparator<SortKey> comparator = null;

        switch (option) {
            case 1: // by name
                for (ReservationEntry reservation : reservations) {
                    if (superAdmin || reservation.getPlayerBuilding().getId() == id) {
                        tmpReservations.add(new SortKey(reservation));
                    }
                }
                comparator = new Comparator<SortKey>() {
                    @Override
                    public int compare(SortKey o1, SortKey o2) {
                        return compareByName(ascending, o1, o2);
                    }
                };
                break;
            case 2: // by status, own reservations only
                for (ReservationEntry reservation : reservations) {
                    if (reservation.getPlayerBuilding().getId() == id) {
                        tmpReservations.add(new SortKey(reservation));
                    }
                }
                comparator = new Comparator<SortKey>() {
                    @Override
                    public int compare(SortKey o1, SortKey o2) {
                        return compareByStatusDirection(ascending, o1, o2);
                    }
                };
                break;
            case 0: // by date
                for (ReservationEntry reservation : reservations) {
                    if (superAdmin || reservation.getPlayerBuilding().getId() == id) {
                        tmpReservations.add(new SortKey(reservation));
                    }
                }
                comparator = new Comparator<SortKey>() {
                    @Override
                    public int compare(SortKey o1, SortKey o2) {
                        return compareByDate(ascending, o1, o2);
                    }
                };
                break;
        }

        // The option is saved before sorting, even when it is not recognized.
        setFilterOption(option);
        Collections.sort(tmpReservations, comparator);

        ReservationList reservationList = new ReservationList(tmpReservations.size());
        for (SortKey key : tmpReservations) {
            reservationList.add(key.reservation);
        }
        return reservationList;
    }

    public static int getFilterOption() {
        ResourceManager resourceManager = ResourceManager.getInstance();
        // Defaults to 2, the status order, when no option has been saved.
        return resourceManager.getDefaultPreferences().getInt("PREF_CASTLE_RESERVATIONS_FILTER_OPTION", 2);
    }

    public static void setFilterOption(int option) {
        ResourceManager resourceManager = ResourceManager.getInstance();
        // apply stores the value without waiting for the write to finish.
        resourceManager.getDefaultPreferences().edit().putInt("PREF_CASTLE_RESERVATIONS_FILTER_OPTION", option).apply();
    }

    /**
     * Entries are not checked for null; filterByHabitat skips null ones.
     */
    public void add(ReservationEntry reservationEntry) {
        reservations.add(reservationEntry);
    }

    @Override
    public Iterator<ReservationEntry> iterator() {
        return reservations.iterator();
    }

    public ReservationEntry get(int index) {
        return reservations.get(index);
    }

    public int size() {
        return reservations.size();
    }

    /**
     * Captures the fields compared during sorting once, when the key is built; building is the
     * player returned by getPlayerBuilding.
     */
    protected static class SortKey {
        public final ReservationEntry reservation;
        public final BkDeviceDate date;
        public final int status;
        public final boolean hasClash;
        public final Player building;

        protected SortKey(ReservationEntry sourceReservation) {
            reservation = sourceReservation;
            date = sourceReservation.getReservationDate();
            status = sourceReservation.getStatus();
            hasClash = sourceReservation.hasClash();
            building = sourceReservation.getPlayerBuilding();
        }
    }
}
