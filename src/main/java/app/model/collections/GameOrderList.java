package app.model.collections;

/**
 * Game orders, in server order.
 */
public final class GameOrderList extends AbstractModelList {
    public GameOrderList(int size) {
        super(size);
    }
}
