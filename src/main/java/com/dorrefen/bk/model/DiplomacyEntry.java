/*
 * A diplomacy relation to another alliance, filled in two steps. loadFromServer copies the id,
 * relationship and target alliance id from the server object. Then resolveAlliance looks that
 * target up in the Database and derives the name, rank and status from it. The getters return
 * whatever those steps have set so far.
 */
package com.dorrefen.bk.model;

import com.dorrefen.bk.model.alliance.Alliance;
import com.dorrefen.bk.model.server.BkServerDiplomacy;

public class DiplomacyEntry implements Diplomacy {
    private String diplomacyId;
    private String allianceName;
    private int targetAllianceId;
    private int relationship;
    private int status;
    private int rank;

    public DiplomacyEntry() {
        this.status = 0;
    }

    /**
     * Sets only the id, relationship and target. The name stays null, and rank and status keep
     * their values, until resolveAlliance runs.
     */
    public void loadFromServer(BkServerDiplomacy diplomacy) {
        this.diplomacyId = diplomacy.id;
        this.relationship = diplomacy.relationship;
        this.targetAllianceId = diplomacy.targetAlliance;
    }

    /**
     * Must run after loadFromServer, because it reads targetAllianceId.
     */
    public void resolveAlliance(Database db) {
        Alliance alliance = db.getAlliance(targetAllianceId);
        // When the alliance is missing, the diplomacy id string becomes the displayed name.
        allianceName = alliance != null ? alliance.getName() : diplomacyId;
        // Rank holds the alliance's points. For example, an alliance with 1200 points and 30
        // members gives rank 1200 and status 30.
        rank = alliance != null ? alliance.getPoints() : 0;
        // Status holds the member count, or 0 when the alliance is unknown.
        status = alliance != null ? alliance.getMemberCount() : 0;
    }

    @Override
    public int getRank() {
        return this.rank;
    }

    @Override
    public int getTargetAllianceId() {
        return this.targetAllianceId;
    }

    @Override
    public int getRelationship() {
        return this.relationship;
    }

    @Override
    public int getStatus() {
        return this.status;
    }

    @Override
    public String getName() {
        return this.allianceName;
    }
}
