/*
 * A thin AbstractModelList subclass that only forwards its initial size to the parent.
 */
package artifacts;

import app.model.collections.AbstractModelList;

public class ArtifactPatternList extends AbstractModelList {

    public ArtifactPatternList(int size) {
        super(size);
    }
}
