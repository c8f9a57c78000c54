package app.model.collections;

import com.dorrefen.bk.model.habitat.AbstractModelObject;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject;

/**
 * Base for lists that insert every added element in ascending order of its order field.
 */
public abstract class SortedUpgradeableList extends AbstractModelList {
    SortedUpgradeableList() {
    }

    SortedUpgradeableList(int size) {
        super(size);
    }

    // Binary search on order; inserts next to an equal order or at the insertion point.
    public void insertSorted(AbstractUpgradeableModelObject abstractUpgradeableModelObject) {
        int size = size() - 1;
        int i = 0;
        int i2 = (0 + size) / 2;
        while (i <= size) {
            if (((AbstractUpgradeableModelObject) getAt(i2)).order == abstractUpgradeableModelObject.order) {
                super.insertAt(i2, abstractUpgradeableModelObject);
                return;
            } else if (((AbstractUpgradeableModelObject) getAt(i2)).order < abstractUpgradeableModelObject.order) {
                i = i2 + 1;
            } else {
                size = i2 - 1;
            }
            i2 = (i + size) / 2;
        }
        // After the loop low exceeds high, so the item goes at the low index, e.g. orders [1,3]
        // with 2 go at index 1.
        if (i > size) {
            super.insertAt(i, abstractUpgradeableModelObject);
        }
    }

    @Override
    public void add(Object obj) {
        insertSorted((AbstractUpgradeableModelObject) obj);
    }

    @Override
    public void addObject(AbstractModelObject abstractModelObject) {
        insertSorted((AbstractUpgradeableModelObject) abstractModelObject);
    }
}
