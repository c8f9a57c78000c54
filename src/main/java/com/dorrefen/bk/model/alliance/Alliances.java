package com.dorrefen.bk.model.alliance;

import java.util.ArrayList;

public class Alliances extends ArrayList<PublicAlliance> {
    public Alliances() {
    }

    /**
     * The size argument is an initial capacity only; the list starts out empty.
     */
    public Alliances(int size) {
        super(size);
    }

    /**
     * @param allianceId id of the alliance
     * @return the alliance or null if no alliance could be found
     */
    public PublicAlliance getById(int allianceId) {
        // Linear scan, which returns the first match.
        for (PublicAlliance alliance : this) {
            if (alliance.getId() == allianceId) {
                return alliance;
            }
        }
        return null;
    }

    /**
     * Ids are returned in list order.
     */
    public int[] getIds() {
        int[] ids = new int[this.size()];

        for (int i = 0; i < this.size(); i++) {
            ids[i] = this.get(i).getId();
        }

        return ids;
    }
}
