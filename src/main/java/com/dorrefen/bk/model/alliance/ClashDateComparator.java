/*
 * Orders alliance clashes by ascending event date, for use in sorting.
 */
package com.dorrefen.bk.model.alliance;

import app.log.Logger;

import java.util.Comparator;

final class ClashDateComparator implements Comparator {
    @Override
    public int compare(Object arg0, Object arg1) {
        return compareDates((AllianceClash) arg0, (AllianceClash) arg1);
    }

    public int compareDates(AllianceClash arg0, AllianceClash arg1) {
        int result;
        try {
            result = arg0.getEventDate().compareTo(arg1.getEventDate());

        } catch (Exception e) {
            result = 0;
            Logger.error("AllianceClash", e.getMessage(), e);
        }
        return result;
    }
}
