/*
 * Typed ModelObjectList of ArtifactPattern entries; the empty no-argument constructor implicitly
 * calls the superclass's no-argument constructor.
 */
package com.dorrefen.bk.model.game.artifact;

import com.dorrefen.bk.model.server.ArtifactPattern;

import com.dorrefen.bk.model.game.ModelObjectList;

public class ArtifactPatternList extends ModelObjectList<ArtifactPattern> {
    public ArtifactPatternList(int capacity) {
        super(capacity);
    }

    public ArtifactPatternList() {
    }
}
