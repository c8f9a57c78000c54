/*
 * Holds Buff entries and maps them to a habitat's buff records by primary key.
 */
package app.model.collections;

import com.dorrefen.bk.model.habitat.OwnedHabitat;
import com.dorrefen.bk.model.server.Buff;

import java.util.ArrayList;
import java.util.List;

public class BuffList extends AbstractModelList {

    public List resolveBuffs(OwnedHabitat habitat) {
        final List result = new ArrayList<>();
        for (Object item : this) {
            final Buff buff = (Buff) item;
            // Null entries are skipped, so the result can be shorter than this list.
            if (buff != null) {
                result.add(habitat.findBuffById(buff.primaryKey));
            }
        }

        return result;
    }

    public BuffList(int n) {
        super(n);
    }
}
