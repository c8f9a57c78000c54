package app.model.collections;

import com.dorrefen.bk.model.server.HeroPiece;

/**
 * Hero pieces, in server order.
 */
public final class HeroPieceList extends AbstractModelList<HeroPiece> {
    public HeroPieceList(int size) {
        super(size);
    }
}
