package app.model.collections;

/**
 * Game resources (the kinds of resource), in server order.
 */
public final class GameResourceList extends AbstractModelList {
    public GameResourceList(int size) {
        super(size);
    }
}
