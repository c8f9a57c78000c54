/*
 * Holds one artifact owned by the player, filled in by updateFromServer from a ServerArtifact: the
 * id, the expiration and insertion dates converted with the server's time zone, the slot position,
 * and the ArtifactBase looked up by id in the session's artifact list. A field is overwritten only
 * when the incoming value is present, so partial updates keep earlier values. getPositionData maps
 * the stored position to its entry in ArtifactPositions.positions.
 */
package com.dorrefen.bk.model.game.artifact;

import com.dorrefen.bk.model.server.Artifact;

import com.dorrefen.common.model.BkDeviceDate;
import com.dorrefen.bk.ui.view.ArtifactPositions;
import app.log.Logger;
import com.dorrefen.engine.parsing.ServerParsable;

import java.io.Serializable;

/**
 * The player artifact is a mix of the server artifact and the client artifact.
 * It is sent with informations of expiration and insertion dates, the position
 * and the id of the specific artifact type. Represents a single artifact
 * instance of the player.
 */
public class PlayerArtifact implements ServerParsable, Serializable {
    private String mId;
    private BkDeviceDate mExpirationDate;

    private int mPosition;
    private ArtifactBase mArtifact;
    private BkDeviceDate mInsertionDate;

    /**
     * Linear scan that returns the first entry whose index 2 equals mPosition, or a fresh {0, 0,
     * 0} when none matches, so callers never receive null.
     */
    public int[] getPositionData() {
        // the position of each entry is stored at index 2
        for (int[] data : ArtifactPositions.positions) {
            if (data[2] == mPosition)
                return data;
        }

        return new int[]{0, 0, 0};
    }

    @Override
    public void updateFromServer(ServerParsable parsable) {
        // Any other parsable type is ignored and leaves the object unchanged.
        if (parsable instanceof com.dorrefen.bk.model.server.ServerArtifact) {
            com.dorrefen.bk.model.server.ServerArtifact preArtifact = (com.dorrefen.bk.model.server.ServerArtifact) parsable;
            if (preArtifact.id != null) {
                this.mId = preArtifact.id;
            }
            if (preArtifact.expirationDate != null) {
                // The dates are rebuilt from epoch millis adjusted by the server-supplied time
                // zone, instead of keeping the parsed Date.
                mExpirationDate = BkDeviceDate.fromMillisAdjusted(preArtifact.expirationDate.getTime(), preArtifact.timeZone);
            }
            if (preArtifact.insertionDate != null) {
                mInsertionDate = BkDeviceDate.fromMillisAdjusted(preArtifact.insertionDate.getTime(), preArtifact.timeZone);
            }
            // A negative position counts as absent, so position 0 is a valid value that does get
            // stored.
            if (preArtifact.position >= 0) {
                mPosition = preArtifact.position;
            }
            // An artifact id of 0 or below means no reference; an unknown id is only logged at
            // debug level and leaves any previous mArtifact in place.
            if (preArtifact.artifactId > 0) {
                ArtifactBase master = preArtifact.context.artifactList.findByPrimaryKey(preArtifact.artifactId);
                if (master != null) {
                    mArtifact = master;
                } else {
                    Logger.d(PlayerArtifact.class.getName(), "Artifact: " + preArtifact.artifactId + " was not found");
                }
            }
        }
    }

    public PlayerArtifact() {
    }

    /**
     * Shallow copy: the dates and the ArtifactBase are the same instances as in the source.
     */
    public PlayerArtifact(PlayerArtifact parArtifact) {
        this.mId = parArtifact.mId;
        this.mExpirationDate = parArtifact.mExpirationDate;
        this.mInsertionDate = parArtifact.mInsertionDate;
        this.mPosition = parArtifact.mPosition;
        this.mArtifact = parArtifact.mArtifact;
    }

    public String getId() {
        return mId;
    }

    public BkDeviceDate getExpirationDate() {
        return mExpirationDate;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * Changes only the slot; getPositionData and PlayerArtifacts.findByPosition then resolve
     * against the new value.
     */
    public void setPosition(int position) {
        this.mPosition = position;
    }

    public ArtifactBase getArtifact() {
        return mArtifact;
    }
}
