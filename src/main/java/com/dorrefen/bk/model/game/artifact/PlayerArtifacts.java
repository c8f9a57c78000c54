/*
 * Vector of the player's artifacts, with lookups by type and level and by slot position, a sort by
 * rank and then expiration, and a cache of combined magic effects. calculateMagicEffects must run
 * before getMagicEffects or getMagicEffect return anything, because the map starts empty and is
 * replaced only there. It builds one Artifact per definition in the session, gathers the owned
 * artifacts that match it, and picks a pattern multiplier from the sum of their positions. The
 * lookups, the sort and the effect calculation read getArtifact() and assume each element already
 * has its ArtifactBase resolved.
 */
package com.dorrefen.bk.model.game.artifact;

import com.dorrefen.bk.model.server.ArtifactPattern;

import com.dorrefen.bk.model.server.Artifact;

import app.support.GameSession;
import com.dorrefen.bk.ui.view.ArtifactPositions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class PlayerArtifacts extends Vector<PlayerArtifact> {

    /**
     * Higher rank sorts first; within equal rank, negating compareTo puts later expiration dates
     * first. Example: ranks 3 and 1 give -1, so the rank 3 artifact comes before the rank 1
     * artifact.
     */
    private final Comparator<PlayerArtifact> mPlayerArtifactComparator = new Comparator<PlayerArtifact>() {
        @Override
        public int compare(PlayerArtifact playerArtifact, PlayerArtifact playerArtifact1) {
            return playerArtifact.getArtifact().rank == playerArtifact1.getArtifact().rank
                    /*is equals*/ ? playerArtifact.getExpirationDate().compareTo(playerArtifact1.getExpirationDate()) * -1
                    /*is not equals*/ : playerArtifact.getArtifact().rank > playerArtifact1.getArtifact().rank
                    /*is superior to*/ ? -1
                    /*isn't superior to*/ : 1;
        }
    };

    /**
     * Keyed by Artifact.getKey(); calculateMagicEffects replaces it as a whole instead of changing
     * it in place.
     */
    private Map<String, Artifact> mMagicEffects = new HashMap<String, Artifact>();

    public PlayerArtifacts() {
        super();
    }

    public PlayerArtifacts(int capacity) {
        super(capacity);
    }

    /**
     * criteria[0] must equal the artifact type, and criteria[1] the level, where -1 accepts any
     * level; the array needs at least two entries. Returns a new list, which is empty when nothing
     * matches.
     */
    public List<PlayerArtifact> findMatching(int[] criteria) { //Type, Level
        List<PlayerArtifact> matching = new ArrayList<PlayerArtifact>();
        for (PlayerArtifact artifact : this) {
            if (criteria[0] == artifact.getArtifact().type) {
                if (criteria[1] == -1 || criteria[1] == artifact.getArtifact().level) {
                    matching.add(artifact);
                }
            }
        }
        return matching;
    }

    /**
     * Returns the first element at that slot, or null when no element has that position.
     */
    public PlayerArtifact findByPosition(int position) {
        for (PlayerArtifact artifact : this) {
            if (artifact.getPosition() == position) {
                return artifact;
            }
        }
        return null;
    }

    /**
     * Each definition gets a fresh Artifact, so an effect never carries matches over from an
     * earlier call.
     */
    public void calculateMagicEffects(GameSession context) {
        Map<String, Artifact> magicEffects = new HashMap<String, Artifact>();
        for (ArtifactDefinition definition : context.artifactDefinitions.values()) {
            Artifact effect = new Artifact(context, definition.getType(), definition.getLevel());
            effect.setDefinition(definition);
            // the sum of the occupied positions identifies the pattern
            int patternValue = 0;
            // With positions in the outer loop, matches are added in ArtifactPositions order, and
            // an artifact whose position is not listed there never contributes.
            for (int[] data : ArtifactPositions.positions) {
                for (PlayerArtifact artifact : this) {
                    if (artifact.getPosition() == data[2]) {
                        if (definition.getType() == artifact.getArtifact().type && definition.getLevel() == artifact.getArtifact().level) {
                            effect.addMagicId(artifact.getArtifact().magicId);
                            effect.addArtifact(artifact);
                            // Example: matching artifacts at positions 2 and 8 give a patternValue
                            // of 10, which is then looked up as a pattern primary key.
                            patternValue += data[2];
                        }
                    }
                }
            }

            // With no matching artifacts or no pattern of that key, the multiplier stays 1 and no
            // pattern is set.
            double patternMultiplyer = 1;
            if (patternValue > 0) {
                for (ArtifactPattern pattern : context.game.data.artifactPatternList) {
                    if (pattern.primaryKey == patternValue) {
                        patternMultiplyer = pattern.multiplier;
                        effect.setPattern(pattern);
                        break;
                    }
                }
            }

            effect.setMultiplier(patternMultiplyer);
            // Effects whose value is zero are dropped, and if two definitions produce the same key
            // the first one is kept.
            if (effect.getValue() != 0) {
                if (!magicEffects.containsKey(effect.getKey())) {
                    magicEffects.put(effect.getKey(), effect);
                }
            }
        }
        // The previous map is discarded only after the new one is fully built.
        this.mMagicEffects = magicEffects;
    }

    /**
     * Returns the values of the current map; a later recalculation swaps in a new map, which this
     * collection does not follow.
     */
    public Collection<Artifact> getMagicEffects() {
        return this.mMagicEffects.values();
    }

    public Artifact getMagicEffect(int type, int level) {
        return mMagicEffects.get(Artifact.keyFor(type, level));
    }

    /**
     * Synchronized on this Vector's monitor, the same lock that Vector's own methods use, so the
     * sort does not interleave with them.
     */
    public synchronized void sortArtifacts(){
        Collections.sort(this,mPlayerArtifactComparator);
    }
}
