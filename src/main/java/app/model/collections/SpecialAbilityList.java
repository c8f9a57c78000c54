/*
 * Filters special abilities by primary key or looks one up, using linear scans that keep this
 * list's order.
 */
package app.model.collections;

import com.dorrefen.bk.model.server.SpecialAbility;
import com.dorrefen.bk.util.collections.ArrayUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SpecialAbilityList extends AbstractModelList {
    /**
     * Returns a new LinkedList of the abilities whose primary key appears in the array. Ids with
     * no matching ability are ignored.
     */
    public List<SpecialAbility> filterByIds(int[] iArr) {
        List<SpecialAbility> linkedList = new LinkedList<SpecialAbility>();
        Iterator it = iterator();
        while (it.hasNext()) {
            SpecialAbility specialAbility = (SpecialAbility) it.next();
            if (ArrayUtils.contains(iArr, specialAbility.primaryKey)) {
                linkedList.add(specialAbility);
            }
        }
        return linkedList;
    }

    /**
     * Returns the first ability with that primary key, or null if there is none. Unlike findById,
     * it compares the primaryKey field.
     */
    public SpecialAbility findByPrimaryKey(int primaryKey) {
        Iterator it = iterator();
        while (it.hasNext()) {
            SpecialAbility specialAbility = (SpecialAbility) it.next();
            if (specialAbility.primaryKey == primaryKey) {
                return specialAbility;
            }
        }
        return null;
    }

    public SpecialAbilityList(int size) {
        super(size);
    }
}
