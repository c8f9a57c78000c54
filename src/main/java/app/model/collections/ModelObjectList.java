/*
 * Final, presizable list of model objects with no added behaviour.
 */
package app.model.collections;

public final class ModelObjectList extends AbstractModelList {
    public ModelObjectList(int size) {
        super(size);
    }
}
