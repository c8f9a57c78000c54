/*
 * A thin AbstractModelList subclass that only forwards its initial size to the parent.
 */
package artifacts;

import app.model.collections.AbstractModelList;

public class ArtifactList extends AbstractModelList {

    public ArtifactList(int size) {
        super(size);
    }
}
