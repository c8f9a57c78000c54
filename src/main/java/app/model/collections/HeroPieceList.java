package app.model.collections;

/**
 * Hero pieces, in server order.
 */
public final class HeroPieceList extends AbstractModelList {
    public HeroPieceList(int i) {
        super(i);
    }
}
