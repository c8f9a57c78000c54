/*
 * Orders discussions by date in the direction set at construction, and breaks ties by the
 * discussion's text. A null discussion contributes a null date and a null text to the comparison
 * helpers.
 */
package com.dorrefen.bk.model;

import java.util.Comparator;

import app.errors.CompareUtils;

final class DiscussionComparator implements Comparator<BaseDiscussion> {

    private final boolean ascending;

    @Override
    public int compare(final BaseDiscussion lhs, final BaseDiscussion rhs) {
        return compareDiscussions(lhs, rhs);
    }

    private int compareDiscussions(final BaseDiscussion lhs, final BaseDiscussion rhs) {
        int compare = CompareUtils.compareDatesDirected(lhs != null ? lhs.getDate() : null, rhs != null ? rhs.getDate() : null, ascending);
        if (compare == 0) {
            final String lhsTitle = lhs != null ? lhs.getText().toString() : null;
            // The text tie-break passes rhs first and lhs second, the reverse of the date call.
            // With the same flag, the text order therefore runs opposite to the date order.
            compare = CompareUtils.compareStringsDirected(rhs != null ? rhs.getText().toString() : null, lhsTitle, ascending);
        }
        return compare;
    }

    DiscussionComparator(final boolean ascending) {
        this.ascending = ascending;
    }
}
