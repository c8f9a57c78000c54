/*
 * Sorts sharings by the partner alliance's relation to the owning alliance, with the highest
 * relation value first.
 */
package com.dorrefen.bk.model.alliance;

import java.util.Comparator;

/**
 * Compares two Sharings by comparing relation between the alliance and players' alliance
 */
class SharingComparator implements Comparator {
    final SharingListProvider owner;

    SharingComparator(SharingListProvider sharingListProvider) {
        owner = sharingListProvider;
    }

    @Override
    public int compare(Object arg0, Object arg1) {
        return compareBySharingRelation((AllianceSharing) arg0, (AllianceSharing) arg1);
    }

    public int compareBySharingRelation(AllianceSharing arg0, AllianceSharing arg1) {
        // If the sharing's source is not the owning alliance, the source is the partner; otherwise
        // the destination is.
        PublicAlliance ally0 = (arg0.getSourceId() != owner.owner.getId()) ? arg0.getSource() : arg0.getDestination();
        PublicAlliance ally1 = (arg1.getSourceId() != owner.owner.getId()) ? arg1.getSource() : arg1.getDestination();

        // Comparing ally1 against ally0 reverses the natural order, so with relations 3 and 1 the
        // sharing with 3 comes first.
        return ((Integer) ally1.getRelationTo(owner.owner)).compareTo(ally0.getRelationTo(owner.owner));
    }
}
