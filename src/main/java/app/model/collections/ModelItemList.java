/*
 * Final, presizable list of model objects with no added behaviour.
 */
package app.model.collections;

public final class ModelItemList extends AbstractModelList {
    public ModelItemList(int size) {
        super(size);
    }
}
