/*
 * Base for lists kept in ascending order of the upgradeable objects' order field. Both add and
 * addObject route to insertSorted. The package-private constructors keep subclassing within this
 * package.
 */
package app.model.collections;

import com.dorrefen.bk.model.habitat.AbstractModelObject;
import com.dorrefen.bk.model.habitat.AbstractUpgradeableModelObject;

public abstract class SortedUpgradeableList extends AbstractModelList {
    SortedUpgradeableList() {
    }

    SortedUpgradeableList(int size) {
        super(size);
    }

    // Binary search on order; inserts next to an equal order or at the insertion point.
    public void insertSorted(AbstractUpgradeableModelObject abstractUpgradeableModelObject) {
        // On an empty list the loop is skipped and the item goes in at index 0. For orders
        // [1,3,5], inserting 4 moves low to 2 and the upper bound to 1, so the item lands at index
        // 2.
        int size = size() - 1;
        int low = 0;
        int mid = (0 + size) / 2;
        while (low <= size) {
            if (((AbstractUpgradeableModelObject) getAt(mid)).order == abstractUpgradeableModelObject.order) {
                super.insertAt(mid, abstractUpgradeableModelObject);
                return;
            } else if (((AbstractUpgradeableModelObject) getAt(mid)).order < abstractUpgradeableModelObject.order) {
                low = mid + 1;
            } else {
                size = mid - 1;
            }
            mid = (low + size) / 2;
        }
        if (low > size) {
            super.insertAt(low, abstractUpgradeableModelObject);
        }
    }

    @Override
    public void add(Object item) {
        insertSorted((AbstractUpgradeableModelObject) item);
    }

    @Override
    public void addObject(AbstractModelObject abstractModelObject) {
        insertSorted((AbstractUpgradeableModelObject) abstractModelObject);
    }
}
