/*
 * Final, presizable list of model objects with no added behaviour.
 */
package app.model.collections;

public final class ModelTargetList extends AbstractModelList {
    public ModelTargetList(int size) {
        super(size);
    }
}
