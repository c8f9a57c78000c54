/*
 * Holds one player's artifact entry and refreshes it from a server record. update copies the
 * record over, but keeps the old id, position and artifact when the record leaves them unset. It
 * resolves the artifact id against the session's game-state artifact list.
 */
package artifacts;

import com.dorrefen.bk.model.server.Artifact;
import com.dorrefen.bk.model.server.BkServerPlayerArtifact;

import app.log.Logger;

public class PlayerArtifact {

    private String identifier;
    private com.dorrefen.common.model.BkDeviceDate expirationDate;
    private com.dorrefen.common.model.BkDeviceDate insertionDate;
    private int position;
    private Artifact artifact;

    public void update(BkServerPlayerArtifact artifact) {
        if (artifact.id != null) {
            identifier = artifact.id;
        }
        // Both dates are overwritten on every update, even with null.
        expirationDate = artifact.expirationDate;
        insertionDate = artifact.insertionDate;
        if (artifact.position >= 0) {
            position = artifact.position;
        }
        if (artifact.artifactID > 0) {
            Artifact localArtifact = (Artifact) com.dorrefen.bk.model.GameSession2.getInstance().getGameState().artifacts.findById(artifact.artifactID);
            if (localArtifact != null) {
                this.artifact = localArtifact;
            } else {
                Logger.withTag("PlayerArtifact").logWarning("Artifact: " + artifact.artifactID + " was not found");
            }
        }
    }

    public Artifact getArtifact() {
        return artifact;
    }

    public com.dorrefen.common.model.BkDeviceDate getExpirationDate() {
        return expirationDate;
    }
}
