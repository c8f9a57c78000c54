package app.model.collections;

import com.dorrefen.bk.model.server.AllianceBuff;

/**
 * The alliance banners of the game data ("AllianceBuff" entries), in server order.
 */
public final class AllianceBuffList extends AbstractModelList {
    public AllianceBuffList(int size) {
        super(size);
    }

    public void insert(AllianceBuff allianceBuff) {
        addObject(allianceBuff);
    }
}
