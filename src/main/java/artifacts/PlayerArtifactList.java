/*
 * Keeps player artifacts in insertion order, plus a map from an artifact key to its entry. find is
 * a single hash lookup, while sort reorders only the list and leaves the map untouched.
 */
package artifacts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerArtifactList {

    private static final Comparator COMPARATOR = (Comparator<PlayerArtifact>) (e1, e2) -> compareOccurrence(e1, e2);

    private Map lookup = new HashMap();
    private final List items;


    public PlayerArtifactList(int size) {
        items = new ArrayList(size);
    }

    /**
     * Higher occurrenceType sorts first, so an entry of type 2 comes before one of type 1. Within
     * one type the compareTo result is negated, so the later expiration date comes first.
     */
    private static int compareOccurrence(PlayerArtifact e1, PlayerArtifact e2) {
        if (e1.getArtifact().occurrenceType == e2.getArtifact().occurrenceType) {
            return e1.getExpirationDate().compareTo(e2.getExpirationDate()) * -1;
        } else if (e1.getArtifact().occurrenceType > e2.getArtifact().occurrenceType) {
            return -1;
        } else {
            return 1;
        }
    }

    public void add(PlayerArtifact artifact) {
        items.add(artifact);
        // Keyed by the artifact's type and target, the pair find() is asked with.
        if (artifact.getArtifact() != null) {
            // A second artifact with the same key replaces the map entry, but both stay in items.
            // An entry without an artifact is listed but can't be found.
            lookup.put(ArtifactKeys.key(artifact.getArtifact().type, artifact.getArtifact().target), artifact);
        }
    }

    public PlayerArtifact find(int artifactID, int representationID) {
        // Returns null when no entry was added under that key.
        return (PlayerArtifact) lookup.get(ArtifactKeys.key(artifactID, representationID));
    }

    public int size() {
        return items.size();
    }

    public void sort() {
        Collections.sort(items, COMPARATOR);
    }
}
