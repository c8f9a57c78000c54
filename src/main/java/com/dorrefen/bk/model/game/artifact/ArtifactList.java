/*
 * Typed ModelObjectList of ArtifactBase entries, with a default constructor and one that presets
 * capacity.
 */
package com.dorrefen.bk.model.game.artifact;

import com.dorrefen.bk.model.game.ModelObjectList;

public class ArtifactList extends ModelObjectList<ArtifactBase> {
    public ArtifactList() {
        super();
    }

    public ArtifactList(int capacity) {
        super(capacity);
    }
}
